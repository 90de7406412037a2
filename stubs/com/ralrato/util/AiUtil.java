// Stand-in for the speech-evaluation SDK: its file helpers.
package com.ralrato.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AiUtil {
    /** The app's external files dir. */
    public static File externalFilesDir(Context context) {
        return context.getExternalFilesDir(null);
    }

    /** Writes all of in to file, making its folder when needed. */
    public static void writeToFile(File file, InputStream in) throws IOException {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
    }
}
