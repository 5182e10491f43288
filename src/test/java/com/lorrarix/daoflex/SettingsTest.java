/*
 * Checks three settings that change the metadata XML written for the same shop interface. The
 * settings are the command-line dbCommands options, a JDBC factory class named by an option, and a
 * sybase pool type. Each generator test builds its own folder through shop(), runs the generator
 * with its options and reads the result through XPath. One test calls dbCommands2 directly on an
 * H2 result set.
 */
package com.lorrarix.daoflex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorrarix.daoflex.util.TypeConversion;
import com.lorrarix.daoflex.util.dbCommands2;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import javax.xml.xpath.XPathFactory;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

/**
 * Settings that change how metadata is read: the command line's dbCommands options, a JDBC
 * factory class, and the type of a pool.
 */
public class SettingsTest {
    @ClassRule
    public static TemporaryFolder s_tmp = new TemporaryFolder();

    /** A folder with the schema and a service over the given pool. */
    private static GeneratorRun shop(String pool, String poolFile) throws Exception {
        // Each call takes a new folder, so the tests' pool files and outputs never mix.
        GeneratorRun run = new GeneratorRun(s_tmp.newFolder());
        run.write("schema.sql", GeneratorRun.SHOP_SCHEMA);
        // A null poolFile writes no pool file, for the factory test. Any other value is appended
        // after the driver and url lines, so "" gives a plain H2 pool and "type=sybase\n" adds the
        // pool type.
        if (poolFile != null) {
            run.write(pool + ".properties", "driver=org.h2.Driver\nurl=" + run.url(pool, "schema.sql") + "\n" + poolFile);
        }
        run.write("src/shop/IShopDAO.java", """
            package shop;

            /** @daoflex:webservice pool=POOL */
            public interface IShopDAO {
                /**
                 * @daoflex:sql sql="select ID, NAME from ITEM where SHOP_ID = :shopId order by ID" transferType=Item[]
                 * @daoflex:param name=shopId value=1
                 */
                Item[] findItems(int shopId);

                /** @daoflex:sql procedure=MARKUP */
                double markup(double price, int percent);
            }
            """.replace("POOL", pool));
        return run;
    }

    private static String xpath(GeneratorRun run, String expr) throws Exception {
        // The metadata XML of the generated ShopDAO, and evaluate returns the expression's result
        // as a string.
        Document doc = run.xml("metadata/shop/ShopDAO.xml");
        return XPathFactory.newInstance().newXPath().evaluate(expr, doc);
    }

    @Test
    public void version2KeepsTheFirstRowAndTransformLowerCasesNames() throws Exception {
        GeneratorRun run = shop("shop", "");
        // Each -key=value argument is a single token, so it is taken as a configuration key. The
        // path of the source file comes last.
        run.run("-dbCommands.version=2", "-dbCommands.transformColumnName=1", run.file("src/shop/IShopDAO.java").getPath());
        String dataset = "//SQL[@NAME='findItems']/DATASET";
        // With the tag's sample value shopId=1, the first row ordered by ID is item 1, "Nail".
        // Item 3 is in shop 2 and so is not a candidate.
        assertEquals("Nail", xpath(run, dataset + "/ROWS/ROW/ITEM[@name='name']"));
        assertEquals("id", xpath(run, dataset + "/FIELDS/FIELD[1]/@name"));
        assertEquals("name", xpath(run, dataset + "/FIELDS/FIELD[2]/@name"));
    }

    @Test
    public void version2WithSkipRowsWritesTheFieldsAndLeavesTheRowUnread() throws Exception {
        // The database "skip" is created with no INIT script, and the select of a literal gives
        // exactly one row.
        try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:skip");
             ResultSet rs = conn.createStatement().executeQuery("select 'Nail' as NAME")) {
            String xml = new dbCommands2(0).marshallRecordsetIntoXML(rs, new TypeConversion(), true);
            assertTrue(xml, xml.contains("<FIELD name=\"NAME\"") && xml.contains("<ROWS></ROWS>"));
            // A true result shows that the one row was still unread after marshalling.
            assertTrue(rs.next());
        }
    }

    @Test
    public void factoryClassOfTheOptionGivesTheConnections() throws Exception {
        GeneratorRun run = shop("nofile", null);
        // The pool "nofile" has no properties file, so its connections can only come from the
        // factory class.
        run.run("-daoflex.jdbc.factory=com.lorrarix.daoflex.PoolFactory", run.file("src/shop/IShopDAO.java").getPath());
        assertFalse(run.m_output, run.m_output.contains("Error:"));
        // "h2" is what PoolFactory.getDbTypeName returns.
        assertEquals("h2", xpath(run, "//SQL[@NAME='findItems']/@DBTYPE"));
        // With no transformColumnName option, the name keeps the upper case of the select.
        assertEquals("NAME", xpath(run, "//SQL[@NAME='findItems']/DATASET/FIELDS/FIELD[2]/@name"));
    }

    @Test
    public void sybasePoolCallLeavesOutTheReturnValueRow() throws Exception {
        GeneratorRun run = shop("syb", "type=sybase\n");
        run.run(run.file("src/shop/IShopDAO.java").getPath());
        String method = "//SQL[@NAME='markup']";
        // The call text has only the two argument placeholders and no return-value placeholder.
        assertEquals("{call MARKUP(?, ?)}", xpath(run, method + "/COMPILED/BODY"));
        assertEquals("2", xpath(run, "count(" + method + "/COMPILED/PARAM)"));
        assertEquals("P1", xpath(run, method + "/COMPILED/PARAM[1]/@NAME"));
    }
}
