/*
 * Gives each installation a stable id. The first call writes a random UUID to a file in the app's
 * files dir if none exists, reads it back and caches it for later calls. The method is
 * synchronized, so concurrent first callers cannot both create the file.
 */
package com.aldebex.app.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

class InstallationId {

    private static String cachedId = null;

    public synchronized static String getInstallationId(Context context) {
        if (cachedId == null) {
            File installationFile = new File(context.getFilesDir(), "INSTALLATION");
            try {
                if (!installationFile.exists())
                    writeId(installationFile);
                cachedId = readId(installationFile);
            } catch (Exception e) {
                // Failures surface as unchecked exceptions. cachedId stays null, so the next call
                // tries again.
                throw new RuntimeException(e);
            }
        }
        return cachedId;
    }

    private static String readId(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        // Reading uses the platform default charset, the same one used for writing, so the UUID
        // text reads back unchanged.
        return new String(bytes);
    }

    private static void writeId(File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        try {
            String id = UUID.randomUUID().toString();
            out.write(id.getBytes());
        } finally {
            out.close();
        }
    }
}
