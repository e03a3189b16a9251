/*
 * Drives MainActivity under Robolectric through its real widgets: each test builds the activity,
 * answers or skips the startup dialog, then types queries, taps buttons found by label, picks
 * spinner items and inspects whatever view the activity placed in its scroll view. Every helper
 * that clicks idles the main looper afterwards, so work posted by the click has run before the
 * next assertion. Several tests switch the default locale to Turkish, where a plain lower-case i
 * upper-cases to a dotted capital, to check that keyword matching and upper-casing still behave;
 * that locale stays set for the rest of that test.
 */
package app.sql.playground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup() takes the activity through create, start and resume, which shows the startup dialog;
     * pressing its positive button opens the database, so tests that need the dialog unanswered
     * build the activity themselves instead.
     */
    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        return activity;
    }

    /**
     * Acts on the most recently shown dialog, so it must be called right after the dialog under
     * test appears.
     */
    private static void clickDialog(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Matches only Button views whose text equals the label exactly, case included; a missing
     * button fails the test with an AssertionError rather than passing silently.
     */
    private static void tap(MainActivity activity, String label) {
        for (View view : activity.findViewById(android.R.id.content).getTouchables()) {
            if (view instanceof Button && label.equals(((Button) view).getText().toString())) {
                view.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    /**
     * Replaces the editor text and presses Run, the same path a user takes.
     */
    private static void run(MainActivity activity, String query) {
        ((EditText) activity.findViewById(R.id.queryEditor)).setText(query);
        tap(activity, "Run");
    }

    /**
     * Returns null when the scroll view has no child, which is how tests see that a statement
     * produced no output.
     */
    private static View output(MainActivity activity) {
        ScrollView scrollView = activity.findViewById(R.id.scrollView);
        return scrollView.getChildCount() == 0 ? null : scrollView.getChildAt(0);
    }

    /**
     * Expects a successful select, which appears as a HorizontalScrollView wrapping the table; an
     * error message shows as a TextView and makes this cast throw.
     */
    private static TableWithBorders table(MainActivity activity) {
        return (TableWithBorders) ((HorizontalScrollView) output(activity)).getChildAt(0);
    }

    /**
     * Row 0 is the header row of column names; data rows start at 1.
     */
    private static String cell(TableWithBorders table, int row, int column) {
        return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(column)).getText().toString();
    }

    private static Spinner spinner(MainActivity activity, int id) {
        return activity.findViewById(id);
    }

    private static String editor(MainActivity activity) {
        return ((EditText) activity.findViewById(R.id.queryEditor)).getText().toString();
    }

    private static boolean panelShown(MainActivity activity) {
        return activity.findViewById(R.id.sampleQueriesScrollView).getVisibility() == View.VISIBLE;
    }

    /**
     * Returns a CharSequence rather than a String so tests can inspect the spans on the panel
     * text.
     */
    private static CharSequence panelText(MainActivity activity) {
        ViewGroup panel = activity.findViewById(R.id.sampleQueriesScrollView);
        return ((TextView) panel.getChildAt(0)).getText();
    }

    @Test
    public void startShowsWarningAndYesOpensDatabase() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Before the dialog is answered the table spinner has no adapter, showing that the
        // database is not opened until the user agrees.
        assertNull(spinner(activity, R.id.tableList).getAdapter());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Spinner tables = spinner(activity, R.id.tableList);
        // Two entries: the blank placeholder at position 0 and the sample table at position 1.
        assertEquals(2, tables.getCount());
        assertEquals("TABLE_NAME", tables.getItemAtPosition(1));
        assertEquals("", spinner(activity, R.id.history).getItemAtPosition(0));
        assertTrue(activity.findViewById(R.id.adViewWall) instanceof com.google.android.gms.ads.AdView);
    }

    @Test
    public void installFromPlayStoreOpensStoreAndFinishes() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The negative button opens the app's store listing and finishes the activity.
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=app.sql.playground", intent.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void playStoreInstallStartsAtOnce() {
        // Marks the app as installed by the store's installer package, which makes the activity
        // skip the warning dialog.
        RuntimeEnvironment.getApplication().getPackageManager()
                .setInstallerPackageName("app.sql.playground", "com.android.vending");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("TABLE_NAME", spinner(activity, R.id.tableList).getItemAtPosition(1));
        tap(activity, "About");
        assertTrue(panelText(activity).toString().startsWith("App is Installed From Play Store"));
    }

    @Test
    public void selectShowsBorderedTableAndToast() {
        MainActivity activity = launch();
        run(activity, "select id, name from TABLE_NAME order by id");
        TableWithBorders table = table(activity);
        // One header row plus the two sample rows gives 3 children.
        assertEquals(3, table.getChildCount());
        // The header is expected as ID and NAME although the query wrote the names in lower case.
        assertEquals("ID", cell(table, 0, 0));
        assertEquals("NAME", cell(table, 0, 1));
        assertEquals("1", cell(table, 1, 0));
        assertEquals("Second Last", cell(table, 2, 1));
        // A non-null background on a data cell is the border drawable.
        assertTrue(((TableRow) table.getChildAt(1)).getChildAt(0).getBackground() != null);
        assertEquals("Query Executed Successfully: select id, name from TABLE_NAME order by id",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherStatementsRunAndNewTableIsListed() {
        MainActivity activity = launch();
        run(activity, "create table animals (name text)");
        // A create statement leaves the output area empty, and the new table is listed at position
        // 2, after the blank entry and TABLE_NAME.
        assertNull(output(activity));
        assertEquals("animals", spinner(activity, R.id.tableList).getItemAtPosition(2));
        run(activity, "insert into animals values ('cat')");
        run(activity, "select * from animals");
        assertEquals("cat", cell(table(activity), 1, 0));
    }

    @Test
    public void transactionsCommitOrRollBack() {
        MainActivity activity = launch();
        // Trace of the next four runs: ID 3 and ID 4 are committed, ID 5 is rolled back, and ID 6
        // is lost because the insert into the missing table fails the whole transaction.
        run(activity, "begin transaction; insert into TABLE_NAME (ID) values (3); commit;");
        run(activity, "begin transaction;\ninsert into TABLE_NAME\nvalues (4, 'x', 'y', 'z', null);\ncommit;");
        run(activity, "begin transaction; insert into TABLE_NAME (ID) values (5); rollback;");
        run(activity, "begin transaction;\ninsert into TABLE_NAME (ID) values (6);\ninsert into nowhere values (1);\ncommit;");
        assertTrue(((TextView) output(activity)).getText().toString().contains("nowhere"));
        run(activity, "select ID from TABLE_NAME order by ID");
        // The header plus sample IDs 1 and 2 and committed IDs 3 and 4 gives 5 rows, with 4 on the
        // last row.
        assertEquals(5, table(activity).getChildCount());
        assertEquals("4", cell(table(activity), 4, 0));
        Locale.setDefault(new Locale("tr", "TR"));
        // Upper-case keywords under the Turkish locale must still be recognised as a transaction,
        // so ID 7 is stored.
        run(activity, "BEGIN TRANSACTION; INSERT INTO TABLE_NAME (ID) VALUES (7); COMMIT;");
        run(activity, "select ID from TABLE_NAME where ID = 7");
        // The header plus the single matching row.
        assertEquals(2, table(activity).getChildCount());
    }

    @Test
    public void faultyQueryShowsErrorAndIsRecorded() {
        MainActivity activity = launch();
        run(activity, "selec nothing");
        assertTrue(((TextView) output(activity)).getText().toString().contains("syntax error"));
        // Even an empty query shows a TextView result rather than leaving the area blank.
        run(activity, "");
        assertTrue(output(activity) instanceof TextView);
        Spinner history = spinner(activity, R.id.history);
        // Three entries: the blank placeholder plus one per run; the failing query may sit at
        // position 1 or 2, since the test does not fix the order.
        assertEquals(3, history.getCount());
        assertTrue(history.getItemAtPosition(1).equals("selec nothing") || history.getItemAtPosition(2).equals("selec nothing"));
    }

    @Test
    public void pickingTableRunsSelect() {
        MainActivity activity = launch();
        // Choosing a table fills the editor with a select for it and runs that select right away.
        spinner(activity, R.id.tableList).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SELECT * FROM TABLE_NAME", editor(activity));
        assertEquals(3, table(activity).getChildCount());
        Locale.setDefault(new Locale("tr", "TR"));
        run(activity, "create table items (name text)");
        spinner(activity, R.id.tableList).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        // With the Turkish locale set, items must upper-case to ITEMS with a plain I; the empty
        // table yields only its header row.
        assertEquals("SELECT * FROM ITEMS", editor(activity));
        assertEquals(1, table(activity).getChildCount());
    }

    @Test
    public void pickingHistoryRestoresQueryAndClearEmptiesIt() {
        MainActivity activity = launch();
        run(activity, "select 1");
        ((EditText) activity.findViewById(R.id.queryEditor)).setText("");
        Spinner history = spinner(activity, R.id.history);
        history.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("select 1", editor(activity));
        tap(activity, "Clear History");
        // After clearing, only the blank placeholder remains.
        assertEquals(1, history.getCount());
        assertEquals("", history.getItemAtPosition(0));
    }

    @Test
    public void sampleQueriesPanelTogglesAndClosesOnRun() {
        MainActivity activity = launch();
        Locale.setDefault(new Locale("tr", "TR"));
        tap(activity, "Sample Queries");
        assertTrue(panelShown(activity));
        Spanned text = (Spanned) panelText(activity);
        assertTrue(text.toString().contains("SELECT * FROM TABLE_NAME WHERE ID = 1"));
        assertTrue(text.toString().contains("CREATE TABLE \nCREATE TABLE TABLE_NAME"));
        assertTrue(text.toString().contains("TRANSACTIONS WITH ROLLBACK"));
        // Expects one underline span per sample query.
        assertEquals(SampleQueries.SAMPLE_QUERIES.length, text.getSpans(0, text.length(), UnderlineSpan.class).length);
        // Pressing Sample Queries again hides the panel, and Back or running a query also closes
        // it.
        tap(activity, "Sample Queries");
        assertFalse(panelShown(activity));
        tap(activity, "Sample Queries");
        tap(activity, "Back");
        assertFalse(panelShown(activity));
        tap(activity, "Sample Queries");
        run(activity, "select 1");
        assertFalse(panelShown(activity));
    }

    @Test
    public void aboutPanelTogglesAndSwitchesFromSamples() {
        MainActivity activity = launch();
        tap(activity, "Sample Queries");
        // Pressing About while the samples are open switches the panel's content instead of
        // closing it.
        tap(activity, "About");
        assertTrue(panelShown(activity));
        String text = panelText(activity).toString();
        assertTrue(text.startsWith("App is not installed from Play Store"));
        // The panel reports the SQLite library version, expected to begin with 3.
        assertTrue(text.contains("SQLLite version: 3."));
        tap(activity, "About");
        assertFalse(panelShown(activity));
    }

    @Test
    public void backPressAsksBeforeExit() {
        MainActivity activity = launch();
        // Back asks for confirmation: the negative answer keeps the activity running and the
        // positive one finishes it.
        activity.onBackPressed();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Do You Want To Exit", message.getText().toString());
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }
}
