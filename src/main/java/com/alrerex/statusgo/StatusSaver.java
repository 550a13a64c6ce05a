/*
 * Copies a status file from the status folder into the app folder, records it in the media store,
 * and tells whether such a copy exists. The two-argument constructor does the whole copy as soon
 * as it runs. The no-argument one only gives access to isSaved and getScreenSize. A file's saved
 * state is nothing more than a file of the same name in dest.
 */
package com.alrerex.statusgo;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Movie;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class StatusSaver {
    String path=Environment.getExternalStorageDirectory().getAbsoluteFile()+"/WhatsApp/Media/.Statuses/";
    String dest=Environment.getExternalStorageDirectory().getAbsoluteFile()+"/StatusGo/";
    // 0 returns the screen width, anything else the screen height
    public int getScreenSize(Context context,int dimension)
    {
        DisplayMetrics d=new DisplayMetrics();
        ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(d);
        if(dimension==0)
        {
            return d.widthPixels;
        }
        else {
            return d.heightPixels;
        }

    }
    // copies the status file into the app folder and registers it with the media store
    public StatusSaver(String fileName,Context context) throws IOException{
        // Creates the app folder if needed so that the output stream below can open.
        if(!new File(dest).exists())
            new File(dest).mkdir();

        // An existing copy is never overwritten, so calling this twice for one name copies only
        // once.
        if(!isSaved(fileName)) {
            // A missing source throws before any output file is created.
            InputStream in = new FileInputStream(new File(path + fileName));
            try {
                OutputStream out = new FileOutputStream(new File(dest + fileName));
                try {
                    byte[] buffer = new byte[1024];
                    int read;
                    // read returns -1 at end of file, which stops the loop; at most 1024 bytes
                    // move per pass.
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                } catch (IOException e) {
                    // A partial copy is removed, so that it is not later taken as saved.
                    new File(dest + fileName).delete();
                    throw e;
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            // Only an ".mp4" name is registered as a video; every other name goes in as an image
            // with type image/jpg.
            if (fileName.endsWith(".mp4")) {
                Movie.decodeFile(dest + fileName);

                // Five columns are set, matching the initial capacity; DATA holds the absolute
                // path of the copy.
                ContentValues values = new ContentValues(5);
                values.put(MediaStore.Video.Media.DISPLAY_NAME, fileName);
                values.put(MediaStore.Video.Media.DESCRIPTION, "Saved using StatusGo!");
                values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                values.put(MediaStore.Video.Media.DATA, dest + fileName);
                // The insert happens only after a full copy, so no entry points at a partial file.
                context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                BitmapFactory.decodeFile(dest + fileName);
                ContentValues values = new ContentValues(5);
                values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                values.put(MediaStore.Images.Media.DESCRIPTION, "Saved using StatusGo!");
                values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
                values.put(MediaStore.Images.Media.DATA, dest + fileName);
                context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }

    }
    public boolean isSaved(String fileName) {
        // Checks existence only. A failed copy has removed its partial file.
        if(new File(dest+fileName).exists())
            return true;
        else
            return false;
    }
    public StatusSaver(){}
}
