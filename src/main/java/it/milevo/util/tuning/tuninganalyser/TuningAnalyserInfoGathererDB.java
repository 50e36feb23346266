/*
 * Reads tuning data from an Oracle database over JDBC for the analyser. Every query method
 * registers the driver, opens its own connection, binds its arguments as parameters, turns the
 * rows into Dictionaries via resultsetToDictionaries and closes the connection in finally. A
 * server is identified by its name and HTTP port joined with ':'. The server list returns exactly
 * those strings and the event queries compare against the same concatenation, so a listed value
 * can be passed straight back.
 */
package it.milevo.util.tuning.tuninganalyser;

import it.milevo.util.DataTools;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Vector;

import oracle.jdbc.driver.OracleDriver;

public class TuningAnalyserInfoGathererDB implements TuningAnalyserInfoGatherer {

    /**
     * Returns the distinct event IDs recorded for one server key, reading each row's single column
     * under its alias RESULT. An SQLException is rethrown unchanged after the connection is
     * closed.
     */
    public String[] getTunedEventsList(String serverNameAndPort) throws SQLException {
        Connection con = null;

        try {
            DriverManager.registerDriver(new OracleDriver());
            con = DriverManager.getConnection("jdbc:oracle:thin:@devdb.example:1521:dev_pw", "<db-user>", "<db-password>");

            String selectString = "select distinct(EVENT_ID) RESULT from MILEVO_TUNING_INFO where (DYNAMO_SERVER_NAME||':'||DYNAMO_HTTP_SERVER_PORT)=?";
            CallableStatement cStat = con.prepareCall(selectString);
            cStat.setString(1, serverNameAndPort);

            ResultSet rs = cStat.executeQuery();

            int count = 0;

            Dictionary[] result = resultsetToDictionaries(rs);
            String[] resultString = new String[result.length];
            for (int i = 0; i < result.length; i++) {
                resultString[i] = (String) result[i].get("RESULT");
            }

            return resultString;
        }
        catch (SQLException e) {
            throw e;
        }
        finally {
            if (con != null) {
                con.close();
            }
        }
    }


    /**
     * Same pattern with no parameter, giving one entry per distinct name:port pair in the table.
     */
    public String[] getTunedServersList() throws SQLException {
        Connection con = null;

        try {
            DriverManager.registerDriver(new OracleDriver());
            con = DriverManager.getConnection("jdbc:oracle:thin:@devdb.example:1521:dev_pw", "<db-user>", "<db-password>");

            String selectString = "select distinct (DYNAMO_SERVER_NAME||':'||DYNAMO_HTTP_SERVER_PORT) RESULT from MILEVO_TUNING_INFO";
            CallableStatement cStat = con.prepareCall(selectString);

            ResultSet rs = cStat.executeQuery();

            int count = 0;

            Dictionary[] result = resultsetToDictionaries(rs);
            String[] resultString = new String[result.length];
            for (int i = 0; i < result.length; i++) {
                resultString[i] = (String) result[i].get("RESULT");
            }

            return resultString;
        }
        catch (SQLException e) {
            throw e;
        }
        finally {
            if (con != null) {
                con.close();
            }
        }
    }


    /**
     * Returns every column of every row for the event and server key; these dictionaries are what
     * loadTuneDataSeries reads by field name.
     */
    public Dictionary[] getEventsInfos(String serverName, String eventId) throws SQLException {
        Connection con = null;

        try {
            DriverManager.registerDriver(new OracleDriver());
            con = DriverManager.getConnection("jdbc:oracle:thin:@devdb.example:1521:dev_pw", "<db-user>", "<db-password>");

            String selectString = "select * from MILEVO_TUNING_INFO where EVENT_ID = ? and (DYNAMO_SERVER_NAME||':'||DYNAMO_HTTP_SERVER_PORT)  = (?)";
            CallableStatement cStat = con.prepareCall(selectString);
            cStat.setString(1, eventId);
            cStat.setString(2, serverName);

            ResultSet rs = cStat.executeQuery();

            int count = 0;

            Dictionary[] result = resultsetToDictionaries(rs);
            System.out.println(selectString);
            return result;
        }
        catch (SQLException e) {
            throw e;
        }
        finally {
            if (con != null) {
                con.close();
            }
        }
    }

    /**
     * This pattern matches the to_date mask dd/mm/yyyy hh24:Mi:ss in the query below, so the
     * formatted string parses back to the same second.
     */
    static SimpleDateFormat sdFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

    /**
     * Like the two-argument form, but keeps only rows whose FIRST_EVENT_TIME is at or after
     * fromDate. The date is sent as text through sdFormat, so its milliseconds are dropped.
     */
    public Dictionary[] getEventsInfos(String serverName, String eventId, Date fromDate) throws SQLException {
        Connection con = null;

        try {
            DriverManager.registerDriver(new OracleDriver());
            con = DriverManager.getConnection("jdbc:oracle:thin:@devdb.example:1521:dev_pw", "<db-user>", "<db-password>");

            String selectString = "select * from MILEVO_TUNING_INFO where EVENT_ID = ? and (DYNAMO_SERVER_NAME||':'||DYNAMO_HTTP_SERVER_PORT)  = (?)  and (FIRST_EVENT_TIME >= to_date(?, 'dd/mm/yyyy hh24:Mi:ss'))";

            System.out.println(selectString);
            CallableStatement cStat = con.prepareCall(selectString);
            cStat.setString(1, eventId);
            cStat.setString(2, serverName);
            cStat.setString(3, sdFormat.format(fromDate));

            ResultSet rs = cStat.executeQuery();

            int count = 0;

            Dictionary[] result = resultsetToDictionaries(rs);
            return result;
        }
        catch (SQLException e) {
            throw e;
        }
        finally {
            if (con != null) {
                con.close();
            }
        }
    }

    /**
     * Restituisce un Dictionary per ogni riga del risultato.
     */
    public static Dictionary[] resultsetToDictionaries(ResultSet rs) throws SQLException {

        // Keys are the upper-cased names from the metadata, so callers can look fields up by
        // upper-case name whatever case the driver reports. The result set is read to its end but
        // not closed here, and an empty one gives a zero-length array.
        ResultSetMetaData rsMetaData = rs.getMetaData();
        int colsCount = rsMetaData.getColumnCount();

        Vector result = new Vector();

        while (rs.next()) {
            Dictionary rowDict = new Hashtable();
            // Replico in un dictionary tutti i campi ritornati per la riga considerata
            for (int i = 1; i <= colsCount; i++) {
                String name = rsMetaData.getColumnName(i).toUpperCase();
                Object value;
                // SQL NULL columns are left out because Hashtable rejects null values; a caller's
                // get for such a column returns null, just as for a missing key.
                if ((value = rs.getObject(i)) != null) {
                    rowDict.put(name, value);
                }
            }
            // Aggiungo il dizionario al vettore dei risultati
            result.addElement(rowDict);
        }
        // restituisco l'array di dizionari
        Dictionary [] yodicts = new Dictionary[result.size()];
        result.copyInto(yodicts);
        return yodicts;
    }


    /**
     * Prints the rows for one event on one server from the last day: 24 * 3600 * 1000 = 86,400,000
     * ms, which still fits in int arithmetic before being subtracted from the current time.
     */
    public static void main(String[] args) throws Exception {
        TuningAnalyserInfoGathererDB tuningDb = new TuningAnalyserInfoGathererDB();
        Dictionary [] result = tuningDb.getEventsInfos("devserver.example:8878:8848","{IWDServlet,doPost}", new Date(System.currentTimeMillis() - 24 * 3600 * 1000));
        System.out.println(result.length);
        System.out.println(DataTools.arrayToString(result));
    }
}
