/*
 * Stand-in for the javadoc tool of JDK 8 (com.sun.tools.javadoc, removed from the JDK since 13),
 * written for this project; not the real tool. The com.sun.javadoc view of a class or interface.
 */
package com.sun.tools.javadoc;

import com.sun.javadoc.AnnotationTypeDoc;
import com.sun.javadoc.MethodDoc;

import java.util.ArrayList;
import java.util.List;

import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.util.ElementFilter;

import jdk.javadoc.doclet.DocletEnvironment;

class ClassDocImpl extends DocImpl implements AnnotationTypeDoc {

    ClassDocImpl(DocletEnvironment env, TypeElement elem) {
        super(env, elem);
    }

    /** The name without the package; a nested class keeps its outer classes, as Outer.Inner. */
    public String name() {
        String pckg = containingPackage().name();
        String name = qualifiedName();
        return pckg.length() == 0 ? name : name.substring(pckg.length() + 1);
    }

    public String typeName() {
        return name();
    }

    public String qualifiedName() {
        return ((TypeElement) m_elem).getQualifiedName().toString();
    }

    public MethodDoc[] methods() {
        List<MethodDoc> res = new ArrayList<MethodDoc>();
        for (ExecutableElement method : ElementFilter.methodsIn(m_elem.getEnclosedElements())) {
            if (m_env.isIncluded(method)) {
                res.add(new MethodDocImpl(m_env, method));
            }
        }
        return res.toArray(new MethodDoc[res.size()]);
    }
}
