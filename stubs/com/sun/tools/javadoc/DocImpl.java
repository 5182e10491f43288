/*
 * Stand-in for the javadoc tool of JDK 8 (com.sun.tools.javadoc, removed from the JDK since 13),
 * written for this project; not the real tool. The com.sun.javadoc view of an element that the
 * running JDK's javadoc parsed.
 */
package com.sun.tools.javadoc;

import com.sun.javadoc.AnnotationDesc;
import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.Doc;
import com.sun.javadoc.PackageDoc;
import com.sun.javadoc.ProgramElementDoc;
import com.sun.javadoc.SeeTag;
import com.sun.javadoc.SourcePosition;
import com.sun.javadoc.Tag;
import com.sun.source.doctree.DocCommentTree;
import com.sun.source.tree.CompilationUnitTree;
import com.sun.source.util.DocTrees;
import com.sun.source.util.TreePath;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.lang.model.element.AnnotationMirror;
import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.TypeMirror;

import jdk.javadoc.doclet.DocletEnvironment;

abstract class DocImpl implements ProgramElementDoc {
    protected final DocletEnvironment m_env;
    protected final Element m_elem;
    private String m_raw;
    private TagImpl[] m_tags;

    DocImpl(DocletEnvironment env, Element elem) {
        m_env = env;
        m_elem = elem;
        m_raw = env.getElementUtils().getDocComment(elem);
        if (m_raw == null) {
            m_raw = "";
        }
    }

    public String name() {
        return m_elem.getSimpleName().toString();
    }

    public String commentText() {
        String[] lines = m_raw.split("\n", -1);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < lines.length && !lines[i].trim().startsWith("@"); i++) {
            sb.append(lines[i]).append('\n');
        }
        return sb.toString().trim();
    }

    public String getRawCommentText() {
        return m_raw;
    }

    public void setRawCommentText(String rawDocumentation) {
        m_raw = rawDocumentation == null ? "" : rawDocumentation;
        m_tags = null;
    }

    /**
     * A line whose first non-blank character is '@' starts a block tag; its text runs to the next
     * block tag, line breaks kept.
     */
    public Tag[] tags() {
        if (m_tags == null) {
            String[] lines = m_raw.split("\n", -1);
            List<Integer> starts = new ArrayList<Integer>();
            int skipped = -1;
            for (int i = 0; i < lines.length; i++) {
                if (lines[i].trim().startsWith("@")) {
                    starts.add(i);
                }
                if (skipped < 0 && lines[i].trim().length() > 0) {
                    skipped = i;
                }
            }
            starts.add(lines.length);
            int firstLine = commentLine();
            m_tags = new TagImpl[starts.size() - 1];
            for (int k = 0; k < m_tags.length; k++) {
                String first = lines[starts.get(k)].trim();
                int end = 1;
                while (end < first.length() && !Character.isWhitespace(first.charAt(end))) {
                    end++;
                }
                StringBuffer text = new StringBuffer(first.substring(end));
                for (int i = starts.get(k) + 1; i < starts.get(k + 1); i++) {
                    text.append('\n').append(lines[i]);
                }
                m_tags[k] = new TagImpl(first.substring(0, end), text.toString().trim(),
                                        position(firstLine + starts.get(k) - skipped));
            }
        }
        return m_tags;
    }

    public Tag[] tags(String tagname) {
        String name = tagname.startsWith("@") ? tagname : "@" + tagname;
        List<Tag> res = new ArrayList<Tag>();
        for (Tag tag : tags()) {
            if (tag.name().equals(name)) {
                res.add(tag);
            }
        }
        return res.toArray(new Tag[res.size()]);
    }

    public SeeTag[] seeTags() {
        Tag[] tags = tags("see");
        SeeTag[] res = new SeeTag[tags.length];
        System.arraycopy(tags, 0, res, 0, tags.length);
        return res;
    }

    public Tag[] inlineTags() {
        return new Tag[] {new TagImpl("Text", commentText(), position())};
    }

    /**
     * The first sentence ends only at a period followed by a space or a line break; the JDK 8
     * javadoc also ends it at a period followed by a tab and at an HTML block tag such as <p>.
     */
    public Tag[] firstSentenceTags() {
        String text = commentText();
        int end = text.indexOf(". ");
        int end2 = text.indexOf(".\n");
        if (end < 0 || (end2 >= 0 && end2 < end)) {
            end = end2;
        }
        return new Tag[] {new TagImpl("Text", end < 0 ? text : text.substring(0, end + 1), position())};
    }

    public SourcePosition position() {
        TreePath path = m_env.getDocTrees().getPath(m_elem);
        if (path == null) {
            return null;
        }
        return position(line(path.getCompilationUnit(),
                             m_env.getDocTrees().getSourcePositions().getStartPosition(path.getCompilationUnit(), path.getLeaf())));
    }

    private SourcePosition position(final int line) {
        TreePath path = m_env.getDocTrees().getPath(m_elem);
        if (path == null) {
            return null;
        }
        final File file = new File(path.getCompilationUnit().getSourceFile().toUri());
        return new SourcePosition() {
            public File file() {
                return file;
            }

            public int line() {
                return line;
            }

            public String toString() {
                return file + ":" + line;
            }
        };
    }

    /** The source line of the doc comment's first non-blank line, -1 when unknown. */
    private int commentLine() {
        DocTrees trees = m_env.getDocTrees();
        TreePath path = trees.getPath(m_elem);
        DocCommentTree dc = trees.getDocCommentTree(m_elem);
        if (path == null || dc == null) {
            return -1;
        }
        CompilationUnitTree cu = path.getCompilationUnit();
        return line(cu, trees.getSourcePositions().getStartPosition(cu, dc, dc));
    }

    private static int line(CompilationUnitTree cu, long pos) {
        return pos < 0 ? -1 : (int) cu.getLineMap().getLineNumber(pos);
    }

    public int compareTo(Object obj) {
        return name().compareTo(((Doc) obj).name());
    }

    public boolean isField() {
        return m_elem.getKind() == ElementKind.FIELD;
    }

    public boolean isEnumConstant() {
        return m_elem.getKind() == ElementKind.ENUM_CONSTANT;
    }

    public boolean isConstructor() {
        return m_elem.getKind() == ElementKind.CONSTRUCTOR;
    }

    public boolean isMethod() {
        return m_elem.getKind() == ElementKind.METHOD;
    }

    public boolean isAnnotationTypeElement() {
        return isMethod() && m_elem.getEnclosingElement().getKind() == ElementKind.ANNOTATION_TYPE;
    }

    public boolean isInterface() {
        return m_elem.getKind().isInterface();
    }

    public boolean isException() {
        return isSubclassOf("java.lang.Exception");
    }

    public boolean isError() {
        return isSubclassOf("java.lang.Error");
    }

    public boolean isEnum() {
        return m_elem.getKind() == ElementKind.ENUM;
    }

    public boolean isAnnotationType() {
        return m_elem.getKind() == ElementKind.ANNOTATION_TYPE;
    }

    public boolean isOrdinaryClass() {
        return m_elem.getKind() == ElementKind.CLASS && !isException() && !isError();
    }

    public boolean isClass() {
        return m_elem.getKind().isClass();
    }

    public boolean isIncluded() {
        return m_env.isIncluded(m_elem);
    }

    private boolean isSubclassOf(String className) {
        TypeElement type = m_env.getElementUtils().getTypeElement(className);
        return m_elem.getKind() == ElementKind.CLASS && type != null
            && m_env.getTypeUtils().isSubtype(m_elem.asType(), type.asType());
    }

    public ClassDoc containingClass() {
        Element enclosing = m_elem.getEnclosingElement();
        return enclosing instanceof TypeElement ? new ClassDocImpl(m_env, (TypeElement) enclosing) : null;
    }

    public PackageDoc containingPackage() {
        final String name = m_env.getElementUtils().getPackageOf(m_elem).getQualifiedName().toString();
        return new PackageDoc() {
            public String name() {
                return name;
            }

            public String toString() {
                return name;
            }
        };
    }

    /** The java.lang.reflect.Modifier bits of the element's modifiers. */
    public int modifierSpecifier() {
        Set<Modifier> mods = m_elem.getModifiers();
        Modifier[] all = {Modifier.PUBLIC, Modifier.PRIVATE, Modifier.PROTECTED, Modifier.STATIC, Modifier.FINAL,
                          Modifier.SYNCHRONIZED, Modifier.VOLATILE, Modifier.TRANSIENT, Modifier.NATIVE,
                          Modifier.ABSTRACT, Modifier.STRICTFP};
        int[] bits = {java.lang.reflect.Modifier.PUBLIC, java.lang.reflect.Modifier.PRIVATE,
                      java.lang.reflect.Modifier.PROTECTED, java.lang.reflect.Modifier.STATIC,
                      java.lang.reflect.Modifier.FINAL, java.lang.reflect.Modifier.SYNCHRONIZED,
                      java.lang.reflect.Modifier.VOLATILE, java.lang.reflect.Modifier.TRANSIENT,
                      java.lang.reflect.Modifier.NATIVE, java.lang.reflect.Modifier.ABSTRACT,
                      java.lang.reflect.Modifier.STRICT};
        int res = 0;
        for (int i = 0; i < all.length; i++) {
            if (mods.contains(all[i])) {
                res |= bits[i];
            }
        }
        return res;
    }

    public String modifiers() {
        return java.lang.reflect.Modifier.toString(modifierSpecifier());
    }

    public AnnotationDesc[] annotations() {
        return annotations(m_elem);
    }

    static AnnotationDesc[] annotations(Element elem) {
        List<AnnotationDesc> res = new ArrayList<AnnotationDesc>();
        for (final AnnotationMirror mirror : elem.getAnnotationMirrors()) {
            // Each annotation only carries the mirror's text through toString; the JDK 8
            // AnnotationDesc also gives the annotation type and its element values.
            res.add(new AnnotationDesc() {
                public String toString() {
                    return mirror.toString();
                }
            });
        }
        return res.toArray(new AnnotationDesc[res.size()]);
    }

    public boolean isPublic() {
        return m_elem.getModifiers().contains(Modifier.PUBLIC);
    }

    public boolean isProtected() {
        return m_elem.getModifiers().contains(Modifier.PROTECTED);
    }

    public boolean isPrivate() {
        return m_elem.getModifiers().contains(Modifier.PRIVATE);
    }

    public boolean isPackagePrivate() {
        return !isPublic() && !isProtected() && !isPrivate();
    }

    public boolean isStatic() {
        return m_elem.getModifiers().contains(Modifier.STATIC);
    }

    public boolean isFinal() {
        return m_elem.getModifiers().contains(Modifier.FINAL);
    }

    TypeImpl type(TypeMirror type) {
        return new TypeImpl(m_env, type);
    }

    public String toString() {
        return qualifiedName();
    }
}
