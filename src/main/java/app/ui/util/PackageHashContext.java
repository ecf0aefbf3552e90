/*
 * Context wrapper whose static hashPackage turns a package name and a salt into an 11-character
 * Base64 string. The constructor only passes the base context to the wrapper.
 */
package app.ui.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/** Generates a hash for a specified package name and a given salt */
public class PackageHashContext extends ContextWrapper {
    public static final String TAG = PackageHashContext.class.getSimpleName();

    public PackageHashContext(Context base) {
        super(base);
    }

    /**
     * Hashes "packageName salt" with SHA-256 and keeps the first 9 bytes, which Base64 encodes to
     * exactly 12 characters without padding; the first 11 are returned. Returns null if SHA-256 is
     * unavailable, and logs each result at debug level.
     */
    public static String hashPackage(String packageName, String salt) {
        String cat = packageName + " " + salt;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(cat.getBytes(StandardCharsets.UTF_8));

            byte[] hash = digest.digest();
            byte[] result = Arrays.copyOfRange(hash, 0, 9);
            String smaller = Base64.encodeToString(result, Base64.NO_WRAP | Base64.NO_PADDING);
            String data = smaller.substring(0, 11);

            Log.d(TAG, String.format("pkg: %s -- hash: %s", packageName, data));
            return data;
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "hash:NoSuchAlgorithm", e);
            return null;
        }
    }
}
