/*
 * Stand-in for the AndFix hot-patch library's PatchManager, which no registry serves.
 * It keeps the patch files it is given in the app's own patch folder, but the runtime that
 * swaps methods is not rebuilt: loading a patch changes no code.
 */
package com.alipay.euler.andfix.patch;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PatchManager {

    private final File mPatchDir;

    public PatchManager(Context context) {
        mPatchDir = new File(context.getFilesDir(), "apatch");
    }

    public void addPatch(String path) throws IOException {
        File src = new File(path);
        if (!mPatchDir.exists()) {
            mPatchDir.mkdirs();
        }
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(new File(mPatchDir, src.getName()));
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    public void removeAllPatch() {
        File[] files = mPatchDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public void loadPatch() {
    }
}
