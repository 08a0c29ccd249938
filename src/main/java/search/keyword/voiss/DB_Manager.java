/*
 * Keeps a search keyword history in a SQLite table, one row per distinct keyword with its
 * last-used time and a hit count. Callers get the shared instance and call open() so the inner
 * helper creates or upgrades the database. They can then insert, query or delete rows, and each
 * query method returns an open Cursor that the caller must close. The database handle is a static
 * field, so all instances share whichever connection open() set last.
 */
package search.keyword.voiss;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.util.Date;

public class DB_Manager {

    /**
     * Null until open() runs, and every query and write goes through it, so calling them before
     * open() throws a NullPointerException.
     */
    public static SQLiteDatabase mDB;
    private DatabaseHelper mDBHelper;
    private Context mContext = null;

    private static String DATABASE_NAME = "webhistory.db";
    /**
     * Raising this number makes onUpgrade drop and recreate the table on the next open, discarding
     * all stored history.
     */
    private static final int DATABASE_VERSION = 2;

    private static DB_Manager instance = null;

    // =============================================
    // Singleton
    // =============================================
    public synchronized static DB_Manager getInstance(Context context) {

        // The first call fixes the context, and the application context is kept so the singleton
        // does not hold on to an activity; later calls ignore their argument.
        if (instance == null) {
            instance = new DB_Manager(context.getApplicationContext());
        }
        return instance;
    }

    public DB_Manager(Context context) {
        mContext = context;
    }

    // =============================================
    // open
    // =============================================
    public DB_Manager open() throws SQLException {

        // A new helper is built on each call, and getWritableDatabase creates the file and table
        // on first use or runs onUpgrade when the stored version is older.
        mDBHelper = new DatabaseHelper(mContext, DATABASE_NAME, null,
                DATABASE_VERSION);
        mDB = mDBHelper.getWritableDatabase();

        return this;
    }

    // =============================================
    // Table definition
    // =============================================
    public static final class CreateDB implements BaseColumns {

        public static final String HISTORY = "history";
        public static final String REG_TIME = "reg_time";
        public static final String HIT = "hit";

        public static final String _TABLENAME = "records";
        public static final String _INDEX = "id";

        /**
         * Yields a records table with an autoincrement id, the keyword text, a numeric timestamp
         * in milliseconds and a numeric hit count.
         */
        public static final String _CREATE = "CREATE TABLE " + _TABLENAME
                + " (" + _INDEX + " INTEGER PRIMARY KEY autoincrement, "
                + HISTORY + " TEXT, " + REG_TIME + " NUMERIC, " + HIT
                + " NUMERIC);";
    }

    // =============================================
    // inner class : DatabaseHelper
    // =============================================

    private class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context, String name,
                              SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            db.execSQL(CreateDB._CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // There is no migration: the old table and all its rows are dropped before the schema
            // is recreated.
            db.execSQL("DROP TABLE IF EXISTS "+CreateDB._TABLENAME);
            onCreate(db);
        }
    }

    // =============================================
    // insert data
    // =============================================
    // Inserts a keyword, or bumps its hit count if it already exists
    public int insertRow(String sHistory) {

        ContentValues recordValues = new ContentValues();

        int nIndex = 0;
        int hit = 1;
        // Looks the keyword up first, and its first row supplies the current hit count and id; for
        // example, a keyword stored with hit 3 is rewritten with hit 4 and a fresh timestamp.
        Cursor cursor = selectHistory(sHistory);
        int nCount = cursor.getCount();
        if( nCount > 0 ){
            if( cursor.moveToNext() ){
                hit = cursor.getInt(cursor.getColumnIndex(CreateDB.HIT));
                nIndex = cursor.getInt(cursor.getColumnIndex(CreateDB._INDEX));
            }
            hit++;

            recordValues.put(CreateDB.HISTORY, sHistory);
            recordValues.put(CreateDB.REG_TIME, (new Date()).getTime());
            recordValues.put(CreateDB.HIT, hit );

            String strFilter = CreateDB._INDEX + "=?";
            String[] args = {String.valueOf(nIndex) };
            // The return value becomes the number of rows updated, not the row id, so a bumped
            // keyword yields 1.
            nIndex = mDB.update(CreateDB._TABLENAME, recordValues, strFilter, args);
        }
        else{
            // A new keyword starts at hit 1, and insert returns the new row id, or -1 if the
            // insert fails; the long result is narrowed to int.
            hit = 1;
            recordValues.put(CreateDB.HISTORY, sHistory);
            recordValues.put(CreateDB.REG_TIME, (new Date()).getTime());
            recordValues.put(CreateDB.HIT, hit );

            nIndex = (int)mDB.insert(CreateDB._TABLENAME, null, recordValues);
        }
        cursor.close();

        return nIndex;
    }

    // =============================================
    // select data
    // =============================================

    public int getAllNumHistorys(){
        // Counts rows by running the full query and closing its cursor straight away.
        Cursor cursorAll = selectAllHistorys();
        int nCount = cursorAll.getCount();
        cursorAll.close();

        return nCount;
    }

    // 모든 기록 검색
    public Cursor selectAllHistorys() {
        // Only the keyword column is returned, most used first.
        return mDB.rawQuery("SELECT " + CreateDB.HISTORY
                + " FROM " + CreateDB._TABLENAME
                + " ORDER BY " + CreateDB.HIT + " desc", null);
    }

    // 최근등록된 기록 검색
    public Cursor selectLastHistorys() {
        return selectLastHistorys( 10 );
    }
    // Records matching the given keyword
    public Cursor selectHistory( String sHistory ) {
        return mDB.rawQuery("SELECT * FROM " + CreateDB._TABLENAME
                        + " WHERE " + CreateDB.HISTORY + " = ? "
                        + " ORDER BY " + CreateDB.HIT + " desc",
                new String[]{ sHistory } );
    }

    // 최근 등록된 기록검색
    public Cursor selectLastHistorys( int nLimit ) {
        // Returns the newest rows first by id, with the limit bound as a string parameter.
        return mDB.rawQuery("SELECT * FROM " + CreateDB._TABLENAME
                + " ORDER BY " + CreateDB._INDEX + " desc"
                + " LIMIT ? ", new String[]{ String.valueOf( nLimit ) } );
    }

    // 최근 등록된 기록검색
    public Cursor selectLastHistorys(int nStart, int nEnd) {
        // SQLite reads LIMIT a, b as skip a rows and return at most b, so the second value is a
        // count, not an end position.
        return mDB.rawQuery("SELECT * FROM " + CreateDB._TABLENAME
                + " ORDER BY " + CreateDB._INDEX + " desc"
                + " LIMIT " + nStart + ", " + nEnd, null);
    }

    /**
     * Delegates to the four-argument form with a start of 0.
     */
    public Cursor selectHistorysBetween(long dateStart, long dateEnd, int nLimit)
    {
        return selectHistorysBetween(dateStart, dateEnd, 0, nLimit);
    }

    public Cursor selectHistorysBetween(long dateStart, long dateEnd,
                                   int limitStart, int limitEnd) {

        // The timestamps are appended straight into the SQL text, and BETWEEN includes both ends
        // of the millisecond range.
        StringBuilder sb = new StringBuilder();

        sb.append("SELECT * FROM ");
        sb.append(CreateDB._TABLENAME);
        sb.append(" WHERE ");
        sb.append(CreateDB.REG_TIME);
        sb.append(" BETWEEN ");
        sb.append(dateStart);
        sb.append(" AND ");
        sb.append(dateEnd);
        sb.append(" ORDER BY ");
        sb.append(CreateDB._INDEX);
        sb.append(" desc");

        return mDB.rawQuery(sb.toString(), null);
    }

    // =============================================
    // delete data
    // =============================================

    public boolean deleteHistory( String sHistory ) {
        // Removes every row with exactly this keyword and reports whether at least one row was
        // deleted.
        return mDB.delete(CreateDB._TABLENAME,
                CreateDB.HISTORY + "=?", new String[]{ sHistory }) > 0;
    }


    // =============================================
    // close db
    // =============================================
    public void close() {
        // Closes the shared static handle, which affects every instance; open() must be called
        // again before any further use.
        mDB.close();
    }

    public boolean isOpen(){
        return mDB.isOpen();
    }
}
