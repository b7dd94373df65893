package unnamed;

import com.vigame.CDKey;
import com.vigame.unitybridge.UniWbActivity;

// 匿名类（字段捕获外部）
public class CDKeyResultCallback implements CDKey.DhmCallback
{
    /**
     * Shows the redemption message as a toast whatever the outcome.
     */
    final UniWbActivity activity;
    
    public CDKeyResultCallback(final UniWbActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onFinish(final CDKey.DhmData dhmData) {
        activity.showToast(dhmData.message);
    }
}
