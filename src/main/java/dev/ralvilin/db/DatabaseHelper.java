/*
 * Manages a SQLite file under AppConstant.DIR_APP_DB, builds its schema from a bundled SQL script,
 * and offers helpers to insert, update, delete, query and aggregate. The write helpers share the
 * db field and close it after each call unless a transaction opened by beginWriteTransaction is
 * active, so all writes between that call and setTransactionSuccessful or setTransactionFailed
 * commit or roll back together. The read helpers and execSQL get their handle from
 * getWritableDatabase, which returns the helper's cached open instance, and close it only outside
 * a transaction. Map conditions become key=value joined by AND, with each value pasted into the
 * SQL as written.
 */
package dev.ralvilin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.FilesUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String LOG = DatabaseHelper.class.getSimpleName();
    // Database Version
    private static final int DATABASE_VERSION = 1;
    // Database Name
    private static final String DATABASE_NAME = ".THGPS.db";
    /**
     * Kept so onCreate can pass it to DatabaseManager.executeSqlScript.
     */
    private Context context;
    /**
     * Shared handle for the write helpers and the transaction methods. It is null until the first
     * write, and after closeDB it stays non-null but closed, which is why each helper checks
     * isOpen before reusing it.
     */
    private SQLiteDatabase db = null;
    /**
     * Volatile so that checkDBLock, polling on another thread, sees changes without holding the
     * helper's lock. Only beginWriteTransaction sets it; both ending methods clear it.
     */
    private volatile boolean isInTransaction = false;

    public DatabaseHelper(Context context) {
        super(context, AppConstant.DIR_APP_DB + File.separator + DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Errors are logged and not rethrown, so the open that triggered onCreate still returns
        // normally even if the script stopped part way.
        try {
            // check create application directory
            FilesUtils.createDirectory(AppConstant.DIR_APP_ROOT);
            // The directories must exist before the script runs, because the database file path
            // sits inside DIR_APP_DB.
            FilesUtils.createDirectory(AppConstant.DIR_APP_DB);

            // call create table process
            DatabaseManager.executeSqlScript(context, db, "sql/initialDatabase.sql", true);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(getClass().getSimpleName(), "Error : " + e.toString());
        }

    }

    /**
     * DATABASE_VERSION is 1, so this runs only after the version is raised. It then reruns the
     * whole initial script against the existing tables, so that script has to cope with objects
     * that already exist.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // re-run the initial database script
        onCreate(db);
    }

    /**
     * This method is not synchronized and replaces the shared handle. Write-ahead logging is
     * enabled before beginTransaction because SQLiteDatabase refuses to switch journal mode while
     * a transaction is in progress.
     */
    public void beginWriteTransaction() {
        db = getWritableDatabase();
        db.enableWriteAheadLogging();
        db.beginTransaction();
        // The flag is set only after beginTransaction returns, so if that call fails the flag
        // stays false.
        isInTransaction = true;
        Log.i(getClass().getSimpleName(), "[TRANSACTION] --> STARTED ");
    }

    public void setTransactionSuccessful() {
        // The flag is cleared before the checks, so waiters in checkDBLock are released even when
        // no open transaction is found.
        isInTransaction = false;
        if (db != null && db.isOpen() && db.inTransaction()) {
            // Marking the transaction successful before endTransaction is what makes it commit.
            // The handle is then closed because the write helpers skipped closing it while the
            // transaction was open.
            db.setTransactionSuccessful();
            db.endTransaction();
            Log.i(getClass().getSimpleName(), "[TRANSACTION] --> COMMITTED ");
            closeDB();
        }
    }

    public void setTransactionFailed() {
        isInTransaction = false;
        if (db != null && db.isOpen() && db.inTransaction()) {
            // Calling endTransaction without setTransactionSuccessful rolls back every write made
            // since beginWriteTransaction.
            db.endTransaction();
            Log.i(getClass().getSimpleName(), "[TRANSACTION] --> ROLL BACK !!! ");
            closeDB();
        }
    }


    /**
     * Whether a transaction started by {@link #beginWriteTransaction()} is still open.
     */
    public boolean isInTransaction() {
        return isInTransaction;
    }

    // Status of Database Locked or not
    public boolean isLock() {
        // True only when the shared handle is open and its lock is held by the calling thread.
        // Handles opened by the read helpers are not checked here.
        return db != null && db.isOpen() && db.isDbLockedByCurrentThread();
    }

    //Insert multiple rows
    public synchronized long[] insertData(List<ContentValues> cvList,
                                          String tableName) throws Exception {

        long affected = 0;

        // reopen database
        if (db == null || !db.isOpen()) {
            db = this.getWritableDatabase();
        }

        // Inserts the rows in list order with insertOrThrow and returns their row IDs in the same
        // order; for example, three ContentValues give an array of three IDs. If one insert
        // throws, the rows before it remain stored unless a transaction is open, and the handle is
        // left open.
        long ret[] = new long[cvList.size()];
        // insert multiple row
        for (int i = 0; i < cvList.size(); i++) {
            ret[i] = db.insertOrThrow(tableName, null, cvList.get(i));
            affected++;
        }

        // Closing only outside a transaction keeps the handle usable for the remaining calls of
        // the same transaction.
        if (!db.inTransaction()) {
            closeDB();
        }

        // After closeDB, isOpen is false, and the && stops inTransaction from being called on a
        // closed database, so the prefix is simply left out.
        Log.i(getClass().getSimpleName(), (db.isOpen() && db.inTransaction() ? "[TRANSACTION] " : "") + "[ " + "INSERT TABLE = '" + tableName
                + "'] [AFFECTED = " + affected + " ROWS ]");

        return ret;
    }

    // Insert a single row, returns its row ID
    public synchronized long insertData(ContentValues cv, String tableName)
            throws Exception {
        if (db == null || !db.isOpen()) {
            db = this.getWritableDatabase();
        }

        // Returns the new row ID, or throws on a constraint or other SQL error.
        long id = db.insertOrThrow(tableName, null, cv);

        Log.i(getClass().getSimpleName(),
                (db.isOpen() && db.inTransaction() ? "[TRANSACTION] " : "")
                        + "[ " + "INSERT TABLE = '" + tableName + "'] [ID = "
                        + id + " ]");

        if (!db.inTransaction()) {
            closeDB();
        }

        return id;
    }


    //Update row
    public synchronized long updateData(Map<String, String> conditionMap,
                                        ContentValues data, String tableName) throws Exception {

        if (db == null || !db.isOpen()) {
            db = this.getWritableDatabase();
        }
        long affected = 0;
        // With an empty map nothing is updated, 0 is returned, and the handle is not closed.
        if (conditionMap.size() > 0) {
            String condition = "";
            int count = 0;
            for (Map.Entry<String, String> map : conditionMap.entrySet()) {
                count++;
                // The clause is built in map iteration order: {"id":"5","type":"2"} becomes "id=5
                // AND type=2". A text value must already carry its SQL quotes, as in "'abc'".
                condition += map.getKey() + "=" + map.getValue();
                if (count != conditionMap.size()) {
                    condition += " AND ";
                }
            }

            // update returns the number of rows changed.
            affected = db.update(tableName, data, condition, null);
            Log.i(getClass().getSimpleName(),
                    (db.isOpen() && db.inTransaction() ? "[TRANSACTION] " : "")
                            + "[ " + "UPDATE TABLE = '" + tableName
                            + "'] [AFFECTED = " + affected + " ROWS ]");

            if (!db.inTransaction()) {
                closeDB();
            }
        }

        return affected;
    }

    //Delete all row in a table
    public synchronized long deleteAllData(String tableName) throws Exception {
        if (db == null || !db.isOpen()) {
            db = this.getWritableDatabase();
        }
        long affected = 0;
        // An empty where clause makes SQLiteDatabase.delete remove every row, and the return value
        // is the number of rows removed.
        affected = db.delete(tableName, "", null);

        Log.i(getClass().getSimpleName(),
                (db.isOpen() && db.inTransaction() ? "[TRANSACTION] " : "")
                        + "[ " + "DELETE DATA IN TABLE = '" + tableName
                        + "'] [AFFECTED = " + affected + " ROWS ]");

        if (!db.inTransaction()) {
            closeDB();
        }

        return affected;
    }

    //Delete row
    public synchronized long deleteData(Map<String, String> conditionMap,
                                        String tableName) throws Exception {
        if (db == null || !db.isOpen()) {
            db = this.getWritableDatabase();
        }

        long affected = 0;
        // As in updateData, but here an empty map falls through to the else branch and deletes the
        // whole table.
        if (conditionMap.size() > 0) {
            String condition = "";
            int count = 0;
            for (Map.Entry<String, String> map : conditionMap.entrySet()) {
                count++;
                condition += map.getKey() + "=" + map.getValue();
                if (count != conditionMap.size()) {
                    condition += " AND ";
                }
            }

            affected = db.delete(tableName, condition, null);
            Log.i(getClass().getSimpleName(),
                    (db.isOpen() && db.inTransaction() ? "[TRANSACTION] " : "")
                            + "[ " + "DELETE DATA IN TABLE = '" + tableName
                            + "'] [AFFECTED = " + affected + " ROWS ]");
        } else {
            affected = db.delete(tableName, "", null);
            Log.i(getClass().getSimpleName(),
                    (db.isOpen() && db.inTransaction() ? "[TRANSACTION] " : "")
                            + "[ " + "DELETE DATA IN TABLE = '" + tableName
                            + "'] [AFFECTED = " + affected + " ROWS ]");
        }

        if (!db.inTransaction()) {
            closeDB();
        }
        return affected;
    }

    //Delete multiple rows
    public synchronized long[] deleteData(List<Map<String, String>> multiConditionMap,
                                          String tableName) throws Exception {
        if (db == null || !db.isOpen()) {
            db = this.getWritableDatabase();
        }

        // Holds one row count per condition map, at the same index. An inner map that is empty
        // deletes every row, and an empty list returns an empty array.
        long affected[] = new long[multiConditionMap.size()];
        if (multiConditionMap.size() > 0) {
            for (int i = 0; i < multiConditionMap.size(); i++) {
                if (multiConditionMap.get(i).size() > 0) {
                    String condition = "";
                    int count = 0;
                    for (Map.Entry<String, String> map : multiConditionMap
                            .get(i).entrySet()) {
                        count++;
                        condition += map.getKey() + "=" + map.getValue();
                        if (count != multiConditionMap.get(i).size()) {
                            condition += " AND ";
                        }
                    }

                    affected[i] = db.delete(tableName, condition, null);

                } else {
                    affected[i] = db.delete(tableName, "", null);
                }
                // The figure logged here is the array length, meaning the number of condition
                // maps, not the number of rows deleted.
                Log.i(getClass().getSimpleName(),
                        (db.isOpen() && db.inTransaction() ? "[TRANSACTION] "
                                : "") + "[ " + "DELETE DATA IN TABLE = '"
                                + tableName + "'] [AFFECTED = "
                                + affected.length + " ROWS ]");
            }
        }

        if (!db.inTransaction()) {
            closeDB();
        }

        return affected;
    }

    /**
     * Runs one statement inside its own transaction. Inside a beginWriteTransaction it nests into
     * the outer transaction, because getWritableDatabase returns the same cached instance. The
     * returned array is never assigned, so the result is always null.
     */
    public synchronized long[] execSQL(String sql, String logStr)
            throws Exception {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        long ids[] = null;
        try {
            db.execSQL(sql);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // If an outer transaction still holds the handle, inTransaction stays true after this
            // endTransaction and the handle is kept open.
            if (!db.inTransaction()) {
                db.close();
            }
        }
        return ids;
    }

    public synchronized <T> ArrayList<T> getListData(String sql,
                                                     Class<T> classObject) throws Exception {
        // T must implement DbCursorHolder and have an accessible no-argument constructor;
        // otherwise newInstance or the cast throws. One new object is created and bound for each
        // row, and a query with no rows returns an empty list, never null.
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<T> list = new ArrayList<T>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);

            Log.i(getClass().getSimpleName(),
                    (db.isOpen() && db.inTransaction() ? "[TRANSACTION] "
                            : "") + "[ SQL = '" + sql + "'] [FOUND = "
                            + cursor.getCount() + " ROWS ]");

            if (cursor.moveToFirst()) {
                list = new ArrayList<T>();
                do {
                    T data = classObject.newInstance();
                    ((DbCursorHolder) data).onBind(cursor);
                    list.add(data);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            // Because the handle is the helper's cached instance, closing it here also closes the
            // one the db field points to.
            if (db != null && db.isOpen() && !db.inTransaction()) {
                db.close();
            }
        }

        return list;
    }

    /**
     * Binds each row to a fresh object but keeps only the last one, so a three-row result returns
     * the third row's object. With no rows it returns null.
     */
    public synchronized <T> T getData(String sql, Class<T> classObject)
            throws Exception {
        SQLiteDatabase db = this.getWritableDatabase();
        T obj = null;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);

            Log.i(getClass().getSimpleName(),
                    (db.isOpen() && db.inTransaction() ? "[TRANSACTION] "
                            : "") + "[ SQL = '" + sql + "'] [FOUND = "
                            + cursor.getCount() + " ROWS ]");

            if (cursor.moveToFirst()) {
                do {
                    obj = classObject.newInstance();
                    ((DbCursorHolder) obj).onBind(cursor);
                } while (cursor.moveToNext());
            }
        } finally {

            if (cursor != null) {
                cursor.close();
            }

            if (db != null && db.isOpen() && !db.inTransaction()) {
                db.close();
            }
        }

        return obj;
    }

    public synchronized long getMax(String table, String field,
                                    Map<String, String> conditionMap) {
        SQLiteDatabase db = this.getWritableDatabase();
        long maxId = 0;
        // The aggregate always yields exactly one row, so moveToFirst succeeds and the value is
        // read from the column aliased max. The field and the table name are inserted into the SQL
        // unquoted.
        String sql = " SELECT MAX(" + field + ") as max FROM " + table;

        if (conditionMap != null && conditionMap.size() > 0) {
            sql += " WHERE ";
            String condition = "";
            int count = 0;
            for (Map.Entry<String, String> map : conditionMap.entrySet()) {
                count++;
                condition += map.getKey() + "=" + map.getValue();
                if (count != conditionMap.size()) {
                    condition += " AND ";
                }
            }
            sql += condition;
        }

        Cursor cursor = null;

        try {
            cursor = db.rawQuery(sql, null);

            Log.i(getClass().getSimpleName(),
                    (db.isOpen() && db.inTransaction() ? "[TRANSACTION] "
                            : "") + "[ SQL = '" + sql + "'] [FOUND = "
                            + cursor.getCount() + " ROWS ]");

            if (cursor.moveToFirst()) {
                maxId = cursor.getLong(cursor.getColumnIndex("max"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen() && !db.inTransaction()) {
                db.close();
            }
        }

        return maxId;
    }


    /**
     * Same query shape as getMax, but the result is read as text and parsed. It returns null when
     * the value is empty or cannot be parsed.
     */
    public synchronized Date getMaxDate(String table, String field,
                                        Map<String, String> conditionMap) {
        SQLiteDatabase db = this.getWritableDatabase();
        Date maxDate = null;
        String sql = " SELECT MAX(" + field + ") as max FROM " + table;

        if (conditionMap != null && conditionMap.size() > 0) {
            sql += " WHERE ";
            String condition = "";
            int count = 0;
            for (Map.Entry<String, String> map : conditionMap.entrySet()) {
                count++;
                condition += map.getKey() + "=" + map.getValue();
                if (count != conditionMap.size()) {
                    condition += " AND ";
                }
            }
            sql += condition;
        }

        Cursor cursor = null;

        try {
            cursor = db.rawQuery(sql, null);

            Log.i(getClass().getSimpleName(),
                    (db.isOpen() && db.inTransaction() ? "[TRANSACTION] "
                            : "") + "[ SQL = '" + sql + "'] [FOUND = "
                            + cursor.getCount() + " ROWS ]");

            if (cursor.moveToFirst()) {
                String date = cursor.getString(cursor.getColumnIndex("max"));
                if (BeanUtils.isNotEmpty(date)) {
                    // Parses only text in this exact pattern, using the device's default locale
                    // and time zone. Text in any other format causes a ParseException, which is
                    // logged, and maxDate stays null.
                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        maxDate = df.parse(date);
                    } catch (ParseException pe) {
                        pe.printStackTrace();
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen() && !db.inTransaction()) {
                db.close();
            }
        }

        return maxDate;
    }

    public synchronized long getCount(String table,
                                      Map<String, String> conditionMap) {
        SQLiteDatabase db = this.getWritableDatabase();
        long rowCount = 0;
        // COUNT(1) counts the matching rows, and the alias count is the name read back further
        // down.
        String sql = " SELECT COUNT(1) as count FROM " + table;

        if (conditionMap != null && conditionMap.size() > 0) {
            sql += " WHERE ";
            String condition = "";
            int count = 0;
            for (Map.Entry<String, String> map : conditionMap.entrySet()) {
                count++;
                condition += map.getKey() + "=" + map.getValue();
                if (count != conditionMap.size()) {
                    condition += " AND ";
                }
            }
            sql += condition;
        }

        Cursor cursor = null;

        try {
            cursor = db.rawQuery(sql, null);

            Log.i(getClass().getSimpleName(),
                    (db.isOpen() && db.inTransaction() ? "[TRANSACTION] "
                            : "") + "[ SQL = '" + sql + "'] [FOUND = "
                            + cursor.getCount() + " ROWS ]");

            if (cursor.moveToFirst()) {
                rowCount = cursor.getLong(cursor.getColumnIndex("count"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen() && !db.inTransaction()) {
                db.close();
            }
        }

        return rowCount;
    }


    /**
     * Reads the first column of the first row, so the caller's query must return the count in
     * column 0. If there is no row, it returns 0.
     */
    public synchronized long getCount(String sql) {
        SQLiteDatabase db = this.getWritableDatabase();
        long rowCount = 0;

        Cursor cursor = null;

        try {
            cursor = db.rawQuery(sql, null);

            Log.i(getClass().getSimpleName(),
                    (db.isOpen() && db.inTransaction() ? "[TRANSACTION] "
                            : "") + "[ SQL = '" + sql + "'] [FOUND = "
                            + cursor.getCount() + " ROWS ]");

            if (cursor.moveToFirst()) {
                rowCount = cursor.getLong(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen() && !db.inTransaction()) {
                db.close();
            }
        }

        return rowCount;
    }

    /**
     * If the shared handle is missing or already closed, this falls back to the helper's cached
     * instance and closes that instead. getReadableDatabase opens or creates the database when
     * none is open, so a call here can open the file only to close it again.
     */
    public void closeDB() {
        if (db != null && db.isOpen()) {
            db.close();
        } else {
            SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
            if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
                sqLiteDatabase.close();
            }
        }

    }

    /**
     * Blocks the calling thread, checking the transaction flag once every 1000 ms until it is
     * cleared. An interrupt is logged and the loop keeps waiting. Calling this on the thread that
     * must end the transaction therefore never returns.
     */
    public void checkDBLock(String from) {
        Log.i(getClass().getSimpleName(), "[FROM: " + from
                + "] DB lock checker : preparing");

        Log.i(getClass().getSimpleName(), "[FROM: " + from
                + "] DB lock checker : started");
        while (isInTransaction()) {
            Log.i(getClass().getSimpleName(), "[FROM: " + from
                    + "] DB lock checker : DB locked by transaction");
            try {
                Log.i(getClass().getSimpleName(), "[FROM: " + from
                        + "] DB lock checker : wait 1000ms.");
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Log.i(getClass().getSimpleName(), "[FROM: " + from
                        + "] Waiting didnt work!!");
                e.printStackTrace();
            }
        }
        Log.i(getClass().getSimpleName(), "[FROM: " + from
                + "] DB lock checker : finished");
    }

}
