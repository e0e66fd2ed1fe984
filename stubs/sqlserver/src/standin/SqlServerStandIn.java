// Stand-in for Microsoft SQL Server, the restaurant's POS database server, which no package serves:
// a TCP server that real jTDS 1.3.1 logs in to and that hands the SQL on to H2 (MODE=MSSQLServer),
// which does the real work. It answers only what jTDS sends for the app's own calls.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Listens on 127.0.0.1 and serves one database, made from schema.sql in an in-memory H2 database.
 * Each client connection gets its own {@link SqlSession} on its own thread.
 */
public class SqlServerStandIn implements AutoCloseable {

    final String database;
    final String h2Url;
    /** The last ID that SEQUENS_VER gave out, per table. */
    final Map<String, Long> issuedIds = new ConcurrentHashMap<>();
    private final ServerSocket serverSocket;
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
    private final Connection keepAlive;

    private SqlServerStandIn(int port, String database) throws IOException, SQLException {
        this.database = database;
        this.h2Url = "jdbc:h2:mem:" + database + "-" + System.nanoTime() + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1";
        keepAlive = DriverManager.getConnection(h2Url);
        try (InputStream schema = SqlServerStandIn.class.getResourceAsStream("/schema.sql");
             Statement statement = keepAlive.createStatement()) {
            for (String sql : new String(schema.readAllBytes(), StandardCharsets.UTF_8).split(";")) {
                if (!sql.isBlank()) statement.execute(sql);
            }
        }
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::accept, "sqlserver-standin");
        accept.setDaemon(true);
        accept.start();
    }

    /** Starts a server on the port (0 takes a free one) that serves the named database. */
    public static SqlServerStandIn start(int port, String database) {
        try {
            return new SqlServerStandIn(port, database);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    /** How many client connections are open now. */
    public int openConnections() {
        return clients.size();
    }

    /** A connection to the served data, for whoever fills or reads it beside the app. */
    public Connection h2() throws SQLException {
        return DriverManager.getConnection(h2Url);
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                clients.add(socket);
                Thread session = new Thread(() -> {
                    try (Socket s = socket) {
                        new SqlSession(this, s).run();
                    } catch (IOException | SQLException ignored) {
                        // the client went away
                    } finally {
                        clients.remove(socket);
                    }
                }, "sqlserver-standin-session");
                session.setDaemon(true);
                session.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    @Override
    public void close() throws IOException, SQLException {
        if (serverSocket.isClosed()) return;
        serverSocket.close();
        for (Socket client : clients) client.close();
        keepAlive.createStatement().execute("SHUTDOWN");
    }

    /** Usage: SqlServerStandIn PORT DATABASE. Serves until the process ends. */
    public static void main(String[] args) throws InterruptedException {
        SqlServerStandIn server = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("SQL Server stand-in: 127.0.0.1:" + server.port() + ", database " + args[1]);
        Thread.currentThread().join();
    }
}
