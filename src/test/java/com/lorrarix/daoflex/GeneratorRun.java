package com.lorrarix.daoflex;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.tools.ToolProvider;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * A folder of test sources and pools, and the generator run on it as the README starts it: in its
 * own java process, with the pool files in -Dprops.dir and the output under the folder.
 */
class GeneratorRun {
    /** Items of shops, the stored function MARKUP and the procedure SHOP_ITEMS, which returns rows. */
    static final String SHOP_SCHEMA = """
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
        """;

    final File m_dir;
    String m_output;
    int m_exitCode;

    GeneratorRun(File dir) {
        m_dir = dir;
    }

    File file(String path) {
        return new File(m_dir, path);
    }

    String read(String path) throws Exception {
        return new String(Files.readAllBytes(file(path).toPath()), "UTF-8");
    }

    GeneratorRun write(String path, String text) throws Exception {
        File f = file(path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return this;
    }

    /** The JDBC URL of an in-memory H2 database built by the folder's file of that name. */
    String url(String db, String schemaFile) {
        return "jdbc:h2:mem:" + db + ";INIT=RUNSCRIPT FROM '" + file(schemaFile).getAbsolutePath().replace('\\', '/') + "'";
    }

    /** Runs AntDoclet on the sources, with the five path options, then the given arguments. */
    GeneratorRun run(String... args) throws Exception {
        List<String> cmd = new ArrayList<String>(Arrays.asList(
            System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
            "-Dprops.dir=" + m_dir, "-cp", System.getProperty("java.class.path"),
            "com.lorrarix.daoflex.AntDoclet", "-doclet", "com.lorrarix.daoflex.AntDoclet",
            "-d", file("java").getPath(),
            "-daoflex.path.java=" + file("java"), "-daoflex.path.metadata=" + file("metadata"),
            "-daoflex.path.webapp=" + file("webapp"), "-daoflex.path.test=" + file("test"),
            "-daoflex.path.flex-config=" + file("flex-config")));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).directory(m_dir).redirectErrorStream(true).start();
        m_output = new String(p.getInputStream().readAllBytes(), "UTF-8");
        m_exitCode = p.waitFor();
        return this;
    }

    /** Compiles the generated Java sources with javax.tools and loads them. */
    ClassLoader compile() throws Exception {
        List<String> args = new ArrayList<String>(Arrays.asList("-d", file("classes").getPath()));
        try (Stream<java.nio.file.Path> files = Files.walk(file("java").toPath())) {
            args.addAll(files.map(String::valueOf).filter(s -> s.endsWith(".java")).collect(Collectors.toList()));
        }
        assertEquals("javac " + args, 0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
        return new URLClassLoader(new URL[] {file("classes").toURI().toURL()}, getClass().getClassLoader());
    }

    Document xml(String path) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file(path));
    }

    /** Calls the method of that name on the object. */
    static Object call(Object target, String name, Object... args) throws Exception {
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }
}
