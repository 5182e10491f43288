/*
 * Checks how TagHolder splits a tag's text into name=value attributes, using a Tag from holder()
 * with a fixed name, the given text and no position.
 */
package com.lorrarix.daoflex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.javadoc.SourcePosition;
import com.sun.javadoc.Tag;

import org.junit.Test;

public class TagHolderTest {

    private static TagHolder holder(final String text) {
        Tag tag = new Tag() {
            public String name() {
                return "@daoflex:sql";
            }

            public String text() {
                return text;
            }

            public SourcePosition position() {
                return null;
            }
        };
        return new TagHolder(tag, new Reporter());
    }

    @Test
    public void readsPlainAndQuotedAttributes() {
        TagHolder th = holder("sql=\"select a, 'x=y'\n   from t\" transferType=Order[]  tag='a:\"1\"; b:2'");
        // A quoted value keeps spaces, line breaks, = and the other kind of quote, minus its outer
        // quotes; an unquoted one such as Order[] ends at whitespace.
        assertEquals("select a, 'x=y'\n   from t", th.getAttribute("sql"));
        assertEquals("Order[]", th.getAttribute("transferType"));
        assertEquals("a:\"1\"; b:2", th.getAttribute("tag"));
        assertEquals(3, th.size());
    }

    @Test
    public void absentAttributeGivesNullOrDefault() {
        TagHolder th = holder("pool=demo");
        assertNull(th.getAttribute("sql"));
        assertEquals("-1", th.getAttribute("viewId", "-1"));
        assertEquals("demo", th.getAttribute("pool", "other"));
    }

    @Test
    public void ynAttribute() {
        TagHolder th = holder("a=YES b=True c=1 d=y e=no f=2");
        for (String name : new String[] {"a", "b", "c", "d"}) {
            assertEquals(name, "Y", th.getYNAttribute(name, "N"));
        }
        // A present value other than YES, True, 1 or y, such as no or 2, gives N even when the
        // default is Y; only a missing name takes the default.
        assertEquals("N", th.getYNAttribute("e", "Y"));
        assertEquals("N", th.getYNAttribute("f", "Y"));
        assertEquals("Y", th.getYNAttribute("absent", "Y"));
    }
}
