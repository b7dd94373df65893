/*
 * Shows the message from a finished CDKey redemption through the activity's showToast, whatever
 * the outcome.
 */
package unnamed;

import com.vigame.CDKey;
import com.vigame.unitybridge.UniWbActivity;

public class CDKeyResultCallback implements CDKey.DhmCallback
{
    final UniWbActivity activity;
    
    public CDKeyResultCallback(final UniWbActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onFinish(final CDKey.DhmData data) {
        activity.showToast(data.message);
    }
}
