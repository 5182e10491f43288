/*
 * Holds a type described only by a name, a qualified name and a dimension string, for use where
 * the javadoc API expects a Type.
 */
package com.lorrarix.daoflex.javadoc;

import com.sun.javadoc.AnnotationTypeDoc;
import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.ParameterizedType;
import com.sun.javadoc.Type;
import com.sun.javadoc.TypeVariable;
import com.sun.javadoc.WildcardType;

public class StoredProcType implements Type{
    public StoredProcType(String typeName,String qName,String dim){
        m_typeName  = typeName ;
        m_qName     = qName ;
        m_dim       = dim ;
    }

    
    private String  m_dim; //dimension
    private String  m_qName ;
    private String  m_typeName;

    /**
     * No ClassDoc backs this type, so this and the other as... conversions below return null.
     */
    public ClassDoc asClassDoc() {
        return null;
    }

    public String dimension() {
        return m_dim;
    }

    public String qualifiedTypeName() {
        return m_qName ;
    }

    public String typeName() {
        return m_typeName ;
    }

    /**
     * Null rather than derived from the stored names, so callers that need a name must use
     * typeName or qualifiedTypeName.
     */
    public String simpleTypeName() {
        return null;
    }

    /**
     * Fixed false for any name given, even a primitive one such as int.
     */
    public boolean isPrimitive() {
        return false;
    }

    /* (non-Javadoc)
     * @see com.sun.javadoc.Type#asParameterizedType()
     */
    public ParameterizedType asParameterizedType() {
        
        return null;
    }

    /* (non-Javadoc)
     * @see com.sun.javadoc.Type#asTypeVariable()
     */
    public TypeVariable asTypeVariable() {
        
        return null;
    }

    /* (non-Javadoc)
     * @see com.sun.javadoc.Type#asWildcardType()
     */
    public WildcardType asWildcardType() {
        
        return null;
    }

    /* (non-Javadoc)
     * @see com.sun.javadoc.Type#asAnnotationTypeDoc()
     */
    public AnnotationTypeDoc asAnnotationTypeDoc() {
        
        return null;
    }

}
