/*
 * Describes one stored procedure parameter as a javadoc Parameter, carrying the direction flags
 * and the SQL type code and name alongside the Java type name.
 */
package com.lorrarix.daoflex.javadoc;

import com.sun.javadoc.AnnotationDesc;
import com.sun.javadoc.Parameter;
import com.sun.javadoc.Type;

public class StoredProcParameter implements Parameter{
    public StoredProcParameter(String name,String paramJavaType, short kind, boolean _in,boolean _out, int paramJavaSqlType, String paramSqlType){
        m_name = name ; 
        m_kind = kind ;
        m_in = _in ;
        m_out = _out ;
        m_paramJavaSqlType = paramJavaSqlType ;
        m_paramJavaType = paramJavaType;
        m_paramSqlType = paramSqlType ;
        // The Java type name serves as both the simple and the qualified name, with an empty
        // dimension; e.g. java.lang.String yields a type whose typeName and qualifiedTypeName are
        // both java.lang.String.
        m_type = new StoredProcType(m_paramJavaType,m_paramJavaType,"");
    }

    /* (non-Javadoc)
     * @see com.sun.javadoc.Parameter#annotations()
     */
    public AnnotationDesc[] annotations() {
        
        return null;
    }


    private String m_name ;
    private short   m_kind ;
    private boolean m_in ;
    private boolean m_out ;
    private int     m_paramJavaSqlType;
    private String  m_paramJavaType;
    private String  m_paramSqlType;
    private StoredProcType m_type ;
    
    
    public boolean isIn(){
        return m_in ;
    }
    
    public boolean isOut(){
        return m_out ;
    }
    
    /**
     * The int type code as passed in, kept separate from the SQL type name that sqlType returns.
     */
    public int javaSqlType(){
        return m_paramJavaSqlType;
    }
    
    public String sqlType(){
        return m_paramSqlType;
    }


    /**
     * The kind value passed to the constructor, returned unchanged.
     */
    public short metadataKind() {
        return m_kind ;
    }

    public String name() {
        return m_name ;
    }

    public Type type() {
        return m_type;
    }

    /**
     * The Java type string as given, the same string that type().typeName() returns.
     */
    public String typeName() {
        return m_paramJavaType;
    }

    public String toString(){
        return "{ name="+m_name + 
                        ", kind="+m_kind + 
                        ", type="+m_paramJavaType+
                        ", in="+m_in+
                        ", out="+m_out+
                        ", java.sql.Type="+m_paramJavaSqlType+
                        ", sqlType="+m_paramSqlType+"}"; 
    }


}
