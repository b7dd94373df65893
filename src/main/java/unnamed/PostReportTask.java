/*
 * Background task that POSTs a JSON body to a URL, trying up to three times until a 200 answer
 * arrives. Each outcome is logged under the WBTJ tag, and the response body is read only to be
 * logged.
 */
package unnamed;

import com.libVigame.VigameLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public final class PostReportTask implements Runnable {
   final String url;
   final String body;
   /**
    * Attempts left. It is kept on the instance, so rerunning the same task only uses what earlier
    * runs left, and does nothing once it is zero.
    */
   int retryCount;

   public PostReportTask(String url, String body) {
      this.url = url;
      this.body = body;
      this.retryCount = 3;
   }

   // Posts the JSON body, retrying until the server answers with 200 or the attempts are used up.
   @Override
   public void run() {
      while(this.retryCount > 0) {
         HttpURLConnection connection = null;

         try {
            try {
               connection = (HttpURLConnection)(new URL(this.url)).openConnection();
               connection.setConnectTimeout(3000);
               connection.setDoInput(true);
               connection.setDoOutput(true);
               connection.setRequestMethod("POST");
               connection.setUseCaches(false);
               connection.setRequestProperty("Content-Type", "application/json");
               // Uses the platform default charset; Content-Length is taken from these same bytes,
               // so the header and the body agree.
               byte[] bodyBytes = this.body.getBytes();
               connection.setRequestProperty("Content-Length", String.valueOf(bodyBytes.length));
               connection.connect();
               connection.getOutputStream().write(bodyBytes, 0, bodyBytes.length);
               connection.getResponseCode();
               boolean ok = connection.getResponseCode() == HttpURLConnection.HTTP_OK;

               if(!ok) {
                  VigameLog.d("WBTJ", "netPostReport  CONNECTED ERROR");
                  // The continue still runs the finally block, so a non-200 answer uses up one
                  // attempt and closes the connection.
                  continue;
               }

               InputStream inputStream = connection.getInputStream();
               StringBuilder builder = new StringBuilder();
               BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));

               while(true) {
                  String line = reader.readLine();
                  if(line == null) {
                     reader.close();
                     // Returning also passes through finally, which decrements the count and
                     // disconnects. Lines are joined without separators.
                     VigameLog.d("WBTJ", "netPostReport  SUCCESS  ret " + builder.toString());
                     return;
                  }

                  builder.append(line);
               }
            } catch (IOException e) {
               // An I/O error is logged and the loop retries. Example: a 500, then an IOException,
               // then a 200 uses all three attempts and ends in success.
               e.printStackTrace();
               VigameLog.d("WBTJ", "netPostReport  CONNECTED Exception...");
            }
         } finally {
            --this.retryCount;
            if(connection != null) {
               connection.disconnect();
            }

         }
      }

   }
}
