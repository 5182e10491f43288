package com.lorrarix.daoflex.util;

import java.sql.Timestamp;
import java.sql.Types;

/**
 * Java type name helpers.
 */
public class JavaUtil {

    /**
     * The part before the last '.', null when there is none.
     */
    public static String getPackageName(String name) {
        int index = name.lastIndexOf('.');
        return index < 0 ? null : name.substring(0, index);
    }

    /**
     * The part after the last '.', all of the name when there is none.
     */
    public static String getClassName(String name) {
        return name.substring(name.lastIndexOf('.') + 1);
    }

    /**
     * The value as an object of the type, null for a null or empty value. A type not listed here
     * keeps the String.
     */
    public static Object parseJavaType(String type, String value) {
        if (value == null || value.length() == 0) {
            return null;
        }
        String name = type == null ? "" : getClassName(type);
        if (name.equals("int") || name.equals("Integer") || name.equals("short")) {
            return Integer.valueOf(value.trim());
        }
        if (name.equals("long") || name.equals("Long")) {
            return Long.valueOf(value.trim());
        }
        if (name.equals("double") || name.equals("float")) {
            return Double.valueOf(value.trim());
        }
        if (name.equals("boolean")) {
            return Boolean.valueOf(value.trim());
        }
        if (name.equals("Date")) {
            return java.sql.Date.valueOf(value.trim());
        }
        if (name.equals("Timestamp")) {
            return Timestamp.valueOf(value.trim());
        }
        return value;
    }

    /**
     * The java.sql.Types code of the type, OTHER when unknown.
     */
    public static int type2SQLType(String type) {
        String name = type == null ? "" : getClassName(type);
        if (name.equals("String")) {
            return Types.VARCHAR;
        }
        if (name.equals("int") || name.equals("Integer")) {
            return Types.INTEGER;
        }
        if (name.equals("short") || name.equals("Short")) {
            return Types.SMALLINT;
        }
        if (name.equals("long") || name.equals("Long")) {
            return Types.BIGINT;
        }
        if (name.equals("double") || name.equals("Double")) {
            return Types.DOUBLE;
        }
        if (name.equals("float") || name.equals("Float")) {
            return Types.REAL;
        }
        if (name.equals("boolean") || name.equals("Boolean")) {
            return Types.BOOLEAN;
        }
        if (name.equals("Date")) {
            return Types.DATE;
        }
        if (name.equals("Time")) {
            return Types.TIME;
        }
        if (name.equals("Timestamp")) {
            return Types.TIMESTAMP;
        }
        return Types.OTHER;
    }
}
