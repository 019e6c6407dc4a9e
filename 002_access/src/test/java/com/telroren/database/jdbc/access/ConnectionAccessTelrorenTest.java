/*
 * Runs the Access connection wrapper end to end on a new Access file in a temporary directory. The
 * test creates a table, inserts a row through a prepared statement and reads it back. It also
 * checks that the package's Statement is built on the bridge's JdbcOdbcStatement.
 */
package com.telroren.database.jdbc.access;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sun.jdbc.odbc.JdbcOdbcConnectionInterface;
import sun.jdbc.odbc.JdbcOdbcStatement;

class ConnectionAccessTelrorenTest {

	@Test
	void writesAndReadsAnAccessFileThroughTheBridge(@TempDir Path dir) throws Exception {
		Properties info = new Properties();
		// The info properties are passed with the connection; this one picks the file format used
		// when the file does not exist yet.
		info.setProperty("newdatabaseversion", "V2010");
		String file = dir.resolve("test.accdb").toString();
		// The URL is the jdbc:telroren:odbc: prefix followed by the file path, and
		// try-with-resources closes the connection.
		try (ConnectionAccessTelroren con = new ConnectionAccessTelroren("jdbc:telroren:odbc:" + file, info)) {
			con.createStatement().execute("CREATE TABLE person (id LONG, name TEXT(50))");

			PreparedStatement ps = con.prepareStatement("INSERT INTO person (id, name) VALUES (?, ?)");
			// prepareStatement returns the package's own wrapper, and its getConnection gives back
			// this wrapper connection, not the one underneath.
			assertInstanceOf(PreparedStatementAccessTelroren.class, ps);
			assertSame(con, ps.getConnection());
			ps.setLong(1, 42L);
			ps.setString(2, "Ada");
			// Exactly one row is inserted.
			assertEquals(1, ps.executeUpdate());
			ps.close();

			ResultSet rs = con.createStatement().executeQuery("SELECT id, name FROM person");
			assertTrue(rs.next());
			assertEquals(42L, rs.getLong(1));
			assertEquals("Ada", rs.getString(2));
		}
	}

	@Test
	void statementStandsOnTheBridgeStatement() {
		// An empty anonymous implementation is enough, because the interface declares no members.
		assertInstanceOf(JdbcOdbcStatement.class, new Statement(new JdbcOdbcConnectionInterface() {
		}));
	}
}
