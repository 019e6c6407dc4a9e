package sun.jdbc.odbc;

/*
 * STAND-IN for the JDBC-ODBC bridge, which left Java with version 8:
 *  the bridge's statement, with only the constructor that the Access driver calls.
 */
public class JdbcOdbcStatement {
	/**
	 * Unlike the bridge's class, this stub does not implement java.sql.Statement.
	 */
	protected JdbcOdbcConnectionInterface myConnection;

	public JdbcOdbcStatement(JdbcOdbcConnectionInterface connection) {
		myConnection = connection;
	}
}
