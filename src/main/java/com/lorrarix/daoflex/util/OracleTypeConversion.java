package com.lorrarix.daoflex.util;

/**
 * Type conversion of Oracle pools.
 */
public class OracleTypeConversion extends TypeConversion {

    @Override
    public String getDbTypeName() {
        return "oracle";
    }
}
