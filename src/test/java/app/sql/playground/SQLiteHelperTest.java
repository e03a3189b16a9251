/*
 * Tests SQLiteHelper directly against the Robolectric application context: executeQuery returns a
 * header row plus data rows for selects and null for other statements, and the tests check
 * transaction handling, the schema and table listings, and the query history. Each test assumes it
 * starts from the two-row sample table and a history holding only the blank entry.
 */
package app.sql.playground;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.SQLException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SQLiteHelperTest {

    /**
     * JUnit makes a new test instance per test method, so each test gets its own helper.
     */
    private final SQLiteHelper helper = new SQLiteHelper(RuntimeEnvironment.getApplication());

    /**
     * Row 1, column 0 of the result is the single count value, because row 0 holds the column
     * name.
     */
    private int count(String table) {
        return Integer.parseInt(helper.executeQuery("select count(*) from " + table)[1][0]);
    }

    @Test
    public void setUpCreatesSampleTableOnce() {
        // A second helper on the same context must neither recreate nor refill the sample table,
        // so the count stays 2.
        SQLiteHelper again = new SQLiteHelper(RuntimeEnvironment.getApplication());
        assertEquals(2, count("TABLE_NAME"));
        assertEquals(Arrays.asList("", "TABLE_NAME"), again.getTableList());
    }

    @Test
    public void schemaListsOnlyUserTables() {
        helper.executeQuery("create table alpha (a int)");
        Map<String, String> schema = helper.getSchema();
        // A size of 2 means only the sample table and alpha are listed, with no internal tables.
        assertEquals(2, schema.size());
        // The stored statement has its leading keywords upper-cased while the rest keeps the text
        // as written.
        assertEquals("CREATE TABLE alpha (a int)", schema.get("alpha"));
        assertTrue(schema.get("TABLE_NAME").startsWith("CREATE TABLE TABLE_NAME"));
        assertEquals(schema, helper.getTablesList());
        assertEquals(Arrays.asList("", "TABLE_NAME", "alpha"), helper.getTableList());
    }

    @Test
    public void selectShowsStoredValues() {
        // 9999999999 exceeds the int range but comes back exactly, the real 123456789.5 comes back
        // in Java double form, both columns named a are kept, and NULL stays null.
        String[][] result = helper.executeQuery("select 9999999999 as big, 123456789.5 as r, 'x' as a, 2.5 as a, null as n");
        assertArrayEquals(new String[]{"big", "r", "a", "a", "n"}, result[0]);
        assertArrayEquals(new String[]{"9999999999", "1.234567895E8", "x", "2.5", null}, result[1]);
        // Sample entries carry a label before the first colon; the text after it is run as SQL.
        String in = SampleQueries.SAMPLE_QUERIES[13];
        assertEquals("1", helper.executeQuery(in.substring(in.indexOf(':') + 1).replace("5", "1"))[1][0]);
    }

    @Test
    public void executeQueryRoutes() {
        // Leading spaces and upper case still count as a non-select, which returns null.
        assertNull(helper.executeQuery("  INSERT INTO TABLE_NAME (ID) VALUES (3)"));
        // A transaction with no commit does not keep ID 4, so the count is 3: the two sample rows
        // plus ID 3.
        assertNull(helper.executeQuery("begin transaction; insert into TABLE_NAME (ID) values (4)"));
        assertEquals(3, count("TABLE_NAME"));
        assertNull(helper.executeQuery("BEGIN TRANSACTION;\n  insert into TABLE_NAME (ID) values (5);\n  rollback;"));
        assertEquals(3, count("TABLE_NAME"));
        try {
            // Inserting the existing ID 1 throws, and ID 6 from the same transaction is not kept
            // either.
            helper.executeQuery("begin transaction; insert into TABLE_NAME (ID) values (6); insert into TABLE_NAME (ID) values (1); commit;");
            fail();
        } catch (SQLException expected) {
            assertEquals(3, count("TABLE_NAME"));
        }
        // A query that threw is still recorded in the history.
        assertTrue(helper.getHistory().contains(
                "begin transaction; insert into TABLE_NAME (ID) values (6); insert into TABLE_NAME (ID) values (1); commit;"));
    }

    @Test
    public void historyRecordsFailingQueriesAndClears() {
        try {
            helper.executeQuery("drop table nowhere");
            fail();
        } catch (SQLException expected) {
            assertEquals(Arrays.asList("", "drop table nowhere"), helper.getHistory());
        }
        helper.clearHistory();
        // Clearing leaves just the blank placeholder entry.
        assertEquals(Arrays.asList(""), helper.getHistory());
    }
}
