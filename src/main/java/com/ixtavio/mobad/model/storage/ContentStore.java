package com.ixtavio.mobad.model.storage;

import android.content.Context;

import com.ixtavio.cmn.an.io.file.FileTool;
import com.ixtavio.cmn.an.net.NetRequest;
import com.ixtavio.cmn.an.net.NetResponse;
import com.ixtavio.cmn.an.net.NetTool;
import com.ixtavio.mobad.model.entity.ContentInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Set;

/**
 * Downloads files to their local paths. A file already there is kept; a download whose md5 does
 * not match is deleted.
 */
public class ContentStore {
    private final Context context;

    public ContentStore(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** True when every file is on the device afterwards. */
    public boolean save(Set<ContentInfo> contents) {
        boolean all = true;
        for (ContentInfo info : contents) {
            all &= save(info);
        }
        return all;
    }

    private boolean save(ContentInfo info) {
        File file = new File(info.getPath());
        if (file.exists()) {
            return true;
        }
        NetResponse response = NetTool.getInstance().execute(context, new NetRequest.Builder().setUrl(info.getKey()).build());
        if (response == null) {
            return false;
        }
        try {
            if (response.code != 200 || !FileTool.saveInputStream2File(response.inputStream, file)) {
                return false;
            }
        } finally {
            response.close();
        }
        String md5 = info.getName();
        if (md5 != null && md5.length() > 0 && !md5.equalsIgnoreCase(md5Of(file))) {
            FileTool.delete(file);
            return false;
        }
        return true;
    }

    private static String md5Of(File file) {
        try (FileInputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                md.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (IOException | java.security.NoSuchAlgorithmException e) {
            return null;
        }
    }
}
