package com.lorrarix.daoflex.util;

import com.lorrarix.daoflex.IJDBCFactory;
import com.lorrarix.daoflex.PropertiesBasedConnectionFactory;

/**
 * The database settings of a pool, read from the configuration: "&lt;pool&gt;.key" wins over
 * "key".
 */
public class JDBCConnection {

    private static IJDBCFactory s_factory = new PropertiesBasedConnectionFactory();

    /**
     * The dbCommands version that retrieves metadata for the pool.
     */
    public static int getDbCommandsVersion(String pool) {
        return getIntSetting(pool, "dbCommands.version", dbCommands.VERSION_DEFAULT);
    }

    /**
     * How dbCommands transforms the column names of the pool.
     */
    public static int getDbCommandsTransformColumnName(String pool) {
        return getIntSetting(pool, "dbCommands.transformColumnName", dbCommands.TRANSFORMCOLUMNNAME_DEFAULT);
    }

    public static TypeConversion getTypeConversion(String pool) throws Exception {
        return s_factory.getTypeConversion(pool);
    }

    private static int getIntSetting(String pool, String key, int defValue) {
        Configuration conf = Configuration.getInstance();
        String val = conf.getProperty(pool + "." + key, conf.getProperty(key));
        return val == null ? defValue : Integer.parseInt(val.trim());
    }
}
