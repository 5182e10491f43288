package com.lorrarix.daoflex.util;

/**
 * Type conversion of Sybase pools.
 */
public class SybaseTypeConversion extends TypeConversion {

    @Override
    public String getDbTypeName() {
        return "sybase";
    }
}
