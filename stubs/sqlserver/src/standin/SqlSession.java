// Stand-in for Microsoft SQL Server (see SqlServerStandIn.java): one client connection, from
// PRELOGIN and LOGIN7 through SQL batches and the RPCs that jTDS 1.3.1 sends for the app.
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Serves one client: its H2 connection (its transaction), its server cursors and prepared statements. */
class SqlSession {

    private static final int SP_CURSOROPEN = 2, SP_CURSORFETCH = 7, SP_CURSORCLOSE = 9, SP_PREPARE = 11, SP_EXECUTE = 12;
    private static final int FETCH_NEXT = 2, FETCH_ABSOLUTE = 16, FETCH_INFO = 256;
    private static final Pattern FOR_XML_PATH =
            Pattern.compile("\\(SELECT\\s+(.+?)\\s+FROM\\s+(.+?)\\s+FOR XML PATH\\(''\\)\\)", Pattern.CASE_INSENSITIVE);
    private static final Pattern PARAMETER = Pattern.compile("@P(\\d+)");

    /** A static server cursor: its rows, read when it was opened, and the rows of its last fetch. */
    private static final class Cursor {
        final Tds.Column[] columns;
        final List<Object[]> rows;
        int position, count;

        Cursor(Tds.Column[] columns, List<Object[]> rows) {
            this.columns = columns;
            this.rows = rows;
        }
    }

    private final SqlServerStandIn server;
    private final DataInputStream in;
    private final OutputStream out;
    private final Connection h2;
    private final Tds reply = new Tds();
    private final Map<Integer, Cursor> cursors = new HashMap<>();
    private final Map<Integer, String> prepared = new HashMap<>();
    private int nextHandle = 1;

    SqlSession(SqlServerStandIn server, Socket socket) throws IOException, SQLException {
        this.server = server;
        this.in = new DataInputStream(socket.getInputStream());
        this.out = socket.getOutputStream();
        this.h2 = server.h2();
    }

    void run() throws IOException, SQLException {
        try {
            while (true) {
                Tds.Message message = Tds.read(in);
                ByteBuffer payload = ByteBuffer.wrap(message.payload).order(ByteOrder.LITTLE_ENDIAN);
                switch (message.type) {
                    case 18: preLogin(); break;
                    // Only the database name in LOGIN7 is checked; the user name and password are
                    // never read. SQL Server, by contrast, rejects a login whose credentials it
                    // cannot authenticate.
                    case 16: if (!login(payload)) return; break;
                    case 1: batch(new String(message.payload, StandardCharsets.UTF_16LE)); break;
                    case 3: rpcs(payload); break;
                    case 6: reply.done(Tds.DONE, 0x20, 0); break;
                    default: reply.error(50000, "Unsupported packet type " + message.type).done(Tds.DONE, Tds.DONE_ERROR, 0);
                }
                reply.send(out);
            }
        } finally {
            h2.close();
        }
    }

    /** Version 8.0.2039 and "encryption not supported", the two entries jTDS reads. */
    private void preLogin() {
        reply.b(0).s(0x0B00).s(0x0600).b(1).s(0x1100).s(0x0100).b(0xFF)
                .raw(new byte[]{8, 0, 0x07, (byte) 0xF7, 0, 0}).b(2);
    }

    private boolean login(ByteBuffer login) throws IOException {
        String database = text(login, 68);
        if (!database.isEmpty() && !database.equalsIgnoreCase(server.database)) {
            reply.error(4060, "Cannot open database \"" + database + "\" requested by the login. The login failed.")
                    .done(Tds.DONE, Tds.DONE_ERROR, 0).send(out);
            return false;
        }
        reply.sized(0xE3, new Tds().b(1).b(server.database.length()).u(server.database).b(0))
                .sized(0xE3, new Tds().b(7).b(5).raw(Tds.COLLATION).b(0))
                .sized(0xAD, new Tds().b(1).b(0x71).b(0).b(0).b(1).b(20).u("Microsoft SQL Server").b(8).b(0).b(0x07).b(0xF7))
                .done(Tds.DONE, 0, 0);
        return true;
    }

    /** A LOGIN7 string, found by its offset and length at the given place in the payload. */
    private static String text(ByteBuffer login, int at) {
        byte[] bytes = new byte[(login.getShort(at + 2) & 0xFFFF) * 2];
        login.position(login.getShort(at) & 0xFFFF);
        login.get(bytes);
        return new String(bytes, StandardCharsets.UTF_16LE);
    }

    private void batch(String sql) {
        List<String> statements = split(sql);
        for (int i = 0; i < statements.size(); i++) {
            if (!execute(statements.get(i), new String[0], Tds.DONE, i + 1 < statements.size() ? Tds.DONE_MORE : 0)) return;
        }
    }

    /** Statements of a batch: jTDS puts its own on separate lines, the app joins them with ";". */
    private static List<String> split(String sql) {
        List<String> statements = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        for (char c : sql.toCharArray()) {
            // Here a newline or semicolon outside quotes ends a statement, so a statement written
            // over several lines runs as separate pieces. SQL Server instead parses the whole
            // batch as T-SQL.
            if (c == '\'') quoted = !quoted;
            if (!quoted && (c == ';' || c == '\n' || c == '\r')) {
                if (!current.toString().isBlank()) statements.add(current.toString().trim());
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
        if (!current.toString().isBlank()) statements.add(current.toString().trim());
        return statements;
    }

    /**
     * Runs one statement with @Pn parameters taken from values and writes its result or update
     * count, or the error and a DONE with the error flag. Returns whether it succeeded.
     */
    private boolean execute(String statement, String[] values, int doneToken, int more) {
        String upper = statement.toUpperCase(Locale.ROOT);
        try {
            if (upper.startsWith("SET IMPLICIT_TRANSACTIONS")) {
                h2.setAutoCommit(upper.endsWith("OFF"));
            } else if (upper.startsWith("IF @@TRANCOUNT > 0")) {
                if (!h2.getAutoCommit() && upper.endsWith("COMMIT TRAN")) h2.commit();
                if (!h2.getAutoCommit() && upper.endsWith("ROLLBACK TRAN")) h2.rollback();
            } else if (!upper.startsWith("SET ")) {
                // Other SET options (isolation, QUOTED_IDENTIFIER, TEXTSIZE, DATEFORMAT ymd) hold in H2 as it is.
                try (PreparedStatement ps = prepare(statement, values)) {
                    if (ps.execute()) {
                        try (ResultSet rs = ps.getResultSet()) {
                            reply.result(Tds.Column.of(rs.getMetaData()), rows(rs), doneToken, more);
                        }
                    } else {
                        reply.done(doneToken, more | Tds.DONE_COUNT, ps.getUpdateCount());
                    }
                    return true;
                }
            }
            reply.done(doneToken, more, 0);
            return true;
        } catch (SQLException e) {
            // Every H2 error goes out as number 50000 with H2's own message. SQL Server gives each
            // error its own number, severity and text.
            reply.error(50000, e.getMessage()).done(doneToken, Tds.DONE_ERROR, 0);
            return false;
        }
    }

    /** Hands the statement to H2, rewritten where H2 reads SQL Server's SQL otherwise. */
    private PreparedStatement prepare(String statement, String[] values) throws SQLException {
        // LISTAGG does not turn &, < and > into XML entities, whereas FOR XML PATH('') in SQL
        // Server escapes them in the joined text.
        String sql = FOR_XML_PATH.matcher(statement).replaceAll("(SELECT LISTAGG($1, '') FROM $2)")
                .replace("@@MAX_PRECISION", "38");
        List<String> bound = new ArrayList<>();
        Matcher marker = PARAMETER.matcher(sql);
        StringBuffer withMarkers = new StringBuffer();
        while (marker.find()) {
            bound.add(values[Integer.parseInt(marker.group(1))]);
            marker.appendReplacement(withMarkers, "?");
        }
        marker.appendTail(withMarkers);
        PreparedStatement ps = h2.prepareStatement(withMarkers.toString());
        // Each parameter is bound as a string and H2 converts it. SQL Server receives each value
        // with the type jTDS sent it in.
        for (int i = 0; i < bound.size(); i++) ps.setString(i + 1, bound.get(i));
        return ps;
    }

    private static List<Object[]> rows(ResultSet rs) throws SQLException {
        Tds.Column[] columns = Tds.Column.of(rs.getMetaData());
        List<Object[]> rows = new ArrayList<>();
        while (rs.next()) {
            Object[] row = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                switch (columns[c].jdbcType) {
                    case Types.BOOLEAN: case Types.BIT: row[c] = rs.getBoolean(c + 1); break;
                    case Types.DECIMAL: case Types.NUMERIC: row[c] = rs.getBigDecimal(c + 1); break;
                    case Types.DATE: case Types.TIMESTAMP:
                        Timestamp time = rs.getTimestamp(c + 1);
                        row[c] = time == null ? null : time.toLocalDateTime();
                        break;
                    default: row[c] = rs.getObject(c + 1);
                }
                if (rs.wasNull()) row[c] = null;
            }
            rows.add(row);
        }
        return rows;
    }

    /** One or more RPCs; jTDS separates those it sends together with a 0x80 byte. */
    private void rpcs(ByteBuffer rpc) {
        while (rpc.hasRemaining()) {
            int nameLength = rpc.getShort() & 0xFFFF;
            String name = nameLength == 0xFFFF ? "#" + rpc.getShort() : string(rpc, nameLength * 2);
            boolean noMetadata = (rpc.getShort() & 0x02) != 0;
            List<String> names = new ArrayList<>();
            List<Object> values = new ArrayList<>();
            while (rpc.hasRemaining() && (rpc.get(rpc.position()) & 0xFF) != 0x80) {
                names.add(string(rpc, (rpc.get() & 0xFF) * 2).toUpperCase(Locale.ROOT));
                rpc.get(); // status: output or not
                values.add(value(rpc));
            }
            if (rpc.hasRemaining()) rpc.get();
            int more = rpc.hasRemaining() ? Tds.DONE_MORE : 0;
            try {
                procedure(name, names, values, noMetadata, more);
            } catch (SQLException | RuntimeException e) {
                reply.error(50000, String.valueOf(e.getMessage())).done(Tds.DONEPROC, more | Tds.DONE_ERROR, 0);
            }
        }
    }

    private void procedure(String name, List<String> names, List<Object> values, boolean noMetadata, int more)
            throws SQLException {
        switch (name) {
            case "#" + SP_CURSOROPEN: {
                try (PreparedStatement ps = prepare((String) values.get(1), new String[0]);
                     ResultSet rs = ps.executeQuery()) {
                    Cursor cursor = new Cursor(Tds.Column.of(rs.getMetaData()), rows(rs));
                    int handle = nextHandle++;
                    cursors.put(handle, cursor);
                    reply.metadata(cursor.columns, true).hiddenRowStat(cursor.columns.length).returnStatus(0)
                            .returnValue(handle).returnValue((Integer) values.get(2) & 0xFFF)
                            .returnValue((Integer) values.get(3)).returnValue(cursor.rows.size());
                }
                break;
            }
            case "#" + SP_CURSORFETCH:
                fetch(cursor(values.get(0)), (Integer) values.get(1), values.get(2), values.get(3), noMetadata);
                break;
            case "#" + SP_CURSORCLOSE:
                // A handle that is not open is ignored here, while SQL Server answers
                // sp_cursorclose on such a handle with an error.
                cursors.remove(values.get(0));
                reply.returnStatus(0);
                break;
            // The SQL is only stored, and its parameter definitions are not read, so errors in it
            // first appear at sp_execute. SQL Server compiles the statement at sp_prepare and
            // reports them there.
            case "#" + SP_PREPARE: {
                int handle = nextHandle++;
                prepared.put(handle, (String) values.get(2));
                reply.returnStatus(0).returnValue(handle);
                break;
            }
            case "#" + SP_EXECUTE: {
                String sql = prepared.get(values.get(0));
                if (sql == null) throw new SQLException("Could not find prepared statement with handle " + values.get(0));
                String[] parameters = values.subList(1, values.size()).stream().map(v -> v == null ? null : v.toString())
                        .toArray(String[]::new);
                for (String statement : split(sql)) {
                    if (!execute(statement, parameters, Tds.DONEINPROC, Tds.DONE_MORE)) {
                        reply.done(Tds.DONEPROC, more | Tds.DONE_ERROR, 0);
                        return;
                    }
                }
                reply.returnStatus(0);
                break;
            }
            default:
                if (!name.equalsIgnoreCase("SEQUENS_VER")) throw new SQLException("Could not find stored procedure '" + name + "'.");
                Object[] id = {sequensVer((String) values.get(names.indexOf("@TABLO")))};
                reply.result(new Tds.Column[]{new Tds.Column("ID", Types.BIGINT, 19, 0)}, List.<Object[]>of(id),
                        Tds.DONEINPROC, Tds.DONE_MORE).returnStatus(0);
        }
        reply.done(Tds.DONEPROC, more, 0);
    }

    private Cursor cursor(Object handle) throws SQLException {
        Cursor cursor = cursors.get(handle);
        if (cursor == null) throw new SQLException("A cursor with the handle " + handle + " is not open.");
        return cursor;
    }

    /** FETCH_NEXT and FETCH_ABSOLUTE move the cursor and send rows; FETCH_INFO tells where it stands. */
    private void fetch(Cursor cursor, int type, Object rowNumber, Object rowCount, boolean noMetadata) throws SQLException {
        int total = cursor.rows.size();
        if (type == FETCH_INFO) {
            reply.returnStatus(0).returnValue(cursor.position).returnValue(total);
            return;
        }
        int start;
        // Only NEXT, ABSOLUTE and INFO are served; FIRST, PREV, LAST, RELATIVE and any other fetch
        // type give an error here. SQL Server supports those on scrollable cursors.
        if (type == FETCH_NEXT) start = cursor.position == 0 ? 1 : cursor.position < 0 ? total + 1 : cursor.position + cursor.count;
        else if (type == FETCH_ABSOLUTE) start = (Integer) rowNumber;
        else throw new SQLException("Fetch type " + type + " is not supported.");
        if (noMetadata) reply.b(0x81).s(0xFFFF);
        else reply.metadata(cursor.columns, true);
        int end = Math.min(total, start + (Integer) rowCount - 1);
        for (int row = Math.max(start, 1); row <= end; row++) reply.row(cursor.columns, cursor.rows.get(row - 1), true);
        cursor.position = start < 1 ? 0 : start > total ? -1 : start;
        cursor.count = Math.max(0, end - Math.max(start, 1) + 1);
        reply.returnStatus(0);
    }

    /** The POS procedure: the next ID for the table, above both its rows and the IDs given out before. */
    private long sequensVer(String table) throws SQLException {
        try (PreparedStatement known = h2.prepareStatement(
                "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'PUBLIC' AND TABLE_NAME = ?")) {
            known.setString(1, table == null ? "" : table.toUpperCase(Locale.ROOT));
            try (ResultSet rs = known.executeQuery()) {
                if (!rs.next()) throw new SQLException("SEQUENS_VER: no table " + table);
                table = rs.getString(1);
            }
        }
        synchronized (server.issuedIds) {
            long max;
            try (PreparedStatement ps = h2.prepareStatement("SELECT ISNULL(MAX(ID), 0) FROM \"" + table + "\"");
                 ResultSet rs = ps.executeQuery()) {
                rs.next();
                max = rs.getLong(1);
            }
            long next = Math.max(max, server.issuedIds.getOrDefault(table, 0L)) + 1;
            server.issuedIds.put(table, next);
            return next;
        }
    }

    private static String string(ByteBuffer buffer, int bytes) {
        byte[] data = new byte[bytes];
        buffer.get(data);
        return new String(data, StandardCharsets.UTF_16LE);
    }

    /** A parameter value as jTDS writes it: INTN, NVARCHAR or NTEXT. */
    private static Object value(ByteBuffer rpc) {
        int type = rpc.get() & 0xFF;
        switch (type) {
            case 0x26: {
                rpc.get();
                int length = rpc.get();
                return length == 0 ? null : length == 8 ? (Object) rpc.getLong() : (Object) rpc.getInt();
            }
            case 0xE7: {
                rpc.getShort();
                rpc.position(rpc.position() + 5);
                int length = rpc.getShort() & 0xFFFF;
                return length == 0xFFFF ? null : string(rpc, length);
            }
            case 0x63: {
                rpc.getInt();
                rpc.position(rpc.position() + 5);
                return string(rpc, rpc.getInt());
            }
            // Only INTN, NVARCHAR and NTEXT parameters are read, and any other type fails the RPC.
            // SQL Server accepts every TDS data type.
            default:
                throw new IllegalArgumentException("Unsupported parameter type 0x" + Integer.toHexString(type));
        }
    }
}
