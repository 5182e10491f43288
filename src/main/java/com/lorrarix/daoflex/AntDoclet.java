/*
 * Generates code from javadoc class tags: an ActionScript proxy, bean classes built from live
 * database query metadata, a DAO class and plain file copies, each written under a package-shaped
 * output tree. The javadoc tool calls optionLength for each option and then start. start builds
 * the doclet, and startImpl then runs parseOptions, which sets the output folder, the project
 * paths, the debug flag and the JDBC factory, before processClass is called for each class.
 * processClass records the current class first, because the output-path and package defaults read
 * it. Bean types are cached by qualified name, so a bean asked for again by a later tag or class
 * is read from the cache and not queried again. Each template gets the same standard parameter
 * table, built by getStdParms.
 */
package com.lorrarix.daoflex;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.RootDoc;
import com.sun.javadoc.Tag;
import com.sun.tools.javadoc.Main;
import com.lorrarix.daoflex.gen.CodeGenerator;
import com.lorrarix.daoflex.gen.CodeGeneratorPathTemplate;
import com.lorrarix.daoflex.gen.GeneratingUnit;
import com.lorrarix.daoflex.javadoc.StoredProcParameter;
import com.lorrarix.daoflex.util.Configuration;
import com.lorrarix.daoflex.util.DocletUtil;
import com.lorrarix.daoflex.util.Helper;
import com.lorrarix.daoflex.util.JDBCConnection;
import com.lorrarix.daoflex.util.JavaUtil;
import com.lorrarix.daoflex.util.TagHolder;
import com.lorrarix.daoflex.util.TypeConversion;
import com.lorrarix.daoflex.util.dbCommands;
import com.lorrarix.daoflex.util.dbCommands2;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.log4j.Logger;
import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * DAO flex class doclet Ant code generator for Java/ActionScript DAO class creation.
 */
public class AntDoclet extends DocletBase {
    /**
     * Logger
     */
    static Logger logger = Logger.getLogger(AntDoclet.class);

    /**
     * Starts true, so the constructor always reports the banner lines.
     */
    private boolean m_verbose = true;

    /** output directory property name. */
    public static final String OPT_OUTPUT = "-daoflex-output";
    /**
     * Short alias of OPT_OUTPUT; optionLength and parseOptions treat both names the same.
     */
    public static final String OPT_OUTPUT2 = "-d";
    /** command line debug setting property name. */
    public static final String OPT_DEBUG = "-daoflex-debug";

    // javadoc attributes
    public static final String JDOC_ATTR_POOL = "pool";
    public static final String JDOC_ATTR_DESTINATION = "destination";
    public static final String JDOC_ATTR_IMPLEMENTATION = "implementation";
    public static final String JDOC_ATTR_ASSEMBLER = "assembler";

    // daoflex:beantype javadoc attributes
    public static final String JDOC_TAG_BEANTYPE = "daoflex:beantype";
    public static final String JDOC_ATTR_NAME = "name";
    public static final String JDOC_ATTR_SQL = "sql";
    public static final String JDOC_ATTR_VIEWID = "viewId";
    // daoflex:actionscript javadoc tags
    public static final String JDOC_TAG_ACTIONSCRIPT = "daoflex:actionscript";
    public static final String JDOC_TAG_ACTIONSCRIPT_INCLUDE = "daoflex:include";
    public static final String JDOC_TAG_ACTIONSCRIPT_IGNORE = "daoflex:ignore";

    public static final String JDOC_TAG_COPY = "daoflex:copy";
    public static final String JDOC_ATTR_SRC = "src";
    public static final String JDOC_ATTR_ROOT = "root";

    public static final String JDOC_ATTR_PACKAGE = "package";

    /** output directory (as provided by command line) */
    private String m_outDir = ".";

    /** project path to webapp root folder */
    private String m_pathWebApp;

    /** project path to java code generation java source folder */
    private String m_pathJava;
    
    /** project path to java code generation metadata folder */
    private String m_pathMetaData;
    
    /** project path to java code generation test source folder */
    private String m_pathTest;
    
    /** project path to java code generation Flex service config folder */
    private String m_pathFlexConfig;

    /** current main class doc */
    private ClassDoc m_curCls;

    /**
     * Created lazily by getGlobal, then shared by every template call through the "global"
     * parameter.
     */
    private Global m_global = null;
    /**
     * Created by checkWsCreator on first use and reused for every later class.
     */
    private WebServiceCreator m_wsCreator = null;

    /**
     * Maps "package.Name" to a BeanEntry, so generateBeanType produces each bean once per run
     * however many tags ask for it.
     */
    private Hashtable m_beans = new Hashtable(51);
    
    /**
     * Set to TRUE only when -daoflex-debug is given, and passed to templates as "debug".
     */
    private Boolean m_debug = Boolean.FALSE;
    
    /**
     * Set by parseOptions; every connection, type-conversion and DB-type lookup goes through it.
     */
    private IJDBCFactory m_jdbcFactory;

    /**
     * Public constructor.
     */
    public AntDoclet() {
        // The banner is reported before the configuration is checked, so it appears even when
        // reading the configuration fails.
        if (m_verbose) {
            m_reporter.message("");
            m_reporter.message("Sample Corp. daoFlex Code Generator " + Version.VERSION);
        }
        // This only reports the error; start checks the same condition and stops the run by
        // returning false.
        if(Configuration.getInstance().isEmpty()) {
        	m_reporter.error("Failed reading DaoFlex configuration.");
        }
    }

    //------------------------------------------------------------------------------------
    // Helper utilities
    //------------------------------------------------------------------------------------
    private GeneratingUnit checkBeanGU(String name) {
        // A new unit is built on each call; the name is used with the bean template key
        // "codegen.bean.template".
        return new GeneratingUnit(name, m_reporter, "codegen.bean.template");
    }

    /**
     * Same as checkBeanGU, but with the Java-to-ActionScript template key.
     */
    private GeneratingUnit checkJava2AsGU(String name) {
        return new GeneratingUnit(name, m_reporter, "codegen.java2as.template");
    }

    /**
     * Lazy single instance; the creator gets this doclet so it can call back into it, for example
     * for bean types and connections.
     */
    private WebServiceCreator checkWsCreator() {
        if (m_wsCreator == null) {
            m_wsCreator = new WebServiceCreator(this);
        }
        return m_wsCreator;
    }

    /**
     * Turns the class into XML, copies the tag's attributes onto the root element and renders the
     * Java-to-ActionScript template into "<package path>/<Name>.as".
     */
    private final void generateActionScript(ClassDoc cls, Tag tag) {
    	if(logger.isDebugEnabled()) {
    		logger.debug("generateActionScript(cls=" + cls.qualifiedName() + ")");
    	}
        m_reporter.message("Generating \"" + cls.qualifiedName() + "\" ActionScript proxy...");

        Document doc = Helper.createXmlDoc();
        DocletUtil.classdoc2xml(cls, doc);

        // Stays null when no tag or XML root exists; the file is then written straight under the
        // output folder and packagePath is null.
        String pckg = null;

        // apply tag
        if (tag != null && doc != null && doc.getFirstChild() != null) {
            // Each tag attribute becomes an attribute of the root element, so templates can read
            // any key the tag sets.
            TagHolder holder = new TagHolder(tag, m_reporter);
            Element elem = (Element)doc.getFirstChild();
            for (Enumeration en = holder.propertyNames(); en != null && en.hasMoreElements();) {
                String name = (String) en.nextElement();
                elem.setAttribute(name, holder.getAttribute(name));
            }
			// Falls back to the package of m_curCls, which processClass sets before this method
			// runs.
			pckg = holder.getAttribute(JDOC_ATTR_PACKAGE, 
                                       m_curCls.containingPackage().name());
            elem.setAttribute("asPackageName", pckg);
            elem.setAttribute("asQualifiedName", 
                              pckg + "." + cls.name());
        }
        Helper.traceXml(doc);

        // For example, package "com.example.ui" and class Foo give "<out>/com/example/ui/Foo.as"
        // on a '/' file system.
        String path = getOutputPath(pckg, cls.name() + ".as");
        Hashtable parms = getStdParms();
        parms.put("packagePath", toPackagePath(pckg));
        checkJava2AsGU(cls.qualifiedName()).generate(path, doc, parms);
    }

    /**
     * Runs the SQL or stored-procedure call against the pool, turns the resulting column metadata
     * into XML and returns it; returns null after reporting when there is no connection, an SQL
     * error, output that is not XML, or an error document from the database layer.
     */
    @Override
    public final String generateBeanMetadata(String sql, Object[] args, String pool) {
    	if(logger.isDebugEnabled()) {
    		logger.debug("generateBeanMetadata(sql=" + sql + ", arg=" + args + ", pool=" + pool + ")");
    	}
    	for(int i=0; args != null && i<args.length; i++) {
        	if(logger.isDebugEnabled()) {
        		logger.debug(" args[" + i + "]=" + args[i]);
        	}
    	}
        // getConnection has already reported the failure, so the method just returns null here.
        Connection conn = getConnection(pool);
        if (conn == null) {
            return null;
        }
        // The pool's type conversion decides whether the SQL is a procedure call, which picks
        // prepareCall or prepareStatement below.
        TypeConversion typeConversion = getTypeConversion(pool);
        boolean isProc = typeConversion.isProc(sql);
    	if(logger.isDebugEnabled()) {
    		logger.debug(" isProc=" + isProc);
    	}

        try {
            // 1. Preparing statement
            PreparedStatement stmt;
            // A CallableStatement is needed so that out parameters can be registered later.
            if (isProc) {
                stmt = conn.prepareCall(sql);
            }
            else {
                stmt = conn.prepareStatement(sql);
            }

            // 2. Initializing bind variables if any
            if (args != null) {
                // JDBC indexes are 1-based, hence paramIndex+1; each entry must be an
                // ActualParameter, and for procedures its getParam must be a StoredProcParameter
                // or the casts fail.
                for (int paramIndex = 0; paramIndex < args.length; paramIndex++) {
                	if(logger.isDebugEnabled()) {
                		logger.debug("Argument setObject:" + paramIndex + ":" + args[paramIndex]);
                	}
                	// A ClassCastException here ends in the generic catch below, which reports the
                	// exception and returns null.
                	ActualParameter actualParam = (ActualParameter) args[paramIndex]; 
                	StoredProcParameter storedParam = isProc 
                	    ? (StoredProcParameter) actualParam.getParam()
                	    : null;
                	// Out parameters are registered before in values are bound; an in/out
                	// parameter goes through both calls.
                	initBeanMetadataOutParam(stmt, storedParam, paramIndex+1);
                	initBeanMetadataInParam(stmt, storedParam, paramIndex+1, actualParam);
                }
            }

            // 3. Bean metadata generation
            String ret = null;
            // Both settings are read per pool: the version picks the marshaller, and the transform
            // setting is passed to it.
            int dbCommandsVersion = JDBCConnection.getDbCommandsVersion(pool);
            int dbCommandsTransformColName = JDBCConnection.getDbCommandsTransformColumnName(pool);
        	if(logger.isDebugEnabled()) {
        		logger.debug("dbCommands.version=" + dbCommandsVersion + ", dbCommands.transformColumnName=" + dbCommandsTransformColName);
        	}
            // Any other version value matches neither case and leaves ret null.
            switch(dbCommandsVersion) {
                // This version reads the result set metadata through the type conversion helper
                // and marshals it.
                case dbCommands.VERSION_1:
                    ResultSetMetaData rsmd = typeConversion.getResultSetMetaData(stmt);
                    ret =
                        (new dbCommands(dbCommandsTransformColName)).
                                                                    marshallRecordsetIntoXML(rsmd, 
                                                                                             typeConversion);
                    break;
                // This version executes the query and marshals the live result set, so the SQL
                // really runs against the database.
                case dbCommands.VERSION_2:
                        ResultSet rs = stmt.executeQuery();
                        ret = new dbCommands2(dbCommandsTransformColName).marshallRecordsetIntoXML(rs, typeConversion, false);
                    break;
            }
        	if(logger.isDebugEnabled()) {
        		logger.debug("\n" + ret + "\n");
        	}

            // 4. Result validation
            if (!Helper.isXmlContent(ret)) {
                // Reached when the marshaller produced no XML.
                m_reporter.error("Database metadata not retrieved for unknown reason.");
                return null;
            }
            // An error document is recognised only when "<error" starts within the first five
            // characters, such as at index 0 or after a short prolog; a later "<error" is kept as
            // normal metadata.
            int index = ret.indexOf("<error");
            if (index >= 0 && index < 5) {
                DOMParser parser = new DOMParser();
                // DOCTYPE declarations are disallowed, so the error text is parsed without loading
                // external definitions before it is reported.
                parser.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                parser.parse(new InputSource(new StringReader(ret)));
                m_reporter.error("Failed retrieving database metadata: " +
                                 Helper.xmlDoc2String(parser.getDocument()));
                return null;
            }

            return ret;
        }
        catch (SQLException e) {
        	// The message gathers the driver text, the SQL state, the statement and the pool, so
        	// the failing bean tag can be found from the report alone.
        	final String message = "Failed retrieving bean metadata. " + e.getMessage() + "\n" +
        	    " SQL state: " + e.getSQLState() + "\n" +
        	    " SQL: " + sql + "\n" +
        	    " pool: " + pool;
            m_reporter.error(message);
            logger.error(message + "\n" + e.getStackTrace() + message, e);
            return null;
        }
        catch(Exception e) {
            m_reporter.error("" + e);
            logger.error("" + e);
            return null;
        }
        finally {
            // The connection is closed on every path, including the early returns inside the try;
            // close failures are ignored.
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Registers only procedure parameters marked as out; param is null for plain SQL, so nothing
     * happens there, and the cast holds because procedures were prepared with prepareCall.
     */
    private void initBeanMetadataOutParam(PreparedStatement stmt, StoredProcParameter param, int index) 
    throws SQLException {
    	// Passes on the declared SQL type, which the driver needs before it can execute a call
    	// with out parameters.
    	if(param != null && param.isOut()) {
        	((CallableStatement)stmt).registerOutParameter(index, param.javaSqlType());
    	}	
    }
    

    /**
     * Binds one input value at the given 1-based index; for plain SQL storedParam is null, so
     * every argument is bound.
     */
    private void initBeanMetadataInParam(PreparedStatement stmt, StoredProcParameter storedParam, int index, ActualParameter actualParam) 
    throws SQLException {
    	// Pure out parameters get no input value; they were only registered by
    	// initBeanMetadataOutParam.
    	if (storedParam != null && !storedParam.isIn()) {
    		// skip processing
    		return;
    	}
    	// A non-null value is bound as is and the driver maps its Java type.
    	if(actualParam.getValue() != null) {
            stmt.setObject(index, actualParam.getValue());
    	}
    	else {
    		// null value
    		int type = storedParam == null 
    		    ? JavaUtil.type2SQLType(actualParam.getType())
    		    : storedParam.javaSqlType();
    		// setNull needs an SQL type: for plain SQL it comes from the argument's declared Java
    		// type, and for procedures from the parameter declaration.
    		stmt.setNull(index, type);
    	}
    }
    
    /**
     * Generates bean metadata, type and returns its metadata.
     */
    @Override
    public final String generateBeanType(String name, String pckg, String sql, Object[] args, String pool, String viewId, String propQName) {
    	// Builds the Java bean class for one query: it returns cached metadata for a known name,
    	// or else fetches the metadata, renders the bean template into "<out>/<package
    	// path>/<name>.java" and caches the result.
    	if(logger.isDebugEnabled()) {
    		logger.debug("generateBeanType(name=" + pckg + "." + name + ", sql=" + sql + ")");
    	}
        String qName = pckg + "." + name;
        // A duplicate request gets a warning and the first metadata; nothing is regenerated, even
        // if the SQL differs.
        if (m_beans.containsKey(qName)) {
            m_reporter.warning("Using already created \"" + qName + "\" bean type.");
            return ((BeanEntry) m_beans.get(qName)).metadata;
        }

        // The result may be null on failure; it is still handed to the template and cached.
        String metadata = generateBeanMetadata(sql, args, pool);

        String path = getOutputPath(pckg, name + ".java");
        Hashtable parms = getStdParms();
        parms.put("package", pckg);
        parms.put("packagePath", toPackagePath(pckg));
        parms.put("name", name);
        parms.put("viewId", viewId);
        parms.put("qualifiedName", qName);
        parms.put("pool", pool);
        // propQName names the generating unit, which here is the qualified name of the class that
        // asked for the bean.
        checkBeanGU(propQName).generate(path, metadata, parms);

        // The cache entry is stored after generation, so a later request for the same name takes
        // the early return above.
        m_beans.put(qName, new BeanEntry(name, pckg, metadata));
        return metadata;
    }

    /**
     * Generates bean metadata and type.
     *
     * @param cls
     */
    private final void generateBeanTypes(ClassDoc cls) {
        // One bean is made for each daoflex:beantype tag; binding values are never passed, so args
        // is null.
        Tag[] tags = cls.tags(JDOC_TAG_BEANTYPE);
        if (tags == null) {
            return;
        }
        // multiple tags allowed
        for (int i = 0; i < tags.length; i++) {
            // The tag's text is parsed into named attributes such as name, sql, pool and viewId.
            TagHolder th = new TagHolder(tags[i], m_reporter);

            String name = th.getAttribute(JDOC_ATTR_NAME);
            if (name == null || name.length() == 0) {
                name = cls.name();
            }

            // A tag without sql is reported, and the return then stops any later beantype tags of
            // this class as well.
            String sql = th.getAttribute(JDOC_ATTR_SQL);
            if (sql == null || sql.length() == 0) {
                m_reporter.error("Please specify @" + JDOC_TAG_BEANTYPE + " " + JDOC_ATTR_SQL + ". " +
                                 th.toString());
                return;
            }
            String pool = th.getAttribute(JDOC_ATTR_POOL);
            // viewId defaults to the string "-1" when the tag omits it.
            String viewId = th.getAttribute(JDOC_ATTR_VIEWID, "-1");

            // Beans take the package of the class that carries the tag.
            generateBeanType(name, cls.containingPackage().name(), sql, null, pool, viewId, cls.qualifiedName());
        }
    }

    /**
     * Copies a text file character by character; any failure is reported, not thrown, so
     * processing of other classes goes on.
     */
    private final void generateCopy(String fileIn, String fileOut) {
        // try to remove output file
        File fOut = new File(fileOut);
        // An existing output file is deleted first, so a failed copy leaves no stale copy in
        // place.
        if (fOut.exists()) {
            fOut.delete();
        }

        FileReader reader = null;
        FileWriter writer = null;
        try {
            // copy
            m_reporter.message("Copying \"" + fileIn + "\" to \"" + fileOut + "\".");
            // Creates the parent folders of the output file when they are missing.
            CodeGenerator.ensureFolder(fileOut);
            reader = new FileReader(fileIn);
            writer = new FileWriter(fileOut);
            char[] buff = new char[1024];
            int read = 0;
            // The loop ends when read returns -1 at end of file; with a 1024-char buffer, a
            // 2500-char file takes reads of 1024, 1024 and 452 chars.
            while((read = reader.read(buff)) > 0) {
                writer.write(buff, 0, read);
            }
        }
        catch (Exception e) {
            m_reporter.error("Failed copying \"" + fileIn + "\" file: " + e);
        }
        finally {
            // Each stream is closed on its own, so a failure closing the reader still lets the
            // writer close.
            if (reader != null) {
                try {
                    reader.close();
                }
                catch (Exception e) {
                    // ignore
                }
            }
            if (writer != null) {
                try {
                    writer.close();
                }
                catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Copies the files named by the daoflex:copy tags into the output tree.
     *
     * @param cls
     */
    private final void generateCopy(ClassDoc cls) {
        // Each daoflex:copy tag copies one file from next to the class source into the output
        // tree.
        Tag[] tags = cls.tags(JDOC_TAG_COPY);
        if (tags == null || tags.length == 0) {
            return; // empty
        }
        // The root path is a template, expanded with the same standard parameters as the code
        // templates, so a tag can refer to values such as javaPath.
        CodeGeneratorPathTemplate templ = new CodeGeneratorPathTemplate();
        Object[] args = new Object[] {getStdParms()};

        String src, root;
        TagHolder tag;
        // Each tag is handled on its own; a missing src or root falls back to a default instead of
        // skipping the tag.
        for (int i=0; i<tags.length; i++) {
            tag = new TagHolder(tags[i], m_reporter);
            // With no src, the class's own source file is copied.
            src = tag.getAttribute(JDOC_ATTR_SRC, "");
            if (src == null || src.length() == 0) {
                // use defaults: the class source file itself
                src = cls.position().file().getName();
            }

            // With no root, the java source path from the daoflex.path.java option is used.
            root = tag.getAttribute(JDOC_ATTR_ROOT, "");
            if (root == null || root.length() == 0) {
                root = m_pathJava;
            }
            root = templ.process(root, args);

            // The output is "<root>/<package of m_curCls as folders>/<src>", which mirrors the
            // package layout under the chosen root.
            String fileOut = getOutputPath(root, 
                                           m_curCls.containingPackage().name(),
                                           src);
            // src is taken relative to the folder holding the class source, so it may name sibling
            // files.
            String fileIn = cls.position().file().getParent() +
                            File.separatorChar +
                            src;
            generateCopy(fileIn, fileOut);
        } // eo for loop
    }

    /**
     * Renders the class's DAO Java file from the document built by the web service creator.
     */
    private final void generateDao(ClassDoc cls) {
        Document doc = checkWsCreator().create(cls);
        // A null document means there is nothing to generate for this class, so no file is
        // written.
        if (doc == null) {
            return;
        }
        // The file goes under the current class's package in the output folder.
        String path = getOutputPath(cls.name() + ".java");
        Hashtable parms = getStdParms();
        parms.put("name", cls.name());
        parms.put("qualifiedName", cls.qualifiedName());
        String pckg = cls.containingPackage().name();
        parms.put("package", pckg);
        parms.put("packagePath", toPackagePath(pckg));
        checkGU(cls.qualifiedName()).generate(path, doc, parms);
    }

    @Override
    public final Connection getConnection(String pool) {
    	// Returns null after reporting the pool name and the properties file to check; callers
    	// must test for null.
    	Connection ret = null;
        try {
        	ret = m_jdbcFactory.getConnection(pool);
        }
        catch(Exception e) {        	
        	m_reporter.error("Unable to get connect to JDBC datasource \"" + pool + "\".\n" +
        			"Please check the <project>/" + pool + ".properties.\n" + e.toString());
        }
        return ret;
    }

    @Override
    public final TypeConversion getTypeConversion(String pool) {
        // Returns null after reporting when the factory cannot supply a type conversion for the
        // pool.
        try {
        	return m_jdbcFactory.getTypeConversion(pool);
        }
        catch(Exception e) {
            m_reporter.error("Failed detecting dbTypeConversion class." + e);
        }
        return null;
    }
    
    @Override
    public final int getDbType(String pool) {
    	// Returns DB_DEFAULT when detection fails, after the error has been reported.
    	int ret = IJDBCFactory.DB_DEFAULT;
        try {
        	ret = m_jdbcFactory.getDbType(pool);
        }
        catch(Exception e) {
            m_reporter.error("Failed detecting DB type. " + e);
        }
        return ret;
    }
    
    @Override
    public final String getDbTypeName(String pool) {
        try {
        	return m_jdbcFactory.getDbTypeName(pool);
        }
        catch(Exception e) {
            m_reporter.error("Failed detecting DB type name. " + e);
        }
        return null;
    }

    /**
     * One Global is made per doclet and passed to every template.
     */
    private final Global getGlobal() {
        if (m_global == null) {
            m_global = new Global();
        }
        return m_global;
    }

    /**
     * Places the file under the package of the class being processed.
     */
    private final String getOutputPath(String name) {
        return getOutputPath(m_curCls.containingPackage().name(), name);
    }

    private final String getOutputPath(String pckg, String name) {
        return getOutputPath(m_outDir, pckg, name);
    }

    /**
     * Joins root, the package as folders and the file name, then normalizes the result; for
     * example ".", "com.example.dao" and "Foo.java" give "./com/example/dao/Foo.java" on '/' file
     * systems.
     */
    private final String getOutputPath(String root, String pckg, String name) {
        // A null or empty package puts the file directly under root.
        if (pckg == null || pckg.length() == 0) {
            return Helper.normalizePath(root +
                                        File.separatorChar +
                                        name);
        }
        pckg = pckg.replace('.', File.separatorChar);
        return Helper.normalizePath(root +
                                    File.separatorChar +
                                    pckg +
                                    File.separatorChar +
                                    name);
    }
    
    /**
     * Turns a dotted package into a relative folder path for the templates' packagePath; null
     * stays null.
     */
    private String toPackagePath(String p) {
    	if(p == null) {
    		return p;
    	}
    	return p.replace('.', File.separatorChar);
    }

    /**
     * Builds a new table on each call, so a caller's extra keys such as name or package never
     * reach other generations; reporter, global, flags, project paths and the output folder are
     * always present.
     */
    private final Hashtable getStdParms() {
        Hashtable parms = new Hashtable(51);
        parms.put("reporter", m_reporter);
        parms.put("global", getGlobal());
        parms.put("debug", m_debug);
        parms.put("standalone", Boolean.FALSE);
        parms.put("webappPath", m_pathWebApp);
        parms.put("javaPath",  m_pathJava);
        parms.put("metadataPath",  m_pathMetaData);
        parms.put("testPath",  m_pathTest);
        parms.put("flexConfigPath",  m_pathFlexConfig);

        parms.put("out", m_outDir);
        return parms;
    }

    /**
     * Lets the doclet be started as a program by handing the arguments to the javadoc tool.
     */
    public static void main(String args[]) {
        Main.main(args);
    }

    /**
     * Called by javadoc for each option: the output options take one value (2 tokens), and every
     * other option, known or not, is accepted as one token.
     */
    public static int optionLength(String option) {
        if(logger.isDebugEnabled()) {
        	logger.debug("optionLength(option=" + option + ")");
        }
        // Matching ignores case, so "-D" is accepted like "-d".
        if (OPT_OUTPUT.equalsIgnoreCase(option) || OPT_OUTPUT2.equalsIgnoreCase(option)) {
            return 2;
        }
        if (OPT_DEBUG.equalsIgnoreCase(option)) {
            return 1;
        }
        
        // Returning 1 instead of 0 lets the tool accept the daoflex.path and daoflex.jdbc options
        // this doclet reads in parseOptions.
        return 1;
    }

    /**
     * Parse options.
     * @return boolean
     */
    @Override
    protected boolean parseOptions() {
        // Reads the tokens of each option that optionLength accepted: options[i][0] is the option
        // and options[i][1] its value, when it has one.
        String options[][] = m_root.options();

        // configure DB connections
        Configuration.getInstance().parseOptions(options);
        
        Class clazz = null;

        // Each option is tested against every setting, so one option can set more than one field
        // when its text contains several keys.
        for (int i = 0; i < options.length; i++) {
        	// pick daoflex project directories configuration
            if (options[i][0].indexOf("daoflex.path.webapp") >= 0) {
                // The value starts two characters after the key length, assuming one prefix
                // character, the key and one separator: "-daoflex.path.java=src" has a
                // 17-character key, so substring(19) gives "src".
                m_pathWebApp = options[i][0].substring("daoflex.path.webapp".length() + 2);
            }
            if (options[i][0].indexOf("daoflex.path.java") >= 0) {
                m_pathJava = options[i][0].substring("daoflex.path.java".length() + 2);
            }
            if (options[i][0].indexOf("daoflex.path.metadata") >= 0) {
                m_pathMetaData = options[i][0].substring("daoflex.path.metadata".length() + 2);
            }
            if (options[i][0].indexOf("daoflex.path.test") >= 0) {
                m_pathTest = options[i][0].substring("daoflex.path.test".length() + 2);
            }
            if (options[i][0].indexOf("daoflex.path.flex-config") >= 0) {
                m_pathFlexConfig = options[i][0].substring("daoflex.path.flex-config".length() + 2);
            }

            // The -d and -daoflex-output forms both take their folder from the next token.
            if (OPT_OUTPUT.equalsIgnoreCase(options[i][0]) || OPT_OUTPUT2.equalsIgnoreCase(options[i][0])) {
                m_outDir = options[i][1];
            }
            if (OPT_DEBUG.equalsIgnoreCase(options[i][0])) {
                m_debug = Boolean.TRUE;
            }
            
        	// pick JDBC factory setting
            if (options[i][0].indexOf("daoflex.jdbc.factory") >= 0) {
            	// The factory class name is cut out the same way as the path values; an unknown
            	// class stops the run with a RuntimeException.
            	String className = options[i][0].substring("daoflex.jdbc.factory".length() + 2);
            	try {
            		clazz = Class.forName(className);
            	}
            	catch(ClassNotFoundException e) {
            		logger.error("Error initializing JDBC Factory", e);
            		throw new RuntimeException("Error initializing JDBC Factory");
            	}
            }
            
            // Until a factory option is seen, the default properties-based factory class is used.
            if(clazz == null) {
            	// No setting provided... use default factory
            	clazz = PropertiesBasedConnectionFactory.class;
            }

            // A factory is built on each loop pass, so the one from the last option wins; this is
            // the named factory if that option was given, and the default otherwise.
            try {   
				m_jdbcFactory = (IJDBCFactory) clazz.newInstance();
			} catch (InstantiationException | IllegalAccessException e) {
				logger.error("Error initializing JDBC Factory", e);
				throw new RuntimeException("Error initializing JDBC Factory");
			}
        }

        // build Codegen system params
        Hashtable parms = Configuration.getDaoflexSysParams();

        // The system parameter table also gets the output folder.
        parms.put("out", m_outDir);

        return true;
    }

    @Override
    protected void processClass(ClassDoc cls, int index) throws Exception {
    	if(logger.isDebugEnabled()) {
    		logger.debug("processClass(cls=" + cls.qualifiedName() + ", index=" + index + ")");
    	}
        // Must run first: the output paths and package defaults used below read m_curCls.
        readStdProps(cls);
        // Only the first daoflex:actionscript tag is used; any others are ignored.
        Tag[] tagsAs = cls.tags(JDOC_TAG_ACTIONSCRIPT);
        if (tagsAs != null && tagsAs.length > 0) {
            generateActionScript(cls, tagsAs[0]);
        }
        // Bean types are made before the DAO, so the cache holds them when the DAO document is
        // built.
        generateBeanTypes(cls);
        generateDao(cls);
        generateCopy(cls);
    }

    /**
     * Sets the current class for the output-path helpers and the package defaults.
     */
    private final void readStdProps(ClassDoc cls) {
        m_curCls = cls;
    }

    /**
     * Javadoc's doclet entry point; it returns false when the configuration is empty or any
     * Throwable escapes, and otherwise returns what startImpl returns.
     */
    public static final boolean start(RootDoc root) {
    	if(logger.isDebugEnabled()) {
    		logger.debug("start");
    	}
        try {
            // The constructor already reports an empty configuration; the check below ends the run
            // before any class is processed.
            AntDoclet doc = new AntDoclet();
            if(Configuration.getInstance().isEmpty()) {
            	return false;
            }
            return doc.startImpl(root);
        }
        catch (Throwable t) {
            // Errors are logged only, and the false result tells javadoc that generation failed.
            logger.error("AntDoclet start error", t);
        }
        return false;
    }

    //------------------------------------------------------------------------------------
    // Inner classes
    //------------------------------------------------------------------------------------
    // bean type descriptor
    private final static class BeanEntry {
        /**
         * Holds the metadata returned for cached beans; name and pckg are only stored here.
         */
        public String name, pckg, metadata;
        public BeanEntry(String _name, String _pckg, String _metadata) {
            name = _name;
            pckg = _pckg;
            metadata = _metadata;
        }
    }

    /**
     * Global helper object passed to the code generation templates.
     */
    public static final class Global {
        /**
         * Returns a fixed string that templates can call through the "global" parameter.
         */
        public String foo() {
            return "foo!";
        }
    }
}
