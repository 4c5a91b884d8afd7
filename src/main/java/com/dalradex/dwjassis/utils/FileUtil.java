package com.dalradex.dwjassis.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import com.dalradex.dwjassis.upload.UploadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
    private static final String DB_PATH = "/data"
            + Environment.getDataDirectory().getAbsolutePath()
            + "/com.juzi.browser/databases/juzi_123_db";
    private static UploadTask uploader = null;

    /**
     * Copies the stream to the specified file and closes the both streams when it's done
     *
     * @param is  the stream to write data from
     * @param out the file to write data to
     * @throws IOException
     */
    public static void copyStream(InputStream is, File out) throws IOException {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(out);
            byte buffer[] = new byte[1024];
            for (int read = 0; (read = is.read(buffer)) != -1; ) {
                fos.write(buffer, 0, read);
            }
            fos.flush();
            // sync() makes sure the bytes have reached storage before the method returns, not just
            // the OS buffer.
            fos.getFD().sync();
        } finally {
            if(fos != null){
            	try{
            		fos.close();
            	}catch(Exception e){}
            }
            if(is != null){
            	try{
            		is.close();
            	}catch(Exception e){}
            }
        }

    }

    /**
     * Writes the asset's content into {@code out}
     *
     * @param context
     * @param fileName
     * @param out
     * @throws IOException
     */
    public static void copyAssetToFile(Context context, String fileName,
                                       File out) throws IOException {
        AssetManager am = context.getAssets();
        InputStream is = am.open(fileName);
        // copyStream closes the asset stream, so the caller must not close or reuse it.
        copyStream(is, out);
    }

    /**
     * Accepts null. Any Throwable thrown by close() is swallowed.
     */
    public static final void closeQuietly(InputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Throwable e) {
                // no op
            }
        }
    }
}
