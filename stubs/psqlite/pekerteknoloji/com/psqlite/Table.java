// Stand-in for the psqlite library's table maker (see Psqlite.java).
package pekerteknoloji.com.psqlite;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

/** Creates tables and columns in the app's local database. */
public class Table {

    private final Context context;

    public Table(Context context) {
        this.context = context;
    }

    public boolean isTableCreated(String name) {
        return PsqliteData.isVarmi(context, "SELECT name FROM sqlite_master WHERE type='table' AND name=?", name);
    }

    /**
     * Creates the table unless it is there. The app passes false for the flag at every call and
     * nothing shows what true would mean, so this stand-in gives it none.
     */
    public void createTable(String name, ArrayList<TableColumn> columns, boolean flag) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (");
        for (int i = 0; i < columns.size(); i++) {
            sql.append(i == 0 ? "" : ", ").append(columns.get(i).definition());
        }
        PsqliteData.execSQL(context, sql + ")");
    }

    /** Adds the column unless the table already has it. */
    public void addTableColumn(String table, TableColumn column) {
        Psqlite psqlite = new Psqlite(context);
        psqlite.connect();
        try (Cursor cursor = psqlite.dtb.rawQuery("SELECT * FROM " + table + " LIMIT 0", null)) {
            if (cursor.getColumnIndex(column.name) >= 0) return;
        } finally {
            psqlite.disconnect();
        }
        PsqliteData.execSQL(context, "ALTER TABLE " + table + " ADD COLUMN " + column.definition());
    }
}
