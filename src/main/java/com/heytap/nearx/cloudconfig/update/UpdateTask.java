/*
 * Builds one check request from a list of config codes and runs it: null or empty codes are
 * dropped, each remaining code is paired with the version stored locally through the manager, and
 * the batch goes to checkUpdate on whichever thread runs this task.
 */
package com.heytap.nearx.cloudconfig.update;

import android.content.Context;

import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigItem;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class UpdateTask implements Runnable {
   final UpdateManager manager;
   final List<String> configCodes;
   final Context context;

   public UpdateTask(UpdateManager manager, List<String> configCodes, Context context) {
      this.manager = manager;
      this.configCodes = configCodes;
      this.context = context;
   }

   @Override
   public final void run() {
      // keep only non-empty config codes
      List<String> validCodes = new ArrayList<>();
      for (String code : this.configCodes) {
         if (code != null && code.length() != 0) {
            validCodes.add(code);
         }
      }

      List<CheckUpdateConfigItem> items = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(validCodes, 10));
      for (String code : validCodes) {
         items.add(new CheckUpdateConfigItem(code, Integer.valueOf(this.manager.localVersion(code)), null));
      }

      // An empty batch returns at once inside checkUpdate without sending a request.
      this.manager.checkUpdate(this.context, items);
   }
}
