/*
 * Gives access to private SharedPreferences and stores serializable objects in app-private files.
 * Objects are written and read with Java serialization, and each one is saved under a file named
 * from its key after Base64Utils encoding. readObject, writeObject and removeObject all encode the
 * key the same way, so one key always maps to one file. Failed reads or writes delete that file,
 * so a later read returns null instead of bad data.
 */
package com.solmero.android.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.solmero.android.common.AppContext;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class UserStorageUtils {

    public static SharedPreferences getPreferences(Context context, String prefName) {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getDefaultPreferences() {
        // Uses the package name as the preference file name.
        return getPreferences(AppContext.getContext(), AppContext.getContext().getPackageName());
    }

    /**
     * A separate preference file under a fixed name, apart from the default one.
     */
    public static SharedPreferences getCleanablePreferences() {
        return getPreferences(AppContext.getContext(), "_cleanable_bucket");
    }

    @SuppressWarnings("unchecked")
    public static <T> T readObject(Context context, String key) {
        if (context == null || StringUtils.isEmpty(key)) {
            return null;
        }

        T obj = null;

        FileInputStream fis = null;
        ObjectInputStream in = null;
        // The encoded key is used as the file name passed to openFileInput.
        key = Base64Utils.encodeToString(key.getBytes());
        try {
            // load from disk
            fis = context.openFileInput(key);
            in = new ObjectInputStream(fis);
            // read object
            obj = (T)in.readObject();
        } catch (Exception e) {
            // Any failure, including a missing file or a class that no longer deserializes,
            // deletes the file, and null is returned.
            context.deleteFile(key);
            Log.logException(e);
        } finally {
            closeQuietly(in, fis);
        }

        return obj;
    }

    public static void removeObject(Context context, String key) {
        if (context == null || StringUtils.isEmpty(key)) {
            return;
        }
        key = Base64Utils.encodeToString(key.getBytes());
        context.deleteFile(key);
    }

    public static void writeObject(Context context, String key, Object obj) {
        if (context == null || StringUtils.isEmpty(key)) {
            return;
        }
        // Writing null removes the stored object.
        if (obj == null) {
            removeObject(context, key);
            return;
        }
        FileOutputStream fos = null;
        ObjectOutputStream out = null;
        key = Base64Utils.encodeToString(key.getBytes());
        try {
            // save to disk
            fos = context.openFileOutput(key, Context.MODE_PRIVATE);
            out = new ObjectOutputStream(fos);
            // write object
            out.writeObject(obj);
        } catch (IOException e) {
            Log.logException(e);
            // Deletes the partly written file so a later read does not get a truncated stream.
            context.deleteFile(key);
        } finally {
            closeQuietly(out, fos);
        }
    }

    /**
     * Behaves like FileUtil.closeQuietly: skips nulls and logs close errors.
     */
    private static void closeQuietly(Closeable... closeables) {
        if (closeables != null) {
            for (Closeable c : closeables) {
                if (c != null) {
                    try {
                        c.close();
                    } catch (IOException e) {
                        Log.logException(e);
                    }
                }
            }
        }
    }

}
