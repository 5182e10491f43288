/*
 * Presents a stored procedure call as a javadoc MethodDoc by wrapping an existing method
 * description. The parameters and return type are held here and can be replaced after
 * construction, and a body string can be attached. All other Doc and member queries are passed
 * straight to the wrapped MethodDoc. Queries for generics, annotations, varargs, overridden types,
 * thrown types and enum or annotation kinds answer with fixed values instead of consulting the
 * wrapped method: null for arrays and types, false for flags.
 */
package com.lorrarix.daoflex.javadoc;

import com.sun.javadoc.AnnotationDesc;
import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.MethodDoc;
import com.sun.javadoc.PackageDoc;
import com.sun.javadoc.ParamTag;
import com.sun.javadoc.Parameter;
import com.sun.javadoc.SeeTag;
import com.sun.javadoc.SourcePosition;
import com.sun.javadoc.Tag;
import com.sun.javadoc.ThrowsTag;
import com.sun.javadoc.Type;
import com.sun.javadoc.TypeVariable;

public class StoredProcMethodDoc implements MethodDoc{
    
    
    /**
     * The return type starts as the wrapped method's own, while the parameters come from the
     * caller rather than from the wrapped method.
     */
    public StoredProcMethodDoc(MethodDoc method,Parameter[] params){
        m_inner         = method ;
        m_params        = params ;
        m_returnType    = method.returnType();
    }
    
    /**
     * The body is only stored here for whoever reads getBody later; it is null until set.
     */
    public void setBody(String _body){
        m_body = _body ;
    }
    
    public String getBody(){
        return m_body;
    }
    
    /**
     * Replaces what parameters() returns; name, signature and flatSignature keep coming from the
     * wrapped method.
     */
    public void setParams(Parameter[] params){
        m_params = params ;
    }
    
    /**
     * Replaces what returnType() returns; the wrapped method itself is left as it was.
     */
    public void setReturnType(Type t){
        m_returnType = t ;
    }

    /**
     * Lists the name, the body and each parameter by index; a null parameter array adds no
     * parameter entries.
     */
    public String toString(){
        StringBuffer sb = new StringBuffer(1024);
        
        sb.append("StoredProcMethodDoc\n");
        sb.append(" name="+name()+"\n");
        sb.append(" body="+m_body+"\n");

        for(int i=0;m_params!=null&&i<m_params.length;i++){
            sb.append(" param["+i+"]="+m_params[i]);
        } 
        
        return sb.toString();
        
    }

    /**
     * Receives every delegated call; it must be non-null, because the constructor reads its return
     * type.
     */
    private MethodDoc   m_inner ;
    private Parameter[] m_params ;
    private String      m_body ;
    private Type        m_returnType ;

    public String commentText() {
        return m_inner.commentText();
    }

    /**
     * Compares by the wrapped method, so ordering ignores the parameters and return type held
     * here.
     */
    public int compareTo(Object other) {
        return m_inner.compareTo(other);
    }

    public ClassDoc containingClass() {
        return m_inner.containingClass();
    }

    public PackageDoc containingPackage() {
        return m_inner.containingPackage();
    }

    public Tag[] firstSentenceTags() {
        return m_inner.firstSentenceTags();
    }

    public String flatSignature() {
        return m_inner.flatSignature();
    }

    public String getRawCommentText() {
        return m_inner.getRawCommentText();
    }

    public Tag[] inlineTags() {
        return m_inner.inlineTags();
    }

    public boolean isAbstract() {
        return m_inner.isAbstract();
    }

    public boolean isClass() {
        return m_inner.isClass();
    }

    public boolean isConstructor() {
        return m_inner.isConstructor();
    }

    public boolean isError() {
        return m_inner.isError();
    }

    public boolean isException() {
        return m_inner.isException();
    }

    public boolean isField() {
        return m_inner.isField();
    }

    public boolean isFinal() {
        return m_inner.isFinal();
    }

    public boolean isIncluded() {
        return m_inner.isIncluded();
    }

    public boolean isInterface() {
        return m_inner.isInterface();
    }

    public boolean isMethod() {
        return m_inner.isMethod();
    }

    public boolean isNative() {
        return m_inner.isNative();
    }

    public boolean isOrdinaryClass() {
        return m_inner.isOrdinaryClass();
    }

    public boolean isPackagePrivate() {
        return m_inner.isPackagePrivate();
    }

    public boolean isPrivate() {
        return m_inner.isPrivate();
    }

    public boolean isProtected() {
        return m_inner.isProtected();
    }

    public boolean isPublic() {
        return m_inner.isPublic();
    }

    public boolean isStatic() {
        return m_inner.isStatic();
    }

    public boolean isSynchronized() {
        return m_inner.isSynchronized();
    }

    public boolean isSynthetic() {
        return m_inner.isSynthetic();
    }

    public String modifiers() {
        return m_inner.modifiers();
    }

    public int modifierSpecifier() {
        return m_inner.modifierSpecifier();
    }

    public String name() {
        return m_inner.name();
    }

    public ClassDoc overriddenClass() {
        return m_inner.overriddenClass();
    }

    public MethodDoc overriddenMethod() {
        return m_inner.overriddenMethod();
    }

    /**
     * Returns the array held here, as given to the constructor or setParams, not the wrapped
     * method's parameters.
     */
    public Parameter[] parameters() {
        return m_params;
    }

    public ParamTag[] paramTags() {
        return m_inner.paramTags();
    }

    public SourcePosition position() {
        return m_inner.position();
    }

    public String qualifiedName() {
        return m_inner.qualifiedName();
    }

    /**
     * Returns the type held here, which is the wrapped method's return type until setReturnType
     * replaces it.
     */
    public Type returnType() {
        return m_returnType;
    }

    public SeeTag[] seeTags() {
        return m_inner.seeTags();
    }

    /**
     * Passes the text to the wrapped method; this object keeps no comment text of its own.
     */
    public void setRawCommentText(String text) {
        m_inner.setRawCommentText(text);
    }

    public String signature() {
        return m_inner.signature();
    }

    public Tag[] tags() {
        return m_inner.tags();
    }

    public Tag[] tags(String tagName) {
        return m_inner.tags(tagName);
    }

    public ClassDoc[] thrownExceptions() {
        return m_inner.thrownExceptions();
    }

    public ThrowsTag[] throwsTags() {
        return m_inner.throwsTags();
    }

    /**
     * Fixed null, even though overriddenClass and overriddenMethod still delegate to the wrapped
     * method.
     */
    public Type overriddenType() {
        
        return null;
    }

    /**
     * Fixed false for any method passed in.
     */
    public boolean overrides(MethodDoc method) {
        return false;
    }

    /**
     * Null rather than an empty array; callers of this and of the other array queries below must
     * check for null.
     */
    public Type[] thrownExceptionTypes() {
        return null;
    }

    /**
     * Fixed false, regardless of the parameters held here.
     */
    public boolean isVarArgs() {
        return false;
    }

    public ParamTag[] typeParamTags() {
        
        return null;
    }

    public TypeVariable[] typeParameters() {
        
        return null;
    }

    /**
     * Null, without asking the wrapped method for its annotations.
     */
    public AnnotationDesc[] annotations() {
        
        return null;
    }

    public boolean isEnumConstant() {
        
        return false;
    }

    public boolean isAnnotationTypeElement() {
        
        return false;
    }

    /* (non-Javadoc)
     * @see com.sun.javadoc.Doc#isEnum()
     */
    public boolean isEnum() {
        
        return false;
    }

    /* (non-Javadoc)
     * @see com.sun.javadoc.Doc#isAnnotationType()
     */
    public boolean isAnnotationType() {
        
        return false;
    }

}
