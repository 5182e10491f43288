/*
 * Stand-in for the javadoc tool of JDK 8 (com.sun.tools.javadoc, removed from the JDK since 13),
 * written for this project; not the real tool. It hands the parsing to the javadoc of the running
 * JDK (javax.tools.DocumentationTool) and shows the result to an old doclet through the
 * com.sun.javadoc interfaces.
 */
package com.sun.tools.javadoc;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.tools.DocumentationTool;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

/**
 * Runs a doclet of the old API: "-doclet CLASS" names it, the options of the tool itself go to
 * the javadoc of the running JDK, every other option is the doclet's (its static
 * optionLength(String) tells how many tokens each takes), and the rest are source files.
 */
public class Main {
    /** Options of the tool itself that take a value. */
    private static final List<String> TOOL_OPTIONS = Arrays.asList("-sourcepath", "-classpath", "-cp", "-encoding", "-source");
    /** Options of the tool itself that take no value. */
    private static final List<String> TOOL_FLAGS = Arrays.asList("-private", "-package", "-protected", "-public");

    /** The doclet and its options of the current run, read by BridgeDoclet. */
    static Class<?> s_doclet;
    static String[][] s_options;
    /** What the doclet's start returned. */
    static boolean s_result = false;

    /**
     * Exits 0 when the doclet's start returned true, 1 otherwise.
     */
    public static void main(String[] args) {
        System.exit(execute(args));
    }

    private static int execute(String[] args) {
        DocumentationTool tool = ToolProvider.getSystemDocumentationTool();
        int docletIndex = Arrays.asList(args).indexOf("-doclet");
        if (docletIndex < 0 || docletIndex + 1 >= args.length) {
            // no doclet: the standard doclet of the running JDK
            return tool.run(null, null, null, args);
        }
        List<String> toolOptions = new ArrayList<String>();
        toolOptions.add("--ignore-source-errors");
        List<String[]> docletOptions = new ArrayList<String[]>();
        List<String> files = new ArrayList<String>();
        try {
            s_doclet = Class.forName(args[docletIndex + 1]);
            for (int i = 0; i < args.length; i++) {
                String arg = args[i];
                if (i == docletIndex) {
                    i++;
                } else if (TOOL_OPTIONS.contains(arg) && i + 1 < args.length) {
                    toolOptions.add(arg);
                    toolOptions.add(args[++i]);
                } else if (TOOL_FLAGS.contains(arg)) {
                    toolOptions.add(arg);
                } else if (arg.startsWith("-")) {
                    int length = optionLength(arg);
                    if (length <= 0 || i + length > args.length) {
                        System.err.println("javadoc: error - invalid flag: " + arg);
                        return 1;
                    }
                    docletOptions.add(Arrays.copyOfRange(args, i, i + length));
                    i += length - 1;
                } else {
                    files.add(arg);
                }
            }
        }
        catch (ClassNotFoundException e) {
            System.err.println("javadoc: error - Cannot find doclet class " + args[docletIndex + 1]);
            return 1;
        }
        s_options = docletOptions.toArray(new String[docletOptions.size()][]);
        StandardJavaFileManager fm = tool.getStandardFileManager(null, null, null);
        Boolean ok = tool.getTask(null, fm, null, BridgeDoclet.class, toolOptions,
                                  fm.getJavaFileObjectsFromStrings(files)).call();
        return Boolean.TRUE.equals(ok) && s_result ? 0 : 1;
    }

    /** The doclet's count of tokens for the option; 0, as the old tool, when it has no optionLength. */
    private static int optionLength(String option) {
        try {
            Method method = s_doclet.getMethod("optionLength", String.class);
            return ((Integer) method.invoke(null, option)).intValue();
        }
        catch (Exception e) {
            return 0;
        }
    }
}
