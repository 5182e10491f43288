/*
 * Generates once, in the @BeforeClass method, an ActionScript proxy and the copies of its
 * @daoflex:copy tags from a three-method interface and a text file. Both tests read the output of
 * that one generator run in the shared class-rule folder.
 */
package com.lorrarix.daoflex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The ActionScript proxy of a @daoflex:actionscript class and the files of its @daoflex:copy tags.
 */
public class ProxyAndCopyTest {
    @ClassRule
    public static TemporaryFolder s_tmp = new TemporaryFolder();

    private static GeneratorRun s_run;

    @BeforeClass
    public static void generate() throws Exception {
        // The run is kept in a static field so that both tests read the files of this one
        // generator process and do not start it twice.
        s_run = new GeneratorRun(s_tmp.getRoot());
        s_run.write("src/shop/items.txt", "Nail\nHammer\n");
        s_run.write("src/shop/IShopService.java", """
            package shop;

            /**
             * @daoflex:actionscript destination=shopService package=shop.flex
             * @daoflex:copy src=items.txt root=$(webappPath)/data
             * @daoflex:copy
             */
            public interface IShopService {
                Item[] findItems(int shopId, String[] tags);

                boolean isOpen(java.util.Date day, boolean holiday);

                String name();
            }
            """);
        s_run.run(s_run.file("src/shop/IShopService.java").getPath());
    }

    @Test
    public void proxyHasAFunctionPerPublicMethodAndTheDestination() throws Exception {
        String as = s_run.read("java/shop/flex/ShopService.as");
        assertTrue(as, as.startsWith("package shop.flex {"));
        assertTrue(as, as.contains("public class ShopService {"));
        assertTrue(as, as.contains("new RemoteObject(\"shopService\")"));
        assertTrue(as, as.contains("public function findItems(shopId:Number, tags:Array):AsyncToken {"));
        assertTrue(as, as.contains("return m_service.getOperation(\"findItems\").send(shopId, tags);"));
        assertTrue(as, as.contains("public function isOpen(day:Date, holiday:Boolean):AsyncToken {"));
        assertTrue(as, as.contains("public function name():AsyncToken {"));
        // The split length minus one is the number of times "public function " occurs, e.g. "x
        // public function a public function b".split gives three parts, so two occurrences. The
        // count of four fixes the proxy's total number of functions, so adding or dropping one
        // fails this test.
        assertEquals(as, 4, as.split("public function ").length - 1);
    }

    @Test
    public void copiesGoUnderTheirRootAndThePackage() throws Exception {
        // The src copy goes to the root after $(webappPath) is expanded, which here is the webapp
        // folder given by run(), followed by the package path shop.
        assertEquals("Nail\nHammer\n", s_run.read("webapp/data/shop/items.txt"));
        // The bare @daoflex:copy tag has no src, and the assertion expects the interface's own
        // source copied unchanged under the java output folder.
        assertEquals(s_run.read("src/shop/IShopService.java"), s_run.read("java/shop/IShopService.java"));
    }
}
