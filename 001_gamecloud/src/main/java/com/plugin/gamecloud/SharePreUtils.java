/*
 * Keeps strings in one private preferences file, and reads or writes whole text files as UTF-8.
 * Both readers return "" instead of null when nothing is stored or the file can't be read.
 */
package com.plugin.gamecloud;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class SharePreUtils {

    /**
     * GameCloudTest finds the device ID stored under this key.
     */
    public static final String IDKEY = "jokeID";

    private static final String FILE_NAME = "gamecloud";

    public static String getString(Context context, String key) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * 读取文件内容，读不到则返回""
     */
    public static String read(String path) {
        File file = new File(path);
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized from the file length. A missing file throws before this and an
            // empty one reads 0 bytes, so both come back as "".
            byte[] data = new byte[(int) file.length()];
            int count = in.read(data);
            return count <= 0 ? "" : new String(data, 0, count, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * 把内容写入文件
     */
    public static void write(String text, String path) {
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // Opening truncates any existing file, and errors are only printed, so the caller
            // cannot tell that a write failed.
            e.printStackTrace();
        }
    }
}
