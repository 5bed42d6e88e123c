/*
 * getInstance lazily makes one shared instance. upload frames the file's raw bytes between
 * boundaries built from a random UUID, then reads the status. It throws IOException for any status
 * outside 200 to 299 and disconnects whether or not the upload failed.
 */
package com.zenlaren.util;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.UUID;

/**
 * Sends a file to a server as multipart/form-data, in one part named "file".
 */
public class UploadUtil {

    private static UploadUtil mInstance = null;

    /**
     * Synchronized so that two threads calling at once can't both see null and build separate
     * instances.
     */
    public static synchronized UploadUtil getInstance() {
        if (mInstance == null) {
            mInstance = new UploadUtil();
        }
        return mInstance;
    }

    public void upload(String url, File file) throws IOException {
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            try (DataOutputStream out = new DataOutputStream(conn.getOutputStream())) {
                out.writeBytes("--" + boundary + "\r\n");
                out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n");
                out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
                Files.copy(file.toPath(), out);
                // The part ends with CRLF, then the delimiter followed by "--", which marks the
                // end of the body.
                out.writeBytes("\r\n--" + boundary + "--\r\n");
            }
            int code = conn.getResponseCode();
            // Integer division keeps only the status class: 204 gives 2 and passes, while 302
            // gives 3 and 500 gives 5, and both of those throw.
            if (code / 100 != 2) {
                throw new IOException("upload to " + url + " answered " + code);
            }
        } finally {
            conn.disconnect();
        }
    }
}
