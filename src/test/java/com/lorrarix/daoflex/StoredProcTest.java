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
    @ClassRule
    public static TemporaryFolder s_tmp = new TemporaryFolder();

    private static GeneratorRun s_run;

    @BeforeClass
    public static void generate() throws Exception {
        s_run = new GeneratorRun(s_tmp.getRoot());
        s_run.write("schema.sql", """
            CREATE TABLE ITEM (ID INT PRIMARY KEY, SHOP_ID INT NOT NULL, NAME VARCHAR(40) NOT NULL);
            INSERT INTO ITEM VALUES (1, 1, 'Nail'), (2, 1, 'Hammer'), (3, 2, 'Saw');
            CREATE ALIAS MARKUP AS $$
            double markup(double price, int percent) {
                return price * (100 + percent) / 100;
            }
            $$;
            CREATE ALIAS SHOP_ITEMS AS $$
            java.sql.ResultSet shopItems(java.sql.Connection conn, int shopId) throws java.sql.SQLException {
                java.sql.PreparedStatement stmt = conn.prepareStatement("select ID, NAME from ITEM where SHOP_ID = ? order by ID");
                stmt.setInt(1, shopId);
                return stmt.executeQuery();
            }
            $$;
            """);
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
        assertTrue(s_run.m_output, s_run.m_output.contains("Procedure \"shop_items\" not found. Use procedure SHOP_ITEMS"));
    }
}
