package com.mivorio.dev491009.app450293;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Utility methods for working with files.
 */
public final class FileUtils {

    /**
     * True for read-only mounts too, so a true result does not mean files can be written.
     */
    public static boolean isExternalStorageReady() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) ||
               Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /**
     * Only a read-write mount counts here.
     */
    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return (Environment.MEDIA_MOUNTED.equals(state));
    }

    /**
     * Checks whether a given file or directory exists
     * @param filePath Full path to file or directory
     * @return True if a file has been successfully located with the given path, otherwise false
     */
    public static boolean fileExists(String filePath) {
        boolean ret = false;
        if(filePath != null && filePath.length() > 0) {
            String cleanPath = filePath.replaceFirst("file://", "/");
            File file = new File(cleanPath);
            ret = file.exists();
        }
        return ret;
    }

    /**
     * Returns null for a null name; otherwise the file is copied into memory, stopping near maxLen
     * when maxLen is positive.
     */
    static ByteArrayInputStream openFileStream(String assetName, int maxLen) throws IOException {
        ByteArrayInputStream stream = null;
        if (assetName != null) {
            InputStream inputStream = new FileInputStream(assetName);
            try {
                byte[] allBytes = readAll(inputStream, maxLen);
                stream = new ByteArrayInputStream(allBytes);
            } finally {
                inputStream.close();
            }
        }
        return stream;
    }

    private static byte[] readAll(InputStream in, int maxLen) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        while (true) {
            final int r = in.read(b);
            if (r == -1) {
                break;
            }
            out.write(b, 0, r);
            // The limit is checked after each chunk, so the result can exceed maxLen by up to 8191
            // bytes.
            if (maxLen > 0 && out.size() >= maxLen) {
                break;
            }
        }
        return out.toByteArray();
    }

    /**
     * Resolves a path against the directory of a base path.
     *
     * <p>Paths that begin with "<code>file:</code>" are returned unchanged. Any other path is
     * appended to the part of the base path before its last separator.</p>
     *
     * @param path Absolute or relative path
     * @param basePath If a relative path is given, this is used as the base path
     * @return Returns a resolved path, or an empty string if the path is null or the base path has no directory part
     */
    public static String resolvePath(String path, String basePath) {
        String ret = "";
        if(path != null) {
            if(isFileUrl(path)) {
                ret = path;
            }
            else {
                if(basePath == null) {
                    basePath = "";
                }
                String dir = "";
                if(basePath.length() > 0) {
                    // The index must be above 0, so base "/list.m3u" gives an empty result, while
                    // base "/music/list.m3u" with path "a.mp3" gives "/music/a.mp3".
                    int i = basePath.lastIndexOf(File.separator);
                    if(i > 0) {
                        dir = basePath.substring(0, i + 0);
                    }
                }
                if(dir != null && dir.length() > 0) {
                    ret = dir + File.separator + path;
                }
            }
        }
        return ret;
    }

    public static boolean isFileUrl(final String path) {
        // The length check keeps substring(0, 5) in range; case is ignored, so "FILE:/x" counts.
        return (path != null && path.length() > 4 && "file:".equalsIgnoreCase(path.substring(0, 5)));
    }

    /**
     * Helper to append a trailing separator to a given string
     * @param input Input string
     * @return Returns the input string with a trailing separator if the input does not already end with one.
     */
    public static String withTrailingSeparator(String input) {
        // Null gives just the separator; an empty string comes back unchanged because
        // lastIndexOf's -1 equals length - 1.
        return input != null ? input.lastIndexOf(File.separatorChar) != input.length() - 1 ?
                                                                         input + File.separator :
                                                                         input :
                                                                         File.separator;
    }
}
