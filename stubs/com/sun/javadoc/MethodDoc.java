/*
 * Stand-in for the javadoc tool of JDK 8 (the old com.sun.javadoc API, removed from the JDK
 * since 13), written for this project: only the members that the generator calls or implements.
 * The tool behind it is com.sun.tools.javadoc.Main, which hands the parsing to the javadoc of
 * the running JDK.
 */
package com.sun.javadoc;

/** A method. */
public interface MethodDoc extends ProgramElementDoc {
    boolean isAbstract();

    boolean isNative();

    boolean isSynchronized();

    boolean isSynthetic();

    boolean isVarArgs();

    String signature();

    String flatSignature();

    Parameter[] parameters();

    ParamTag[] paramTags();

    ParamTag[] typeParamTags();

    TypeVariable[] typeParameters();

    Type returnType();

    ClassDoc[] thrownExceptions();

    Type[] thrownExceptionTypes();

    ThrowsTag[] throwsTags();

    ClassDoc overriddenClass();

    MethodDoc overriddenMethod();

    Type overriddenType();

    boolean overrides(MethodDoc meth);
}
