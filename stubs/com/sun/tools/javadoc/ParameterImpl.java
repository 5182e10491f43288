/*
 * Stand-in for the javadoc tool of JDK 8 (com.sun.tools.javadoc, removed from the JDK since 13),
 * written for this project; not the real tool. A parameter of a method.
 */
package com.sun.tools.javadoc;

import com.sun.javadoc.AnnotationDesc;
import com.sun.javadoc.Parameter;
import com.sun.javadoc.Type;

import javax.lang.model.element.VariableElement;

import jdk.javadoc.doclet.DocletEnvironment;

class ParameterImpl implements Parameter {
    private final VariableElement m_elem;
    private final TypeImpl m_type;

    ParameterImpl(DocletEnvironment env, VariableElement elem) {
        m_elem = elem;
        m_type = new TypeImpl(env, elem.asType());
    }

    public String name() {
        return m_elem.getSimpleName().toString();
    }

    public Type type() {
        return m_type;
    }

    /** The type's name with its dimension, as "String[]". */
    public String typeName() {
        return m_type.typeName() + m_type.dimension();
    }

    public AnnotationDesc[] annotations() {
        return DocImpl.annotations(m_elem);
    }

    public String toString() {
        return typeName() + " " + name();
    }
}
