/*
 * Sends one POST with no body to the URL and, only on a 200 answer, gives the whole response text
 * to the callback. Any other status or an I/O error ends the task with no callback call, and no
 * retry is made.
 */
package unnamed;

import com.libVigame.VigameReport;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public final class PostResultTask implements Runnable {
   final String url;
   final VigameReport.NetResponseCallback callback;

   public PostResultTask(String url, VigameReport.NetResponseCallback callback) {
      this.url = url;
      this.callback = callback;
   }

   @Override
   public void run() {
      HttpURLConnection connection = null;

      try {
         connection = (HttpURLConnection)(new URL(this.url)).openConnection();
         connection.setDoInput(true);
         // Waits up to 5 s to connect and 3 s for each read; a timeout surfaces as an IOException
         // caught below.
         connection.setConnectTimeout(5000);
         connection.setReadTimeout(3000);
         connection.setRequestMethod("POST");
         if(connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            InputStream inputStream = connection.getInputStream();
            StringBuilder builder = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));

            while(true) {
               String line = reader.readLine();
               if(line == null) {
                  break;
               }

               // Lines are joined without line breaks, so a multi-line reply reaches the callback
               // as a single line.
               builder.append(line);
            }

            reader.close();
            // A null callback is allowed; the reply is then read and dropped.
            if(this.callback != null) {
               this.callback.onResult(builder.toString());
            }
         }
      } catch (MalformedURLException e) {
         e.printStackTrace();
      } catch (IOException e) {
         e.printStackTrace();
      } finally {
         if(connection != null) {
            connection.disconnect();
         }

      }

   }
}
