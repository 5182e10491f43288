/*
 * Stand-in for the javadoc tool of JDK 8 (com.sun.tools.javadoc, removed from the JDK since 13),
 * written for this project; not the real tool. A doclet of the running JDK's javadoc that wraps
 * the included elements in the com.sun.javadoc interfaces and calls the old doclet's start.
 */
package com.sun.tools.javadoc;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.RootDoc;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.lang.model.SourceVersion;
import javax.lang.model.element.TypeElement;
import javax.lang.model.util.ElementFilter;

import jdk.javadoc.doclet.Doclet;
import jdk.javadoc.doclet.DocletEnvironment;
import jdk.javadoc.doclet.Reporter;

public class BridgeDoclet implements Doclet {

    public void init(Locale locale, Reporter reporter) {
    }

    public String getName() {
        return "BridgeDoclet";
    }

    /** The old doclet's options never reach the running JDK's javadoc. */
    public Set<? extends Option> getSupportedOptions() {
        return Collections.emptySet();
    }

    public SourceVersion getSupportedSourceVersion() {
        return SourceVersion.latest();
    }

    /**
     * Keeps what the old doclet's start returned in Main; true unless start could not be called,
     * so that the running JDK's javadoc reports no error of its own for a false start.
     */
    public boolean run(final DocletEnvironment env) {
        RootDoc root = new RootDoc() {
            public String[][] options() {
                return Main.s_options;
            }

            public ClassDoc[] classes() {
                List<ClassDoc> classes = new ArrayList<ClassDoc>();
                for (TypeElement type : ElementFilter.typesIn(env.getIncludedElements())) {
                    classes.add(new ClassDocImpl(env, type));
                }
                return classes.toArray(new ClassDoc[classes.size()]);
            }
        };
        try {
            Object res = Main.s_doclet.getMethod("start", RootDoc.class).invoke(null, root);
            Main.s_result = Boolean.TRUE.equals(res);
            return true;
        }
        catch (InvocationTargetException e) {
            e.getCause().printStackTrace();
        }
        catch (Exception e) {
            System.err.println("javadoc: error - " + e);
        }
        return false;
    }
}
