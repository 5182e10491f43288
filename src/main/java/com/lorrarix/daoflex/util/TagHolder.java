package com.lorrarix.daoflex.util;

import com.sun.javadoc.SourcePosition;
import com.sun.javadoc.Tag;

import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * The attributes of a daoflex javadoc tag. The tag's text is read as attributes name=value,
 * name="value" or name='value', separated by white space. A quoted value may hold spaces, '=',
 * the other quote and line breaks, e.g. a multi-line SQL.
 */
public class TagHolder extends Properties {
    static Logger logger = Logger.getLogger(TagHolder.class);

    private Tag m_tag;

    public TagHolder(Tag tag, Reporter reporter) {
        m_tag = tag;
        String text = tag.text();
        int len = text.length();
        int i = 0;
        while (i < len) {
            if (Character.isWhitespace(text.charAt(i))) {
                i++;
                continue;
            }
            int start = i;
            while (i < len && text.charAt(i) != '=' && !Character.isWhitespace(text.charAt(i))) {
                i++;
            }
            String name = text.substring(start, i);
            if (i >= len || text.charAt(i) != '=') {
                reporter.warning("Attribute \"" + name + "\" without value ignored in " + this + ". " + dumpPosition());
                continue;
            }
            i++;
            String value;
            if (i < len && (text.charAt(i) == '"' || text.charAt(i) == '\'')) {
                char quote = text.charAt(i++);
                int end = text.indexOf(quote, i);
                if (end < 0) {
                    reporter.warning("Value of attribute \"" + name + "\" not closed in " + this + ". " + dumpPosition());
                    end = len;
                }
                value = text.substring(i, end);
                i = end + 1;
            }
            else {
                start = i;
                while (i < len && !Character.isWhitespace(text.charAt(i))) {
                    i++;
                }
                value = text.substring(start, i);
            }
            if (logger.isDebugEnabled()) {
                logger.debug(name + "=" + value);
            }
            put(name, value);
        }
    }

    public String getAttribute(String name) {
        return getProperty(name);
    }

    public String getAttribute(String name, String defValue) {
        return getProperty(name, defValue);
    }

    /**
     * "Y" for y, yes, true or 1 in any case, "N" for any other value, defValue when absent.
     */
    public String getYNAttribute(String name, String defValue) {
        String val = getProperty(name);
        if (val == null) {
            return defValue;
        }
        val = val.trim();
        return val.equalsIgnoreCase("y") || val.equalsIgnoreCase("yes") || val.equalsIgnoreCase("true")
               || val.equals("1") ? "Y" : "N";
    }

    /**
     * The tag's source file and line.
     */
    public String dumpPosition() {
        SourcePosition pos = m_tag.position();
        return pos == null ? "" : "Position: " + pos.file() + ":" + pos.line();
    }

    /**
     * The tag as written.
     */
    @Override
    public synchronized String toString() {
        return m_tag.name() + " " + m_tag.text();
    }
}
