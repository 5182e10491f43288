/*
 * Holds one SQL-to-Java type mapping: the java.sql.Types code, a Java type name, a second type
 * name, a postfix and an optional creator; it has no setters, so the values are fixed at
 * construction.
 */
package com.lorrarix.daoflex.util;

public class TypeInfo {

    /**
     * Stores the class's fully qualified name as the Java type and leaves the creator null.
     */
    public TypeInfo(int sqlType, Class clazz, String asType, String jdbcPostfix) {
        this(sqlType, clazz.getName(), asType, jdbcPostfix, null);
    }

    public TypeInfo(int sqlType, String javaType, String asType,
            String jdbcPostfix, String creator) {
        this.sqlType = sqlType;
        this.javaType = javaType;
        this.asType = asType;
        this.creator = creator;
        this.jdbcPostfix = jdbcPostfix;
    }

    public int getSqlType() {
        return sqlType;
    }

    public String getAsType() {
        return asType;
    }

    public String getCreator() {
        return creator;
    }

    public String getJavaType() {
        return javaType;
    }

    public String getJdbcPostfix() {
        return jdbcPostfix;
    }
    private int sqlType;
    private String javaType;
    private String asType;
    private String creator;
    private String jdbcPostfix;
}
