package sun.jdbc.odbc;

/*
 * STAND-IN for the JDBC-ODBC bridge, which left Java with version 8:
 *  the bridge's connection type, with no members of its own.
 */
public interface JdbcOdbcConnectionInterface {
}
