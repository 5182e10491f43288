package com.lorrarix.daoflex;

import com.lorrarix.daoflex.util.TypeConversion;

import java.sql.Connection;

/**
 * Provides database connectivity and retrieves data type conversion
 * information for generating objects.
 */
public interface IJDBCFactory {
	
	/**
	 * Default DB type
	 */
	public static final int DB_DEFAULT = 0;
	
	/**
	 * Sybase-style DB
	 */
	public static final int DB_SYBASE  = 1;
	
	/**
	 * Create a JDBC connection for the specified data source
	 * @param pool Data source name
	 * @return A newly-created JDBC connection for the specified data source name
	 */
	public Connection getConnection(String pool) throws Exception;
	
	/**
	 * Type of the specified data source
	 * @param pool Data source name
	 * @return Type of the specified data source
	 */
	public int getDbType(String pool) throws Exception;
	
	
	/**
	 * Raw driver ID for the database
	 * @param pool Data source name
	 * @return raw driver ID for the database
	 */
	public String getDbTypeName(String pool) throws Exception;
	
	/**
	 * Gets the data types conversion utility used for converting from database types 
	 * to Java ones.
	 * 
	 * @param pool Data source name
	 * @return The TypeConversion utility used (acc. to pool definition) to convert data types
	 */
	public TypeConversion getTypeConversion(String pool) throws Exception;
}
