/*
 * Wraps a PreparedStatement that was prepared on one connection while presenting a different
 * connection object as its owner. The constructor prepares the SQL on the connection it is given
 * and keeps the result in m_pstmt. Nearly every method forwards its arguments unchanged to the
 * same-named method on m_pstmt. The exceptions are getConnection, which returns the stored wrapper
 * connection, and setLong, which binds its value as a decimal string. Parameters, batches,
 * execution state, result sets, warnings and closing all live in the inner statement, so the
 * wrapper holds no state beyond its two references.
 */
package com.telroren.database.jdbc.access;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

public class PreparedStatementAccessTelroren implements PreparedStatement {

	/**
	 * Inner statement that does all the real work. The constructor sets it once and this class
	 * never reassigns it, so every call after construction reaches the same statement.
	 */
	PreparedStatement m_pstmt=null;
	/**
	 * Connection handed back by getConnection. The wrapper never calls it, only stores and returns
	 * it, so a caller walking from statement to connection lands here rather than on the
	 * connection that prepared the SQL.
	 */
	ConnectionAccessTelroren m_shadowConnection = null;
	
	/**
	 * Package-private, so only code in this package can build one. The SQL is prepared immediately
	 * on odbcConnection; if that throws, the SQLException propagates and no wrapper is created.
	 * Nothing checks that the two connection arguments correspond to each other.
	 */
	PreparedStatementAccessTelroren(ConnectionAccessTelroren connectionTelroren, Connection odbcConnection, String sql) throws SQLException {
		m_shadowConnection = connectionTelroren;
		m_pstmt = odbcConnection.prepareStatement(sql);
	}
	
	/*
	 * Overloaded methods
	 */
	public java.sql.Connection getConnection() throws SQLException {
		// Returns the stored wrapper connection, not the inner statement's own connection, so work
		// done on the result stays on the wrapper. Returns null if the constructor was given null.
		return m_shadowConnection;
	}
	
	/**
	 * Binds the long as its decimal text via Long.toString; for example, 42L becomes "42" and
	 * Long.MIN_VALUE becomes "-9223372036854775808". No digits are lost, but the driver receives a
	 * string parameter, so any conversion to the column's numeric type is left to the driver or
	 * database.
	 */
	public void setLong(int parameterIndex, long x) throws SQLException {
		m_pstmt.setString(parameterIndex,Long.toString(x));
	}

	
	
	/**
	 * Runs the prepared SQL with whatever parameters are currently bound on m_pstmt; the update
	 * count comes straight from the inner statement.
	 */
	public int executeUpdate() throws SQLException {
		return m_pstmt.executeUpdate();
	}
	
	/**
	 * Adds the current parameter set to the inner statement's batch; the batch lives only there,
	 * and executeBatch later runs it.
	 */
	public void addBatch() throws SQLException {
		m_pstmt.addBatch();
	}
	
	/**
	 * Clears bindings on the inner statement, including any string that setLong bound.
	 */
	public void clearParameters() throws SQLException {
		m_pstmt.clearParameters();
	}
	
	public boolean execute() throws SQLException {
		return m_pstmt.execute();
	}
	
	public void setByte(int parameterIndex, byte x) throws SQLException {
		m_pstmt.setByte(parameterIndex,x);
	}
	
	public void setDouble(int parameterIndex, double x) throws SQLException {
		m_pstmt.setDouble(parameterIndex,x);
	}
	
	public void setFloat(int parameterIndex, float x) throws SQLException {
		m_pstmt.setFloat(parameterIndex,x);
	}
	
	public void setInt(int parameterIndex, int x) throws SQLException {
		m_pstmt.setInt(parameterIndex,x);
	}
	
	/**
	 * Both setNull overloads pass the sqlType code through unchanged; unlike setLong, no
	 * conversion happens here.
	 */
	public void setNull(int parameterIndex, int sqlType) throws SQLException {
		m_pstmt.setNull(parameterIndex,sqlType);
	}
	
	public void setShort(int parameterIndex, short x) throws SQLException {
		m_pstmt.setShort(parameterIndex,x);
	}
	
	public void setBoolean(int parameterIndex, boolean x) throws SQLException {
		m_pstmt.setBoolean(parameterIndex,x);
	}
	
	public void setBytes(int parameterIndex, byte[] x) throws SQLException {
		m_pstmt.setBytes(parameterIndex,x);
	}
	
	public void setAsciiStream(int parameterIndex, InputStream inputStream, int length) throws SQLException {
		m_pstmt.setAsciiStream(parameterIndex, inputStream, length);
	}
	
	public void setUnicodeStream(int parameterIndex, InputStream inputStream, int length) throws SQLException {
		m_pstmt.setAsciiStream(parameterIndex, inputStream, length);
	}
	
	public void setCharacterStream(int parameterIndex, java.io.Reader reader, int length) throws SQLException {
		m_pstmt.setCharacterStream(parameterIndex, reader, length);
	}
	
	/**
	 * The three setObject overloads leave type mapping to the inner driver. A Long passed here
	 * does not go through setLong, so it is bound as the driver chooses rather than as text.
	 */
	public void setObject(int parameterIndex, Object x) throws SQLException {
		m_pstmt.setObject( parameterIndex, x);
	}
	
	public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
		m_pstmt.setObject( parameterIndex, x, targetSqlType);
	}
	
	public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
		m_pstmt.setObject(parameterIndex, x, targetSqlType, scaleOrLength);
	}
	
	public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
		m_pstmt.setNull(parameterIndex, sqlType,typeName);
	}

	/*
	 * Methods directly routed
	 */
	public void setString(int parameterIndex, String x) throws SQLException {
		// Bound unchanged; a value set here and one set through setLong reach the inner statement
		// by the same setString call.
		m_pstmt.setString(parameterIndex,x);
	}
	
	public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
		m_pstmt.setBigDecimal(parameterIndex,x);
	}
	
	public void setURL(int parameterIndex, java.net.URL x) throws SQLException {
		m_pstmt.setURL(parameterIndex,x);
	}
	
	public void setArray(int parameterIndex, Array x) throws SQLException {
		m_pstmt.setArray(parameterIndex,x);
	}
	

	
	public void setBlob(int parameterIndex, Blob x) throws SQLException {
		m_pstmt.setBlob(parameterIndex,x);
	}
	
	public void setClob(int parameterIndex, Clob x) throws SQLException {
		m_pstmt.setClob(parameterIndex,x);
	}
	
	public void setDate(int parameterIndex, Date x) throws SQLException {
		m_pstmt.setDate(parameterIndex,x);
	}
	
	public ParameterMetaData getParameterMetaData() throws SQLException {
		return m_pstmt.getParameterMetaData();
	}
	
	public void setRef(int parameterIndex, Ref x) throws SQLException {
		m_pstmt.setRef(parameterIndex,x);
	}
	
	/**
	 * Returns the inner driver's ResultSet as is, not a wrapped one. Under JDBC, its getStatement
	 * refers to the statement that produced it, which is m_pstmt, not this wrapper.
	 */
	public ResultSet executeQuery() throws SQLException {
		return m_pstmt.executeQuery();
	}
	
	public ResultSetMetaData getMetaData() throws SQLException {
		return m_pstmt.getMetaData();
	}
	
	
	public void setTime(int parameterIndex, Time x) throws SQLException {
		m_pstmt.setTime(parameterIndex,x);
	}
	
	public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
		m_pstmt.setTimestamp(parameterIndex,x);
	}
	
	/**
	 * The Calendar overloads of setDate, setTime and setTimestamp hand the Calendar to the inner
	 * driver, which uses its time zone when building the stored value.
	 */
	public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
		m_pstmt.setDate(parameterIndex,x,cal);
	}
	
	public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
		m_pstmt.setTime(parameterIndex,x,cal);
	}
	
	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
		m_pstmt.setTimestamp(parameterIndex,x,cal);
	}
	
	public int getFetchDirection() throws SQLException {
		return m_pstmt.getFetchDirection();
	}
	
	public int getFetchSize() throws SQLException {
		return m_pstmt.getFetchSize();
	}
	
	public int getMaxFieldSize() throws SQLException {
		return m_pstmt.getMaxFieldSize();
	}
	
	public int getMaxRows() throws SQLException {
		return m_pstmt.getMaxRows();
	}
	
	public int getQueryTimeout() throws SQLException {
		return m_pstmt.getQueryTimeout();
	}
	
	public int getResultSetConcurrency() throws SQLException {
		return m_pstmt.getResultSetConcurrency();
	}
		
	public int getResultSetHoldability() throws SQLException {
		return m_pstmt.getResultSetHoldability();
	}
	
	public int getResultSetType() throws SQLException {
		return m_pstmt.getResultSetType();
	}
	
	public int getUpdateCount() throws SQLException {
		return m_pstmt.getUpdateCount();
	}
	
	public void cancel() throws SQLException {
		m_pstmt.cancel();
	}
	
	public void clearBatch() throws SQLException {
		m_pstmt.clearBatch();
	}
	
	public void clearWarnings() throws SQLException {
		m_pstmt.clearWarnings();
	}
	
	/**
	 * Closes only the inner statement; the stored connection stays open, and isClosed afterward
	 * reports the inner statement's state.
	 */
	public void close() throws SQLException {
		m_pstmt.close();
	}
	
	public boolean getMoreResults() throws SQLException {
		return m_pstmt.getMoreResults();
	}
	
	/**
	 * Returns one update count per batched parameter set, in the order addBatch was called, as
	 * reported by the inner driver.
	 */
	public int[] executeBatch() throws SQLException {
		return m_pstmt.executeBatch();
	}
	
	public void setFetchDirection(int direction) throws SQLException {
		m_pstmt.setFetchDirection(direction);
	}
	
	public void setFetchSize(int rows) throws SQLException {
		m_pstmt.setFetchSize(rows);
	}
	
	public void setMaxFieldSize(int max) throws SQLException {
		m_pstmt.setMaxFieldSize(max);	
	}

	public void setMaxRows(int max) throws SQLException {
		m_pstmt.setMaxRows(max);	
	}
	
	public void setQueryTimeout(int seconds) throws SQLException {
		m_pstmt.setQueryTimeout(seconds);	
	}	
	
	public boolean getMoreResults(int current) throws SQLException {
		return m_pstmt.getMoreResults(current);	
	}

	public void setEscapeProcessing(boolean enable) throws SQLException {
		m_pstmt.setEscapeProcessing(enable);	
	}


	/**
	 * The overloads taking an SQL string run that text on the inner prepared statement, not the
	 * SQL given to the constructor. Their outcome, including whether they are allowed on a
	 * prepared statement at all, is decided by the inner driver.
	 */
	public int executeUpdate(String sql) throws SQLException {
		return m_pstmt.executeUpdate(sql);	
	}

	public void addBatch(String sql) throws SQLException {
		m_pstmt.addBatch(sql);
	}
	
	public void setCursorName(String name) throws SQLException {
		m_pstmt.setCursorName(name);
	}
	
	public boolean execute(String sql) throws SQLException {
		return m_pstmt.execute(sql);
	}

	public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
		return m_pstmt.executeUpdate(sql, autoGeneratedKeys);	
	}
	
	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
		return m_pstmt.execute(sql, autoGeneratedKeys);
	}
	
	public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
		return m_pstmt.executeUpdate(sql, columnIndexes);	
	}
	
	public boolean execute(String sql, int[] columnIndexes) throws SQLException {
		return m_pstmt.execute(sql, columnIndexes);
	}
	
	/**
	 * Keys come from the inner statement and, like query results, are the driver's own ResultSet.
	 */
	public ResultSet getGeneratedKeys() throws SQLException {
		return m_pstmt.getGeneratedKeys();
	}
	
	public ResultSet getResultSet() throws SQLException {
		return m_pstmt.getResultSet();
	}
	
	public SQLWarning getWarnings() throws SQLException {
		return m_pstmt.getWarnings();
	}
	
	public int executeUpdate(String sql, String[] columnNames) throws SQLException {
		return m_pstmt.executeUpdate(sql, columnNames);
	}
	
	public boolean execute(String sql, String[] columnNames) throws SQLException {
		return m_pstmt.execute(sql, columnNames);
	}
	
	public ResultSet executeQuery(String sql) throws SQLException {
		return m_pstmt.executeQuery(sql);
	}
	
	
	public boolean isClosed() throws SQLException {
		return m_pstmt.isClosed();
	}
	
	
	public boolean isPoolable() throws SQLException {
		return m_pstmt.isPoolable();
	}
	
	/**
	 * Answers for the inner statement only; the wrapper class itself is not checked, so asking
	 * about PreparedStatementAccessTelroren gets whatever the inner driver says.
	 */
	public boolean isWrapperFor(Class iface) throws SQLException {
		return m_pstmt.isWrapperFor(iface);
	}
	
	public void setAsciiStream(int parameterIndex, InputStream inputStream, long length) throws SQLException {
		m_pstmt.setAsciiStream(parameterIndex, inputStream, length);
	}

	public void setAsciiStream(int parameterIndex, InputStream inputStream) throws SQLException {
		m_pstmt.setAsciiStream(parameterIndex, inputStream);
	}
	
	public void setBinaryStream(int parameterIndex, InputStream inputStream, int length) throws SQLException {
		m_pstmt.setBinaryStream(parameterIndex, inputStream, length);
	}
	
	public void setBinaryStream(int parameterIndex, InputStream inputStream, long length) throws SQLException {
		m_pstmt.setBinaryStream(parameterIndex, inputStream, length);
	}
	
	public void setBinaryStream(int parameterIndex, InputStream inputStream) throws SQLException {
		m_pstmt.setBinaryStream(parameterIndex, inputStream);
	}

	public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
		m_pstmt.setBlob(parameterIndex, inputStream, length);
	}

	public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
		m_pstmt.setBlob(parameterIndex, inputStream);
	}
	
	public void setCharacterStream(int parameterIndex, java.io.Reader reader, long length) throws SQLException {
		m_pstmt.setCharacterStream(parameterIndex, reader, length);
	}

	public void setCharacterStream(int parameterIndex, java.io.Reader reader) throws SQLException {
		m_pstmt.setCharacterStream(parameterIndex, reader);
	}

	public void setClob(int parameterIndex, java.io.Reader reader, long length) throws SQLException {
		m_pstmt.setClob(parameterIndex, reader, length);
	}
	
	public void setClob(int parameterIndex, java.io.Reader reader) throws SQLException {
		m_pstmt.setClob(parameterIndex, reader);
	}
	
	public void setNCharacterStream(int parameterIndex, java.io.Reader reader, long length) throws SQLException {
		m_pstmt.setNCharacterStream(parameterIndex, reader, length);
	}
	
	public void setNCharacterStream(int parameterIndex, java.io.Reader reader) throws SQLException {
		m_pstmt.setNCharacterStream(parameterIndex, reader);
	}

	public void setNClob(int parameterIndex, NClob x) throws SQLException {
		m_pstmt.setNClob(parameterIndex, x);
	}

	public void setNClob(int parameterIndex, java.io.Reader reader, long length) throws SQLException {
		m_pstmt.setNClob(parameterIndex, reader, length);
	}

	public void setNClob(int parameterIndex, java.io.Reader reader) throws SQLException {
		m_pstmt.setNClob(parameterIndex, reader);
	}
	
	public void setNString(int parameterIndex, String x) throws SQLException {
		m_pstmt.setNString(parameterIndex, x);
	}
	
	public void setPoolable(boolean poolable) throws SQLException {
		m_pstmt.setPoolable(poolable);
	}
	
	public void setRowId(int parameterIndex, RowId x) throws SQLException {
		m_pstmt.setRowId(parameterIndex, x);
	}

	public void setSQLXML(int parameterIndex, SQLXML x) throws SQLException {
		m_pstmt.setSQLXML(parameterIndex, x);
	}
	
	/**
	 * Also delegated: any object returned comes from the inner statement's unwrap, not from this
	 * wrapper.
	 */
	public Object unwrap(Class iface) throws SQLException {
		return m_pstmt.unwrap(iface);
	}

	/**
	 * Marks the inner statement to close once its result sets close; the wrapper has no close hook
	 * of its own, so nothing else is released then.
	 */
	public void closeOnCompletion() throws SQLException {
		m_pstmt.closeOnCompletion();
	}

	public boolean isCloseOnCompletion() throws SQLException {
		return m_pstmt.isCloseOnCompletion();
	}
	
	
	
	


}
