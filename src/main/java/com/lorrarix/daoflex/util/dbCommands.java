/*
 * Turns JDBC result-set metadata into an XML DATASET string: a FIELDS element with one FIELD per
 * column, carrying its name, SQL type and mapped type details, followed by an empty ROWS element.
 * Column names pass through transformColumnName, whose case mode each instance fixes in its
 * constructor. Attribute values go through encodeXML, which relies on the static replaceAll. An
 * exception raised while the fields are built is turned into an error element, so callers get a
 * string instead of a partial document.
 */
package com.lorrarix.daoflex.util;

import java.sql.ResultSetMetaData;

import org.apache.log4j.Logger;

public class dbCommands {
    public final static int VERSION_1 = 1;
    public final static int VERSION_2 = 2;
    public final static int VERSION_DEFAULT = VERSION_1;
    /**
     * Case modes passed to the constructor and tested in transformColumnName; any other integer
     * falls to its default branch and leaves names as they are, just like NONE.
     */
    public final static int TRANSFORMCOLUMNNAME_UPPERCASE = 0;
    public final static int TRANSFORMCOLUMNNAME_LOWERCASE = 1;
    public final static int TRANSFORMCOLUMNNAME_NONE = 2;
    public final static int TRANSFORMCOLUMNNAME_DEFAULT = TRANSFORMCOLUMNNAME_UPPERCASE;

    /**
     * Read only by transformColumnName; the constructor always overwrites this initial value.
     */
    private int m_transformColumnName = TRANSFORMCOLUMNNAME_UPPERCASE;

    public dbCommands(int transformColumnName_) {
        m_transformColumnName = transformColumnName_;
    }

    /**
     * Rescans a fresh string after each substitution, resuming just past the inserted text, so
     * every occurrence is replaced left to right; e.g. "a<b" with "<" to "%3c" becomes "a%3cb",
     * the search resumes at index 4, finds nothing and stops. A null buffer is returned as null.
     */
    static StringBuffer replaceAll(StringBuffer psbSource, String psModel, String psReplacement) {
        if (psbSource != null) {
            int iStart = 0;
            try
            {
                while (iStart != -1) {
                    String sSource = psbSource.toString();
                    iStart = sSource.indexOf(psModel, iStart);
                    if (iStart >= 0)
                    {
                        psbSource = new StringBuffer(sSource.substring(0, iStart) + psReplacement + sSource.substring(iStart + psModel.length()));
                        // Skipping the replacement keeps the loop from matching text it just
                        // inserted, which matters when the replacement contains the model itself,
                        // such as "a" replaced by "aa".
                        iStart += psReplacement.length();
                    }
                }
            } catch (IndexOutOfBoundsException e) {}
        }
        return psbSource;
    }

    /**
     * Escapes with percent codes rather than XML entities, and only for less-than, double quote,
     * ampersand and apostrophe; for example "a&b" becomes "a%26b". Null becomes an empty string,
     * so callers can pass nullable driver values straight in.
     */
    static String encodeXML(String s) {
        if (s == null) {
            return "";
        }

        StringBuffer sb = new StringBuffer(s);
        sb = replaceAll(sb, "<", "%3c");
        sb = replaceAll(sb, "\"", "%22");
        sb = replaceAll(sb, "&", "%26");
        sb = replaceAll(sb, "'", "%27");

        return sb.toString();
    }

    /** Describes the columns of the given metadata as an XML dataset with an empty ROWS element */
    public String marshallRecordsetIntoXML(ResultSetMetaData rMetaData, TypeConversion tc) throws Exception {

        if (logger.isDebugEnabled())
            logger.debug("Call marshallRecordsetIntoXML.");

        // A null metadata object yields the NORESULTSET marker, with no FIELDS or ROWS element.
        if (rMetaData == null) {
            //Set as NoResultSet
            return "\n<DATASET><NORESULTSET/></DATASET>";
        }

        String xmlOutput = "\n<DATASET><FIELDS>";

        try {
            String colName = null;
            //columnName is from Database MetaData (aliases for columntables will be the original columnname, not the alias)
            //columnLabel is from ResultSet MetaData (all aliases)
            String unaliasedName = null;
            // Once a PROCEDURE_CAT or PROCEDURE_SCHEM column is met, this stays true for every
            // later column, so only columns after it are renamed as procedure parameters.
            boolean bUseProc = false;
            for (int i = 1; i <= rMetaData.getColumnCount(); i++) {
                xmlOutput += "\n";
                colName = rMetaData.getColumnName(i);
                // The fixed names below are compared after the case transform, so under LOWERCASE
                // mode none of them match and the names are written as transformed.
                colName = transformColumnName(colName);
                xmlOutput += "<FIELD";

                xmlOutput += " name=\"";

                if (colName.equals("TABLE_CAT"))
                    xmlOutput += "TABLE_CATALOG";
                else if (colName.equals("TABLE_SCHEM"))
                    xmlOutput += "TABLE_SCHEMA";
                else if (colName.equals("PROCEDURE_CAT")) {
                    xmlOutput += "PROCEDURE_CATALOG";
                    //Set UseProc as true for all the others columns
                    bUseProc = true;
                } else if (colName.equals("PROCEDURE_SCHEM")) {
                    xmlOutput += "PROCEDURE_SCHEMA";
                    //Set UseProc as true for all the others columns
                    bUseProc = true;
                } else if (bUseProc) {
                    if (colName.equals("COLUMN_NAME"))
                        xmlOutput += "PARAMETER_NAME";
                    else if (colName.equals("COLUMN_TYPE"))
                        xmlOutput += "PARAMETER_TYPE";
                    else
                        xmlOutput += encodeXML(colName);
                } else {
                    //in this case we use column Label because we want use aliases (values for mappers)
                    String colLabel = transformColumnName(rMetaData.getColumnLabel(i));
                    //Save original column name for aliased field
                    unaliasedName = null;
                    // An alias wins over the column name; e.g. "id AS userId" in UPPERCASE mode
                    // gives name "USERID" and unaliasedName "ID". A label that differs only in
                    // case is not treated as an alias.
                    if (colLabel != null && !colLabel.equalsIgnoreCase(colName)) {
                        unaliasedName = colName;
                        colName = colLabel;
                    }
                    //Hack for columns with calculations
                    if (colName.indexOf("(") != -1) {
                        colName = "compute_" + i;
                    }
                    xmlOutput += encodeXML(colName);
                    if (unaliasedName != null) {
                        // Closes the name attribute and opens a second one inside the same
                        // quoting; the quote appended after this branch closes whichever attribute
                        // is open.
                        xmlOutput += "\" unaliasedName=\"" + encodeXML(unaliasedName);
                    }
                }

                xmlOutput += "\"";

                //type (used for jdbcType)
                String columnTypeName = rMetaData.getColumnTypeName(i).toLowerCase();
                xmlOutput += " type=\"";
                xmlOutput += encodeXML(columnTypeName);
                xmlOutput += "\"";

                //precision
                int precision = rMetaData.getPrecision(i);
                xmlOutput += " precision=\"";
                xmlOutput += precision;
                xmlOutput += "\"";

                //scale
                int scale = rMetaData.getScale(i);
                xmlOutput += " scale=\"";
                xmlOutput += scale;
                xmlOutput += "\"";

                //length
                int displaySize = rMetaData.getColumnDisplaySize(i);
                xmlOutput += " displaySize=\"";
                xmlOutput += displaySize;
                xmlOutput += "\"";

                //objectType (used for jdbcType)
                String objectType = encodeXML(rMetaData.getColumnClassName(i));
                xmlOutput += " objectType=\"";
                xmlOutput += objectType;
                xmlOutput += "\"";

                //SqlType
                int sqlType = rMetaData.getColumnType(i);
                xmlOutput += " sqlType=\"" + sqlType + "\"";

                //Loads type informations
                TypeInfo typeInfo = tc.getTypeInfo(sqlType, precision, scale);

                //javaType
                xmlOutput += " javaType=\"";
                xmlOutput += encodeXML(typeInfo.getJavaType());
                xmlOutput += "\"";

                //asType
                xmlOutput += " asType=\"";
                xmlOutput += encodeXML(typeInfo.getAsType());
                xmlOutput += "\"";

                //jdbcType
                xmlOutput += " jdbcType=\"";
                xmlOutput += encodeXML(typeInfo.getJdbcPostfix());
                xmlOutput += "\"";

                //tableName
                xmlOutput += " tableName=\"";
                try {
                    // An empty table name, which some drivers report for computed columns, is
                    // written as an asterisk; if the driver throws here, the attribute is left
                    // empty and the loop goes on.
                    xmlOutput += ("".equals(rMetaData.getTableName(i)) ? "*" : encodeXML(rMetaData.getTableName(i)));
                } catch (Exception e) {                    //Non implemented
                }
                xmlOutput += "\">";

                xmlOutput += "</FIELD>";
            }
            xmlOutput += "\n";
            xmlOutput += "</FIELDS>\n<ROWS></ROWS>\n</DATASET>";
            if (logger.isDebugEnabled()) logger.debug("xmlOutput: " + xmlOutput);
        } catch (Exception e) {
            // The error text replaces the whole document, so no partially built FIELDS list
            // reaches the caller.
            return "<error>" + encodeXML("" + e) + "</error>";
        }
        return xmlOutput;
    }


    /** Returns the column name transformed as required */
    protected String transformColumnName(String s) {

        if (s == null) {
            return s;
        }
        // Null names pass through unchanged, so the caller's null checks still work.
        switch (m_transformColumnName) {
            case TRANSFORMCOLUMNNAME_UPPERCASE:
                return Helper.toUpperCase(s);
            case TRANSFORMCOLUMNNAME_LOWERCASE:
                return Helper.toLowerCase(s);
            default:
                return s;
        }
    }


    /**
     * Shared by this class and dbCommands2, which calls it without qualification.
     */
    static Logger logger = Logger.getLogger(dbCommands.class);
}
