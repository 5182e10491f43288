/*
 * Checks that SqlCompiler.compile turns each :name in the SQL into a ? and lists the named
 * parameters in placeholder order, skips names inside comments, and reports an unknown name
 * instead of giving a result. Errors reach m_errors through m_reporter; JUnit makes a new instance
 * per test, so the list starts empty.
 */
package com.lorrarix.daoflex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.javadoc.MethodDoc;
import com.sun.javadoc.Parameter;
import com.lorrarix.daoflex.javadoc.StoredProcMethodDoc;
import com.lorrarix.daoflex.javadoc.StoredProcParameter;
import com.lorrarix.daoflex.util.Reporter;

import java.lang.reflect.Proxy;
import java.sql.DatabaseMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SqlCompilerTest {
    private final List<String> m_errors = new ArrayList<String>();

    private final Reporter m_reporter = new Reporter() {
        @Override
        public void error(String msg) {
            m_errors.add(msg);
        }
    };

    /** A method "shop.IShop.find" with the parameters of the given names. */
    private static MethodDoc method(String... names) {
        // The proxy answers only qualifiedName; every other call returns null, which throws
        // NullPointerException for a method with a primitive result.
        MethodDoc inner = (MethodDoc) Proxy.newProxyInstance(MethodDoc.class.getClassLoader(),
            new Class[] {MethodDoc.class},
            (proxy, m, args) -> m.getName().equals("qualifiedName") ? "shop.IShop.find" : null);
        Parameter[] parms = new Parameter[names.length];
        for (int i = 0; i < names.length; i++) {
            parms[i] = new StoredProcParameter(names[i], "int", (short) DatabaseMetaData.procedureColumnIn,
                                               true, false, Types.INTEGER, "INTEGER");
        }
        return new StoredProcMethodDoc(inner, parms);
    }

    @Test
    public void namesBecomePlaceholdersInSqlOrder() {
        SqlCompiler.Result res = new SqlCompiler(m_reporter).compile(method("a", "b"),
            "select x -- :a in a comment\r\n from t /* :b */ where b = :b and a = :a or a2 = :a");
        // The line comment with its CRLF becomes one space and the block comment vanishes: "select
        // x " + " " + " from t" gives three spaces, and "from t " + " where" gives two; :b, :a, :a
        // fill the three placeholders.
        assertEquals("select x   from t  where b = ? and a = ? or a2 = ?", res.sql);
        assertEquals(3, res.parms.length);
        assertEquals("b", res.parms[0].name());
        assertEquals("a", res.parms[1].name());
        assertEquals("a", res.parms[2].name());
        assertTrue(m_errors.isEmpty());
    }

    @Test
    public void mssqlProcedureArgumentsGetCommas() {
        SqlCompiler.Result res = new SqlCompiler(m_reporter).compile(method("a", "b"), "exec p :a :b", true);
        // With the third argument true, the second placeholder gets a comma just before it: ":a
        // :b" becomes "? ,?".
        assertEquals("exec p ? ,?", res.sql);
    }

    @Test
    public void unknownNameIsReportedAndGivesNull() {
        assertNull(new SqlCompiler(m_reporter).compile(method("a"), "select x from t where a = :a and c = :c"));
        assertEquals(1, m_errors.size());
        assertTrue(m_errors.get(0), m_errors.get(0).contains("\"c\" not found in \"shop.IShop.find\""));
    }
}
