package unnamed;

import com.vigame.unitybridge.UniWbActivity;

// 匿名类（字段捕获外部）
public class UniInitRunnable implements Runnable
{
    /**
     * Runs the activity's init as a posted task.
     */
    final UniWbActivity activity;
    
    public UniInitRunnable(final UniWbActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        activity.init();
    }
    

}
