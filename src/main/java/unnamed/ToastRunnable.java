package unnamed;

import android.widget.Toast;

import com.vigame.unitybridge.UniWbActivity;

// 匿名类（字段捕获外部）
public class ToastRunnable implements Runnable
{
    /**
     * Shows a short toast; 0 equals Toast.LENGTH_SHORT.
     */
    final UniWbActivity activity;
    final String message;
    
    public ToastRunnable(final UniWbActivity activity, final String message) {
        this.activity = activity;
        this.message = message;
    }
    
    @Override
    public void run() {
        // Must run on a thread with a looper, normally the UI thread.
        Toast.makeText(activity, message, 0).show();
    }
}
