/*
 * Generates a DAO once for the class, from an interface whose tags name a stored function and a
 * row-returning procedure, against an H2 database set up from GeneratorRun.SHOP_SCHEMA. The tests
 * load the compiled shop.PriceDAO, call it reflectively over their own connection to the same URL,
 * and search the generator's output for its warning.
 */
package com.lorrarix.daoflex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * DAO methods of a stored function and of a procedure that returns rows, generated against H2.
 */
public class StoredProcTest {
    /**
     * JUnit creates this folder before generate() and deletes it after the last test; a class rule
     * must be public static.
     */
    @ClassRule
    public static TemporaryFolder s_tmp = new TemporaryFolder();

    private static GeneratorRun s_run;

    @BeforeClass
    public static void generate() throws Exception {
        s_run = new GeneratorRun(s_tmp.getRoot());
        s_run.write("schema.sql", GeneratorRun.SHOP_SCHEMA);
        s_run.write("procs.properties", "driver=org.h2.Driver\nurl=" + s_run.url("procs", "schema.sql") + "\n");
        s_run.write("src/shop/IPriceDAO.java", """
            package shop;

            /** @daoflex:webservice pool=procs */
            public interface IPriceDAO {
                /** @daoflex:sql function=MARKUP */
                double markup(double price, int percent);

                /**
                 * @daoflex:sql procedure=shop_items transferType=ShopItem[]
                 * @daoflex:param name=P1 value=1
                 */
                ShopItem[] shopItems(int shopId);
            }
            """);
        s_run.run(s_run.file("src/shop/IPriceDAO.java").getPath());
    }

    private Object dao(Connection conn) throws Exception {
        return s_run.compile().loadClass("shop.PriceDAO").getConstructor(Connection.class).newInstance(conn);
    }

    @Test
    public void functionReturnsItsValueComputedFromTheArguments() throws Exception {
        try (Connection conn = DriverManager.getConnection(s_run.url("procs", "schema.sql"))) {
            // 200.0 raised by 10 percent is 220.0; the result is compared boxed, so it must come
            // back as a Double of that value.
            assertEquals(220.0, GeneratorRun.call(dao(conn), "markup", 200.0, 10L));
        }
    }

    @Test
    public void procedureRowsComeBackAsBeans() throws Exception {
        try (Connection conn = DriverManager.getConnection(s_run.url("procs", "schema.sql"))) {
            Object items = GeneratorRun.call(dao(conn), "shopItems", 1L);
            assertEquals(2, Array.getLength(items));
            assertEquals("Hammer", GeneratorRun.call(Array.get(items, 1), "getName"));
        }
    }

    @Test
    public void procedureNameInAnotherCaseIsFoundAndWarned() {
        // H2 keeps unquoted names in upper case, so the tag's shop_items matches SHOP_ITEMS only
        // if case is ignored; procedureRowsComeBackAsBeans shows that the call still works.
        assertTrue(s_run.m_output, s_run.m_output.contains("Procedure \"shop_items\" not found. Use procedure SHOP_ITEMS"));
    }
}
