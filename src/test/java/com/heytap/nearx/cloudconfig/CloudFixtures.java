/*
 * Builds server-side artefacts for the tests: signed config files, gzip and zip archives, and
 * SQLite databases in the CoreEntity layout. Each instance makes its own EC key pair, so files
 * signed with one instance's keys verify only against that instance's publicKey(). The tests gzip
 * or zip a payload first, then wrap it with signedFile, and serve the bytes from a mock server.
 */
package com.heytap.nearx.cloudconfig;

import android.database.sqlite.SQLiteDatabase;

import com.heytap.nearx.cloudconfig.api.StateListener;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Config files as the server sends them, signed with the test's own key. */
public final class CloudFixtures {
    /**
     * A fresh P-256 key pair per instance; a second instance's keys never match the first one's
     * public key.
     */
    final KeyPair keys;

    CloudFixtures() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("EC");
        gen.initialize(256);
        keys = gen.generateKeyPair();
    }

    String publicKey() {
        // getEncoded() on an EC public key yields the X.509 SubjectPublicKeyInfo DER bytes, which
        // are sent here as standard Base64.
        return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    /** Header (short, short, int size, short len, len bytes, int version, byte, signature) + payload. */
    byte[] signedFile(int version, byte[] payload, KeyPair signer) throws Exception {
        Signature s = Signature.getInstance("SHA256withECDSA");
        s.initSign(signer.getPrivate());
        // The signature covers only the payload, never the header.
        s.update(payload);
        byte[] sign = s.sign();
        byte[] name = "cfg".getBytes();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.writeShort(1);
        d.writeShort(1);
        // The size counts the header bytes that follow it: 2 for the name length, the name, 4 for
        // the version, 1 for the flag byte, then the signature. With "cfg" that is 2 + 3 + 4 + 1 +
        // sig = 10 + sig, and it is computed because ECDSA DER signatures vary in length.
        d.writeInt(2 + name.length + 4 + 1 + sign.length);
        d.writeShort(name.length);
        d.write(name);
        d.writeInt(version);
        d.writeByte(0);
        d.write(sign);
        d.write(payload);
        return out.toByteArray();
    }

    static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the stream writes the gzip trailer, so the bytes are read only after the try
        // block.
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(data);
        }
        return out.toByteArray();
    }

    static byte[] zip(Map<String, byte[]> files) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Entries follow the map's iteration order (insertion order for the LinkedHashMap
        // callers), and closing writes the central directory.
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> e : files.entrySet()) {
                z.putNextEntry(new ZipEntry(e.getKey()));
                z.write(e.getValue());
            }
        }
        return out.toByteArray();
    }

    /** A database config file with table CoreEntity holding the given rows (data1, data2, ...). */
    public static byte[] database(File file, String[]... rows) throws IOException {
        file.getParentFile().mkdirs();
        // Deletes any earlier file so each call starts from an empty database.
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        StringBuilder sql = new StringBuilder("CREATE TABLE CoreEntity (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        // Twenty TEXT columns, data1 to data20, next to the autoincrement _id; each row's values
        // fill data1, data2 and so on in order.
        for (int i = 1; i <= 20; i++) sql.append(", data").append(i).append(" TEXT");
        db.execSQL(sql.append(')').toString());
        for (String[] row : rows) {
            android.content.ContentValues v = new android.content.ContentValues();
            for (int i = 0; i < row.length; i++) v.put("data" + (i + 1), row[i]);
            db.insert("CoreEntity", null, v);
        }
        // Closed before the file is read, so the returned bytes are the complete database.
        db.close();
        return Files.readAllBytes(file.toPath());
    }

    /** Records the listener calls as "success code version" / "failed code errorCode". */
    static final class Recorder implements StateListener {
        final List<String> events = new ArrayList<>();

        @Override
        public void notifyChecking(String configCode) {
        }

        @Override
        public void notifyStart(int type, String configCode, int version) {
        }

        @Override
        public synchronized void notifySuccess(int type, String configCode, int version, String path) {
            events.add("success " + configCode + " " + version);
        }

        @Override
        public synchronized void notifyFailed(int type, String configCode, int errorCode, Throwable throwable) {
            events.add("failed " + configCode + " " + errorCode);
        }
    }
}
