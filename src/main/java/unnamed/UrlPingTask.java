/*
 * Checks a URL with plain GET requests, up to three attempts, stopping at the first 200 answer;
 * each outcome is only logged under WBTJ.
 */
package unnamed;

import com.libVigame.VigameLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class UrlPingTask implements Runnable {
   final String url;
   int retryCount;

   public UrlPingTask(String url) {
      this.url = url;
      this.retryCount = 3;
   }

   // Retries until the server answers with 200 or the attempts are used up.
   @Override
   public void run() {
      while(this.retryCount > 0) {
         HttpURLConnection connection = null;

         try {
            try {
               connection = (HttpURLConnection)(new URL(this.url)).openConnection();
               int responseCode = connection.getResponseCode();
               boolean connected = responseCode == HttpURLConnection.HTTP_OK;

               // The return still runs finally, so a success also decrements the counter and
               // disconnects.
               if(connected) {
                  VigameLog.d("WBTJ", "CONNECTED SUCCESS ");
                  return;
               }

               VigameLog.d("WBTJ", "ERROR CONNECTED");
            } catch (IOException e) {
               e.printStackTrace();
               VigameLog.d("WBTJ", "CONNECTED Exception...");
            }
         } finally {
            // Every attempt, failed or not, costs one count. The counter is a field, so rerunning
            // the same task gets only the attempts that are left.
            --this.retryCount;
            if(connection != null) {
               connection.disconnect();
            }

         }
      }

   }
}
