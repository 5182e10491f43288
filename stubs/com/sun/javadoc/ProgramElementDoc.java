/*
 * Stand-in for the javadoc tool of JDK 8 (the old com.sun.javadoc API, removed from the JDK
 * since 13), written for this project: only the members that the generator calls or implements.
 * The tool behind it is com.sun.tools.javadoc.Main, which hands the parsing to the javadoc of
 * the running JDK.
 */
package com.sun.javadoc;

/** A class or a member of one. */
public interface ProgramElementDoc extends Doc {
    ClassDoc containingClass();

    PackageDoc containingPackage();

    String qualifiedName();

    int modifierSpecifier();

    String modifiers();

    AnnotationDesc[] annotations();

    boolean isPublic();

    boolean isProtected();

    boolean isPrivate();

    boolean isPackagePrivate();

    boolean isStatic();

    boolean isFinal();
}
