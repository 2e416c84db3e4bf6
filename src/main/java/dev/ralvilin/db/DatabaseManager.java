package dev.ralvilin.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Runs SQL scripts kept in the app's assets.
 */
public class DatabaseManager {

    private static final String LOG = DatabaseManager.class.getSimpleName();

    /**
     * Executes every statement of the asset script, split on ';'. With transactional true the
     * statements run in one transaction, so a failing statement leaves none of them applied.
     */
    public static void executeSqlScript(Context context, SQLiteDatabase db, String assetPath, boolean transactional) throws IOException {
        // The whole asset is read before any transaction starts, so a read failure changes
        // nothing.
        String script = readAsset(context, assetPath);

        if (transactional)
            db.beginTransaction();

        try {
            // Every ';' ends a statement, including one inside a string literal or trigger body,
            // so scripts must not contain such semicolons.
            for (String statement : script.split(";")) {
                String sql = statement.trim();
                // Skips the blank pieces left by a trailing ';' or by whitespace between
                // statements.
                if (sql.length() > 0) {
                    Log.i(LOG, "[SQL] " + sql);
                    db.execSQL(sql);
                }
            }

            if (transactional)
                db.setTransactionSuccessful();
        } finally {
            // Without setTransactionSuccessful, endTransaction rolls back every statement run so
            // far.
            if (transactional)
                db.endTransaction();
        }
    }

    private static String readAsset(Context context, String assetPath) throws IOException {
        InputStream inputStream = context.getAssets().open(assetPath);
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            // The script bytes are decoded as UTF-8.
            return outputStream.toString("UTF-8");
        } finally {
            inputStream.close();
        }
    }
}
