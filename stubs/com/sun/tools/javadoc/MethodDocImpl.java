/*
 * Stand-in for the javadoc tool of JDK 8 (com.sun.tools.javadoc, removed from the JDK since 13),
 * written for this project; not the real tool. The com.sun.javadoc view of a method.
 */
package com.sun.tools.javadoc;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.MethodDoc;
import com.sun.javadoc.ParamTag;
import com.sun.javadoc.Parameter;
import com.sun.javadoc.Tag;
import com.sun.javadoc.ThrowsTag;
import com.sun.javadoc.Type;
import com.sun.javadoc.TypeVariable;

import java.util.ArrayList;
import java.util.List;

import javax.lang.model.element.Element;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.TypeParameterElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.util.ElementFilter;
import javax.lang.model.util.Elements;

import jdk.javadoc.doclet.DocletEnvironment;

class MethodDocImpl extends DocImpl implements MethodDoc {

    MethodDocImpl(DocletEnvironment env, ExecutableElement elem) {
        super(env, elem);
    }

    private ExecutableElement method() {
        return (ExecutableElement) m_elem;
    }

    public String qualifiedName() {
        return containingClass().qualifiedName() + "." + name();
    }

    public boolean isAbstract() {
        return m_elem.getModifiers().contains(Modifier.ABSTRACT);
    }

    public boolean isNative() {
        return m_elem.getModifiers().contains(Modifier.NATIVE);
    }

    public boolean isSynchronized() {
        return m_elem.getModifiers().contains(Modifier.SYNCHRONIZED);
    }

    public boolean isSynthetic() {
        return m_env.getElementUtils().getOrigin(m_elem) == Elements.Origin.SYNTHETIC;
    }

    public boolean isVarArgs() {
        return method().isVarArgs();
    }

    /** The qualified parameter types, as "(int, java.lang.String[])". */
    public String signature() {
        return signature(true);
    }

    /** The unqualified parameter types, as "(int, String[])". */
    public String flatSignature() {
        return signature(false);
    }

    private String signature(boolean qualified) {
        StringBuffer sb = new StringBuffer("(");
        Parameter[] parms = parameters();
        for (int i = 0; i < parms.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            Type type = parms[i].type();
            // Only the type's name and array dimension are written, so type arguments never appear
            // and a varargs parameter shows as "[]". The JDK 8 tool includes type arguments, as
            // "(java.util.List<java.lang.String>)", and writes "..." for varargs.
            sb.append(qualified ? type.qualifiedTypeName() : type.typeName()).append(type.dimension());
        }
        return sb.append(')').toString();
    }

    public Parameter[] parameters() {
        List<Parameter> res = new ArrayList<Parameter>();
        for (VariableElement parm : method().getParameters()) {
            res.add(new ParameterImpl(m_env, parm));
        }
        return res.toArray(new Parameter[res.size()]);
    }

    /** The @param tags of the parameters; typeParamTags holds those of the type parameters. */
    public ParamTag[] paramTags() {
        return paramTags(false);
    }

    public ParamTag[] typeParamTags() {
        return paramTags(true);
    }

    private ParamTag[] paramTags(boolean typeParams) {
        List<ParamTag> res = new ArrayList<ParamTag>();
        for (Tag tag : tags("param")) {
            if (tag.text().startsWith("<") == typeParams) {
                res.add((ParamTag) tag);
            }
        }
        return res.toArray(new ParamTag[res.size()]);
    }

    public TypeVariable[] typeParameters() {
        List<TypeVariable> res = new ArrayList<TypeVariable>();
        for (TypeParameterElement parm : method().getTypeParameters()) {
            res.add(type(parm.asType()));
        }
        return res.toArray(new TypeVariable[res.size()]);
    }

    public Type returnType() {
        return type(method().getReturnType());
    }

    public ClassDoc[] thrownExceptions() {
        List<ClassDoc> res = new ArrayList<ClassDoc>();
        for (TypeMirror thrown : method().getThrownTypes()) {
            ClassDoc cls = type(thrown).asClassDoc();
            if (cls != null) {
                res.add(cls);
            }
        }
        return res.toArray(new ClassDoc[res.size()]);
    }

    public Type[] thrownExceptionTypes() {
        List<Type> res = new ArrayList<Type>();
        for (TypeMirror thrown : method().getThrownTypes()) {
            res.add(type(thrown));
        }
        return res.toArray(new Type[res.size()]);
    }

    public ThrowsTag[] throwsTags() {
        List<ThrowsTag> res = new ArrayList<ThrowsTag>();
        for (Tag tag : tags()) {
            if (tag.name().equals("@throws") || tag.name().equals("@exception")) {
                res.add((ThrowsTag) tag);
            }
        }
        return res.toArray(new ThrowsTag[res.size()]);
    }

    /** The method of a superclass that this one overrides, null when there is none. */
    public MethodDoc overriddenMethod() {
        TypeElement owner = (TypeElement) m_elem.getEnclosingElement();
        TypeMirror sup = owner.getSuperclass();
        while (sup.getKind() == TypeKind.DECLARED) {
            TypeElement cls = (TypeElement) m_env.getTypeUtils().asElement(sup);
            for (ExecutableElement other : ElementFilter.methodsIn(cls.getEnclosedElements())) {
                if (m_env.getElementUtils().overrides(method(), other, owner)) {
                    // A new MethodDocImpl is built on each call. The JDK 8 tool hands out one
                    // cached object per method, so here two lookups of the same overridden method
                    // need not return the same object.
                    return new MethodDocImpl(m_env, other);
                }
            }
            sup = cls.getSuperclass();
        }
        return null;
    }

    public ClassDoc overriddenClass() {
        MethodDoc method = overriddenMethod();
        return method == null ? null : method.containingClass();
    }

    public Type overriddenType() {
        MethodDoc method = overriddenMethod();
        return method == null ? null : type(((MethodDocImpl) method).m_elem.getEnclosingElement().asType());
    }

    public boolean overrides(MethodDoc meth) {
        Element owner = m_elem.getEnclosingElement();
        return meth instanceof MethodDocImpl
            && m_env.getElementUtils().overrides(method(), ((MethodDocImpl) meth).method(), (TypeElement) owner);
    }
}
