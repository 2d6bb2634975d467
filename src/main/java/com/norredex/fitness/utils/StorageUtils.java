/*
 * Reads and writes files in the app's private storage: bitmaps as JPEG and Serializable objects
 * through Java serialization, with the file name as key. Each method catches its own exceptions,
 * so reads return null on failure and writes give only a logged stack trace. storeObject writes on
 * a new thread and returns at once, while storeObjectOnThisThread blocks, so a caller holding a
 * lock can serialize under it.
 */
package com.norredex.fitness.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class StorageUtils {

    private StorageUtils(){

    }

    public static Bitmap retrieveImage(Context c, String filename){

        try {
            FileInputStream fis = c.openFileInput(filename);
            // Returns null when the file is missing or its bytes cannot be decoded as an image.
            return BitmapFactory.decodeStream(fis);
        }catch (Exception e){

        }
        return null;
    }

    /**
     * Returns null when the file is absent, the stream is corrupt, or the stored class cannot be
     * read back; the caller casts the result to the type it expects.
     */
    public static Serializable retrieveObject(Context c, String filename){
        try {
            FileInputStream fis = c.openFileInput(filename);
            ObjectInputStream is = new ObjectInputStream(fis);
            return (Serializable) is.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void storeImage(Bitmap capturedBitmap, Context c, String filename){
        try {
            FileOutputStream fos = c.openFileOutput(filename, Context.MODE_PRIVATE);
            // Quality 100 is the highest JPEG setting; JPEG keeps no transparency.
            capturedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call starts its own thread, so two calls for the same key can finish in either order
     * and the later write replaces the earlier file.
     */
    public static void storeObject(final Context c, final Serializable object, final String key) {

        // Run in background
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FileOutputStream fos = c.openFileOutput(key, Context.MODE_PRIVATE);
                    ObjectOutputStream os = new ObjectOutputStream(fos);
                    os.writeObject(object);
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        thread.start();



    }

    /**
     * Same write as storeObject but on the calling thread; MODE_PRIVATE replaces any existing file
     * with that name.
     */
    public static void storeObjectOnThisThread(final Context c, final Serializable object, final String key) {
        try {
            FileOutputStream fos = c.openFileOutput(key, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(object);
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
