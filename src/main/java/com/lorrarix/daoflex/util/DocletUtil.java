package com.lorrarix.daoflex.util;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.MethodDoc;
import com.sun.javadoc.Parameter;
import com.sun.javadoc.Type;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Helpers over the javadoc model.
 */
public class DocletUtil {

    /**
     * The top-level classes only.
     */
    public static ClassDoc[] stripNestedClasses(ClassDoc[] classes) {
        ArrayList lst = new ArrayList(classes.length);
        for (int i = 0; i < classes.length; i++) {
            if (classes[i].containingClass() == null) {
                lst.add(classes[i]);
            }
        }
        return (ClassDoc[]) lst.toArray(new ClassDoc[lst.size()]);
    }

    /**
     * The method's parameter of exactly that name, or null.
     */
    public static Parameter findParamByName(MethodDoc method, String name) {
        Parameter[] parms = method.parameters();
        for (int i = 0; parms != null && i < parms.length; i++) {
            if (parms[i].name().equals(name)) {
                return parms[i];
            }
        }
        return null;
    }

    /**
     * Appends a CLASS element that describes the class: its name, qualified name and package, and a
     * METHOD for each public method with its name, its return type and a PARAM for each parameter.
     */
    public static void classdoc2xml(ClassDoc cls, Document doc) {
        Element elemCls = doc.createElement("CLASS");
        doc.appendChild(elemCls);
        elemCls.setAttribute("name", cls.name());
        elemCls.setAttribute("qualifiedName", cls.qualifiedName());
        elemCls.setAttribute("package", cls.containingPackage().name());
        MethodDoc[] methods = cls.methods();
        for (int i = 0; i < methods.length; i++) {
            if (!methods[i].isPublic()) {
                continue;
            }
            Element elemMethod = doc.createElement("METHOD");
            elemCls.appendChild(elemMethod);
            elemMethod.setAttribute("name", methods[i].name());
            Type type = methods[i].returnType();
            elemMethod.setAttribute("returnType", type.typeName() + type.dimension());
            Parameter[] parms = methods[i].parameters();
            for (int k = 0; k < parms.length; k++) {
                Element elemParam = doc.createElement("PARAM");
                elemMethod.appendChild(elemParam);
                elemParam.setAttribute("name", parms[k].name());
                elemParam.setAttribute("type", parms[k].type().typeName() + parms[k].type().dimension());
            }
        }
    }
}
