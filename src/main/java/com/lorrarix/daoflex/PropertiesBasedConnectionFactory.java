package com.lorrarix.daoflex;

import com.lorrarix.daoflex.util.TypeConversion;
import com.lorrarix.daoflex.util.TypeConversionManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Gets a JDBC connection based on a .properties file named
 * [ctx_name].properties, looked up at the root of the doclet classpath
 * or, failing that, in the directory given by the system property
 * props.dir. The following properties are used for identifying a 
 * datasource:
 * 
 * driver=
 * url=
 * 
 * All properties are passed on to the JDBC driver as connection properties.
 * 
 * Additionally, the database type may be provided:
 * 
 * type=
 * or 
 * driverId=
 * 
 */
public class PropertiesBasedConnectionFactory implements IJDBCFactory {
	
	private Logger logger = Logger.getLogger(getClass());
	
	@SuppressWarnings("unchecked")
	private Map _conPropertiesMap = new HashMap();
	
	private String _propsDir = System.getProperty("props.dir");

	/**
	 * Loads from the classpath root first, then from props.dir. Only successful loads are cached
	 * per ctx_name, so a failed name is retried on the next call.
	 */
	private Properties _getProps(String ctx_name) throws IOException {
		Properties props = (Properties) _conPropertiesMap.get(ctx_name);
		InputStream inputStream = null;
		if (props == null) {
			try {
				inputStream = getClass().getResourceAsStream(
						"/" + ctx_name + ".properties");
				if (inputStream == null && _propsDir != null){
					File f = new File(_propsDir + "/" + ctx_name + ".properties");
					inputStream = new FileInputStream(f);
				}
				if (inputStream == null)
					throw new IOException("props.dir is not set");
				props = new Properties();
				props.load(inputStream);
				// cache loaded properties
				_conPropertiesMap.put(ctx_name, props);
			} catch (IOException e) {
				String message = "Could not find " + ctx_name + ".properies "
						+ "on the doclet classpath or via " + "system property props.dir[=" + (_propsDir != null ? _propsDir : "") + "]" 
						+ ".\n";
				logger.error(message);
				throw new IOException(message + ":" + e.getMessage());
			} finally {
				if (inputStream != null){
					try {
						inputStream.close();
					} catch(Exception ee){}
				}
			}
		}
		return props;
	}


	public Connection getConnection(String ctx_name) throws Exception {
		Properties p = _getProps(ctx_name);
		Class.forName(p.getProperty("driver"));
		// All properties, including driver, url and type, go to the driver as connection
		// properties.
		return DriverManager.getConnection(p.getProperty("url"), p);
	}


    public int getDbType(String pool) throws Exception {
		String type = getDbTypeName(pool);
		// "sybase" is matched in any case, but the "mssql" prefix is case-sensitive. For example,
		// "mssql2005" gives DB_SYBASE, while "MSSQL" gives DB_DEFAULT.
		if(type !=  null && (type.equalsIgnoreCase("sybase") || type.startsWith("mssql"))){
			return IJDBCFactory.DB_SYBASE;
		}
		return IJDBCFactory.DB_DEFAULT;
	}


	public String getDbTypeName(String pool) throws Exception {
		// "type" wins over "driverId". If neither is set the name is empty, which maps to
		// DB_DEFAULT.
		return _getProps(pool).getProperty("type",_getProps(pool).getProperty("driverId", ""));
	}
	
	public TypeConversion getTypeConversion(String pool) throws Exception {
		String dbTypeName = getDbTypeName(pool);
		return TypeConversionManager.getInstance().getTypeConversion(dbTypeName);
	}


}
