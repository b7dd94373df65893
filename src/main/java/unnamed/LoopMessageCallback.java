/*
 * Handler callback that, on each message, either stops by calling c and d and quitting e on the
 * host, or reschedules message 1 on h after delay g and then calls i.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

public final class LoopMessageCallback implements Handler.Callback {
   final com.pgl.a.a.b host;

   public LoopMessageCallback(com.pgl.a.a.b host) {
      this.host = host;
   }

   @Override
   public final boolean handleMessage(Message message) {
      // Stop check: once a(host) reaches b(host) the callback ends with false; otherwise f(host)
      // being true ends it with true.
      if(com.pgl.a.a.b.a(this.host) >= com.pgl.a.a.b.b(this.host)) {
         com.pgl.a.a.b.c(this.host);
         com.pgl.a.a.b.d(this.host);
         com.pgl.a.a.b.e(this.host).quit();
         return false;
      } else if(com.pgl.a.a.b.f(this.host)) {
         com.pgl.a.a.b.c(this.host);
         com.pgl.a.a.b.d(this.host);
         com.pgl.a.a.b.e(this.host).quit();
         return true;
      } else {
         com.pgl.a.a.b.h(this.host).sendEmptyMessageDelayed(1, com.pgl.a.a.b.g(this.host));
         com.pgl.a.a.b.i(this.host);
         return false;
      }
   }
}
