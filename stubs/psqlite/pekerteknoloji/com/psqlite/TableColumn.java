// Stand-in for the psqlite library's column definition (see Psqlite.java).
package pekerteknoloji.com.psqlite;

/** One column: its name, a PsqliteDataType and an extra clause such as PsqliteDataType.PRIMARY. */
public class TableColumn {

    final String name;
    final String type;
    final String extra;

    public TableColumn(String name, String type, String extra) {
        this.name = name;
        this.type = type;
        this.extra = extra;
    }

    String definition() {
        return (name + " " + type + " " + extra).trim();
    }
}
