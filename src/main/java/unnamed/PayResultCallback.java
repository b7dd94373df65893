/*
 * Maps a finished payment's result code to a string status and reports it, with the pay id, to the
 * activity's PayResultCallUnity.
 */
package unnamed;

import com.lanreLio.BasePayAgent;
import com.lanreLio.PayManager;
import com.lanreLio.PayParams;
import com.vigame.unitybridge.UniWbActivity;

public class PayResultCallback implements PayManager.PayCallback
{
    final UniWbActivity activity;
    
    public PayResultCallback(final UniWbActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onPayFinish(final PayParams payParams) {
        final int payId = payParams.getPayId();
        // Result 0 is sent as "1", 1 as "2" and 2 as "3"; any other code falls through the switch
        // and nothing is reported.
        switch (payParams.getPayResult()) {
            case 0:
                activity.PayResultCallUnity("1", payId);
                break;
            case 1:
                activity.PayResultCallUnity("2", payId);
                break;
            case 2:
                activity.PayResultCallUnity("3", payId);
                break;
        }
    }
    
    @Override
    public void onInitPayAgentFinish(final BasePayAgent basePayAgent) {
    }
}
