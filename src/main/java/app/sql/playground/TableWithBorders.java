package app.sql.playground;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

/**
 * Shows the array from SQLiteHelper.executeSelectQuery as a table: row 0 holds the column names,
 * in bold, and every cell has a border. A NULL value shows as an empty cell.
 */
public class TableWithBorders extends TableLayout {

    public TableWithBorders(Context context, String[][] rows) {
        super(context);
        int black = context.getResources().getColor(R.color.colorBlack, null);
        for (int rowIndex = 0; rowIndex < rows.length; rowIndex++) {
            TableRow tableRow = new TableRow(context);
            for (String value : rows[rowIndex]) {
                GradientDrawable border = new GradientDrawable();
                border.setStroke(1, black);

                TextView cell = new TextView(context);
                cell.setText(value == null ? "" : value);
                cell.setTextColor(black);
                cell.setPadding(8, 4, 8, 4);
                cell.setBackground(border);
                if (rowIndex == 0) {
                    cell.setTypeface(Typeface.DEFAULT_BOLD);
                }
                tableRow.addView(cell);
            }
            addView(tableRow);
        }
    }
}
