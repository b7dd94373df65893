/*
 * Downloads each file to its local path unless it is already there, then checks the download
 * against the md5 and deletes it on a mismatch. The public save runs the private save over the set
 * and reports true only if every file ended up on the device.
 */
package com.ixtavio.mobad.model.storage;

import android.content.Context;

import com.ixtavio.cmn.an.io.file.FileTool;
import com.ixtavio.cmn.an.net.NetRequest;
import com.ixtavio.cmn.an.net.NetResponse;
import com.ixtavio.cmn.an.net.NetTool;
import com.ixtavio.cmn.func.download.util.DownloadFileUtils;
import com.ixtavio.mobad.model.entity.ContentInfo;

import java.io.File;
import java.util.Set;

/**
 * Downloads files to their local paths. A file already there is kept; a download whose md5 does
 * not match is deleted.
 */
public class ContentStore {
    private final Context context;

    public ContentStore(Context context) {
        // Uses the application context when there is one, so the store does not keep a short-lived
        // context alive; otherwise it falls back to the given context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** True when every file is on the device afterwards. */
    public boolean save(Set<ContentInfo> contents) {
        // An empty set returns true.
        boolean all = true;
        for (ContentInfo info : contents) {
            // Uses &= rather than a short-circuit test, so later files are still fetched after one
            // fails.
            all &= save(info);
        }
        return all;
    }

    private boolean save(ContentInfo info) {
        File file = new File(info.getPath());
        // A file already at the path counts as saved and is not checked against the md5.
        if (file.exists()) {
            return true;
        }
        NetResponse response = NetTool.getInstance().execute(context, new NetRequest.Builder().setUrl(info.getKey()).build());
        if (response == null) {
            return false;
        }
        try {
            // A non-200 status or a failed write returns false; the finally block closes the
            // response on every path.
            if (response.code != 200 || !FileTool.saveInputStream2File(response.inputStream, file)) {
                return false;
            }
        } finally {
            response.close();
        }
        // The md5 check runs only after the stream is closed and the file is written; deleting a
        // bad file lets a later save download it again.
        if (!DownloadFileUtils.isFileValid(file, info.getName(), file.length())) {
            FileTool.delete(file);
            return false;
        }
        return true;
    }
}
