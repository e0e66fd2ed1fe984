// Stand-in for Microsoft SQL Server (see SqlServerStandIn.java): the TDS 7.1 messages that jTDS
// 1.3.1 reads, written from the layouts in jTDS's own TdsCore, TdsData and ResponseStream.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;

/** Reads client messages and builds one reply from tokens. */
class Tds {

    static final int DONE = 0xFD, DONEPROC = 0xFE, DONEINPROC = 0xFF;
    static final int DONE_MORE = 0x01, DONE_ERROR = 0x02, DONE_COUNT = 0x10;
    /** SQL_Latin1_General_CP1_CI_AS: LCID 0x0409 and sort order 52 (cp1252). */
    static final byte[] COLLATION = {0x09, 0x04, (byte) 0xD0, 0x00, 0x34};
    /**
     * Replies are always cut into 4096-byte packets, and no packet-size ENVCHANGE is sent. SQL
     * Server uses the size agreed at login.
     */
    private static final int PACKET_SIZE = 4096;
    private static final LocalDate DAY_ZERO = LocalDate.of(1900, 1, 1);

    /** One result column in the form the wire carries it. */
    static final class Column {
        final String name;
        final int jdbcType, precision, scale;

        Column(String name, int jdbcType, int precision, int scale) {
            this.name = name;
            this.jdbcType = jdbcType;
            this.precision = Math.min(Math.max(precision, 1), 38);
            this.scale = Math.max(0, Math.min(scale, this.precision));
        }

        static Column[] of(ResultSetMetaData meta) throws SQLException {
            Column[] columns = new Column[meta.getColumnCount()];
            for (int i = 0; i < columns.length; i++) {
                columns[i] = new Column(meta.getColumnLabel(i + 1), meta.getColumnType(i + 1),
                        meta.getPrecision(i + 1), meta.getScale(i + 1));
            }
            return columns;
        }
    }

    /** A client message: its packet type and the payload of all its packets. */
    static final class Message {
        final int type;
        final byte[] payload;

        Message(int type, byte[] payload) {
            this.type = type;
            this.payload = payload;
        }
    }

    static Message read(DataInputStream in) throws IOException {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        byte[] header = new byte[8];
        do {
            in.readFully(header);
            byte[] body = new byte[((header[2] & 0xFF) << 8 | (header[3] & 0xFF)) - 8];
            in.readFully(body);
            payload.write(body);
        } while ((header[1] & 0x01) == 0);
        return new Message(header[0] & 0xFF, payload.toByteArray());
    }

    private final ByteArrayOutputStream tokens = new ByteArrayOutputStream();

    /** Sends the tokens as reply packets (type 4), the last one marked as the end of the message. */
    void send(OutputStream out) throws IOException {
        byte[] data = tokens.toByteArray();
        int offset = 0;
        do {
            int length = Math.min(PACKET_SIZE - 8, data.length - offset);
            boolean last = offset + length == data.length;
            // Every packet carries SPID 0, whereas SQL Server puts the session's process ID in the
            // header.
            out.write(new byte[]{4, (byte) (last ? 1 : 0), (byte) ((length + 8) >> 8), (byte) (length + 8), 0, 0, 1, 0});
            out.write(data, offset, length);
            offset += length;
        } while (offset < data.length);
        out.flush();
        tokens.reset();
    }

    Tds raw(byte[] bytes) {
        tokens.write(bytes, 0, bytes.length);
        return this;
    }

    Tds b(int value) {
        tokens.write(value);
        return this;
    }

    Tds s(int value) {
        return b(value).b(value >> 8);
    }

    Tds i(int value) {
        return s(value).s(value >> 16);
    }

    Tds l(long value) {
        return i((int) value).i((int) (value >> 32));
    }

    /** A string as UTF-16LE, without its length. */
    Tds u(String text) {
        return raw(text.getBytes(StandardCharsets.UTF_16LE));
    }

    /** A token whose two-byte length covers what the writer puts after it. */
    Tds sized(int token, Tds body) {
        byte[] bytes = body.tokens.toByteArray();
        return b(token).s(bytes.length).raw(bytes);
    }

    Tds done(int token, int status, long count) {
        return b(token).s(status).s(0).i((int) count);
    }

    Tds error(int number, String message) {
        return sized(0xAA, new Tds().i(number).b(1).b(16).s(message.length()).u(message)
                .b(0).b(0).s(1));
    }

    Tds returnStatus(int status) {
        return b(0x79).i(status);
    }

    /** An output parameter, unnamed, as an int. */
    Tds returnValue(int value) {
        return b(0xAC).s(0).b(0).b(1).i(0).b(0x26).b(4).b(4).i(value);
    }

    /** Column metadata; with hidden a trailing ROWSTAT int as server cursors carry it. */
    Tds metadata(Column[] columns, boolean hidden) {
        b(0x81).s(columns.length + (hidden ? 1 : 0));
        for (Column column : columns) {
            s(0).s(0x01);
            type(column);
            b(column.name.length()).u(column.name);
        }
        if (hidden) s(0).s(0x01).b(0x26).b(4).b(7).u("ROWSTAT");
        return this;
    }

    /** Marks the trailing ROWSTAT column hidden, as jTDS reads it after a cursor's metadata. */
    Tds hiddenRowStat(int columnCount) {
        Tds body = new Tds();
        for (int i = 1; i <= columnCount + 1; i++) body.b(i).b(0).b(i > columnCount ? 0x10 : 0);
        return sized(0xA5, body);
    }

    private void type(Column column) {
        switch (column.jdbcType) {
            case Types.BOOLEAN: case Types.BIT: b(0x68).b(1); break;
            // TINYINT and SMALLINT go out as 4-byte integers and REAL as an 8-byte float. SQL
            // Server sends each in its own width.
            case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: b(0x26).b(4); break;
            case Types.BIGINT: b(0x26).b(8); break;
            case Types.DECIMAL: case Types.NUMERIC: b(0x6A).b(17).b(column.precision).b(column.scale); break;
            case Types.REAL: case Types.FLOAT: case Types.DOUBLE: b(0x6D).b(8); break;
            case Types.DATE: case Types.TIMESTAMP: b(0x6F).b(8); break;
            default: b(0xE7).s(8000).raw(COLLATION);
        }
    }

    /** A ROW token; values are as SqlSession reads them (Boolean, Number, LocalDateTime, String). */
    Tds row(Column[] columns, Object[] values, boolean hidden) {
        b(0xD1);
        for (int c = 0; c < columns.length; c++) {
            Object value = values[c];
            switch (columns[c].jdbcType) {
                case Types.BOOLEAN: case Types.BIT:
                    if (value == null) b(0); else b(1).b((Boolean) value ? 1 : 0);
                    break;
                case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER:
                    if (value == null) b(0); else b(4).i(((Number) value).intValue());
                    break;
                case Types.BIGINT:
                    if (value == null) b(0); else b(8).l(((Number) value).longValue());
                    break;
                case Types.DECIMAL: case Types.NUMERIC:
                    if (value == null) b(0); else decimal((BigDecimal) value, columns[c].scale);
                    break;
                case Types.REAL: case Types.FLOAT: case Types.DOUBLE:
                    if (value == null) b(0); else b(8).l(Double.doubleToLongBits(((Number) value).doubleValue()));
                    break;
                case Types.DATE: case Types.TIMESTAMP:
                    if (value == null) b(0); else datetime((LocalDateTime) value);
                    break;
                default:
                    if (value == null) s(0xFFFF);
                    else {
                        String text = value.toString();
                        // Text longer than 4000 characters is cut off here, while SQL Server
                        // returns the whole value.
                        text = text.substring(0, Math.min(text.length(), 4000));
                        s(text.length() * 2).u(text);
                    }
            }
        }
        if (hidden) b(4).i(1);
        return this;
    }

    private void decimal(BigDecimal value, int scale) {
        BigInteger unscaled = value.setScale(scale, RoundingMode.HALF_UP).unscaledValue();
        byte[] big = unscaled.abs().toByteArray();
        b(17).b(unscaled.signum() < 0 ? 0 : 1);
        for (int i = 0; i < 16; i++) b(i < big.length ? big[big.length - 1 - i] : 0);
    }

    private void datetime(LocalDateTime value) {
        long nanos = Duration.between(value.toLocalDate().atStartOfDay(), value).toNanos();
        b(8).i((int) ChronoUnit.DAYS.between(DAY_ZERO, value.toLocalDate())).i((int) Math.round(nanos * 300 / 1e9));
    }

    /** Writes a whole result: metadata, rows and the DONE token with its row count. */
    Tds result(Column[] columns, List<Object[]> rows, int doneToken, int status) {
        metadata(columns, false);
        for (Object[] values : rows) row(columns, values, false);
        return done(doneToken, status | DONE_COUNT, rows.size());
    }
}
