/*
 * Redeems the key with CDKey.use on its own thread and passes the result to the callback on that
 * same background thread, not the caller's.
 */
package unnamed;

import com.vigame.CDKey;

public final class CDKeyUseThread extends Thread
{
    final String key;
    final CDKey.DhmCallback callback;
    
    public CDKeyUseThread(final String key, final CDKey.DhmCallback callback) {
        this.key = key;
        this.callback = callback;
    }
    
    @Override
    public void run() {
        callback.onFinish(CDKey.use(key));
    }
}
