/*
 * Run it on a thread with a Looper, normally the UI thread, because Toast.makeText needs one. The
 * activity serves as the toast's Context.
 */
package unnamed;

import android.widget.Toast;

import com.vigame.unitybridge.UniWbActivity;

/**
 * Shows a short toast.
 */
public class ToastRunnable implements Runnable
{
    final UniWbActivity activity;
    final String message;
    
    public ToastRunnable(final UniWbActivity activity, final String message) {
        this.activity = activity;
        this.message = message;
    }
    
    @Override
    public void run() {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
