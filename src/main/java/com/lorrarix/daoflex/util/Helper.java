package com.lorrarix.daoflex.util;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;

/**
 * Text, path and XML helpers shared by the generator.
 */
public class Helper {
    static Logger logger = Logger.getLogger(Helper.class);

    public static String e2string(Throwable e) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /**
     * A new empty DOM document, or null when no parser can be configured.
     */
    public static Document createXmlDoc() {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        }
        catch (Exception e) {
            logger.error("Failed creating XML document", e);
            return null;
        }
    }

    public static void traceXml(Document doc) {
        if (logger.isDebugEnabled()) {
            logger.debug(xmlDoc2String(doc));
        }
    }

    public static String xmlDoc2String(Document doc) {
        if (doc == null) {
            return null;
        }
        StringWriter writer = new StringWriter();
        try {
            XMLSerializer output = new XMLSerializer(writer, new OutputFormat(doc));
            output.serialize(doc);
        }
        catch (Exception e) {
            logger.error("Failed serializing XML document", e);
        }
        return writer.toString();
    }

    /**
     * True for text whose first non-blank character is '&lt;'.
     */
    public static boolean isXmlContent(String s) {
        return s != null && s.trim().startsWith("<");
    }

    /**
     * Both slashes become File.separatorChar and doubled separators are collapsed.
     */
    public static String normalizePath(String path) {
        if (path == null) {
            return path;
        }
        String sep = String.valueOf(File.separatorChar);
        path = path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
        while (path.indexOf(sep + sep) >= 0) {
            path = path.replace(sep + sep, sep);
        }
        return path;
    }

    /**
     * CRLF and CR become "\n", so that "[^\n]*" patterns end at the line's end.
     */
    public static String normalizeForRegEx(String s) {
        if (s == null) {
            return s;
        }
        return s.replace("\r\n", "\n").replace('\r', '\n');
    }

    public static String toUpperCase(String s) {
        return XsltHelper.toUpperCase(s);
    }

    public static String toLowerCase(String s) {
        return XsltHelper.toLowerCase(s);
    }
}
