/*
 * Keeps one TypeConversion per database name behind a single instance created when the class
 * loads. getTypeConversion runs under the instance lock. It builds the Oracle or Sybase subclass
 * for "oracle" or "sybase" and the base class for any other name, null included, and returns the
 * cached object on later calls.
 */
package com.lorrarix.daoflex.util;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class TypeConversionManager {

    private Map typeConversions = new HashMap();

    public static TypeConversionManager getInstance() {
        return instance;
    }

    protected TypeConversionManager() {
    }

    public synchronized TypeConversion getTypeConversion(String dbTypeName)
            throws IOException, ClassNotFoundException, SQLException {
        TypeConversion result = (TypeConversion) typeConversions.get(dbTypeName);
        if (result == null) {
            // Names are matched case-sensitively, so "Oracle" gets the base class under its own
            // key.
            if ("oracle".equals(dbTypeName)) {
                result = new OracleTypeConversion();
            } else if ("sybase".equals(dbTypeName)) {
                result = new SybaseTypeConversion();
            } else {
                result = new TypeConversion();
            }
            typeConversions.put(dbTypeName, result);
        }
        return result;
    }

    private static TypeConversionManager instance = new TypeConversionManager();
}
