// Stand-in for the psqlite library's column types (see Psqlite.java).
package pekerteknoloji.com.psqlite;

/** SQLite column types and the key clause that TableColumn puts after a type. */
public class PsqliteDataType {
    public static final String INTEGER = "INTEGER";
    public static final String TEXT = "TEXT";
    public static final String PRIMARY = "PRIMARY KEY";
}
