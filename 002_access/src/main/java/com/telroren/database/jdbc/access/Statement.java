package com.telroren.database.jdbc.access;

import sun.jdbc.odbc.JdbcOdbcConnectionInterface;
import sun.jdbc.odbc.JdbcOdbcStatement;

/*
 * STATEMENT
 *  uses the JdbcOdbc statement as the platform for the Access driver.
 */
public class Statement extends JdbcOdbcStatement {
	/**
	 * Adds no behaviour; every call goes to the JdbcOdbcStatement base class.
	 */
	public Statement(JdbcOdbcConnectionInterface connection) {
		super(connection);
	}
}
