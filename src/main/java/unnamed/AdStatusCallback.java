package unnamed;

import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.libVigame.VigameLog;
import com.vigame.unitybridge.UniWbActivity;

// 匿名类（字段捕获外部）
public class AdStatusCallback implements ADManager.AdParamCallback
{
    /**
     * Forwards ad open results and clicks to Unity; status and coin events are only logged.
     */
    final UniWbActivity activity;
    
    public AdStatusCallback(final UniWbActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onStatusChanged(final ADParam adParam, final int n) {
        VigameLog.d("wb.Unity", "onStatusChanged");
    }
    
    @Override
    public void onRequestAddGameCoin(final ADParam adParam, final int n, final int n2, final String s) {
        VigameLog.d("wb.Unity", "onRequestAddGameCoin");
    }
    
    @Override
    public void onOpenResult(final ADParam adParam, final int n) {
        VigameLog.d("wb.Unity", "onOpenResult:" + n);
        // Only result 0 counts as a watched ad; every other code is reported as failure.
        if (n == 0) {
            activity.AdResultCallUnity(true, adParam.getPositionName());
            VigameLog.d("wb.Unity", UniWbActivity.AdName + " is watch successed!");
            return;
        }
        activity.AdResultCallUnity(false, adParam.getPositionName());
        VigameLog.d("wb.Unity", UniWbActivity.AdName + " is watch failed!");
    }
    
    @Override
    public void onClicked(final ADParam adParam) {
        // A null adParam would throw here, since the position name is read unchecked.
        activity.AdClickedCallUnity(adParam.getPositionName());
        VigameLog.d("wb.Unity", "onClicked " + adParam.getPositionName());
    }

}
