/*
 * Extends the metadata writer so it reads from a live ResultSet and can also emit row data. The
 * FIELDS section is built with the same naming rules as the parent, and the bUseProc flag set
 * there also steers how row attributes are named. At most the first row is consumed: its values
 * appear once as ROW attributes, minus columns labelled NULL, and again as ITEM children.
 * Procedure parameter modes are recoded by mapParameterType2UD. An exception while building
 * returns an error element in place of the dataset.
 */
package com.lorrarix.daoflex.util;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;

public class dbCommands2 extends dbCommands {

    public dbCommands2(int transformColumnName_) {
        super(transformColumnName_);
    }

    /**
     * Map JDBC Parameter types to UD types
     *@return the UD type
     */
    private String mapParameterType2UD(String parameterTypeName) throws Exception {
        String retType = "";

        try {
            int iType = Integer.parseInt(parameterTypeName);
            switch (iType) {
                case DatabaseMetaData.procedureColumnIn:
                    retType = "1";
                    break;
                case DatabaseMetaData.procedureColumnInOut:
                    retType = "3";
                    break;
                case DatabaseMetaData.procedureColumnResult:
                    retType = "5";
                    break;
                case DatabaseMetaData.procedureColumnOut:
                    retType = "2";
                    break;
                case DatabaseMetaData.procedureColumnReturn:
                    retType = "4";
                    break;
                default:
                    retType = parameterTypeName;
            }

        } catch (Exception e) {
            retType = "";
        }
        return retType;
    }


    /**
     * Same as the three-argument form with skipRows false, so the first row, if any, is written.
     */
    public String marshallRecordsetIntoXML(ResultSet aResultSet, TypeConversion tc) throws Exception {
        return marshallRecordsetIntoXML(aResultSet, tc, false);
    }

    public String marshallRecordsetIntoXML(ResultSet aResultSet, TypeConversion tc, boolean skipRows) throws Exception {

        if (logger.isDebugEnabled())
            logger.debug("Call marshallRecordsetIntoXML.");

        String xmlOutput = "\n";

        try {
            // A null result set replaces the leading newline with the bare NORESULTSET marker,
            // unlike the parent, whose marker keeps it.
            if (aResultSet != null) {
                xmlOutput += "<DATASET>";
                xmlOutput += "<FIELDS>";
                //columnName is from Database MetaData (aliases for columntables will be the original columnname, not the alias)
                //columnLabel is from ResultSet MetaData (all aliases)
                ResultSetMetaData rMetaData = aResultSet.getMetaData();
                String unaliasedName = null;
                // Set by the field loop and read again in the row loop, so the procedure renaming
                // applies to the attributes of both parts.
                boolean bUseProc = false;
                for (int i = 1; i <= rMetaData.getColumnCount(); i++) {
                    xmlOutput += "\n";
                    String colName = rMetaData.getColumnName(i);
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
                        xmlOutput += ("".equals(rMetaData.getTableName(i)) ? "*" : encodeXML(rMetaData.getTableName(i)));
                    } catch (Exception e) {
                        //Non implemented
                    }
                    xmlOutput += "\">";

                    xmlOutput += "</FIELD>";
                }
                xmlOutput += "\n";
                xmlOutput += "</FIELDS>\n<ROWS>";
                //Only the first row is written, and none with skipRows
                int rowLimit = skipRows ? 0 : 1;
                for (int k = 0; k < rowLimit && aResultSet.next(); k++) {
                    xmlOutput += "<ROW";
                    for (int i = 1; i <= rMetaData.getColumnCount(); i++) {
                        //in this case we use column Label because we want use aliases (values for mappers)
                        String colName = rMetaData.getColumnLabel(i);
                        boolean bIsParameterType = false;

                        if (colName.equals("TABLE_CAT"))
                            xmlOutput += " TABLE_CATALOG=\"";
                        else if (colName.equals("TABLE_SCHEM"))
                            xmlOutput += " TABLE_SCHEMA=\"";
                        else if (colName.equals("PROCEDURE_CAT"))
                            xmlOutput += " PROCEDURE_CATALOG=\"";
                        else if (colName.equals("PROCEDURE_SCHEM"))
                            xmlOutput += " PROCEDURE_SCHEMA=\"";
                        else {

                            // Columns labelled NULL get no attribute on the ROW element but still
                            // get an ITEM child below.
                            if (colName.equals("NULL")) continue;

                            if (bUseProc) {
                                if (colName.equals("COLUMN_NAME"))
                                    xmlOutput += " PARAMETER_NAME=\"";
                                else if (colName.equals("COLUMN_TYPE")) {
                                    xmlOutput += " PARAMETER_TYPE=\"";
                                    bIsParameterType = true;
                                } else xmlOutput += " " + colName + "=\"";

                            } else xmlOutput += " " + colName + "=\"";
                        }

                        // A null value leaves the attribute empty; the mappings below run only for
                        // non-null values.
                        String aObject = aResultSet.getString(i);

                        if (aObject != null) {
                            if (bIsParameterType) {
                                aObject = mapParameterType2UD(aObject);
                            } else if (colName.equals("DATA_TYPE") && aObject.equals(String.valueOf(Types.OTHER))) {
                                //Return the TYPE_NAME in case of DBMS Specific Type
                                // The value is replaced by the row's TYPE_NAME; if that column is
                                // missing, the SQLException turns the whole output into the error
                                // element, and a null TYPE_NAME gives an empty attribute.
                                aObject = aResultSet.getString("TYPE_NAME");
                            }

                            xmlOutput += encodeXML(aObject);
                        }
                        xmlOutput += "\"";
                    }

                    xmlOutput += ">";

                    //Fake recordset
                    for (int i = 1; i <= rMetaData.getColumnCount(); i++) {
                        String colName = rMetaData.getColumnLabel(i);
                        String aObject = aResultSet.getString(i);

                        xmlOutput += "<ITEM name=\"" + encodeXML(transformColumnName(colName));
                        xmlOutput += "\" type=\"" + rMetaData.getColumnType(i);

                        if (aObject == null)
                            xmlOutput += "\"/>";
                        else
                            xmlOutput += "\">" + encodeXML(aObject) + "</ITEM>";
                    }
                    xmlOutput += "</ROW>";
                }
                xmlOutput += "</ROWS>\n</DATASET>";
            } else {
                xmlOutput = "<DATASET><NORESULTSET/></DATASET>";
            }
        } catch (Exception e) {
            // Any failure, including a missing TYPE_NAME column or a failed getString call,
            // replaces the whole output; the debug log below runs only on success.
            return "<error>" + encodeXML("" + e) + "</error>";
        }
        if (logger.isDebugEnabled()) logger.debug("xmlOutput: " + xmlOutput);
        return xmlOutput;
    }

}
