/*
 * Stand-in for the javadoc tool of JDK 8 (com.sun.tools.javadoc, removed from the JDK since 13),
 * written for this project; not the real tool. The com.sun.javadoc view of a type. An unresolved type
 * keeps the name written in the source.
 */
package com.sun.tools.javadoc;

import com.sun.javadoc.AnnotationTypeDoc;
import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.ParameterizedType;
import com.sun.javadoc.TypeVariable;
import com.sun.javadoc.WildcardType;

import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.ArrayType;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;

import jdk.javadoc.doclet.DocletEnvironment;

class TypeImpl implements TypeVariable, ParameterizedType, WildcardType {
    private final DocletEnvironment m_env;
    /** The type without its array levels. */
    private final TypeMirror m_type;
    private String m_dim = "";

    TypeImpl(DocletEnvironment env, TypeMirror type) {
        m_env = env;
        while (type.getKind() == TypeKind.ARRAY) {
            type = ((ArrayType) type).getComponentType();
            m_dim += "[]";
        }
        m_type = type;
    }

    private TypeElement element() {
        Element elem = m_type instanceof DeclaredType ? ((DeclaredType) m_type).asElement() : null;
        return elem instanceof TypeElement ? (TypeElement) elem : null;
    }

    /** The name without the package, as "String" or "Map.Entry". */
    public String typeName() {
        TypeElement elem = element();
        if (elem == null) {
            return m_type.toString();
        }
        String pckg = m_env.getElementUtils().getPackageOf(elem).getQualifiedName().toString();
        String name = qualifiedTypeName();
        return pckg.length() == 0 || !name.startsWith(pckg + ".") ? name : name.substring(pckg.length() + 1);
    }

    public String qualifiedTypeName() {
        TypeElement elem = element();
        return elem == null ? m_type.toString() : elem.getQualifiedName().toString();
    }

    public String simpleTypeName() {
        TypeElement elem = element();
        return elem == null ? m_type.toString() : elem.getSimpleName().toString();
    }

    public String dimension() {
        return m_dim;
    }

    public boolean isPrimitive() {
        return m_type.getKind().isPrimitive() || m_type.getKind() == TypeKind.VOID;
    }

    public ClassDoc asClassDoc() {
        TypeElement elem = element();
        // A new ClassDocImpl is built on each call, whereas the JDK 8 tool returns one cached
        // ClassDoc per class.
        return elem == null ? null : new ClassDocImpl(m_env, elem);
    }

    public ParameterizedType asParameterizedType() {
        return m_type instanceof DeclaredType && !((DeclaredType) m_type).getTypeArguments().isEmpty() ? this : null;
    }

    public TypeVariable asTypeVariable() {
        return m_type.getKind() == TypeKind.TYPEVAR ? this : null;
    }

    public WildcardType asWildcardType() {
        return m_type.getKind() == TypeKind.WILDCARD ? this : null;
    }

    public AnnotationTypeDoc asAnnotationTypeDoc() {
        TypeElement elem = element();
        return elem != null && elem.getKind() == ElementKind.ANNOTATION_TYPE ? new ClassDocImpl(m_env, elem) : null;
    }

    public String toString() {
        // Gives only the name and dimension, as "java.util.List[]". The JDK 8 tool's toString of a
        // parameterized type also lists its type arguments.
        return qualifiedTypeName() + m_dim;
    }
}
