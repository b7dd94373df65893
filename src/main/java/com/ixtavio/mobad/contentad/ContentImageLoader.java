/*
 * Loads content images for views, first from a five-entry in-memory cache of soft-referenced
 * bitmaps, then by decoding the file stored under the image key on a pool thread. When that file
 * does not exist, the key, name and path are written to the shared content field, and a task queue
 * is started to save them through ContentStore. The store is created on the first cache miss, so
 * saveContents depends on loadImage having run. Callbacks run on the caller's thread for a cache
 * hit and on a pool thread otherwise.
 */
package com.ixtavio.mobad.contentad;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.View;

import com.ixtavio.cmn.an.logan.LogTool;
import com.ixtavio.cmn.an.tp.ThreadPoolTool;
import com.ixtavio.cmn.file.FilePathTool;
import com.ixtavio.cmn.task.TaskQueue;
import com.ixtavio.mobad.model.entity.ContentInfo;
import com.ixtavio.mobad.model.storage.ContentStore;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashSet;
import java.util.Set;

/**
 * 浮层图片加载器
 */
public class ContentImageLoader {
    /**
     * 图片文件不存在时，待补偿保存的内容信息
     */
    ContentInfo content;
    private static volatile ContentImageLoader instance;
    private volatile ContentStore store;
    /**
     * 浮层图片缓存
     */
    LruCache<String, SoftReference<Bitmap>> bitmapCache = new LruCache<>(5);

    /**
     * 图片加载回调接口
     */
    public interface ImageLoadCallback {
        void onLoaded(String key, Bitmap bitmap);
        void onFailed();
    }

    private ContentImageLoader() {

    }

    public final static ContentImageLoader getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (ContentImageLoader.class) {
            if (instance == null) {
                instance = new ContentImageLoader();
            }
        }
        return instance;
    }

    public final void loadImage(final Context context, final View view, final String key, final String name, final ImageLoadCallback callback) {
        // A soft reference may have been cleared by the garbage collector, so a cached entry whose
        // bitmap is gone counts as a miss and is reloaded from disk.
        SoftReference<Bitmap> refImg = bitmapCache.get(key);
        if (refImg != null) {
            Bitmap bitmap = refImg.get();
            if (bitmap != null) {
                LogTool.verbose("", "use catch img");
                callback.onLoaded(key, bitmap);
                return;
            }
        }

        if (store == null) {
            // Built from the context of the first caller that misses the cache, then reused for
            // every save.
            store = new ContentStore(context);
        }
        final String path = FilePathTool.getFilePath(context, key);
        ThreadPoolTool.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    File file = new File(path);
                    if (file.exists()) {
                        // Decodes at the view's current width and height, read on the pool thread;
                        // the bitmap is cached under key before the callback runs.
                        bitmap = com.ixtavio.cmn.an.io.image.BitmapTool.decodeBitmap(path, view.getWidth(), view.getHeight());
                        if (bitmap != null) {
                            bitmapCache.put(key, new SoftReference<>(bitmap));
                            callback.onLoaded(key, bitmap);
                        } else { //bitmap为null
                            callback.onFailed();
                        }
                    } else {//图片未下载时，补偿保存内容信息
                        // Records what is needed to save the missing image; only the latest miss
                        // is kept, because each miss overwrites content before it starts the
                        // queue.
                        ContentInfo bean = new ContentInfo();
                        bean.setKey(key);
                        bean.setName(name);
                        bean.setPath(FilePathTool.getFilePath(context, key));
                        content = bean;
                        loadQueue.start();
                        LogTool.verbose("","do not get the hover");
                        callback.onFailed();
                    }
                } catch (Exception e) {
                    LogTool.verbose("", "load content img fail", e);
                    callback.onFailed();
                }

            }
        });
    }

    TaskQueue loadQueue = new TaskQueue(new TaskQueue.TaskHandler() {
        @Override
        public void handle(final TaskQueue.Task loadTask) {
            // Reads the latest pending content; with none pending the task completes at once,
            // otherwise the save runs on a pool thread and its result decides complete or fail.
            final ContentInfo info = content;
            if (info == null) {
                loadTask.complete();
            } else {
                ThreadPoolTool.execute(new Runnable() {
                    @Override
                    public void run() {
                        LogTool.verbose("", "supple load img");
                        Set<ContentInfo> contentInfos = new HashSet<>();
                        contentInfos.add(info);
                        if (saveContents(contentInfos)) {
                            loadTask.complete();
                        } else {
                            loadTask.fail();
                        }
                    }
                });
            }


        }
    });

    public final boolean saveContents(Set<ContentInfo> contents) {
        try {
            // Any exception from the store, including one from a store not yet created, is
            // returned as false.
            return store.save(contents);
        } catch (Exception e) {
            return false;
        }
    }

}
