/*
 * Checks the server for newer versions of config items and brings local copies in line with the
 * answer. checkUpdate marks the requested codes as in flight, sends them with the current product
 * version through the update checker, then makes sure each requested code came back before acting
 * on the returned items. handleUpdateItems decides per item between downloading, reporting it as
 * cached, deleting a withdrawn local copy, or reporting it as invalid or disabled. downloadConfig
 * runs the download task and then the unzip or plugin step for the item's type. Outcomes per code
 * go to the state listener, and the product max version or last check time is saved to the config
 * dir afterwards.
 */
package com.heytap.nearx.cloudconfig.update;

import android.content.Context;

import com.heytap.common.Logger;
import com.heytap.nearx.net.HttpClient;
import com.heytap.nearx.cloudconfig.api.StateListener;
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigItem;
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigResponse;
import com.heytap.nearx.cloudconfig.bean.ConfigInfo;
import com.heytap.nearx.cloudconfig.bean.UpdateConfigItem;
import com.heytap.nearx.cloudconfig.stat.UpdateSession;
import com.heytap.nearx.cloudconfig.task.ConfigDownloadTask;
import com.heytap.nearx.cloudconfig.task.DatabaseUnzipTask;
import com.heytap.nearx.cloudconfig.task.FileUnzipTask;
import com.heytap.nearx.cloudconfig.task.PluginFileHandlerTask;
import com.heytap.nearx.cloudconfig.task.UpdateRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class UpdateManager {
   /**
    * Source of local versions, file paths, the session holding the last check time, and the stored
    * product max version.
    */
   private final ConfigDir dirConfig;
   private final Logger logger;
   private final StateListener stateListener;
   private final HttpClient httpClient;
   private final UpdateConfigChecker updateChecker;
   /**
    * Passed unchanged to each ConfigDownloadTask.
    */
   private final String signatureKey;
   /**
    * Supplies the UpdateSession for each downloaded item and receives error reports and download
    * events.
    */
   private final ConfigTracker tracker;
   /**
    * Codes whose download has started, guarded by lock. handleUpdateItems adds to it and
    * removeDownloading takes one entry out per call, so a code added twice needs two removals.
    */
   private final List<String> downloadingCodes;
   /**
    * Empty array used only as the monitor for downloadingCodes.
    */
   private final byte[] lock;
   /**
    * Codes with a check request in flight. The filter-and-add step runs under this set's monitor,
    * so two overlapping calls cannot both request the same code.
    */
   private final CopyOnWriteArraySet<String> checkingCodes;

   /**
    * Rejects any null argument before storing it; both code collections start empty.
    */
   public UpdateManager(ConfigDir dirConfig, Logger logger, StateListener stateListener, HttpClient httpClient, UpdateConfigChecker updateChecker, String signatureKey, ConfigTracker tracker) {
      Intrinsics.checkParameterIsNotNull(dirConfig, "dirConfig");
      Intrinsics.checkParameterIsNotNull(logger, "logger");
      Intrinsics.checkParameterIsNotNull(stateListener, "stateListener");
      Intrinsics.checkParameterIsNotNull(httpClient, "httpClient");
      Intrinsics.checkParameterIsNotNull(updateChecker, "updateChecker");
      Intrinsics.checkParameterIsNotNull(signatureKey, "signatureKey");
      Intrinsics.checkParameterIsNotNull(tracker, "tracker");
      this.dirConfig = dirConfig;
      this.logger = logger;
      this.stateListener = stateListener;
      this.httpClient = httpClient;
      this.updateChecker = updateChecker;
      this.signatureKey = signatureKey;
      this.tracker = tracker;
      this.downloadingCodes = new ArrayList<>();
      this.lock = new byte[0];
      this.checkingCodes = new CopyOnWriteArraySet<>();
   }

   /**
    * Runs one check request synchronously on the calling thread. Any Exception, including the
    * NullPointerException raised when a required response field is missing, is caught, logged and
    * handed to tracker.reportError, with an empty message if the exception has none.
    */
   public final void checkUpdate(final Context context, List<CheckUpdateConfigItem> checkUpdateList) {
      Intrinsics.checkParameterIsNotNull(context, "context");
      Intrinsics.checkParameterIsNotNull(checkUpdateList, "checkUpdateList");
      try {
         List<CheckUpdateConfigItem> requestItems;
         synchronized (this.checkingCodes) {
            // skip items whose check is already in progress
            requestItems = new ArrayList<>();
            for (CheckUpdateConfigItem item : checkUpdateList) {
               if (!this.checkingCodes.contains(item.getConfig_code())) {
                  requestItems.add(item);
               }
            }

            // Every item is already being checked by another call; nothing has been marked yet, so
            // returning here leaves the set untouched.
            if (requestItems.isEmpty()) {
               return;
            }

            // Each kept code is announced as checking before being marked, and all are added in
            // one step so the set never holds half a batch.
            List<String> pendingCodes = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(requestItems, 10));
            for (CheckUpdateConfigItem item : requestItems) {
               String configCode = item.getConfig_code();
               this.stateListener.notifyChecking(String.valueOf(configCode));
               pendingCodes.add(configCode);
            }

            this.checkingCodes.addAll(pendingCodes);
         }

         this.logMessage("will " + requestItems, "DataSourceManager");
         // Second list of the same codes, used by the finally block below to release exactly this
         // batch.
         List<String> requestedCodes = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(requestItems, 10));
         for (CheckUpdateConfigItem item : requestItems) {
            requestedCodes.add(item.getConfig_code());
         }

         CheckUpdateConfigResponse response;
         try {
            // Blocking request; the config dir's current product version is sent along with the
            // items.
            response = this.updateChecker.checkUpdate(requestItems, this.dirConfig.getCurrentVersion());
         } finally {
            // Codes are released once the request ends, also when it throws, so later calls check them again.
            this.checkingCodes.removeAll(requestedCodes);
         }
         // A response that lacks a requested code has already been reported as -11 for that code,
         // and the whole response is dropped without touching local files.
         if (!this.checkResponseMatches(requestItems, response)) {
            return;
         }

         // Only error code 200 counts as a served response; null or any other code falls through
         // to the request-failed path at the end.
         if (response.getError_code() != null && response.getError_code() == 200) {
            Collection<UpdateConfigItem> itemList = response.getItem_list();
            if (itemList != null && !itemList.isEmpty()) {
               // Example: max version 12 with two items, both downloaded, stores 12; if either
               // download fails, 12 is not stored and only the last check time is refreshed.
               if (response.getProduct_max_version() != null && response.getProduct_max_version() > 0) {
                  if (this.handleUpdateItems(context, response.getItem_list())) {
                     this.dirConfig.setProductMaxVersion(response.getProduct_max_version());
                  } else {
                     this.dirConfig.getSession().setLastCheckTime(String.valueOf(System.currentTimeMillis()));
                  }

                  // Commits whichever of the two changes above was made.
                  this.dirConfig.commit();
                  return;
               }

               // A non-empty list without a positive max version is not acted on: nothing is
               // downloaded, and only items whose version is 0 or below are reported, each as
               // invalid with -2.
               this.logMessage("unavailable checkUpdate Request, maxVersion is 0", "Request");
               List<UpdateConfigItem> invalidItems = new ArrayList<>();
               for (UpdateConfigItem item : response.getItem_list()) {
                  Integer version = item.getVersion();
                  // A missing version throws here, landing in the outer catch and ending the pass
                  // before any report.
                  if (version == null) {
                     Intrinsics.throwNpe();
                  }

                  if (version <= 0) {
                     invalidItems.add(item);
                  }
               }

               for (UpdateConfigItem item : invalidItems) {
                  String configCode = item.getConfig_code();
                  if (configCode == null) {
                     Intrinsics.throwNpe();
                  }

                  this.reportInvalidConfig(configCode, item.getType());
               }

               return;
            }

            // An empty list still fails each requested code with -101 and refreshes the last check
            // time, while a positive max version from the server is still stored.
            this.logMessage("config update list is empty, need not to pull new configs", "Request");
            this.reportRequestFailed(requestItems);
            Integer productMaxVersion = response.getProduct_max_version();
            if (productMaxVersion != null) {
               int maxVersion = productMaxVersion;
               if (maxVersion > 0) {
                  this.dirConfig.setProductMaxVersion(maxVersion);
               }
            }

            return;
         }

         // Null or non-200 code: every requested code is failed with -101.
         this.logMessage("request failed, errorCode is " + response.getError_code() + ". please check network , request params or server response", "Request");
         this.reportRequestFailed(requestItems);
      } catch (Exception exception) {
         this.logMessage("checkUpdateRequest failed, reason is " + exception, "Request");
         String message = exception.getMessage();
         if (message == null) {
            message = "";
         }

         // If the request itself threw, the inner finally has already released the codes.
         this.tracker.reportError(message, exception);
      }

   }

   /**
    * Drops one entry for the code from the in-progress list; an unknown code changes nothing.
    */
   public final void removeDownloading(String configId) {
      Intrinsics.checkParameterIsNotNull(configId, "configId");
      synchronized (this.lock) {
         if (this.downloadingCodes.contains(configId)) {
            this.downloadingCodes.remove(configId);
         }
      }

   }

   /**
    * Package-private so UpdateTask can read the stored version when building requests; the value
    * comes from ConfigDir.getVersion for this manager's dir.
    */
   final int localVersion(String configCode) {
      return ConfigDir.getVersion(this.dirConfig, configCode);
   }

   /**
    * Walks the returned items in order and returns false if any attempted download failed; with no
    * download attempted it returns true. A null version is read as 0, and a null config code
    * throws, ending the whole pass in checkUpdate's catch.
    */
   private final boolean handleUpdateItems(Context context, List<UpdateConfigItem> list) {
      boolean allDownloaded = true;

      for (UpdateConfigItem item : list) {
         int serverVersion = 0;
         Integer version = item.getVersion();
         if (version != null) {
            serverVersion = version;
         }

         String configCode = item.getConfig_code();
         if (configCode == null) {
            Intrinsics.throwNpe();
         }

         // Examples: local 3, server 5 downloads; local 5, server 5 is reported as cached (-5);
         // local 7, server 5 is reported as cached unless the type is 3, which is reported as
         // deleted (-8) with version 7.
         int localVersion = this.localVersion(configCode);
         if (serverVersion > 0) {
            if (localVersion == serverVersion) {
               this.reportAlreadyCached(item);
               continue;
            }

            if (localVersion <= serverVersion) {
               this.logMessage("start download ConfigItem: " + item, "Load");
               Integer startType = item.getType();
               if (startType == null) {
                  Intrinsics.throwNpe();
               }

               int typeValue = startType;
               String startCode = item.getConfig_code();
               if (startCode == null) {
                  Intrinsics.throwNpe();
               }

               // The listener hears of the start before the code is marked downloading and before
               // the download runs.
               this.stateListener.notifyStart(typeValue, startCode, serverVersion);
               synchronized (this.lock) {
                  String downloadCode = item.getConfig_code();
                  if (downloadCode == null) {
                     Intrinsics.throwNpe();
                  }

                  this.downloadingCodes.add(downloadCode);
               }

               // The non-short-circuit &= means later items still download after an earlier one
               // failed.
               allDownloaded &= this.downloadConfig(context, item);
               continue;
            }

            // Local copy is newer than the server's version.
            Integer type = item.getType();
            if (type == null || type != 3) {
               this.reportAlreadyCached(item);
               continue;
            }
         } else if (serverVersion == -1) {
            Integer type = item.getType();
            if (type == null || type != 3) {
               // the server withdrew this config: drop the local copy
               String cleanCode = item.getConfig_code();
               if (cleanCode == null) {
                  Intrinsics.throwNpe();
               }

               localVersion = this.localVersion(cleanCode);
               Integer fileType = item.getType();
               if (fileType == null) {
                  Intrinsics.throwNpe();
               }

               // Path is built from the locally stored version, not from the server's -1.
               String filePath = this.dirConfig.filePath(cleanCode, localVersion, fileType, "");
               File file = new File(filePath);
               String cleanMessage;
               if (file.exists()) {
                  Integer deleteType = item.getType();
                  if (deleteType == null) {
                     Intrinsics.throwNpe();
                  }

                  this.dirConfig.deleteLocalFile(cleanCode, deleteType.intValue(), file);
                  cleanMessage = "start delete local ConfigItem: " + file;
               } else {
                  cleanMessage = "unavailable module was found " + cleanCode;
               }

               this.logMessage(cleanMessage, "Clean");
               Integer resultType = item.getType();
               if (resultType == null) {
                  Intrinsics.throwNpe();
               }

               int typeValue = resultType;
               String resultCode = item.getConfig_code();
               if (resultCode == null) {
                  Intrinsics.throwNpe();
               }

               String path = file.getPath();
               Intrinsics.checkExpressionValueIsNotNull(path, "path");
               this.stateListener.notifySuccess(typeValue, resultCode, serverVersion, path);
               continue;
            }
         } else {
            // Remaining versions: -2 is reported as an invalid code (-2), and 0, which a missing
            // version also becomes, as disabled (-3) with type 0 when the type is missing; any
            // other negative value is skipped without a report.
            if (serverVersion == -2) {
               String invalidCode = item.getConfig_code();
               if (invalidCode == null) {
                  Intrinsics.throwNpe();
               }

               this.reportInvalidConfig(invalidCode, item.getType());
            } else if (serverVersion == 0) {
               int typeValue = 0;
               StringBuilder builder = new StringBuilder("后台已停用配置，配置项code [");
               String disabledCode = item.getConfig_code();
               if (disabledCode == null) {
                  Intrinsics.throwNpe();
               }

               builder.append(disabledCode);
               builder.append("]，请检查对应配置项是否正确！！");
               String message = builder.toString();
               Logger.debug(this.logger, "DataSource", message, null, null, 12);
               Integer type = item.getType();
               if (type != null) {
                  typeValue = type;
               }

               String failedCode = item.getConfig_code();
               if (failedCode == null) {
                  Intrinsics.throwNpe();
               }

               this.stateListener.notifyFailed(typeValue, failedCode, -3, new IllegalArgumentException(message));
            }

            continue;
         }

         // Reached only for type 3, when the local copy is newer than the server's or the server
         // sent -1; reports -8 with the local version.
         this.reportDisabledDeleted(item, localVersion);
      }

      return allDownloaded;
   }

   // true only when the download task finished and the session reports success
   private final boolean downloadConfig(Context context, UpdateConfigItem item) {
      // The session collects progress and errors; its success flag, not the task's return value,
      // decides the result.
      UpdateSession session = this.tracker.getSession(item);
      boolean downloaded = false;
      boolean finished = false;

      try {
         // A throwable from any download or unzip step is recorded in the session by the catch
         // below instead of propagating.
         UpdateRequest request = (new ConfigDownloadTask(this.dirConfig, this.httpClient, session, item, this.signatureKey)).runLogic();
         if (request.isSuccess()) {
            StringBuilder builder = new StringBuilder("network unzip NetConfigItem[");
            ConfigInfo configInfo = request.getConfigInfo();
            builder.append(configInfo != null ? configInfo.getName() : null);
            builder.append("] and copy to dir: ");
            builder.append(request.getTargetDir());
            this.logMessage(builder.toString(), "Down");
            Integer type = item.getType();
            // Type 2 unzips into the file dir, 1 into the database dir, and 3 goes to the plugin
            // handler; any other type is only logged, and the result then rests on what the
            // session reports.
            if (type != null && type == 2) {
               StringBuilder fileBuilder = new StringBuilder("network unzip ConfigItem[");
               ConfigInfo fileInfo = request.getConfigInfo();
               fileBuilder.append(fileInfo != null ? fileInfo.getName() : null);
               fileBuilder.append("] and copy to file dir: ");
               fileBuilder.append(request);
               fileBuilder.append(".tempConfigFile");
               this.logMessage(fileBuilder.toString(), "Down");
               (new FileUnzipTask(this.dirConfig, request, session)).execute();
            } else if (type != null && type == 1) {
               StringBuilder databaseBuilder = new StringBuilder("network unzip ConfigItem[");
               ConfigInfo databaseInfo = request.getConfigInfo();
               databaseBuilder.append(databaseInfo != null ? databaseInfo.getName() : null);
               databaseBuilder.append("] and copy to database dir: ");
               databaseBuilder.append(request);
               databaseBuilder.append(".tempConfigFile");
               this.logMessage(databaseBuilder.toString(), "Down");
               (new DatabaseUnzipTask(this.dirConfig, request, session)).execute();
            } else if (type != null && type == 3) {
               StringBuilder zipBuilder = new StringBuilder("network unzip ConfigItem[");
               ConfigInfo zipInfo = request.getConfigInfo();
               zipBuilder.append(zipInfo != null ? zipInfo.getName() : null);
               zipBuilder.append("] and copy to ZIPFile dir: ");
               zipBuilder.append(request);
               zipBuilder.append(".tempConfigFile");
               this.logMessage(zipBuilder.toString(), "Down");
               (new PluginFileHandlerTask(this.dirConfig, request, session)).execute();
            } else {
               StringBuilder errorBuilder = new StringBuilder("Exception unzip ConfigItem[");
               ConfigInfo errorInfo = request.getConfigInfo();
               errorBuilder.append(errorInfo != null ? errorInfo.getName() : null);
               errorBuilder.append("] and copy to Error dir: ");
               errorBuilder.append(request);
               errorBuilder.append(".tempConfigFile");
               this.logMessage(errorBuilder.toString(), "Down");
            }
         } else {
            // A failed check is only logged here; the listener hears of it through the session
            // test in the finally block.
            StringBuilder builder = new StringBuilder("network ConfigItem[");
            ConfigInfo configInfo = request.getConfigInfo();
            builder.append(configInfo != null ? configInfo.getName() : null);
            builder.append("] ");
            builder.append(request);
            builder.append(".tempConfigFile taskName:NetSourceDownCloudTask checkFileFailed");
            this.logMessage(builder.toString(), "Down");
         }

         // Set only when no throwable escaped the steps above.
         finished = true;
      } catch (Throwable reason) {
         session.recordException(reason);
      } finally {
         // Runs on every path, including after a caught throwable; the failure carries the
         // session's own error code and message.
         if (!session.isSuccess()) {
            Integer type = item.getType();
            if (type == null) {
               Intrinsics.throwNpe();
            }

            int typeValue = type;
            String configCode = item.getConfig_code();
            if (configCode == null) {
               Intrinsics.throwNpe();
            }

            this.stateListener.notifyFailed(typeValue, configCode, session.getErrorCode(), new IllegalStateException("exception throw when download target configItem.." + item.getConfig_code() + ", message-> " + session.getErrorMessage()));
            // a failed plugin install leaves no directory that would count as installed
            if (typeValue == 3) this.dirConfig.deleteLocalFile(configCode, 3, new File(this.dirConfig.filePath(configCode, item.getVersion(), 3, "")));
         } else if (finished) {
            // A caught throwable keeps the result false even when the session reports success.
            downloaded = true;
         }

         // Session stats are sent as an event whenever the session yields a report map, after
         // success and failure alike.
         Map<String, String> reportMap = session.getReportMap(context);
         if (reportMap != null) {
            this.tracker.reportEvent(context, "10010", "10011", reportMap);
         }

      }

      return downloaded;
   }

   /**
    * Returns true for a null or empty list, leaving that case to the caller. Otherwise every
    * requested code must appear among the returned codes, while extra returned codes are allowed.
    * Example: request [a, b] with response [a, c] reports only b, with -11 and type 0, and returns
    * false.
    */
   private final boolean checkResponseMatches(List<CheckUpdateConfigItem> list, CheckUpdateConfigResponse response) {
      List<String> responseCodes = new ArrayList<>();
      Collection<UpdateConfigItem> itemList = response.getItem_list();
      if (itemList != null && !itemList.isEmpty()) {
         for (UpdateConfigItem item : response.getItem_list()) {
            String configCode = item.getConfig_code();
            if (configCode == null) {
               Intrinsics.throwNpe();
            }

            responseCodes.add(configCode);
         }

         for (CheckUpdateConfigItem item : list) {
            String requestCode = item.getConfig_code();
            if (!responseCodes.contains(requestCode)) {
               String failedCode = item.getConfig_code();
               if (failedCode == null) {
                  Intrinsics.throwNpe();
               }

               this.stateListener.notifyFailed(0, failedCode, -11, new IllegalStateException("response config_code:" + responseCodes + " no match request config_code:" + item.getConfig_code() + ", response data:" + response.getItem_list()));
               return false;
            }
         }
      }

      return true;
   }

   /**
    * Reports -2 for a code the server rejects, using type 0 when none is given.
    */
   private final void reportInvalidConfig(String configCode, Integer type) {
      String message = "非法的产品id 或 配置项code [" + configCode + "]，请检查配置后台对应配置项是否正确！！";
      Logger.debug(this.logger, "DataSource", message, null, null, 12);
      int typeValue;
      if (type != null) {
         typeValue = type;
      } else {
         typeValue = 0;
      }

      if (configCode == null) {
         Intrinsics.throwNpe();
      }

      this.stateListener.notifyFailed(typeValue, configCode, -2, new IllegalArgumentException(message));
   }

   /**
    * Reports -5 for an item whose local version is kept as is.
    */
   private final void reportAlreadyCached(UpdateConfigItem item) {
      StringBuilder builder = new StringBuilder("local configItem has already cached ");
      builder.append(item);
      this.logMessage(builder.toString(), "Load");
      Integer type = item.getType();
      if (type == null) {
         Intrinsics.throwNpe();
      }

      int typeValue = type;
      String configCode = item.getConfig_code();
      if (configCode == null) {
         Intrinsics.throwNpe();
      }

      this.stateListener.notifyFailed(typeValue, configCode, -5, new IllegalArgumentException("配置项已存在。"));
   }

   /**
    * Reports -8; version is the local one and only appears in the message.
    */
   private final void reportDisabledDeleted(UpdateConfigItem item, int version) {
      StringBuilder builder = new StringBuilder("后台已删除停用配置，配置项code [");
      builder.append(item.getConfig_code());
      builder.append("]，配置项Version [");
      builder.append(version);
      builder.append("]，请检查对应配置项是否正确！！");
      String message = builder.toString();
      Integer type = item.getType();
      if (type == null) {
         Intrinsics.throwNpe();
      }

      int typeValue = type;
      String configCode = item.getConfig_code();
      if (configCode == null) {
         Intrinsics.throwNpe();
      }

      this.stateListener.notifyFailed(typeValue, configCode, -8, new IllegalArgumentException(message));
   }

   /**
    * Refreshes the last check time, then fails every requested code with -101 and type 0, whatever
    * the server returned for it.
    */
   private final void reportRequestFailed(List<CheckUpdateConfigItem> list) {
      this.dirConfig.getSession().setLastCheckTime(String.valueOf(System.currentTimeMillis()));

      for (CheckUpdateConfigItem item : list) {
         String configCode = item.getConfig_code();
         if (configCode == null) {
            Intrinsics.throwNpe();
         }

         this.stateListener.notifyFailed(0, configCode, -101, new IllegalStateException("request configs failed when checking update.."));
      }

   }

   /**
    * String.valueOf turns a null message into the text null instead of throwing.
    */
   private final void logMessage(Object message, String tag) {
      Logger.log(this.logger, tag, String.valueOf(message), null, null, 12);
   }
}
