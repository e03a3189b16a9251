/*
 * Wraps one on-device SQLite database for an interactive SQL console. The constructor creates a
 * history table and runs the first three sample statements. executeQuery then records each
 * statement before routing it by its leading keyword to a row reader, a semicolon-split
 * transaction runner or a plain execSQL call. Each method opens the database through
 * getWritableDatabase and closes it before returning. Reads return lists with a leading empty
 * entry, maps from table name to its CREATE text, or a String[][] whose first row holds column
 * names. Write paths roll back any open transaction on SQLException and rethrow it.
 */
package app.sql.playground;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Declares version 1 with empty onCreate and onUpgrade, so every table here is made by the
 * constructor rather than by the helper callbacks.
 */
public class SQLiteHelper extends SQLiteOpenHelper {
    // Database Name
    private static final String DB_NAME = "myDB";
    private static final String HISTORY_TABLE = "history_tb";
    /**
     * Yields tbl_name and CREATE text for every table except the platform metadata table and the
     * history table; TABLES_LIST_QUERY builds the same SQL text.
     */
    private static final String SELECT_SQLITE_MASTER = "SELECT tbl_name, sql from sqlite_master WHERE type='table' and name not in " +
            "('android_metadata','" + HISTORY_TABLE + "')";
    /**
     * IF NOT EXISTS lets this run on every construction, and exDate fills itself, so addHistory
     * supplies only the statement text.
     */
    private static final String HISTORY_TABLE_CREATE_QUERY = "create table IF NOT EXISTS history_tb (queryHistory varchar(255), exDate TIMESTAMP DEFAULT CURRENT_TIMESTAMP)";
    private static final String TABLES_LIST_QUERY = "SELECT tbl_name, sql FROM sqlite_master WHERE type='table' and name not in " +
            "('android_metadata','history_tb')";
    private static final String TABLE_LIST_QUERY = "SELECT name FROM sqlite_master WHERE type='table' and name not in " +
            "('android_metadata','history_tb')";
    private static final String HISTORY_TABLE_SELECT_QUERY = "select * from history_tb order by exDate desc";
    private static final String HISTORY_TABLE_DELETE_QUERY = "DELETE FROM history_tb";


    // Constructor
    public SQLiteHelper(Context context) {
        // With an empty onCreate, opening the file creates no tables; the steps below do that.
        super(context, DB_NAME, null, 1);
        try (SQLiteDatabase db = getWritableDatabase()) {
            db.execSQL(HISTORY_TABLE_CREATE_QUERY);
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }

        try (SQLiteDatabase db = getWritableDatabase()) {
            // Each sample is "label : SQL", so the text after the first colon is the statement,
            // such as " CREATE TABLE TABLE_NAME (...)" with a leading space SQLite ignores. The
            // three calls share one try, so once TABLE_NAME exists the CREATE throws, the
            // exception is logged, and the two inserts are skipped rather than repeating IDs 1 and
            // 2.
            db.execSQL(SampleQueries.SAMPLE_QUERIES[0].substring(SampleQueries.SAMPLE_QUERIES[0].indexOf(":") + 1));
            db.execSQL(SampleQueries.SAMPLE_QUERIES[1].substring(SampleQueries.SAMPLE_QUERIES[1].indexOf(":") + 1));
            db.execSQL(SampleQueries.SAMPLE_QUERIES[2].substring(SampleQueries.SAMPLE_QUERIES[2].indexOf(":") + 1));
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        }
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Goes through executeSimpleQuery rather than executeQuery, so clearing the history is not
     * itself recorded in it.
     */
    public void clearHistory() {
        executeSimpleQuery(HISTORY_TABLE_DELETE_QUERY);
    }

    public ArrayList<String> getHistory() {
        ArrayList<String> historyList = new ArrayList<String>();
        // Index 0 is an empty entry, followed by stored statements newest first; an empty history
        // yields [""].
        historyList.add("");
        try (SQLiteDatabase db = getWritableDatabase()) {
            Cursor cursor = db.rawQuery(HISTORY_TABLE_SELECT_QUERY, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        historyList.add(cursor.getString(0));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }

        return historyList;
    }

    public Map<String, String> getSchema() {
        Map<String, String> schemaResults = new HashMap<>();
        try (SQLiteDatabase db = getWritableDatabase()) {
            Cursor cursor = db.rawQuery(SELECT_SQLITE_MASTER, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        schemaResults.put(cursor.getString(0), cursor.getString(1));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        return schemaResults;
    }

    /**
     * Returns bare table names with an empty entry added before sorting.
     */
    public ArrayList<String> getTableList() {
        ArrayList<String> tableList = new ArrayList<String>();
        tableList.add("");
        try (SQLiteDatabase db = getWritableDatabase()) {
            Cursor cursor = db.rawQuery(TABLE_LIST_QUERY, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        tableList.add(cursor.getString(0));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        // String.compareTo puts "" first and orders case-sensitively, so "Zebra" sorts before
        // "apple".
        Collections.sort(tableList);
        return tableList;
    }

    /**
     * Builds the same table-name-to-CREATE-text map as getSchema; being a HashMap, it has no
     * order.
     */
    public Map<String, String> getTablesList() {
        Map<String, String> tableList = new HashMap<>();
        try (SQLiteDatabase db = getWritableDatabase()) {
            Cursor cursor = db.rawQuery(TABLES_LIST_QUERY, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        tableList.put(cursor.getString(0), cursor.getString(1));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        return tableList;
    }

    public String[][] executeQuery(String query) {

        // The insert happens before the statement runs, so statements that later fail still appear
        // in the history, and a failed insert stops the statement from running at all.
        addHistory(query);

        // Trimmed, lower-cased prefixes pick the path. "  Select 1" reads rows. "begin
        // transaction;\ninsert ...;\ncommit;" splits into more than one part and contains
        // "commit", so it goes to runTransactions. Any other text not starting with "begin
        // transaction" is executed directly.
        if (query.trim().toLowerCase(Locale.ROOT).startsWith("select")
                || query.trim().toLowerCase(Locale.ROOT).startsWith("with")
                || query.trim().toLowerCase(Locale.ROOT).startsWith("pragma")) {
            return executeSelectQuery(query);
        } else if (query.trim().toLowerCase(Locale.ROOT).startsWith("begin transaction")
                && query.trim().split(";").length > 1
                && (query.trim().toLowerCase(Locale.ROOT).contains("commit")
                || query.trim().toLowerCase(Locale.ROOT).contains("rollback"))) {
            return runTransactions(query);
        } else if (!query.trim().toLowerCase(Locale.ROOT).startsWith("begin transaction")) {
            return executeSimpleQuery(query);
        }

        // Reached only for text starting with "begin transaction" that has no second part or no
        // "commit"/"rollback" anywhere; nothing is executed beyond the history insert. Write paths
        // also return null, so null alone does not show which path ran.
        return null;
    }

    /**
     * Runs each semicolon-separated part in order on one connection. The "begin transaction" and
     * "commit" parts are ordinary statements, so SQLite's own transaction spans the parts between
     * them. For "begin transaction;\ninsert ...;\ncommit;" split gives "begin transaction",
     * "\ninsert ..." and "\ncommit", dropping the trailing empty piece.
     */
    public String[][] runTransactions(String query) {
        String[] queries = query.trim().split(";");
        SQLiteDatabase db = getWritableDatabase();
        try {
            for (String queryToSend : queries) {
                // Only parts whose first or last character is a newline are rewritten.
                if (queryToSend.startsWith("\n") || queryToSend.endsWith("\n")) {
                    // Every newline in the part becomes a space, so a statement over several
                    // lines keeps its words apart.
                    queryToSend = queryToSend.replace("\n", " ");
                }
                if (queryToSend.startsWith(";") || queryToSend.endsWith(";")) {
                    queryToSend = queryToSend.replace(";", "");
                }
                queryToSend = queryToSend.trim();
                // Skips empty pieces such as the one between ";;" or a trailing run of whitespace.
                if (!TextUtils.isEmpty(queryToSend)) {
                    db.execSQL(queryToSend);
                }

            }

        } catch (SQLException e) {
            // A failing part stops the loop; if an earlier "begin transaction" left a transaction
            // open, the parts already run are undone before the exception reaches the caller.
            if (db.inTransaction()) {
                db.execSQL("rollback");
            }
            throw e;
        } finally {
            db.close();
        }
        return null;
    }

    private void addHistory(String query) {
        try (SQLiteDatabase db = getWritableDatabase()) {
            // The bound parameter stores the text verbatim, quotes included, without it being
            // parsed as SQL.
            db.execSQL("insert into history_tb (queryHistory) values(?)", new Object[]{query});
        }
    }

    public String[][] executeSimpleQuery(String query) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.execSQL(query);
        } catch (SQLException e) {
            // Leaves no transaction open after a failure, e.g. when the failing statement followed
            // an earlier standalone "begin transaction".
            if (db.inTransaction()) {
                db.execSQL("rollback");
            }
            throw e;
        } finally {
            db.close();
        }
        return null;
    }

    public String[][] executeSelectQuery(String query) {
        String[][] result = null;
        String[] columnNames;
        int rowIndex;
        int columnIndex;
        try (SQLiteDatabase db = getWritableDatabase();
             Cursor cursor = db.rawQuery(query, null)) {
            if (cursor != null) {

                int numOfColumns = cursor.getColumnCount();
                // A query returning 3 rows of 2 columns gives a 4-by-2 array; an empty result
                // still gives the one header row.
                int numOfRows = cursor.getCount() + 1; // for column Names to be set on first row
                result = new String[numOfRows][numOfColumns];
                columnNames = cursor.getColumnNames();
                rowIndex = 0;
                columnIndex = 0;
                // Row 0 takes the cursor's column names in order; duplicates such as two "ID"
                // columns from a join stay as they are.
                for (String colName : columnNames) {
                    result[rowIndex][columnIndex] = colName;
                    columnIndex++;
                }
                rowIndex++;

                if (cursor.moveToFirst()) {
                    do {
                        columnIndex = 0;
                        for (String colName : columnNames) {
                            // Text, blob and NULL values go through getString.
                            int colType = cursor.getType(columnIndex);

                            // Integers become decimal text; floats use Double's text form, so 2.0
                            // stays "2.0" and 1e10 becomes "1.0E10"; SQL NULL is left as a Java
                            // null cell.
                            switch (colType) {
                                case Cursor.FIELD_TYPE_INTEGER:
                                    // The left-hand index is evaluated before the increment takes
                                    // effect on the right, so columnIndex - 1 is the column being
                                    // filled.
                                    result[rowIndex][columnIndex++] = "" + cursor.getLong(columnIndex - 1);
                                    break;
                                case Cursor.FIELD_TYPE_FLOAT:
                                    result[rowIndex][columnIndex++] = "" + cursor.getDouble(columnIndex - 1);
                                    break;
                                default:
                                    result[rowIndex][columnIndex++] = cursor.getString(columnIndex - 1);
                                    break;
                            }
                        }
                        rowIndex++;

                    } while (cursor.moveToNext());

                }
            }
        }
        // Is null only when rawQuery handed back no cursor; otherwise it holds at least the header
        // row.
        return result;
    }

    public String getVersion() {
        // Calls executeSelectQuery directly, so the lookup is not added to the history.
        String[][] version = this.executeSelectQuery("select sqlite_version() as slite_version");
        // Length above 1 means a data row exists after the header, and cell [1][0] holds the
        // version text.
        if (version != null && version.length > 1) {
            return version[1][0];
        } else {
            return "Not Found";
        }
    }
}
