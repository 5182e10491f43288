/*
 * Stand-in for the javadoc tool of JDK 8 (the old com.sun.javadoc API, removed from the JDK
 * since 13), written for this project: only the members that the generator calls or implements.
 * The tool behind it is com.sun.tools.javadoc.Main, which hands the parsing to the javadoc of
 * the running JDK.
 */
package com.sun.javadoc;

/** A documented element and its doc comment. */
public interface Doc {
    String name();

    String commentText();

    String getRawCommentText();

    void setRawCommentText(String rawDocumentation);

    Tag[] tags();

    /** The block tags of that name, given with or without the leading @. */
    Tag[] tags(String tagname);

    SeeTag[] seeTags();

    Tag[] inlineTags();

    Tag[] firstSentenceTags();

    SourcePosition position();

    int compareTo(Object obj);

    boolean isField();

    boolean isEnumConstant();

    boolean isConstructor();

    boolean isMethod();

    boolean isAnnotationTypeElement();

    boolean isInterface();

    boolean isException();

    boolean isError();

    boolean isEnum();

    boolean isAnnotationType();

    boolean isOrdinaryClass();

    boolean isClass();

    boolean isIncluded();
}
