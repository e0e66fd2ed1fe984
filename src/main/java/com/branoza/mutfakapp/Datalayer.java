/*
 * Opens JDBC connections to a SQL Server-style database through the jTDS driver, using the
 * connection string from Sabitler for the given context, and runs queries, single statements,
 * stored procedures and multi-row saves over them. Each connect helper relaxes the StrictMode
 * thread policy so network I/O may run on the calling thread. The helpers store the connection in
 * the shared con field, which the procedure path reuses and saveRow closes. save walks a list of
 * row maps and builds an INSERT, UPDATE or DELETE for each one. It reads the table's column
 * metadata to decide which values are spliced into the SQL and which are bound as string
 * parameters, then commits the rows and the queued log inserts in the static ekSorgular list as
 * one transaction.
 */
package com.branoza.mutfakapp;

import android.content.Context;
import android.os.StrictMode;
import android.util.Log;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Datalayer {

    /**
     * Holds the connection most recently opened by isConnection, connect or connectProcedure;
     * getResulset(procedure) prepares its call on it and saveRow closes it.
     */
    private Connection con = null;
    private String conString = null;
    private Context context;
    /**
     * Statement text for the row save is currently handling; kept in a field so save's catch block
     * can log the statement that failed.
     */
    private String SQL = "";
    /**
     * Counts the rows passed through save on this instance and is never reset.
     */
    private Integer islemSayisi=0;

    Datalayer(Context context) {
        this.context = context;
    }
    /**
     * Static, so it is shared by every instance; save queues one log insert per row here, runs
     * them after all row statements, and clears the list on every exit path.
     */
    static ArrayList<String> ekSorgular = new ArrayList<String>();

    /**
     * Accepts an optional minus sign, digits and an optional fraction with at least one digit:
     * "-12.5" and "7" match, while "", ".5", "+3" and "1e5" do not.
     */
    private boolean isNumeric(String str) {
        return str.matches("-?\\d+(\\.\\d+)?");  //match a number with optional '-' and decimal.
    }

    private String yerTutuculariBagla(String sorgu, Map<String, String> degerler, ArrayList<String> sirali) {
        Matcher m = Pattern.compile("@([^@]+)@").matcher(sorgu);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String ad = m.group(1);
            if (degerler.containsKey(ad)) {
                sirali.add(degerler.get(ad));
                m.appendReplacement(sb, "?");
            } else {
                m.appendReplacement(sb, Matcher.quoteReplacement(m.group()));
            }
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * Opens a connection and creates statements only as a probe, then closes the connection in
     * finally. Returns false when the driver cannot be loaded or instantiated or when
     * getConnection throws SQLException, and true otherwise.
     */
    boolean isConnection() {
        // permitAll lifts StrictMode checks for this thread, so the blocking network call below
        // does not raise NetworkOnMainThreadException on the UI thread.
        StrictMode.ThreadPolicy pol = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(pol);
        try {
            conString = new Sabitler().conString(context);
            try {
                // Loading the class lets jTDS register itself with DriverManager before
                // getConnection looks up a driver for the URL.
                Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();

            } catch (InstantiationException e) {
                return false;

            } catch (IllegalAccessException e) {
                return false;
            }

        } catch (ClassNotFoundException e) {
            return false;
        }
        try {
            // The login timeout is in seconds and is a global DriverManager setting, not one tied
            // to this connection.
            DriverManager.setLoginTimeout(5);
            con = DriverManager.getConnection(conString);
            Statement statement = null;
            try {
                statement = con.createStatement();
                Statement stm = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                if (stm != null) {
                    stm.close();
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (statement != null) {
                    statement.close();
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (con != null) {
                try {
                    con.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * isSave "O" yields a read-only scroll-insensitive statement, which getResulset uses, and any
     * other value yields an updatable one, which saveRow requests with "Y". isSave must be
     * non-null because equals is called on it. Returns null on any driver or connection failure.
     * The connection stays open in con until the caller closes it, for example through
     * Enums.resultsetKapat.
     */
    private Statement connect(String isSave) {
        StrictMode.ThreadPolicy pol = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(pol);
        try {
            conString = new Sabitler().conString(context);
            try {
                Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();

            } catch (InstantiationException e) {
                e.printStackTrace();
                return null;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return null;
            }

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        try {
            DriverManager.setLoginTimeout(5);
            con = DriverManager.getConnection(conString);
            Statement stm;
            if (isSave.equals("O")) {
                stm = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            } else {
                stm = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
            }
            return stm;
        } catch (SQLException e) {
            return null;
        }
    }

    /**
     * Returns a CallableStatement for "{ call name}" on a new connection kept in con, or null on
     * failure, logging SQL errors. getResulset(procedure, params) uses it only as a success check
     * and prepares its own call on con.
     */
    private CallableStatement connectProcedure(String tableName) {
        StrictMode.ThreadPolicy pol = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(pol);
        try {
            conString = new Sabitler().conString(context);
            try {
                Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();

            } catch (InstantiationException ignored) {
                return null;
            } catch (IllegalAccessException ignored) {
                return null;
            }

        } catch (ClassNotFoundException ignored) {
            return null;
        }
        try {
            DriverManager.setLoginTimeout(5);
            con = DriverManager.getConnection(conString);
            return con.prepareCall("{ call " + tableName + "}");

        } catch (SQLException e) {
            Log.e("connectProcedureHatası", e.getMessage());
            return null;
        }
    }

    /**
     * Loads the driver and sets the timeout like connect, but returns the raw connection, or null
     * on any failure, through a local variable and leaves con untouched. save therefore owns this
     * connection and controls its commit and close.
     */
    private Connection connectSave() {
        StrictMode.ThreadPolicy pol = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(pol);
        Connection con = null;

        try {
            conString = new Sabitler().conString(context);
            try {
                Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();

            } catch (InstantiationException ignored) {
                return con;
            } catch (IllegalAccessException ignored) {
                return con;
            }

        } catch (ClassNotFoundException ignored) {
            return con;
        }
        try {
            DriverManager.setLoginTimeout(5);
            con = DriverManager.getConnection(conString);
            return con;
        } catch (SQLException e) {
            return con;
        }

    }

    /**
     * Calls the SEQUENS_VER procedure with TABLO and KOD_PC "0" and returns the ID column of the
     * last row read. It returns "" when no row comes back, the call fails or an exception occurs,
     * and save treats "" as a failed insert. The finally block closes the result set along with
     * its statement and connection.
     */
    private String getSequences(String tableName) {
        ResultSet resultSetSeque = null;
        String id = "";
        try {
            Map<String, String> param = new HashMap<>();
            param.put("TABLO", tableName);
            param.put("KOD_PC", "0");
            resultSetSeque = this.getResulset("SEQUENS_VER", param);
            if (resultSetSeque != null) {
                while (resultSetSeque.next()) {
                    id = resultSetSeque.getString("ID");
                }
            }
            return id;

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            Enums.resultsetKapat(resultSetSeque);
        }

    }

    /**
     * The comparison is a case-sensitive match on the DATA_TYPE text. Any unlisted type, such as
     * varchar or date, returns false, and save then handles the value as text.
     */
    private boolean isFieldNumber(String dataType) {
        //dataType: Kontrol edilecek alanın data tipi
        switch (dataType) {
            case "bigint":
            case "decimal":
            case "BigDecimal":
            case "int":
            case "money":
            case "real":
            case "smallInt":
            case "tinyint":
            case "bit":
                return true;

            default:
                return false;
        }
    }

    /**
     * Runs a query on a fresh read-only scrollable statement; that scrollability is what lets save
     * call beforeFirst on the metadata result. Returns null, logging the SQL, if the connection
     * failed or the query threw. Callers release the statement's connection by closing through
     * Enums.resultsetKapat.
     */
    ResultSet getResulset(String isSQL) {
        try {
            Statement theStatement = connect("O");
            if (theStatement != null) {
                return theStatement.executeQuery(isSQL);
            }
        } catch (Exception e) {
            Log.e("SequenceGuncelle2", e.getMessage());
            Log.e("SequenceGuncellesql", isSQL);
            return null;
        }
        return null;
    }

    /**
     * Executes one statement on an updatable statement and returns true if execute did not throw,
     * false otherwise. The finally block closes the statement and the connection held in con.
     */
    Boolean saveRow(Context context, String isSQL) {
        Statement theStatement = null;
        try {
            theStatement = connect("Y");
            if (theStatement != null) {
                theStatement.execute(isSQL);
                theStatement.close();
                return true;
            } else return false;
        } catch (Exception e) {
            return false;
        } finally {
            if (theStatement != null) {
                try {
                    theStatement.close();
                    con.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * Builds "{ call NAME(?KEY1,?KEY2)}" from the map keys, prepares it on con and binds each
     * value by parameter name with setString. HashMap iteration order is not fixed, so {TABLO:"X",
     * KOD_PC:"0"} may produce either key order; binding by name keeps each value with its
     * parameter. Returns null on any exception and logs it.
     */
    private ResultSet getResulset(String procureAdi, Map<String, String> params) {
        try {
            CallableStatement theStatement = connectProcedure(procureAdi);
            if (theStatement != null) {
                int sira = 0;
                String callPrePare = procureAdi + "(";
                StringBuilder sorguYaz = new StringBuilder(callPrePare);
                for (Map.Entry<String, String> temp : params.entrySet()) {
                    if (sira == 0) {
                        sorguYaz.append("?").append(temp.getKey());
                    } else {
                        sorguYaz.append(",?").append(temp.getKey());
                    }
                    sira++;
                }
                callPrePare = sorguYaz.toString();
                callPrePare += ")";
                CallableStatement cs = con.prepareCall("{ call " + callPrePare + "}");
                for (Map.Entry<String, String> temp : params.entrySet()) {
                    cs.setString(temp.getKey(), temp.getValue());
                }

                return cs.executeQuery();
            }
        } catch (Exception e) {
            Log.e("PROCURE HATA", e.getMessage());
        }
        return null;
    }

    /**
     * Each map needs "IS" ("S" means insert or update, any other value means delete), "TABLO" and
     * "ID", and deletes also need "ALAN" naming the key column. Every other key is a column name.
     * Returns FOREGEN_KEY as text after a commit, or "E" after a rollback, and clears theArrayList
     * and ekSorgular in either case.
     */
    String save(ArrayList<Map<String, String>> theArrayList) {
        Connection connection = null;
        Statement theStatement;
        ResultSet dizi = null;
        // A later row whose column value is the literal "FOREGEN_KEY" or "FOREGEN_KEY2" receives
        // these keys, so parent rows must precede their children in the list. Example: inserts A,
        // B and C receiving 101, 102 and 103 give FOREGEN_KEY 101 and FOREGEN_KEY2 102. C's key is
        // not recorded because only the first two inserts are tracked.
        Long FOREGEN_KEY = 0L;
        Long FOREGEN_KEY2 = 0L;
        try {
            connection = connectSave();
            Map<String, String> tableList = new HashMap<>();
            if (connection != null) {
                connection.setAutoCommit(false); /*otu komut kapatılmadığı takdirde(connection.commit();)kullanılarak sql işlemleri kaydedilmez . İşlemler rollback yapılmasa bile sql işlemleri yapmıyor.*/
                int calisanSorgu = 0; // çalıştırılmış sorgu sayısı
                int eklemeSayisi = 0; // anahtarı tutulan insert sayısı
                for (Map<String,String>  temp: theArrayList) {
                    islemSayisi=islemSayisi+1;
                    // A missing "IS" key throws NullPointerException, which the outer catch turns
                    // into a rollback and "E".
                    if (temp.get("IS").equals("S")) {
                        // An ID of "0", "", or any text that parses to 0 such as "00" means
                        // insert. The "" test comes before Long.valueOf, so an empty ID never
                        // reaches the parse. A non-numeric ID throws NumberFormatException and
                        // ends in "E".
                        if (temp.get("ID").equals("0") || temp.get("ID").equals("") || Long.valueOf(temp.get("ID")) == 0) {
                            //insert ise seequence idyi çekip gönderiyoruz
                            temp.remove("ID");
                            // The new key comes from getSequences, which uses its own connection,
                            // so that procedure call is not part of this transaction's rollback.
                            String sequid = getSequences(temp.get("TABLO"));
                            if (sequid.equals("")) {
                                ekSorgular.clear();
                                connection.rollback();
                                return "E";
                            } else {
                                temp.put("ID", sequid);
                                String guid = temp.get("ID");
                                // FOREGEN_KEY2 is set only when tableList already holds a table,
                                // which happens only when the first row was itself an insert.
                                if (eklemeSayisi<2) {
                                    if (tableList.size() == 0) {
                                        if (calisanSorgu == 0) {
                                            FOREGEN_KEY = Long.valueOf(temp.get("ID"));
                                            tableList.put(temp.get("TABLO"), temp.get("TABLO"));
                                        }
                                    } else {
                                        FOREGEN_KEY2 = Long.valueOf(temp.get("ID"));
                                        tableList.put(temp.get("TABLO"), temp.get("TABLO"));
                                    }
                                    eklemeSayisi++;
                                }
                                StringBuilder sb = new StringBuilder("INSERT INTO " + temp.get("TABLO") + "(");
                                StringBuilder sb1 = new StringBuilder(" VALUES (");
                                for (Map.Entry<String, String> temp2 : temp.entrySet()) {
                                    if (!temp2.getKey().equals("IS") && !temp2.getKey().equals("TABLO")) {
                                        sb.append(temp2.getKey()).append(",");
                                        sb1.append("@").append(temp2.getKey()).append("@").append(",");
                                    }
                                }
                                // Produces text such as "INSERT INTO T(AD,ID)VALUES (@AD@,@ID@)":
                                // the last comma is dropped from each builder and the leading
                                // space from the VALUES part. Column order follows HashMap
                                // iteration, and ID is included as a column.
                                SQL = sb.substring(0, sb.length() - 1) + ")" + sb1.substring(1, sb1.length() - 1) + ")";
                                // Queues log code 1 with the new key for this insert, doubling
                                // single quotes in the table name so it stays one SQL string
                                // literal.
                                ekSorgular.add("INSERT INTO SEQUNCES_DEGISIKLIK" +
                                        "(SEQUNCES" +
                                        ",ISLEM,KULLANICI,KOD_PC,TABLO)" +
                                        "VALUES(" + Long.valueOf(guid) + ",1,0,0,'" + String.valueOf(temp.get("TABLO")).replace("'", "''")+"')"    );
                            }
                        } else {
                            //update ise tabloyu gönderiyoruz
                            if (calisanSorgu==0) {
                                // When the first row is an update, its existing ID becomes the
                                // value save returns.
                                FOREGEN_KEY = Long.valueOf(temp.get("ID"));
                            }
                            SQL = "UPDATE " + temp.get("TABLO") + " SET ";
                            for (Map.Entry<String, String> temp2 : temp.entrySet()) {
                                if (!temp2.getKey().equals("IS") && !temp2.getKey().equals("TABLO")) {
                                    SQL = SQL + temp2.getKey() + "=@" + temp2.getKey() + "@,";
                                }
                            }
                            // Drops the trailing comma, giving for example "UPDATE T SET
                            // AD=@AD@,ID=@ID@ WHERE ID=@ID@". ID appears in both SET and WHERE,
                            // and both placeholders receive the same value.
                            SQL = SQL.substring(0, SQL.length() - 1);
                            SQL = SQL + " WHERE ID=@ID@";
                            ekSorgular.add("INSERT INTO SEQUNCES_DEGISIKLIK" +
                                    " (SEQUNCES,ISLEM,KULLANICI,KOD_PC)" +
                                    "VALUES(" + Long.valueOf(temp.get("ID"))+",2,0,0)"    );

                        }
                    } else {
                        //Delete ise tabloyu gönderiyoruz
                        SQL = "DELETE FROM " + temp.get("TABLO") + " WHERE " + temp.get("ALAN") + "=@ID@";
                        // Delete rows are logged with code 3 (updates use code 2). The WHERE
                        // column is whatever name the row's "ALAN" value holds.
                        ekSorgular.add("INSERT INTO SEQUNCES_DEGISIKLIK" +
                                " (SEQUNCES,ISLEM,KULLANICI,KOD_PC)" +
                                "VALUES(" + Long.valueOf(temp.get("ID"))+",3,0,0)"    );

                    }

                    try {
                        // Column metadata for the row's table decides below how each value is
                        // placed into the statement. The table name is quoted with doubled single
                        // quotes.
                        dizi = getResulset("SELECT COLUMN_NAME,ISNULL(CHARACTER_MAXIMUM_LENGTH,0) AS COLUM_SIZE ,DATA_TYPE FROM INFORMATION_SCHEMA.COLUMNS  WHERE TABLE_NAME ='" + String.valueOf(temp.get("TABLO")).replace("'", "''") + "'");
                    } catch (Exception e) {
                        e.printStackTrace();
                        dizi = null;
                    }
                    // Holds values to be bound as JDBC string parameters instead of being spliced
                    // into the SQL text.
                    Map<String, String> metinParametreleri = new HashMap<>();

                    if (dizi != null) {
                        //Alanlar üzerinde tablonun yapısına göre işlem yapılıyor
                        dizi.beforeFirst();
                        while (dizi.next()){
                            try {
                                String colName = dizi.getString("COLUMN_NAME");
                                Integer colSize= dizi.getInt("COLUM_SIZE");
                                String dataType= dizi.getString("DATA_TYPE");

                                // Only keys that are real columns of the table are resolved. A key
                                // that is not a column keeps its @key@ text, and the statement
                                // then fails and returns "E".
                                if (temp.containsKey(colName)){
                                    String value = temp.get(colName) != null ? temp.get(colName) : "" ;
                                    if (value.equals("FOREGEN_KEY"))value=FOREGEN_KEY.toString();
                                    if (value.equals("FOREGEN_KEY2"))value=FOREGEN_KEY2.toString();
                                    // bit columns accept only "True" as 1, so any other text,
                                    // including "true" or "1", becomes 0. bit also counts as
                                    // numeric, so the result is spliced.
                                    if (dataType.equals("bit")){
                                        if (value.equals("True"))
                                            value = "1";
                                        else value ="0";
                                    }
                                     // Numeric values are spliced directly, and anything isNumeric
                                     // rejects becomes 0, for example "" or "12,5".
                                     if (isFieldNumber(dataType)){
                                        // Eğer sayısal bir alan ise bağlanacak değer düzeltilir,sorgu ile birleştirilir
                                        if (!isNumeric(value))value="0";
                                        SQL=SQL.replace("@"+colName+"@",value);
                                    }else{
                                        if (dataType.equals("date")|| dataType.equals("datetime")|| !isNumeric(colSize.toString())){
                                            metinParametreleri.put(colName, value.replace("&", "+").replace("0E-8", "0"));
                                            // alanın datatipi tarihsel veri alanı olması yada gönderilen alan uzunluğunun sayı Olması veri tipinin varchar,nvarchar,nchar
                                            // gibi alanlar olduğunu gösterir. Bu durumda değer metin olarak parametreyle bağlanır
                                        }else{
                                            // Alan uzunluğunu aşan veri kesilir
                                            if (value.length()>colSize && colSize>0)  value=value.substring(0,colSize);
                                            metinParametreleri.put(colName, value.replace("&", "+").replace("0E-8", "0"));
                                        }

                                    }
                                    // Values not collected for binding are spliced here; for
                                    // numeric columns the replace above has already done this, so
                                    // this call finds nothing left.
                                    if (!metinParametreleri.containsKey(colName)) SQL=SQL.replace("@"+colName+"@",value);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        Enums.resultsetKapat(dizi);
                        // SET DATEFORMAT ymd makes the server read date strings as year-month-day.
                        // The two replaces then rewrite & and "0E-8" across the whole statement
                        // text, including table and column names.
                        SQL = "SET DATEFORMAT ymd;" + SQL;
                        SQL = SQL.replace("&", "+");
                        SQL = SQL.replace("0E-8", "0");
                        ArrayList<String> baglanacakDegerler = new ArrayList<>();
                        // The remaining @name@ placeholders for text columns become "?" and are
                        // bound in the order collected, so values containing quotes never enter
                        // the SQL text.
                        SQL = yerTutuculariBagla(SQL, metinParametreleri, baglanacakDegerler);
                        PreparedStatement hazirSorgu = connection.prepareStatement(SQL);
                        try {
                            for (int i = 0; i < baglanacakDegerler.size(); i++) {
                                hazirSorgu.setString(i + 1, baglanacakDegerler.get(i));
                            }
                            hazirSorgu.execute();
                        } finally {
                            hazirSorgu.close();
                        }
                        // Counts row statements already executed; a value of 0 marks the first row
                        // for the FOREGEN_KEY logic.
                        calisanSorgu++;

                    } else {
                        //Alanlar yakalanamadıysa sorgu loglanıp işlem geri alınıyor
                        Log.e("SQL_HATA save", SQL);
                        ekSorgular.clear();
                        try {
                            connection.rollback();
                        } catch (SQLException e1) {
                            e1.printStackTrace();

                        }
                        return "E";
                    }
                }
                boolean commitOK = true;
                try {
                    if (ekSorgular.size() > 0) {
                        for (String temp2 : ekSorgular) {
                            theStatement = null;
                            try {
                                theStatement = connection.createStatement();
                                if (temp2.trim().length() > 0) {
                                    // FOREGEN_KEY2 must be replaced first because "FOREGEN_KEY" is
                                    // a prefix of it: with FOREGEN_KEY 101, the reverse order
                                    // would turn "FOREGEN_KEY2" into "1012".
                                    temp2 = temp2.replace("FOREGEN_KEY2", FOREGEN_KEY2.toString());
                                    temp2 = temp2.replace("FOREGEN_KEY", FOREGEN_KEY.toString());
                                    theStatement.execute(temp2);
                                }
                            } catch (Exception e) {
                                Log.e("SQL_HATA Ek_Sorgular", e.getMessage());

                                // Any failing log insert cancels the commit, rolls back the row
                                // statements too and stops the loop.
                                commitOK = false;
                                ekSorgular.clear();
                                try {
                                    connection.rollback();
                                } catch (SQLException e1) {
                                    e1.printStackTrace();

                                }
                                break;
                            } finally {
                                if (theStatement != null) {
                                    theStatement.close ();
                                }
                            }
                        }

                    } else {
                        // Reached when no log statement was queued, for example when the input
                        // list was empty: nothing is committed and "E" is returned.
                        ekSorgular.clear();
                        connection.rollback();
                        commitOK = false;
                    }
                    if (commitOK) {
                        // The commit happens only after every row statement and every log insert
                        // succeeded on this single connection.
                        connection.commit();
                        return FOREGEN_KEY.toString();

                    } else return "E";
                }
                finally {
                        theArrayList.clear();
                        ekSorgular.clear();
                    if (connection != null) {
                        try {
                            connection.close();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        } catch (Exception e) {
            // Catches any failure from the row loop, such as an unparsable ID or a statement the
            // server rejects, logs the SQL being built and rolls back.
            Log.e("SQL_HATA save", SQL);
            ekSorgular.clear();
            try {
                connection.rollback();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            return "E";

        } finally {
            theArrayList.clear();
            ekSorgular.clear();
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached when connectSave returned null, so no statement was run.
        return "E";

    }

}
