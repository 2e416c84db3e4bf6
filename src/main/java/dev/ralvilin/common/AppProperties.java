/*
 * Lazily built singleton that reads app.properties through the Controller application context and
 * answers typed lookups from it. Each getter first checks for a missing or empty property set and
 * then returns null, or 1 for the database version. The three server getters parse SERVER_ACTIVE
 * and use it to pick a label, a server URL or a WebSocket URL.
 */
package dev.ralvilin.common;

import dev.ralvilin.common.util.PropertiesUtils;

import java.util.Properties;

public class AppProperties {
    private static final String PROPERTIES_FILE = "app.properties";

    private static Properties properties;
    private static AppProperties instance;

    /**
     * Not synchronized, so two threads calling it first at the same moment could each build an
     * instance.
     */
    public static AppProperties getInstance() {
        if (instance == null) {
            instance = new AppProperties(PROPERTIES_FILE);
        }
        return instance;
    }

    /**
     * Needs Controller.onCreate to have run, because Controller.getInstance() is null before then.
     */
    private AppProperties(String propertiesFileName) {
        properties = PropertiesUtils.readPropertiesFile(Controller.getInstance(), propertiesFileName);
    }

    private boolean isEmptyProperties() {
        if (properties == null || properties.size() == 0) {
            return true;
        }
        return false;
    }

    public Properties getProperties() {
        return properties;
    }

    public String getProperty(String key) {
        if (isEmptyProperties()) {
            return null;
        }
        return properties.getProperty(key, null);
    }

    public String getDatabaseName() {
        if (isEmptyProperties()) {
            return null;
        }
        return properties.getProperty("DATABASE_NAME", null);
    }

    /**
     * A missing DATABASE_VERSION falls back to "1"; text that is not a number makes parseInt throw
     * NumberFormatException.
     */
    public int getDatabaseVersion() {
        if (isEmptyProperties()) {
            return 1;
        }
        return Integer.parseInt(properties.getProperty("DATABASE_VERSION", "1"));
    }

    public String getSharedPreferenceName() {
        if (isEmptyProperties()) {
            return null;
        }
        return properties.getProperty("SHARED_PREFERENCE_NAME", null);
    }

    /**
     * When properties exist, SERVER_ACTIVE must be present and numeric: parseInt fails on null or
     * text. For example, a value of 2 returns "Uat".
     */
    public String getActiveServer() {
        if (isEmptyProperties()) {
            return null;
        }

        String result = "";
        switch (Integer.parseInt(properties.getProperty("SERVER_ACTIVE"))) {
            case AppConstant.SERVER_TEST:
                result = "Test";
                break;

            case AppConstant.SERVER_UAT:
                result = "Uat";
                break;

            case AppConstant.SERVER_PROD:
                result = "Production";
                break;

            default:
                result = "Test";
                break;

        }

        return result;
    }

    /**
     * For SERVER_ACTIVE=3 this returns the SERVER_PROD property, which is null if that key is
     * missing.
     */
    public String getServerUrl() {
        if (isEmptyProperties()) {
            return null;
        }

        String result = "";
        switch (Integer.parseInt(properties.getProperty("SERVER_ACTIVE"))) {
            case AppConstant.SERVER_TEST:
                result = properties.getProperty("SERVER_TEST");
                break;

            case AppConstant.SERVER_UAT:
                result = properties.getProperty("SERVER_UAT");
                break;

            case AppConstant.SERVER_PROD:
                result = properties.getProperty("SERVER_PROD");
                break;

            default:
                result = "Test";
                break;
        }

        return result;
    }

    public String getWebSocketUrl() {
        if (isEmptyProperties()) {
            return null;
        }

        String result = "";
        switch (Integer.parseInt(properties.getProperty("SERVER_ACTIVE"))) {
            case AppConstant.SERVER_TEST:
                result = properties.getProperty("SERVER_WEB_SOCKET_TEST");
                break;

            case AppConstant.SERVER_UAT:
                result = properties.getProperty("SERVER_WEB_SOCKET_UAT");
                break;

            case AppConstant.SERVER_PROD:
                result = properties.getProperty("SERVER_WEB_SOCKET_PROD");
                break;

            default:
                result = "Test";
                break;
        }

        return result;
    }
}
