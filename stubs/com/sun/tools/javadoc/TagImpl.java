/*
 * Stand-in for the javadoc tool of JDK 8 (com.sun.tools.javadoc, removed from the JDK since 13),
 * written for this project; not the real tool. A block tag of a doc comment.
 */
package com.sun.tools.javadoc;

import com.sun.javadoc.ParamTag;
import com.sun.javadoc.SeeTag;
import com.sun.javadoc.SourcePosition;
import com.sun.javadoc.ThrowsTag;

class TagImpl implements ParamTag, SeeTag, ThrowsTag {
    private final String m_name;
    private final String m_text;
    private final SourcePosition m_position;

    TagImpl(String name, String text, SourcePosition position) {
        m_name = name;
        m_text = text;
        m_position = position;
    }

    public String name() {
        return m_name;
    }

    public String text() {
        return m_text;
    }

    public SourcePosition position() {
        return m_position;
    }

    public String toString() {
        return m_name + " " + m_text;
    }
}
