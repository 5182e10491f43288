package com.lorrarix.daoflex;

import com.lorrarix.daoflex.util.TypeConversion;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * An IJDBCFactory for -daoflex.jdbc.factory: each pool is an in-memory H2 database built by the
 * schema.sql of the props.dir folder, with no pool file.
 */
public class PoolFactory implements IJDBCFactory {

    public Connection getConnection(String pool) throws Exception {
        return DriverManager.getConnection("jdbc:h2:mem:" + pool + ";INIT=RUNSCRIPT FROM '"
                                           + System.getProperty("props.dir").replace('\\', '/') + "/schema.sql'");
    }

    public int getDbType(String pool) {
        return DB_DEFAULT;
    }

    public String getDbTypeName(String pool) {
        return "h2";
    }

    public TypeConversion getTypeConversion(String pool) {
        return new TypeConversion();
    }
}
