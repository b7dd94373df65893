/*
 * Receives ad events from ADManager and passes open results and clicks on to the UniWbActivity,
 * tagged with the ad's position name. Status changes and coin requests are only logged.
 */
package unnamed;

import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.libVigame.VigameLog;
import com.vigame.unitybridge.UniWbActivity;

public class AdStatusCallback implements ADManager.AdParamCallback
{
    final UniWbActivity activity;
    
    public AdStatusCallback(final UniWbActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onStatusChanged(final ADParam adParam, final int status) {
        VigameLog.d("wb.Unity", "onStatusChanged");
    }
    
    @Override
    public void onRequestAddGameCoin(final ADParam adParam, final int type, final int num, final String reason) {
        VigameLog.d("wb.Unity", "onRequestAddGameCoin");
    }
    
    @Override
    public void onOpenResult(final ADParam adParam, final int result) {
        VigameLog.d("wb.Unity", "onOpenResult:" + result);
        // Only OPEN_SUCCESS counts as watched; every other result code, including unknown ones,
        // reports false to the activity.
        if (result == ADParam.OPEN_SUCCESS) {
            activity.AdResultCallUnity(true, adParam.getPositionName());
            VigameLog.d("wb.Unity", UniWbActivity.AdName + " is watch successed!");
            return;
        }
        activity.AdResultCallUnity(false, adParam.getPositionName());
        VigameLog.d("wb.Unity", UniWbActivity.AdName + " is watch failed!");
    }
    
    @Override
    public void onClicked(final ADParam adParam) {
        // Each click is forwarded with no filtering, so repeated clicks on one ad are reported
        // each time.
        activity.AdClickedCallUnity(adParam.getPositionName());
        VigameLog.d("wb.Unity", "onClicked " + adParam.getPositionName());
    }

}
