/*
 * Static string helpers cover casing, Java string escaping, array and primitive type-name tests,
 * and turning identifiers into labels. getAttr goes through a lazily created singleton to
 * getAttribute. That method loads and caches the dictionary.xml resource for a schema, looks up a
 * node by XPath with a fallback under a default element, and reads the node's text or a named
 * attribute. When that read yields nothing, width and height are derived from a
 * semicolon-separated name=value list. getMapEntryType passes a type code to the TypeConversion
 * that JDBCConnection returns for a pool.
 */
package com.lorrarix.daoflex.util;

import com.lorrarix.daoflex.gen.GeneratingUnit;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class XsltHelper {

    private static XsltHelper instance = null;

    public static final String foo() {
        return "foo!";
    }

    /**
     * Lowercases everything after the first character, so "hELLO wORLD" becomes "Hello world";
     * null and empty input come back unchanged.
     */
    public static final String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return s;
        }
        s = s.toLowerCase();
        return "" + Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    public static final boolean isArrayType(String s) {
        return s != null && s.endsWith("[]");
    }

    public static final boolean isPrimaryType(String s) {
        // Accepts names like "int" or "boolean": lowercase first letter, no [] suffix and no dot,
        // so "byte[]" and "java.lang.String" fail; an empty string throws from charAt.
        return s != null && Character.isLowerCase(s.charAt(0)) && !s.endsWith("[]") && s.indexOf('.') < 0;
    }

    /**
     * Escapes CR, LF, double and single quotes and backslash for a Java literal, so a"b becomes
     * a\"b; other characters, tabs included, are copied as they are.
     */
    public static final String escapeJavaString(String s) {
        if (s == null) {
            return s;
        }
        // Sized for the worst case, where every character gains a backslash.
        StringBuffer sb = new StringBuffer(s.length() * 2);
        int len = s.length();
        for (int i = 0; i < len; i++) {
            char ch = s.charAt(i);
            switch (ch) {
                case '\r':
                    sb.append("\\r");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '"':
                case '\\':
                case '\'':
                    sb.append('\\');
                    sb.append(ch);
                    break;
                default:
                    sb.append(ch);
                    break;
            }
        }
        return sb.toString();
    }

    /** 
     * returns the unqualified array item type, or the unqualified name for all other types
     */
    public static final String getShortArrayItemType(String s) {
        // With "java.lang.String[]" the item type is "java.lang.String" and the result is
        // "String"; with no dot, lastIndexOf gives -1 and the whole name is kept.
        String stp = getArrayItemType(s);
        int index = stp.lastIndexOf(".");
        return stp.substring(index + 1);
    }

    /** 
     * returns array item type or same name for all other types
     */
    public static final String getArrayItemType(String s) {
        if (!isArrayType(s)) {
            return s;
        }
        return s.substring(0, s.length() - 2);
    }

    /**
     * Parses the string into words and makes a label of them
     */
    public static final String label(String s) {
        if (s == null || s.length() == 0) {
            return s;
        }
        StringBuffer res = new StringBuffer(s.length() + 1);
        // Delimiters include space, comma, dot, underscore and several symbols, so
        // "first_name.value" becomes "First Name Value"; input made only of delimiters gives an
        // empty string.
        StringTokenizer tk = new StringTokenizer(s, " ,._:;$#@&^");
        while (tk.hasMoreTokens()) {
            if (res.length() > 0) {
                res.append(' ');
            }
            res.append(capitalize(tk.nextToken()));
        }
        return res.toString();
    }

    /**
     * Reinvokes generation with the given mode
     */
    public static final String reinvokeGen(String mode, String modeParam) {
        // The result is always empty; the only effect is the call to GeneratingUnit.reinvokeGen.
        GeneratingUnit.reinvokeGen(mode, modeParam);
        return "";
    }

    /**
     * Lowercases string
     */
    public static final String toLowerCase(String s) {
        if (s == null) {
            return s;
        }
        return s.toLowerCase();
    }

    /**
     * Uppercases string
     */
    public static final String toUpperCase(String s) {
        if (s == null) {
            return s;
        }
        return s.toUpperCase();
    }

    public static final String getMapEntryType(String pool, int sqlType,
            int precision, int scale, String value)
            throws Exception {
        TypeConversion typeConversion = JDBCConnection.getTypeConversion(pool);
        // Under the base TypeConversion, BIGINT with value "id" yields "new Long(id)".
        return typeConversion.getMapEntryType(sqlType, precision, scale, value);
    }

    public static String getAttr(String attributePath, String attributeName, String properties)
            throws TransformerException {
        XsltHelper helper = XsltHelper.getInstance();
        return helper.getAttribute(attributePath, attributeName, properties);
    }

    public static String getAttr(String schema, String attributePath, String attributeName, String properties)
            throws TransformerException {
        XsltHelper helper = XsltHelper.getInstance();
        return helper.getAttribute(schema, attributePath, attributeName, properties);
    }

    /**
     * Synchronized so that concurrent first calls create only one helper.
     */
    public static synchronized XsltHelper getInstance() {
        if (instance == null) {
            instance = new XsltHelper();
        }
        return instance;
    }

    public String getAttribute(String attributePath, String attributeName, String properties)
            throws TransformerException {
        // Uses the jdbc/myflex schema, read from the resource /jdbc/myflex/dictionary.xml.
        return getAttribute(defaultSchema, attributePath, attributeName, properties);
    }

    public String getAttribute(String schema, String attributePath, String attributeName, String properties)
            throws TransformerException {
        Document doc = getDocument(schema);
        // A missing or unparsable dictionary yields null rather than a computed width or height.
        if (doc == null) {
            return null;
        }
        // try the full path first
        Node node = XPathAPI.selectSingleNode(doc, "//" + attributePath);
        if (node == null) {
            // If "grid/column" is not found anywhere, only "column" is kept and looked up as
            // //default/column.
            int start = attributePath.lastIndexOf("/");
            if (start != -1) {
                attributePath = attributePath.substring(start + 1);
            }
            // fall back to the entry under "default"
            node = XPathAPI.selectSingleNode(doc, "//default/" + attributePath);
        }
        // Entries are split on ';' and then at the first '=', so "scale=3;x" sets only scale;
        // entries with no '=' or starting with '=' are dropped.
        StringTokenizer st = new StringTokenizer(properties, ";");
        Properties props = new Properties();
        while (st.hasMoreTokens()) {
            String prop = st.nextToken();
            int start = prop.indexOf('=');
            if (start > 0) {
                props.put(prop.substring(0, start),
                        prop.substring(start + 1));
            }
        }
        // node can still be null here, and then the value is computed from the properties.
        return getNodeAttribute(node, attributeName, props);
    }

    private String getNodeAttribute(Node node, String attributeName, Properties props) {
        String value = "";
        if (node != null) {
            // "value" in any letter case reads the node's first child, normally its text, instead
            // of an attribute.
            if (attributeName.toLowerCase().equals("value")) {
                if (node.getFirstChild() != null)
                    value = node.getFirstChild().getNodeValue();
            } else {
                Node attrNode = node.getAttributes().getNamedItem(attributeName);
                if (attrNode != null) {
                    value = attrNode.getFirstChild().getNodeValue();
                }
            }
        }

        // The reference test holds when value is still the literal set above, that is when nothing
        // was read from the node.
        if (value == "") {
            value = computeAttribute(attributeName, props);
        }
        return value;
    }

    /**
     * width is min(scale * 8, 200): scale 10 gives "80" and scale 30 gives "200". height is always
     * "700". A missing or non-numeric scale, or any other name, gives an empty string.
     */
    private String computeAttribute(String attributeName, Properties properties) {
        int scale;
        String value = "";

        try {
            if (attributeName.equals("width")) {
                scale = Integer.parseInt((String) properties.get("scale"));
                value = "" + Math.min(scale * 8, 200);
            } else if (attributeName.equals("height")) {
                value = "700";
            }
        } catch (NullPointerException | NumberFormatException e) {}

        return value;
    }

    private Document getDocument(String schema) {
        InputStream is = null;
        // Parsed documents are cached per schema; a missing resource or a failed parse is not
        // cached, so the next call tries again.
        Document doc = (Document) allDocuments.get(schema);
        if (doc == null) {
            try {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                dbf.setNamespaceAware(true);
                DocumentBuilder db = dbf.newDocumentBuilder();
                URL url = getClass().getResource("/" + schema + "/dictionary.xml");
                if (url != null) {
                    is = url.openStream();
                    doc = db.parse(is);
                    allDocuments.put(schema, doc);
                }
            } catch (Exception e) {
                // Parse and I/O failures are logged and leave doc null.
                logger.error("Failed loading dictionary for " + schema + " " + e.getMessage());
            } finally {
                try {
                    // Runs even when no stream was opened; any exception from close is ignored.
                    is.close();
                } catch (Exception ee) {
                }
                is = null;
            }
        }
        return doc;
    }
    /**
     * Shared by every instance for the life of the class, keyed by schema name.
     */
    static Map allDocuments = new HashMap();
    static String defaultSchema = "jdbc/myflex";
    static Logger logger = Logger.getLogger(XsltHelper.class);
}
