// Stand-in for the psqlite library's query helpers (see Psqlite.java).
package pekerteknoloji.com.psqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import java.util.ArrayList;

/**
 * One statement each on the app's local database. The app calls these outside any try, so a failed
 * statement is logged and gives the plain fallback: 0, "", an empty list or false.
 */
public class PsqliteData {

    public static void execSQL(Context context, String sql) {
        Psqlite psqlite = new Psqlite(context);
        psqlite.connect();
        try {
            psqlite.dtb.execSQL(sql);
        } catch (SQLException e) {
            Log.e("PsqliteData", sql, e);
        } finally {
            psqlite.disconnect();
        }
    }

    /** The first column of every row; null values are left out. */
    public static ArrayList<Long> ArrayListDoldurLong(Context context, String sql) {
        ArrayList<Long> liste = new ArrayList<>();
        for (String deger : sutun(context, sql, Integer.MAX_VALUE)) liste.add(Long.valueOf(deger));
        return liste;
    }

    public static int getint(Context context, String sql) {
        ArrayList<String> ilk = sutun(context, sql, 1);
        return ilk.isEmpty() ? 0 : (int) Double.parseDouble(ilk.get(0));
    }

    public static String getString(Context context, String sql) {
        ArrayList<String> ilk = sutun(context, sql, 1);
        return ilk.isEmpty() ? "" : ilk.get(0);
    }

    /** Whether the query gives a row; values for its ? markers come after it. */
    public static boolean isVarmi(Context context, String sql, String... degerler) {
        Psqlite psqlite = new Psqlite(context);
        psqlite.connect();
        try (Cursor cursor = psqlite.dtb.rawQuery(sql, degerler)) {
            return cursor.getCount() > 0;
        } catch (SQLException e) {
            Log.e("PsqliteData", sql, e);
            return false;
        } finally {
            psqlite.disconnect();
        }
    }

    private static ArrayList<String> sutun(Context context, String sql, int enFazla) {
        ArrayList<String> degerler = new ArrayList<>();
        Psqlite psqlite = new Psqlite(context);
        psqlite.connect();
        try (Cursor cursor = psqlite.dtb.rawQuery(sql, null)) {
            while (degerler.size() < enFazla && cursor.moveToNext()) {
                if (!cursor.isNull(0)) degerler.add(cursor.getString(0));
            }
        } catch (SQLException e) {
            Log.e("PsqliteData", sql, e);
        } finally {
            psqlite.disconnect();
        }
        return degerler;
    }
}
