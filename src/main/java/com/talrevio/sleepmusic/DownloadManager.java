/*
 * Saves a radio model's audio file to app-private storage and reports whether it is already there.
 * download copies the model's URL into a ".part" file on a new thread. Only after the copy
 * finishes without an IOException is that file renamed to the final name and the callback posted
 * to the main thread. So getFile and isDownloaded never see a half-written file under the final
 * name.
 */
package com.talrevio.sleepmusic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.talrevio.sleepmusic.model.RadioModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class DownloadManager {
    private final Context context;

    public DownloadManager(Context context) {
        this.context = context;
    }

    /**
     * The name depends only on the model id, so PlayerManager calls this same method to prefer a
     * saved copy over the stream.
     */
    public static File getFile(Context context, RadioModel model) {
        return new File(context.getFilesDir(), "download_" + model.getId() + ".mp3");
    }

    public boolean isDownloaded(RadioModel model) {
        return getFile(context, model).exists();
    }

    public void download(RadioModel model, Runnable onDone) {
        File file = getFile(context, model);
        File partFile = new File(file.getPath() + ".part");
        new Thread(() -> {
            try (InputStream in = new URL(model.getUrl()).openStream();
                 OutputStream out = new FileOutputStream(partFile)) {
                byte[] buffer = new byte[8192];
                for (int count; (count = in.read(buffer)) > 0; ) out.write(buffer, 0, count);
            } catch (IOException exception) {
                exception.printStackTrace();
                return;
            }
            // onDone is not run when the copy throws or the rename fails.
            if (partFile.renameTo(file)) new Handler(Looper.getMainLooper()).post(onDone);
        }).start();
    }
}
