// Stand-in for the psqlite library (pekerteknoloji.com.psqlite), which no registry serves:
// only what the app calls, over android.database.sqlite on one local database of the app.
package pekerteknoloji.com.psqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/** Opens and closes the app's local database; callers query it through {@link #dtb}. */
public class Psqlite {

    static final String DATABASE = "psqlite.db";

    private final Context context;
    public SQLiteDatabase dtb;

    public Psqlite(Context context) {
        this.context = context;
    }

    public void connect() {
        dtb = context.openOrCreateDatabase(DATABASE, Context.MODE_PRIVATE, null);
    }

    public void disconnect() {
        if (dtb != null) dtb.close();
        dtb = null;
    }
}
