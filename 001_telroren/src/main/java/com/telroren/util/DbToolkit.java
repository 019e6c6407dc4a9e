package com.telroren.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class DbToolkit
{
	public static final int FUNCTION_JOKER=0;
	public static final int FUNCTION_UPPERCASE=1;

	public static final int DATABASE_UNKNOWN=-1;
	public static final int DATABASE_ACCESS=0;
	public static final int DATABASE_MYSQL=1;
	public static final int DATABASE_ORACLE=2;
	public static final int DATABASE_DB2=3;

	public final static String LOGGER_NAME="com.telroren";//set to null to disable logging

	/**
	 * Clean all jdbc working instances
	 */
	public static void clean(Connection connection,Statement statement,ResultSet rs)
	 {
		clean(rs);
		clean(statement);
		clean(connection);
		// These assignments only clear local parameters; the caller's references are unchanged.
		rs=null;
		statement=null;
		connection=null;
	  }

    /**
     * Close Statement and Connection
     */
    public static void clean(Connection connection,Statement statement)
     {
        clean(statement);
        clean(connection);
		statement=null;
		connection=null;
     }

    /**
     * Close ResultSet and Statement
     */
    public static void clean(Statement statement,ResultSet rs)
     {
        clean(rs);
        clean(statement);
		rs=null;
		statement=null;
     }


    /**
     * Close ResultSet
     */
    public static void clean(ResultSet rs)
     {
        if(rs!=null)
         {
            try
             {
                rs.close();
             }
            catch (SQLException e)
             {
				if(LOGGER_NAME!=null) Logger.getLogger(LOGGER_NAME).log(Level.WARNING, "Can't close resultset.", e);
             }
            rs=null;
        }
     }


    /**
     * Close Statement
     */
    public static void clean(Statement statement)
     {
        if(statement!=null)
         {
            try
             {
                statement.close();
             }
            catch (SQLException e)
             {
				if(LOGGER_NAME!=null) Logger.getLogger(LOGGER_NAME).log(Level.WARNING, "Can't close statement.", e);
             }
            statement=null;
        }
     }

    /**
     * Close connection
     */
    public static void clean(Connection connection)
     {
        if(connection!=null)
         {
            try
             {
                connection.close();
             }
            catch (SQLException e)
             {
				if(LOGGER_NAME!=null) Logger.getLogger(LOGGER_NAME).log(Level.WARNING, "Can't close statement.", e);
             }
            connection=null;
        }
     }   
   
	/**
	 * Check if a database table exists
	 * @param connection	jdbc connection to use
	 * @param schema 		name of the schema to test
	 * @param tableName		name of the table to test
	 * @return	true if the table exists
     */
	public static boolean doesTableExist(Connection connection, String schema,String tableName)
	 {
		ResultSet tableResultSet=null;
		try
		 {
			String catalog=connection.getCatalog();
            DatabaseMetaData dbm = connection.getMetaData();
            // Every table is listed with "%" and compared case-insensitively here, so "orders"
            // matches "ORDERS". A null schema does not narrow the search. Returns false also when
            // the metadata call fails.
            tableResultSet = dbm.getTables(catalog, schema, "%", null);

            while (tableResultSet.next())
             {
            	String tName=tableResultSet.getString("TABLE_NAME").toUpperCase();
                if(tName.equals(tableName.toUpperCase()))
                   return true;
             }
		}
		catch (SQLException e)
		 {
			if(LOGGER_NAME!=null) Logger.getLogger(LOGGER_NAME).log(Level.SEVERE,"Error while checking table existence",e);
		 }
		finally
		 {
			clean(tableResultSet);
		    tableResultSet=null;
		 }
		return false;
	}

	/**
	 * Check if a database table exists
	 * @param connection	jdbc connection to use
	 * @param tableName		name of the table to test
	 * @return	true if the table exists
     */
	public static boolean doesTableExist(Connection connection, String tableName)
	 {
		return doesTableExist(connection,null,tableName);
    }
		
	/**
	 * Get the next id number in a given table
	 * @param conn the jdbc connection to use
	 * @param strTableName	the table name
	 * @param strFieldKey	the column name of the searched key
	 * @return	the next id
	 */
	public static long nextId(Connection conn,String strTableName,String strFieldKey)
	 {
		// 0 is returned both for an empty table and after an error, so callers cannot tell the two
		// apart.
		long lReturn=0;
		Statement st=null;
		ResultSet rs=null;
		try
		 {
            st=conn.createStatement();
            // On an empty table MAX(...)+1 is SQL NULL, which getLong reads as 0. The table and
            // column names go into the SQL text verbatim.
            String query="SELECT MAX("+strFieldKey+")+1 AS id FROM "+strTableName;
            rs=st.executeQuery(query);
            
            if (rs.next())
             {
                lReturn=rs.getLong(1);
             }
             

        }
		catch (SQLException e)
		 {
			if(LOGGER_NAME!=null) Logger.getLogger(LOGGER_NAME).log(Level.SEVERE,"Error while getting next id value",e);
		 }
		finally
		 {
        	clean(st,rs);
            rs=null;
            st=null;
		 }
		return lReturn;
	 }

    /**
     * Serialize an object in a bytearrayinputstream suitable for database storing
     * @param pObject  The object to serialize
     * @return the inputstream to use in database
     */
    public static InputStream getObjectAsStream(Serializable pObject)
     {
        InputStream res=null;

        try
         {
            // Serialisation de l'objet
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(out);
            oos.writeObject(pObject);
            // flush before toByteArray so data still buffered in the object stream reaches the
            // byte array.
            oos.flush();
            //Récupération de l'image serialisée
            byte[] buf = out.toByteArray();
            oos.close();

            //préparation du stream pour la sauvegarde en base
            res = new ByteArrayInputStream(buf);

        } //fin du try
        catch (IOException ex0)
         {
			if(LOGGER_NAME!=null) Logger.getLogger(LOGGER_NAME).log(Level.SEVERE,"Can't serialize object.",ex0);
            res = null;
         } //fin du catch
        return res;
     }


    /**
     * Rebuild an object from it's saved inputstream (see {@link #getObjectAsStream(java.io.Serializable)})
     * @param pInputStream stream extracted from database
     * @return  the original object
     */
    public static Object getStreamAsObject(InputStream pInputStream)
     {
        Object res=null;
        try
         {
            ObjectInputStream oi = new ObjectInputStream(pInputStream);
            res = oi.readObject();
            oi.close();
         } //fin du try
        catch (IOException ex)
         {
			if(LOGGER_NAME!=null) Logger.getLogger(LOGGER_NAME).log(Level.SEVERE,"IO Error while reading object.",ex);
        }
        catch (ClassNotFoundException ex1)
         {
			if(LOGGER_NAME!=null) Logger.getLogger(LOGGER_NAME).log(Level.SEVERE,"Class not found class for deserialization.",ex1);
        }
		return res;
     }


	/**
	 * Utility method to set a Timestamp from a long
	 * @param lDate the value to set
	 * @return	Timestamp which be use by Prepared Statement#setTimestamp
	 */
	public static java.sql.Timestamp getLongAsTimestamp(long lDate)
	 {
	 	return new Timestamp(lDate);
	 }    

	/**
	 * Utility method to set a Timestamp from a java.util.Date
	 * @param dDate the value to set
	 * @return	Timestamp which be use by Prepared Statement#setTimestamp
	 */
	public static java.sql.Timestamp getDateAsTimestamp(java.util.Date dDate)
	 {
	 	Timestamp ts=null;
		if(dDate!=null)	ts=new Timestamp(dDate.getTime());	
	 	return ts;
	 }    

	/**
	 * Get a sql matching function following the vendor depending on the connection
	 * @param connection	Db connection
	 * @param fonction
	 * @return	the correct string following the vendor used
	 */
	public static String getSqlFunction(Connection connection,int fonction)
	 {
		int vendor=DbToolkit.getDatabaseVendor(connection);
		return DbToolkit.getSqlFunction(vendor,fonction);
	}

	/**
	 * Get a sql matching function following the vendor of database
	 * @param vendor (DATABASE_UNKNOWN,DATABASE_ACCESS, DATABASE_MYSQL or DATABASE_ORACLE)
	 * @param fonction
	 * @return	the correct string following the vendor used
	 */
	public static String getSqlFunction(int vendor,int fonction)
	 {
		// Generic forms are set first, and only Access overrides the uppercase function with
		// UCASE. An unknown fonction returns null.
		String request=null;

		//store some wildcards common to database

		switch(fonction)
		 {
			case DbToolkit.FUNCTION_JOKER :
				request="%";
			break;
			case DbToolkit.FUNCTION_UPPERCASE :
				request="UPPER";
			break;
		 }

		switch(vendor)
		 {
			case DbToolkit.DATABASE_ACCESS :

				 switch(fonction)
				  {
				 	case DbToolkit.FUNCTION_UPPERCASE :
						request="UCASE";
	    			break;
            	   }

				 break;

			case DbToolkit.DATABASE_MYSQL :
			case DbToolkit.DATABASE_ORACLE:
			default:
				break;
		 }

		return request;
	 }


	/**
	 * Get the vendor type of the current database.
	 * @param connection	the connection to access
	 * @return	the corresponding type of database
	 */
	public static int getDatabaseVendor(Connection connection)
	 {
		int vendor= DbToolkit.DATABASE_UNKNOWN;
		try
		 {
			DatabaseMetaData metaData = connection.getMetaData();
			String vendorName=metaData.getDatabaseProductName();

			// Only the exact product names "MySQL" and "ACCESS" are recognised. Everything else
			// stays DATABASE_UNKNOWN, which getSqlFunction treats like the generic syntax.
			if (vendorName.equals("MySQL") )  	  { vendor= DbToolkit.DATABASE_MYSQL;}
			else if (vendorName.equals("ACCESS")) { vendor= DbToolkit.DATABASE_ACCESS;}
		 }
		catch (SQLException e)
		 {
			if(LOGGER_NAME!=null) Logger.getLogger(LOGGER_NAME).log(Level.WARNING, "Can't get database metadata.", e);
		 }
		return vendor;
	 }
	
	/**
	 * Get value of a timestamp typedate as a long.
	 * @param aDate the timestamp to extract the value from
	 * @return	the long value representing the date
	 */
	public static long getTimestampAsLong(java.sql.Timestamp aDate)
	 {
		// Long.MIN_VALUE marks a null timestamp so it cannot be confused with the epoch, 0.
		long l=Long.MIN_VALUE;
		if (aDate != null)
			l = aDate.getTime();
		return l;
	 }    
	
	/**
	 * Get value of a timestamp typedate as a java.util.Date.
	 * @param aDate	the timstamp to extract the value from
	 * @return	the java.util.Date corresponding to the timestamp
	 */
	public static java.util.Date getTimestampAsDate(java.sql.Timestamp aDate)
	 {
		java.util.Date l=null;
		if (aDate != null)
			l = new java.util.Date(aDate .getTime());
		return l;
	 }
	
	/**
	 * Get a GUID
	 * @return	GUID
	 */
	public static String getGuid ()
	 {
		// Default length is 36.
		return getGuid(36);
	 }
		

		/**
		 * Get a GUID
		 * @param len	the guid length
		 * @return	the guid string associated
		 */
		public  static String getGuid(int len)
		 {
			// len must be 0 or from 14 to 62. For 1..13 the joined string is shorter than len, and
			// above 62 section exceeds the 8 hex digits of the random part; both throw
			// StringIndexOutOfBoundsException. With len 36, section is 5 and the joined string has
			// 5+64+5+16=90 characters. The cut to 36 keeps only the random prefix and random
			// sections, not the time section.
			int section=len/7;
			
			//compute part of the guid
			String timeSection  =getAsHexaString(System.currentTimeMillis()).substring(0,section);
			// The product is below 1234567890, so it always fits in exactly 8 hex digits once
			// padded.
			String randomSection=getAsHexaString((long)(Math.random()*1234567890)).substring(0,section);
			
			//first start the guid
			String guid=randomSection;
			guid+=create_guid_section(section/2);
			guid+=create_guid_section(section/2);
			guid+=create_guid_section(section/2);
			guid+=create_guid_section(section/2);
			guid+=timeSection;
			guid+=create_guid_section(section/2);

			// truncate to the requested length
			guid = guid.substring (0, len);
			return guid;
		 }  
		
		private static String getAsHexaString(long value)
		 {
			String s=Long.toHexString (value);
			// Pads to at least 8 digits but never shortens, so the current time in milliseconds
			// gives 11 digits.
			while (s.length()<8)
			 {
				s="0"+s;
			 }
			return s;
		 }
		
		private static String getAsHexaString(double value)
		 {
			return getAsHexaString((long)value);
		 }

		/**
		 * characters counts 8-digit groups, not characters: create_guid_section(2) returns 16 hex
		 * characters. Each group is one value in [0, 2^32).
		 */
		private static String create_guid_section(int characters)
		 {
			String return_section="";
			double random_number;
			for(int i=0; i < characters; i++)
			 {
				random_number=Math.random()*0x100000000L;
				random_number=Math.floor(random_number);
				return_section+=getAsHexaString(random_number);
			 }

			return return_section;
		 } 
}
