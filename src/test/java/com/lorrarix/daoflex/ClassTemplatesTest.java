package com.lorrarix.daoflex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A class with its own /&lt;qualified name&gt;.properties (test resources): its templates run with
 * the shared dao template, call XsltHelper over the test's jdbc/myflex/dictionary.xml, and run the
 * templates of another mode again through reinvokeGen.
 */
public class ClassTemplatesTest {
    @ClassRule
    public static TemporaryFolder s_tmp = new TemporaryFolder();

    @Test
    public void classTemplatesReadTheDictionaryAndReinvokeTheEditMode() throws Exception {
        GeneratorRun run = new GeneratorRun(s_tmp.getRoot());
        run.write("schema.sql", GeneratorRun.SHOP_SCHEMA);
        run.write("forms.properties", "driver=org.h2.Driver\nurl=" + run.url("forms", "schema.sql") + "\n");
        run.write("src/forms/IItemDAO.java", """
            package forms;

            /** @daoflex:webservice pool=forms */
            public interface IItemDAO {
                /** @daoflex:sql sql="select ID, NAME from ITEM where ID = :id" transferType=Item */
                Item find(int id);
            }
            """);
        run.run(run.file("src/forms/IItemDAO.java").getPath());
        assertEquals(run.m_output, "ID|Number|88\nNAME|Item name|120\n", run.read("java/forms/ItemDAO.labels"));
        assertEquals("mode=edit modeParam=x", run.read("java/forms/ItemDAO-x.edit"));
        assertTrue(run.read("java/forms/ItemDAO.java").contains("public forms.dto.Item find(int id)"));
    }
}
