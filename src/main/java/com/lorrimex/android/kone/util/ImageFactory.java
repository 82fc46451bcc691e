/*
 * Recompresses an image file as JPEG at falling quality until it fits a size limit. It then writes
 * the result to a new path and can delete the source afterwards.
 */
package com.lorrimex.android.kone.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩
 */
public class ImageFactory {

    /**
     * 把imgPath的图片压缩到maxSize（KB）以内，写到outPath；needsDelete为true时删除原图
     */
    public void compressAndGenImage(String imgPath, String outPath, int maxSize, boolean needsDelete) throws IOException {
        Bitmap image = BitmapFactory.decodeFile(imgPath);
        if (image == null) {
            throw new IOException("cannot decode " + imgPath);
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        int options = 100;
        image.compress(Bitmap.CompressFormat.JPEG, options, os);
        // Quality drops in steps of 10 and stops at 10 even if still too large; for example,
        // maxSize 100 with 350 KB at 100 tries 90, 80, and so on. Integer division lets the output
        // reach up to 1023 bytes above the limit.
        while (os.toByteArray().length / 1024 > maxSize && options > 10) {
            os.reset();
            options -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, options, os);
        }
        // Overwrites any existing file at outPath.
        FileOutputStream fos = new FileOutputStream(outPath);
        try {
            fos.write(os.toByteArray());
            fos.flush();
        } finally {
            fos.close();
        }
        if (needsDelete) {
            // Deletion happens only after a successful write, so a failed write keeps the
            // original.
            new File(imgPath).delete();
        }
    }
}
