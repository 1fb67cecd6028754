package com.cyvotor.easyshare.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps small serializable objects, such as cached server answers, in files under the app's
 * private files directory.
 */
public class FileStore {

    /**
     * All methods lock on the class, so within this process a read never overlaps a write. The
     * value and everything it refers to must be Serializable, or false is returned; a failed write
     * can leave a cut-off file that read then reports as null.
     */
    public static synchronized boolean write(Context context, String name, Object value) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(context, name)))) {
            out.writeObject(value);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns null when the file is missing or can't be read back.
     */
    public static synchronized Object read(Context context, String name) {
        File file = file(context, name);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static synchronized boolean delete(Context context, String name) {
        // False also when there was no such file.
        return file(context, name).delete();
    }

    private static File file(Context context, String name) {
        return new File(context.getFilesDir(), name);
    }
}
