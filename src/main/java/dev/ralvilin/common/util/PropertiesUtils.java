package dev.ralvilin.common.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads a properties file from the app's assets. A file that cannot be read gives empty
 * Properties, and a missing key gives "", so callers can compare the result directly.
 */
public class PropertiesUtils {

    public static Properties readPropertiesFile(Context context, String fileName) {
        Properties properties = new Properties();
        InputStream inputStream = null;
        try {
            // If open throws, inputStream stays null and the finally block skips the close.
            inputStream = context.getAssets().open(fileName);
            properties.load(inputStream);
        } catch (IOException e) {
            // The error is only logged, so a missing or unreadable file yields empty or partly
            // loaded Properties.
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        return properties;
    }

    public static String getProperty(Properties properties, String key) {
        // Null Properties also gives "" rather than null.
        if (properties == null)
            return "";

        return properties.getProperty(key, "");
    }
}
