/*
 * Holds the example statements offered in the console, each written as a label, a colon, then the
 * statement. SQLiteHelper's constructor executes entries 0 to 2 by taking the text after the first
 * colon, so those three set up the starter table and its two rows. The remaining entries are only
 * text and run nowhere in the shown code. One entry is guidance text with HTML tags rather than
 * SQL.
 */
package app.sql.playground;

public class SampleQueries {
    /**
     * Order matters for the first three: entry 0 creates TABLE_NAME with ID as primary key and a
     * defaulted CREATION_DATE. Entry 1 names four columns so CREATION_DATE takes its default, and
     * entry 2 gives all five values positionally in the table's column order. A label must not
     * contain a colon, or the startup code would cut the statement in the wrong place. TABLE1,
     * TABLE2 and column_name are not created by those startup statements. The two transaction
     * entries separate statements with ";<br>", matching the form runTransactions splits on
     * semicolons.
     */
    public static final String[] SAMPLE_QUERIES = new String[]{
            "Create Table : CREATE TABLE TABLE_NAME (ID NUMBER PRIMARY KEY NOT NULL, NAME VARCHAR(30), ADDRESS VARCHAR(50), PHONE_NUMBER VARCHAR(12), CREATION_DATE TIMESTAMP DEFAULT CURRENT_TIMESTAMP)",
            "Insert data into table : INSERT INTO TABLE_NAME (ID, NAME, ADDRESS, PHONE_NUMBER) VALUES (1, 'First Last', 'Address line 1', '9999999999')",
            "Insert : INSERT INTO TABLE_NAME  VALUES (2, 'Second Last', 'Address line 2', '8888888888',CURRENT_TIMESTAMP)",
            //Select
            "Select all data from table: SELECT * FROM TABLE_NAME",
            "Select data from a single column: SELECT column_name FROM TABLE_NAME",
            "Order By : SELECT * FROM TABLE_NAME ORDER BY CREATION_DATE",
            "Order By Desc : SELECT * FROM TABLE_NAME ORDER BY CREATION_DATE DESC",
            "Select All Distinct Records: SELECT Distinct * FROM TABLE_NAME",
            "Select All Distinct Records for a Column: SELECT Distinct PHONE_NUMBER FROM TABLE_NAME",
            //Where
            "Where Clause : SELECT * FROM TABLE_NAME where id = 1",
            "Where Clause : SELECT * FROM TABLE_NAME where name = 'anyName'",
            "Limit number of rows fetched : SELECT * FROM TABLE_NAME LIMIT 10",
            "Between : SELECT * FROM TABLE_NAME where id between 5 and 10",
            "IN : SELECT * FROM TABLE_NAME where id in (5, 10)",
            "Not IN : SELECT * FROM TABLE_NAME where ID not in (5,6,10)",
            "Like: SELECT * FROM TABLE_NAME where NAME like '%firs%'",
            "Like: SELECT * FROM TABLE_NAME where NAME like '_irs%'",
            "Glob - Match String using specific pattern: SELECT * FROM TABLE_NAME where ADDRESS GLOB '[1-5]'",
            "Glob - Match String using specific pattern: SELECT * FROM TABLE_NAME where ADDRESS GLOB '?ddress*'",

            "Is NULL : SELECT * FROM TABLE_NAME where ADDRESS IS NULL",
            "Is NOT NULL : SELECT * FROM TABLE_NAME where PHONE_NUMBER IS NOT NULL",
            "Get the Count of record: SELECT count(column_name) FROM TABLE_NAME",
            "Get the Count of record: SELECT count(*) FROM TABLE_NAME",
            "Get the Count with where clause: SELECT count(*) FROM TABLE_NAME where  id > 5",
            "JOIN: SELECT * FROM TABLE1 T1 JOIN TABLE2 T2 ON T1.ID = T2.ID",
            "INNER JOIN: SELECT * FROM TABLE1 T1 INNER JOIN TABLE2 T2 ON T1.ID = T2.ID",
            "LEFT JOIN: SELECT * FROM TABLE1 T1 LEFT JOIN TABLE2 T2 ON T1.ID = T2.ID",
            "LEFT JOIN: SELECT * FROM TABLE1 T1 LEFT JOIN TABLE2 T2 USING (ID) ORDER BY ADDRESS",
            "GROUP BY: SELECT ID, ADDRESS FROM TABLE1 T1 GROUP BY ADDRESS",
            "HAVING: SELECT ID, ADDRESS FROM TABLE1 T1 GROUP BY ADDRESS HAVING ID = 5",
            //Delete
            "Delete a record: delete from table_name where id = 1",
            "Update: update table_name set PHONE_NUMBER = '777777777' where id = 1",
            "Transactions: First statement should be <b>begin transaction</b>. Each statement should end with <b>;</b><br>" +
                    "Each statement can start on same line after <b>;</b> or on new line<br>" +
                    "<b>last statement</b> should be <b>commit</b> or <b>rollback</b>",
            //Transactions
            "Transactions with commit : begin transaction;<br>INSERT INTO TABLE_NAME  VALUES (3, 'Second Last', 'Address line 2', '8888888888',CURRENT_TIMESTAMP);<br>commit;",
            "Transactions with rollback : begin transaction;<br>INSERT INTO TABLE_NAME  VALUES (4, 'Second Last', 'Address line 2', '8888888888',CURRENT_TIMESTAMP);<br>rollback;"

    };

    /**
     * Plain user-facing text; unlike the entries above it has no label prefix and no markup.
     */
    public static final String SAFETY_MESSAGE = "App is not installed from Play Store and may not be safe to use.";
}
