/*
 * Reads a whole asset into a String by copying the asset stream in 4096-byte chunks into a memory
 * buffer, then decoding it as UTF-8.
 */
package be.alrator.android.partenamut.util;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Helper {

    /**
     * @return the asset's UTF-8 text, or null when it can't be read
     */
    public static String readFileFromAssets(Context context, String name) {
        // try-with-resources closes the asset stream on both the normal and the failing path; a
        // missing asset also raises an IOException and ends in the null return.
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // read gives -1 only at the end of the stream, and only the bytes actually read are
            // copied, so a short last chunk adds nothing extra.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.e("Helper", "Could not read asset " + name, e);
            return null;
        }
    }
}
