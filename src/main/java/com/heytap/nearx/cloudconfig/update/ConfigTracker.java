/*
 * Combines the observer and lifecycle contracts and adds a lookup from an update item to the
 * UpdateSession that records its download.
 */
package com.heytap.nearx.cloudconfig.update;

import com.heytap.nearx.cloudconfig.api.ConfigObserver;
import com.heytap.nearx.cloudconfig.api.ConfigLifecycle;
import com.heytap.nearx.cloudconfig.bean.UpdateConfigItem;
import com.heytap.nearx.cloudconfig.stat.UpdateSession;

public interface ConfigTracker extends ConfigObserver, ConfigLifecycle {
   UpdateSession getSession(UpdateConfigItem item);
}
