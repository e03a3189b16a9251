/*
 * Gates a SQL playground on how the app was installed, then runs the text in the query editor
 * through a SQLiteHelper and shows the returned string grid as a bordered, scrollable table.
 * onCreate loads a banner ad and checks the installer, then either calls startApp at once or waits
 * for the user to accept a warning dialog. startApp creates the helper and fills two spinners, one
 * for tables and one for query history, and every runQuery refreshes both. A shared overlay panel
 * shows either sample queries or an about text, and two flags track which one it holds. Every
 * method that touches sqLiteHelper needs startApp to have run first.
 */
package app.sql.playground;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    /**
     * These lists are replaced on each refresh, and the spinner listeners index into whichever
     * list is current by position, so their contents must stay in step with the adapters.
     */
    private ArrayList<String> tableList;
    private ArrayList<String> historyList;

    private SQLiteHelper sqLiteHelper;
    private ArrayAdapter<String> tableListSpinnerArrayAdapter;
    private ArrayAdapter<String> historySpinnerArrayAdapter;

    private Toast toast;
    /**
     * These flags record which content fills the shared sampleQueriesScrollView panel, and
     * sampleQueriesBack resets both whenever the panel hides.
     */
    private Boolean isAboutShown = Boolean.FALSE;
    private Boolean isSampleQueriesShown = Boolean.FALSE;
    /**
     * Set when the installer check passes or the user accepts the warning, and onCreate uses it to
     * decide whether to call startApp.
     */
    private boolean playStore = Boolean.FALSE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Ads load before the installer check, so the banner is requested even while the warning
        // dialog is showing or after the user chooses to leave.
        generateMoney();
        // With an unrecognised installer, startApp runs only from the dialog's "Yes" button, so
        // sqLiteHelper stays null until the user answers.
        if (!checkPlayStorePresence()) {
            showPlayStoreWarning();
        } else playStore = Boolean.TRUE;

        if(playStore)startApp();
    }

    private void startApp(){
        sqLiteHelper = new SQLiteHelper(getApplicationContext());
        populateTableList();
        populateQueryHistory();
    }

    /**
     * Returns true only when the installer package reported by PackageManager is in the one-entry
     * list, and a null installer counts as not from the store.
     */
    private Boolean checkPlayStorePresence() {
        List<String> validInstallers = new ArrayList<>(Collections.singletonList("com.android.vending"));
        // Installer package name, or null if unknown.
        String installerSource = getApplicationContext().getPackageManager()
                .getInstallerPackageName(getApplicationContext().getPackageName());
        if (installerSource != null) {
            return validInstallers.contains(installerSource);
        } else {
            return Boolean.FALSE;
        }
    }

    private void populateQueryHistory(){
        historyList = sqLiteHelper.getHistory();

        final Spinner historySpinner = findViewById(R.id.history);
        historySpinner.setPrompt(getResources().getString(R.string.history_prompt));
        historySpinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, historyList);
        historySpinnerArrayAdapter.setNotifyOnChange(true);
        historySpinner.setAdapter(historySpinnerArrayAdapter);
        historySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinners report a selection of position 0 when first laid out, and skipping it
                // stops that from overwriting the editor, though the first history entry can then
                // never be picked.
                if(position != 0) {
                    EditText edit = findViewById(R.id.queryEditor);
                    // Copies the old statement into the editor without running it, unlike the
                    // table spinner.
                    edit.setText(historyList.get(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    /**
     * The completion callback is empty, and the banner is requested without waiting for
     * initialization to finish.
     */
    private void generateMoney(){
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        loadBannerAd();
    }
    
    private AdView mAdView;

    private void loadBannerAd(){
        mAdView = findViewById(R.id.adViewWall);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    private void populateTableList(){
        tableList = sqLiteHelper.getTableList();

        final Spinner tableSpinner = findViewById(R.id.tableList);
        tableSpinner.setPrompt(getResources().getString(R.string.table_list_prompt));
        tableListSpinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, tableList);
        tableListSpinnerArrayAdapter.setNotifyOnChange(true);
        tableSpinner.setAdapter(tableListSpinnerArrayAdapter);

        tableSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != 0) {
                    EditText edit = findViewById(R.id.queryEditor);
                    // Choosing "users", for example, puts "SELECT * FROM USERS" in the editor and
                    // runs it at once; SQLite matches table names without regard to case, and
                    // runQuery ignores its View argument, so null is passed.
                    edit.setText(String.format("SELECT * FROM %s", tableList.get(position).toUpperCase(Locale.ROOT)));
                    runQuery(null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * executeQuery returns a row-by-column grid or null. A grid is wrapped in a
     * HorizontalScrollView inside the result ScrollView, and null just empties that area. Any
     * exception replaces the results with its text, and both spinners and the overlay panel are
     * then refreshed whatever happened.
     */
    public void runQuery(View view) {
        try {
            EditText queryBox = findViewById(R.id.queryEditor);

            String queryStatement = queryBox.getText().toString();

            String[][] result = sqLiteHelper.executeQuery(queryStatement);

            if (result != null) {

                TableWithBorders tableWithBorders = new TableWithBorders(getApplicationContext(), result);
                tableWithBorders.setLayoutParams(new TableLayout.LayoutParams(
                        TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));

                ScrollView sc = findViewById(R.id.scrollView);
                // A ScrollView can host only one direct child, so the previous result must be
                // removed before the new one is added.
                sc.removeAllViews();
                HorizontalScrollView hs = new HorizontalScrollView(this);
                hs.addView(tableWithBorders);
                sc.addView(hs);
            } else {
                ScrollView sc = findViewById(R.id.scrollView);
                sc.removeAllViews();
            }

            // The toast appears only for a non-empty statement and only when nothing threw, and
            // the previous toast is cancelled so that fast repeated runs don't queue up messages.
            if (!TextUtils.isEmpty(queryStatement)) {
                if (toast != null) {
                    try {
                        toast.cancel();
                    } catch (Exception e) {
                        Log.d("MainAct", Log.getStackTraceString(e));
                    }
                }
                toast = Toast.makeText(this, "Query Executed Successfully: " + queryStatement, Toast.LENGTH_SHORT);
                toast.show();
            }
        } catch (Exception e) {
            TextView tv = new TextView(this);
            tv.setText(e.toString());
            ScrollView sc = findViewById(R.id.scrollView);
            sc.removeAllViews();
            sc.addView(tv);
        }
        // These run after success or failure alike, so the spinners show whatever the helper now
        // reports even when the statement threw.
        updateQueryHistory();
        updateTableList();
        sampleQueriesBack(null);
    }

    /**
     * With notifyOnChange set, both clear and addAll notify the spinner, which updates without any
     * further call.
     */
    private void updateTableList(){
        tableList = sqLiteHelper.getTableList();
        tableListSpinnerArrayAdapter.clear();
        tableListSpinnerArrayAdapter.addAll(tableList);
    }

    private void updateQueryHistory(){
        historyList = sqLiteHelper.getHistory();
        historySpinnerArrayAdapter.clear();
        historySpinnerArrayAdapter.addAll(historyList);
    }

    public void showSampleQueries(View view) {
        ScrollView sc = findViewById(R.id.sampleQueriesScrollView);

        // This toggles the panel: if samples are already shown, the tap hides it. If about is
        // shown instead, the condition is false (!true || false), so the panel is rebuilt with
        // samples rather than closed.
        if (sc.getVisibility() == View.VISIBLE && ((!isAboutShown)||isSampleQueriesShown)) {
            sampleQueriesBack(null);
            return;
        }


        sc.removeAllViews();

        TextView textView = new TextView(this);
        StringBuilder queriesEncodedText = new StringBuilder();
        queriesEncodedText.append("<b><h3>Sample Queries</h3></b><br>");
        for (String query : SampleQueries.SAMPLE_QUERIES) {
            String text = "<b><u>" + query;
            // Every colon is replaced and the whole string is upper-cased, tags included, which
            // HTML allows. An entry "list rows: select * from t" becomes "<B><U>LIST
            // ROWS</U></B><BR> SELECT * FROM T<BR><BR>".
            queriesEncodedText.append(System.lineSeparator()).append(text.replace(":", "</u></b><br>").toUpperCase(Locale.ROOT)).append("<br>").append("<br>");
        }
        textView.setText(HtmlCompat.fromHtml(queriesEncodedText.toString(), HtmlCompat.FROM_HTML_MODE_COMPACT));

        textView.setTextSize(15);
        textView.setTextColor(getResources().getColor(R.color.colorBlack, null));
        textView.setTextIsSelectable(Boolean.TRUE);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        sc.addView(textView);
        sc.setVisibility(View.VISIBLE);
        isSampleQueriesShown = Boolean.TRUE;
        isAboutShown = Boolean.FALSE;
    }


    /**
     * INVISIBLE keeps the panel's layout space, and clearing both flags means the next show call
     * always rebuilds the content.
     */
    public void sampleQueriesBack(View view) {
        ScrollView sc = findViewById(R.id.sampleQueriesScrollView);
        sc.setVisibility(View.INVISIBLE);
        isSampleQueriesShown = Boolean.FALSE;
        isAboutShown = Boolean.FALSE;
    }

    public void clearHistory(View view) {
        sqLiteHelper.clearHistory();
        updateQueryHistory();
    }

    public void showAbout(View view) {
        ScrollView sc = findViewById(R.id.sampleQueriesScrollView);

        // Mirrors the toggle in showSampleQueries: a second tap on about closes the panel, while a
        // tap while samples are shown switches the content to about.
        if (sc.getVisibility() == View.VISIBLE && ((!isSampleQueriesShown)||isAboutShown)) {
            sampleQueriesBack(null);
            return;
        }

        sc.removeAllViews();

        TextView textView = new TextView(this);

        // This local shadows the field and repeats the installer check, so the text reflects the
        // actual installer even when the user accepted the warning.
        boolean playStore = checkPlayStorePresence();
        String safeInstallString = "Installed From ";
        String aboutEncodedText = "";
        if (!playStore) {
            safeInstallString = "App is not installed from Play Store and may not be safe to use. Please ";
            aboutEncodedText += (safeInstallString + "<a href=\"https://play.google.com/store/apps/details?id=app.sql.playground\">Install from PlayStore<a/><br><br>");
        } else {
            aboutEncodedText += ("App is " + safeInstallString + "<a href=\"https://play.google.com/store/apps/details?id=app.sql.playground\">Play Store<a/><br><br>");
        }
        aboutEncodedText += ("<b><u>SQLLite version: </u></b>" + sqLiteHelper.getVersion() + "<br><br>");
        aboutEncodedText += ("Created by:<a href=\"https://play.google.com/store/apps/developer?id=Sample+Studio\">Sample Studio<a/><br><br>");
        aboutEncodedText += ("<a href=\"https://play.google.com/store/apps/developer?id=Sample+Studio\">More Apps<a/>");
        textView.setText(HtmlCompat.fromHtml(aboutEncodedText, HtmlCompat.FROM_HTML_MODE_COMPACT));

        textView.setTextSize(15);
        textView.setTextColor(getResources().getColor(R.color.colorBlack, null));
        textView.setTextIsSelectable(Boolean.TRUE);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        // LinkMovementMethod is what makes the anchors in the HTML respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        sc.addView(textView);
        sc.setVisibility(View.VISIBLE);
        sc.setClickable(Boolean.TRUE);
        isAboutShown = Boolean.TRUE;
        isSampleQueriesShown = Boolean.FALSE;
    }

    /**
     * Back asks for confirmation before finishing, and the negative button only dismisses the
     * dialog.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(Boolean.TRUE);

        // Display a message on alert dialog
        builder.setMessage("Do You Want To Exit");

        // Set a positive button and its click listener on alert dialog
        builder.setPositiveButton("Yes Quit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // MainActivity does not override finish, so this behaves the same as calling
                // finish() directly.
                MainActivity.super.finish();
            }
        });

        // Set a negative button on alert dialog
        builder.setNegativeButton("I Don't Quit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = builder.create();

        // Display the alert dialog on app interface
        alertDialog.show();

    }

    /**
     * The dialog cannot be cancelled, so the user must pick a button. "Yes" sets the flag and
     * starts the app. The other button opens the store listing through ACTION_VIEW and finishes
     * this activity, so sqLiteHelper is never created.
     */
    public void showPlayStoreWarning() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(Boolean.FALSE);

        // Display a message on alert dialog
        builder.setMessage("App is not installed from Play Store and may not be safe to use. Do you want to continue?");

        // Set a positive button and its click listener on alert dialog
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                playStore = Boolean.TRUE;
                dialog.cancel();
                startApp();
            }
        });

        // Set a negative button on alert dialog
        builder.setNegativeButton("Install From PlayStore", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                playStore = Boolean.FALSE;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "https://play.google.com/store/apps/details?id=app.sql.playground"));
                startActivity(intent);
                finish();//Leaving the playground
            }
        });

        AlertDialog alertDialog = builder.create();

        // Display the alert dialog on app interface
        alertDialog.show();
    }
}
