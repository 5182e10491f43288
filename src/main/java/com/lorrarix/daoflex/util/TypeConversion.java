/*
 * Maps a java.sql.Types code, with precision and scale, to a TypeInfo that names the Java type, a
 * second type name such as Number or String, a postfix such as Long or Bytes, and an optional
 * creator expression. getTypeInfo switches on the code and calls one protected getter per type,
 * which a subclass can override. Most getters build their TypeInfo once and keep it in a field,
 * while BIT, NUMERIC and the unsupported types do not. getMapEntryType uses that lookup to wrap a
 * value expression in the type's creator. The class also rewrites SQL into JDBC call escape syntax
 * and fetches result set metadata from a prepared or callable statement.
 */
package com.lorrarix.daoflex.util;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Date;

import org.apache.log4j.Logger;

public class TypeConversion {

    /**
     * Per-type cache: each field stays null until its getter first runs, and from then on that
     * getter returns the same instance.
     */
    private TypeInfo bigIntTypeInfo, binaryTypeInfo, blobTypeInfo, booleanTypeInfo, charTypeInfo,
            clobTypeInfo, datalinkTypeInfo, dateTypeInfo, decimalTypeInfo, doubleTypeInfo,
            floatTypeInfo, integerTypeInfo, objectTypeInfo, longVarBinaryTypeInfo, longVarCharTypeInfo,
            otherTypeInfo, realTypeInfo, smallIntTypeInfo, timeTypeInfo,
            timestampTypeInfo, tinyIntTypeInfo, varBinaryTypeInfo, varcharTypeInfo;

    public static final String DB_NAME_DEFAULT = "default";

    /**
     * Returns the constant "default" on every call, whatever statement or connection is in use.
     */
    public String getDbTypeName() {
        return DB_NAME_DEFAULT;
    }

    /**
     * Edits the caller's buffer in place, since StringBuffer.insert and append return the same
     * buffer, and returns its text. With sql "p(?)", a procedure gives "{call p(?)}" and a
     * function gives "{:_returnValue = call p(?)}".
     */
    public String processStoreSql(StringBuffer sql, boolean isProc) {
        StringBuffer result = sql.insert(0, "{call ");
        if (!isProc) {
            // Index 1 is just after the opening brace, so the return-value assignment comes before
            // call.
            result.insert(1, ":_returnValue = ");
        }
        result.append("}");
        return result.toString();
    }

    /**
     * True only for non-null, non-empty text that starts with '{' and contains "call" after the
     * first character, so "{call p}" matches and "call p" does not.
     */
    public boolean isProc(String sql) {
        return sql != null && sql.length() > 0 && sql.charAt(0) == '{' && sql.indexOf("call") > 0;
    }

    /**
     * Callable statements are executed to reach their metadata, so this runs the query for them;
     * other prepared statements report metadata through getMetaData without running.
     */
    public ResultSetMetaData getResultSetMetaData(PreparedStatement stmt) throws SQLException {
        return (stmt instanceof CallableStatement)
                ? getCallRSMD(stmt) : getPrepRSMD(stmt);
    }

    protected ResultSetMetaData getPrepRSMD(PreparedStatement stmt) throws SQLException {
        return stmt.getMetaData();
    }

    protected ResultSetMetaData getCallRSMD(PreparedStatement stmt) throws SQLException {
        return stmt.executeQuery().getMetaData();
    }

    /**
     * Wraps the value in the type's creator expression. For BIGINT the creator is "new Long", so
     * "x" becomes "new Long(x)". Types with no creator, such as String, Date and byte arrays, and
     * types with no type info, such as ARRAY, return the value unchanged.
     */
    public String getMapEntryType(int sqlType, int precision, int scale, String value) {
        // NUMERIC with scale 0 and precision 4 resolves to the Short entry, so "x" becomes "new
        // Short(x)"; NUMERIC(10,2) goes through the DECIMAL entry and gives "new Double(x)".
        TypeInfo typeInfo = getTypeInfo(sqlType, precision, scale);
        String creator = (typeInfo == null) ? null : typeInfo.getCreator();
        return (creator == null) ? value : (creator + "(" + value + ")");
    }

    public TypeInfo getTypeInfo(int sqlType, int precision, int scale) {
        return getTypeInfo(sqlType, precision, scale, null);
    }

    /**
     * Each listed code goes to its own protected getter. In this class DISTINCT, STRUCT, ARRAY,
     * REF and NULL yield null, so callers must allow for a null result. Any code not listed gets
     * the Object fallback and an error is logged.
     */
    public TypeInfo getTypeInfo(int sqlType, int precision, int scale, String sqlTypeName) {
        switch (sqlType) {
            case java.sql.Types.BIT:
                return getBitTypeInfo(precision, scale);
            case java.sql.Types.TINYINT:
                return getTinyIntTypeInfo(precision, scale);
            case java.sql.Types.SMALLINT:
                return getSmallIntTypeInfo(precision, scale);
            case java.sql.Types.INTEGER:
                return getIntegerTypeInfo(precision, scale);
            case java.sql.Types.BIGINT:
                return getBigIntTypeInfo(precision, scale);
            case java.sql.Types.FLOAT:
                return getFloatTypeInfo(precision, scale);
            case java.sql.Types.REAL:
                return getRealTypeInfo(precision, scale);
            case java.sql.Types.DOUBLE:
                return getDoubleTypeInfo(precision, scale);
            case java.sql.Types.NUMERIC:
                return getNumericTypeInfo(precision, scale);
            case java.sql.Types.DECIMAL:
                return getDecimalTypeInfo(precision, scale);
            case java.sql.Types.CHAR:
                return getCharTypeInfo(precision, scale);
            case java.sql.Types.VARCHAR:
                return getVarcharTypeInfo(precision, scale);
            case java.sql.Types.LONGVARCHAR:
                return getLongVarCharTypeInfo(precision, scale);
            case java.sql.Types.DATE:
                return getDateTypeInfo(precision, scale);
            case java.sql.Types.TIME:
                return getTimeTypeInfo(precision, scale);
            case java.sql.Types.TIMESTAMP:
                return getTimestampTypeInfo(precision, scale);
            case java.sql.Types.BINARY:
                return getBinaryTypeInfo(precision, scale);
            case java.sql.Types.VARBINARY:
                return getVarBinaryTypeInfo(precision, scale);
            case java.sql.Types.LONGVARBINARY:
                return getLongVarBinaryTypeInfo(precision, scale);
            case java.sql.Types.NULL:
                return getNullTypeInfo(precision, scale);
            case java.sql.Types.OTHER:
                return getOtherTypeInfo(precision, scale);
            case java.sql.Types.JAVA_OBJECT:
                return getJavaObjectTypeInfo(precision, scale);
            case java.sql.Types.DISTINCT:
                return getDistinctTypeInfo(precision, scale);
            case java.sql.Types.STRUCT:
                return getStructTypeInfo(precision, scale);
            case java.sql.Types.ARRAY:
                return getArrayTypeInfo(precision, scale);
            case java.sql.Types.BLOB:
                return getBlobTypeInfo(precision, scale);
            case java.sql.Types.CLOB:
                return getClobTypeInfo(precision, scale);
            case java.sql.Types.REF:
                return getRefTypeInfo(precision, scale);
            case java.sql.Types.DATALINK:
                return getDatalinkTypeInfo(precision, scale);
            case java.sql.Types.BOOLEAN:
                return getBooleanTypeInfo(precision, scale);
            default:
                return getUndefinedTypeInfo(sqlType, precision, scale);
        }
    }

    /**
     * Fallback for codes the switch does not list, created on first use and shared by all of them.
     */
    TypeInfo undefinedTypeInfo;

    protected TypeInfo getUndefinedTypeInfo(int type, int precision, int scale) {
        // Logs for every unknown code, including calls made after the fallback already exists.
        logger.error("Illegal java.sql.Types: " + type);
        if (undefinedTypeInfo == null) {
            // The fallback records OTHER as its SQL type, not the unknown code that was passed in.
            undefinedTypeInfo = new TypeInfo(java.sql.Types.OTHER, Object.class, "Object", "Object");
        }
        return undefinedTypeInfo;
    }

    /**
     * No mapping for ARRAY; getMapEntryType then returns the value unwrapped.
     */
    protected TypeInfo getArrayTypeInfo(int precision, int scale) {
        return null;
    }

    protected TypeInfo getBigIntTypeInfo(int precision, int scale) {
        if (bigIntTypeInfo == null) {
            bigIntTypeInfo = new TypeInfo(java.sql.Types.BIGINT, "long", "Number", "Long", "new Long");
        }
        return bigIntTypeInfo;
    }

    protected TypeInfo getBinaryTypeInfo(int precision, int scale) {
        if (binaryTypeInfo == null) {
            // A null creator means getMapEntryType leaves byte values unwrapped; BINARY,
            // VARBINARY, LONGVARBINARY and BLOB all use these same values.
            binaryTypeInfo = new TypeInfo(java.sql.Types.BINARY, "byte[]", "flash.utils.ByteArray", "Bytes", null);
        }
        return binaryTypeInfo;
    }

    protected TypeInfo getBitTypeInfo(int precision, int scale) {
        // BOOLEAN holds the same values, but BIT builds a new instance on every call instead of
        // caching one.
        return new TypeInfo(java.sql.Types.BIT, "boolean", "Boolean", "Boolean", "new Boolean");
    }

    protected TypeInfo getBlobTypeInfo(int precision, int scale) {
        if (blobTypeInfo == null) {
            blobTypeInfo = new TypeInfo(java.sql.Types.BLOB, "byte[]", "flash.utils.ByteArray", "Bytes", null);
        }
        return blobTypeInfo;
    }

    protected TypeInfo getBooleanTypeInfo(int precision, int scale) {
        if (booleanTypeInfo == null) {
            booleanTypeInfo = new TypeInfo(java.sql.Types.BOOLEAN, "boolean", "Boolean", "Boolean", "new Boolean");
        }
        return booleanTypeInfo;
    }

    protected TypeInfo getCharTypeInfo(int precision, int scale) {
        if (charTypeInfo == null) {
            // The Class constructor stores the class's full name, here java.lang.String, and
            // leaves the creator null.
            charTypeInfo = new TypeInfo(java.sql.Types.CHAR, String.class, "String", "String");
        }
        return charTypeInfo;
    }

    protected TypeInfo getClobTypeInfo(int precision, int scale) {
        if (clobTypeInfo == null) {
            clobTypeInfo = new TypeInfo(java.sql.Types.CLOB, String.class, "String", "String");
        }
        return clobTypeInfo;
    }

    protected TypeInfo getDatalinkTypeInfo(int precision, int scale) {
        if (datalinkTypeInfo == null) {
            datalinkTypeInfo = new TypeInfo(java.sql.Types.DATALINK, String.class, "String", "String");
        }
        return datalinkTypeInfo;
    }

    protected TypeInfo getDateTypeInfo(int precision, int scale) {
        if (dateTypeInfo == null) {
            // Date is java.util.Date from the imports, so the stored Java type is java.util.Date.
            dateTypeInfo = new TypeInfo(java.sql.Types.DATE, Date.class, "Date", "Date");
        }
        return dateTypeInfo;
    }

    protected TypeInfo getDecimalTypeInfo(int precision, int scale) {
        if (decimalTypeInfo == null) {
            // DECIMAL maps to double for every precision and scale; NUMERIC with a nonzero scale
            // lands here as well.
            decimalTypeInfo = new TypeInfo(java.sql.Types.DECIMAL, "double", "Number", "Double", "new Double");
        }
        return decimalTypeInfo;
    }

    protected TypeInfo getDistinctTypeInfo(int precision, int scale) {
        return null;
    }

    protected TypeInfo getDoubleTypeInfo(int precision, int scale) {
        if (doubleTypeInfo == null) {
            doubleTypeInfo = new TypeInfo(java.sql.Types.DOUBLE, "double", "Number", "Double", "new Double");
        }
        return doubleTypeInfo;
    }

    protected TypeInfo getFloatTypeInfo(int precision, int scale) {
        if (floatTypeInfo == null) {
            floatTypeInfo = new TypeInfo(java.sql.Types.FLOAT, "float", "Number", "Float", "new Float");
        }
        return floatTypeInfo;
    }

    protected TypeInfo getIntegerTypeInfo(int precision, int scale) {
        if (integerTypeInfo == null) {
            // INTEGER maps to long and Long, one size up, while SMALLINT maps to int and TINYINT
            // to short.
            integerTypeInfo = new TypeInfo(java.sql.Types.INTEGER, "long", "Number", "Long", "new Long");
        }
        return integerTypeInfo;
    }

    protected TypeInfo getJavaObjectTypeInfo(int precision, int scale) {
        if (objectTypeInfo == null) {
            // JAVA_OBJECT holds the same values as OTHER and the unknown-code fallback, but in its
            // own field.
            objectTypeInfo = new TypeInfo(java.sql.Types.JAVA_OBJECT, Object.class, "Object", "Object");
        }
        return objectTypeInfo;
    }

    protected TypeInfo getLongVarBinaryTypeInfo(int precision, int scale) {
        if (longVarBinaryTypeInfo == null) {
            longVarBinaryTypeInfo = new TypeInfo(java.sql.Types.LONGVARBINARY, "byte[]", "flash.utils.ByteArray", "Bytes", null);
        }
        return longVarBinaryTypeInfo;
    }

    protected TypeInfo getLongVarCharTypeInfo(int precision, int scale) {
        if (longVarCharTypeInfo == null) {
            longVarCharTypeInfo = new TypeInfo(java.sql.Types.LONGVARCHAR, String.class, "String", "String");
        }
        return longVarCharTypeInfo;
    }

    protected TypeInfo getNullTypeInfo(int precision, int scale) {
        return null;
    }

    protected TypeInfo getNumericTypeInfo(int precision, int scale) {
        // Any nonzero scale, negative ones included, takes the cached DECIMAL mapping; only scale
        // 0 picks an integer type from the precision.
        if (scale != 0) {
            return getDecimalTypeInfo(precision, scale);
        } else {
            // Thresholds are tested in rising order and the first match wins, each returning a
            // fresh instance: precision 2 gives byte, 4 gives short, 9 gives int, and 10 or more
            // gives long; 0 or a negative precision also gives byte.
            if (precision < 3) {
                return new TypeInfo(java.sql.Types.NUMERIC, "byte", "Number", "Byte", "new Byte");
            }
            if (precision < 5) {
                return new TypeInfo(java.sql.Types.NUMERIC, "short", "Number", "Short", "new Short");
            }
            if (precision < 10) {
                return new TypeInfo(java.sql.Types.NUMERIC, "int", "Number", "Int", "new Integer");
            }
            if (precision < 18) {
                return new TypeInfo(java.sql.Types.NUMERIC, "long", "Number", "Long", "new Long");
            }
            return new TypeInfo(java.sql.Types.NUMERIC, "long", "Number", "Long", "new Long");
        }
    }

    protected TypeInfo getOtherTypeInfo(int precision, int scale) {
        if (otherTypeInfo == null) {
            otherTypeInfo = new TypeInfo(java.sql.Types.OTHER, Object.class, "Object", "Object");
        }
        return otherTypeInfo;
    }

    protected TypeInfo getRealTypeInfo(int precision, int scale) {
        if (realTypeInfo == null) {
            // REAL maps to double, whereas FLOAT maps to float.
            realTypeInfo = new TypeInfo(java.sql.Types.REAL, "double", "Number", "Double", "new Double");
        }
        return realTypeInfo;
    }

    protected TypeInfo getRefTypeInfo(int precision, int scale) {
        return null;
    }

    protected TypeInfo getSmallIntTypeInfo(int precision, int scale) {
        if (smallIntTypeInfo == null) {
            smallIntTypeInfo = new TypeInfo(java.sql.Types.SMALLINT, "int", "Number", "Int", "new Integer");
        }
        return smallIntTypeInfo;
    }

    protected TypeInfo getStructTypeInfo(int precision, int scale) {
        return null;
    }

    protected TypeInfo getTimeTypeInfo(int precision, int scale) {
        if (timeTypeInfo == null) {
            // TIME has the postfix Time, TIMESTAMP has Timestamp and DATE has Date; all three
            // share java.util.Date and have no creator, so getMapEntryType leaves their values
            // unwrapped.
            timeTypeInfo = new TypeInfo(java.sql.Types.TIME, Date.class, "Date", "Time");
        }
        return timeTypeInfo;
    }

    protected TypeInfo getTimestampTypeInfo(int precision, int scale) {
        if (timestampTypeInfo == null) {
            timestampTypeInfo = new TypeInfo(java.sql.Types.TIMESTAMP, Date.class, "Date", "Timestamp");
        }
        return timestampTypeInfo;
    }

    protected TypeInfo getTinyIntTypeInfo(int precision, int scale) {
        if (tinyIntTypeInfo == null) {
            tinyIntTypeInfo = new TypeInfo(java.sql.Types.TINYINT, "short", "Number", "Short", "new Short");
        }
        return tinyIntTypeInfo;
    }

    protected TypeInfo getVarBinaryTypeInfo(int precision, int scale) {
        if (varBinaryTypeInfo == null) {
            varBinaryTypeInfo = new TypeInfo(java.sql.Types.VARBINARY, "byte[]", "flash.utils.ByteArray", "Bytes", null);
        }
        return varBinaryTypeInfo;
    }

    protected TypeInfo getVarcharTypeInfo(int precision, int scale) {
        if (varcharTypeInfo == null) {
            varcharTypeInfo = new TypeInfo(java.sql.Types.VARCHAR, String.class, "String", "String");
        }
        return varcharTypeInfo;
    }
    /**
     * Shared by all instances; in this class only getUndefinedTypeInfo writes to it.
     */
    static Logger logger = Logger.getLogger(TypeConversion.class);
}
