/*
 * Builds an XML descriptor document for a javadoc-documented service class. create() reads the
 * class's daoflex:webservice tag and writes a WEBSERVICE root with its attributes and TAGS. It
 * then adds a SERVER element, which processMethods and processSequencer fill in. For each method
 * tagged daoflex:method or daoflex:sql, processMethods works out the SQL action and compiles the
 * SQL with SqlCompiler, or for stored procedures and functions first builds a call from JDBC
 * metadata; it then writes the parameters, body, compiled body, update target and, where
 * applicable, the query schema. create sets m_cls and m_dbPool, which the other methods read, so
 * it must run first for each class.
 */
package com.lorrarix.daoflex;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.Doc;
import com.sun.javadoc.MethodDoc;
import com.sun.javadoc.Parameter;
import com.sun.javadoc.Tag;
import com.lorrarix.daoflex.javadoc.StoredProcMethodDoc;
import com.lorrarix.daoflex.javadoc.StoredProcParameter;
import com.lorrarix.daoflex.javadoc.StoredProcType;
import com.lorrarix.daoflex.util.FlexUtil;
import com.lorrarix.daoflex.util.Helper;
import com.lorrarix.daoflex.util.JavaUtil;
import com.lorrarix.daoflex.util.Reporter;
import com.lorrarix.daoflex.util.TagHolder;
import com.lorrarix.daoflex.util.TypeConversion;
import com.lorrarix.daoflex.util.TypeInfo;
import com.lorrarix.daoflex.util.XsltHelper;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.apache.xerces.parsers.DOMParser;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Javadoc tags driven web methods descriptor & DTO metadata creator 
 */
public class WebServiceCreator {
	
	/**
	 * Class-wide log4j logger; every debug call below is guarded by isDebugEnabled, so the message
	 * strings are only built when debug output is on.
	 */
	static Logger logger = Logger.getLogger(WebServiceCreator.class);
 
///##############################################################################
/// Javadoc Attributes
///##############################################################################
 private static final String JDOC_ATTR_SQLACTION                     = "action";
 /**
  * Attribute names read from the daoflex javadoc tags through TagHolder.getAttribute; autoColumns
  * holds NAME or NAME:value entries separated by ';' or '|'.
  */
 private static final String JDOC_ATTR_AUTO_COLUMNS                  = "autoColumns";
 private static final String JDOC_ATTR_BODY                          = "body";
 private static final String JDOC_ATTR_COLUMN                        = "column";
 private static final String JDOC_ATTR_TRANSFER_TYPE                 = "transferType";
 private static final String JDOC_ATTR_EXCEPTIONS                    = "exceptions";
 private static final String JDOC_ATTR_IN                            = "in";
 private static final String JDOC_ATTR_INTERNAL                      = "internal";
 /**
  * Read only when keyColumns is missing or empty, as a fallback in processMethods.
  */
 private static final String JDOC_ATTR_KEYS_LEGACY                   = "keys";
 private static final String JDOC_ATTR_KEY_COLUMNS                   = "keyColumns";
 private static final String JDOC_ATTR_NAME                          = "name";
 private static final String JDOC_ATTR_OUT                           = "out";
 private static final String JDOC_ATTR_POOL                          = "pool";
 private static final String JDOC_ATTR_SQL                           = "sql";
 /**
  * When a tag gives both procedure and function, procedure wins, because function is only read
  * when procedure is absent.
  */
 private static final String JDOC_ATTR_PROCEDURE                     = "procedure";
 private static final String JDOC_ATTR_FUNCTION                      = "function";
 private static final String JDOC_ATTR_SCOPE                         = "scope";
 private static final String JDOC_ATTR_TAG                           = "tag";
 private static final String JDOC_ATTR_TYPE                          = "type";
 private static final String JDOC_ATTR_UPDATE_METHOD                 = "updateMethod";
 private static final String JDOC_ATTR_UPDATABLE_COLUMNS             = "updatableColumns";
 private static final String JDOC_ATTR_UPDATE_TABLE                  = "updateTable";
 private static final String JDOC_ATTR_VALUE                         = "value";
 private static final String JDOC_ATTR_VERSION                       = "version";
 /**
  * Methods default viewId to "-1" in processMethods, while parameters always pass "-123" to
  * processType instead.
  */
 private static final String JDOC_ATTR_VIEWID                        = "viewId";
///##############################################################################
/// Javadoc tags 
///##############################################################################

 private static final String JDOC_TAG_METHOD                         = "daoflex:method";
 /**
  * Javadoc tag names looked up on classes and methods; a method needs daoflex:method or
  * daoflex:sql to produce any output.
  */
 private static final String JDOC_TAG_PARAM                          = "daoflex:param";
 private static final String JDOC_TAG_SEQUENCER                      = "daoflex:sequencer";
 private static final String JDOC_TAG_SQL                            = "daoflex:sql";
 /**
  * Only the first daoflex:webservice tag of a class is read, and a class without one produces no
  * document.
  */
 private static final String JDOC_TAG_WEBSERVICE                     = "daoflex:webservice";
///##############################################################################
/// MXML Elements and Attributes
///##############################################################################
 private static final String DAOFLEX_ELEM_WEBSERVICE                 = "WEBSERVICE";
 /**
  * Element and attribute names written into the generated descriptor document.
  */
 private static final String DAOFLEX_ATTR_VERSION                    = "VERSION";
 private static final String DAOFLEX_ATTR_NAME                       = "NAME";
 private static final String DAOFLEX_ATTR_TYPE                       = "TYPE";
 private static final String DAOFLEX_ATTR_EX_BASEPACKAGE             = "PACKAGE";
 private static final String DAOFLEX_ELEM_SERVER                     = "SERVER";
 private static final String DAOFLEX_ATTR_MODE                       = "MODE";
 private static final String DAOFLEX_ATTR_LANG                       = "LANGUAGE";
 private static final String DAOFLEX_ATTR_SID                        = "SID";
 private static final String DAOFLEX_ELEM_METHOD                     = "METHOD";
 private static final String DAOFLEX_ATTR_SCOPE                      = "SCOPE";
 private static final String DAOFLEX_ATTR_EX_JAVATYPE                = "JAVATYPE";
 private static final String DAOFLEX_ATTR_EX_ASTYPE                  = "ASTYPE";
 private static final String DAOFLEX_ATTR_EX_POOL                    = "POOL";
 private static final String DAOFLEX_ATTR_EX_DB_TYPE                 = "DBTYPE";
 private static final String DAOFLEX_ATTR_INTERNAL                   = "INTERNAL";
 private static final String DAOFLEX_ATTR_EXCEPTIONS                 = "EXCEPTIONS";
 private static final String DAOFLEX_ELEM_PARAM                      = "PARAM";
 private static final String DAOFLEX_ATTR_IN                         = "IN";
 private static final String DAOFLEX_ATTR_OUT                        = "OUT";
 private static final String DAOFLEX_ATTR_VALUE                      = "VALUE";
 private static final String DAOFLEX_ATTR_INDEX                      = "INDEX";
 private static final String DAOFLEX_ATTR_EX_JAVASQLTYPE             = "JAVASQLTYPE";
 private static final String DAOFLEX_ATTR_EX_SQLTYPE                 = "SQLTYPE";
 private static final String DAOFLEX_ELEM_BODY                       = "BODY";
 private static final String DAOFLEX_ELEM_SQL                        = "SQL";
 private static final String DAOFLEX_ATTR_ACTION                     = "ACTION";
 private static final String DAOFLEX_ATTR_TABLENAME                  = "TABLENAME";
 private static final String DAOFLEX_ELEM_COMPILED                   = "COMPILED";
 private static final String DAOFLEX_ELEM_UPDATE                     = "UPDATE";
 private static final String DAOFLEX_ATTR_TARGET                     = "TARGET";
 private static final String DAOFLEX_ELEM_TABLE                      = "TABLE";
 private static final String DAOFLEX_ATTR_UPDATEMETHOD               = "UPDATEMETHOD";
 private static final String DAOFLEX_ELEM_AUTOCOLS                   = "AUTOCOLS";
 private static final String DAOFLEX_ELEM_AUTOCOL                    = "AUTOCOL";
 private static final String DAOFLEX_ATTR_MACRO                      = "MACRO";
 /**
  * Compared against the first six upper-cased characters of the comment-stripped SQL body; each of
  * these four keywords is exactly six letters long, so one fixed-length prefix tells them apart.
  */
 private static final String SQLACTION_SELECT                        = "SELECT";
 private static final String SQLACTION_UPDATE                        = "UPDATE";
 private static final String SQLACTION_DELETE                        = "DELETE";
 private static final String SQLACTION_INSERT                        = "INSERT";
 private static final String SQLACTION_PROCEDURE                     = "PROCEDURE";
 private static final String SQLACTION_FUNCTION                      = "FUNCTION";
 /**
  * Default UPDATEMETHOD written to the TABLE element when the tag gives no updateMethod.
  */
 private static final String UPDATEMETHOD_KEY                        = "key";
 private static final String DAOFLEX_ELEM_SEQUENCER                  = "SEQUENCER";
 private static final String DAOFLEX_ATTR_COLUMN                     = "COLUMN";
 private static final String DAOFLEX_ATTR_POOL                       = "POOL";
 private static final String DAOFLEX_ELEM_TAGS                       = "TAGS";
 private static final String DAOFLEX_ELEM_TAG                        = "TAG";
 private static final String DAOFLEX_ATTR_EX_VIEWID                   = "VIEWID";
///##############################################################################
/// Variables
///##############################################################################
 
 private DocletBase                          m_owner;       // owner tool
 /**
  * Taken from the owner and shared with the SQL compiler and with every TagHolder created here.
  */
 private Reporter                            m_reporter;    // reporter
 /**
  * Set from the webservice tag's pool attribute in create; methods, parameters and sequencers fall
  * back to it when their own tag names no pool.
  */
 private String                              m_dbPool;      // main database connection pool name
 
 /**
  * Class being processed; set in create and read by processType to find the default dto package
  * and the owning class name, so processType only works once create has set it.
  */
 private ClassDoc                            m_cls;         // service
 /**
  * Created once per creator and reused for every method of every class it processes.
  */
 private SqlCompiler                         m_compiler;    // SQL compiler
 /**
  * Static map from Java type names, simple and fully qualified, to descriptor type names; filled
  * once when the class loads.
  */
 private static Hashtable                    s_typesMap;    // java to flex types map
 
 static {
	 if (logger.isDebugEnabled()) {
		 logger.debug("static construct");
	 }
 	// Initial capacity 128 leaves ample room for the 19 entries put below.
 	s_typesMap = new Hashtable(128);
 	s_typesMap.put("void",		   "none");
 	s_typesMap.put("int", 	       "int");
 	s_typesMap.put("long", 	       "long");
 	s_typesMap.put("double",       "double");
 	s_typesMap.put("String",	   "String");
 	s_typesMap.put("java.lang.String","String");
 	s_typesMap.put("boolean",	   "boolean");
 	s_typesMap.put("Date",		   "date");
 	s_typesMap.put("java.sql.Date","date");
 	s_typesMap.put("Time",		    "time");
 	s_typesMap.put("java.sql.Time", "time");
 	s_typesMap.put("Timestamp",     "datetime");
 	s_typesMap.put("java.sql.Timestamp",     "datetime");
 	s_typesMap.put("XDataSet",     "XDataSet");
 	s_typesMap.put("com.cti.daoflex.XDataSet",     "XDataSet");
 	s_typesMap.put("XDataTable",     "XDataTable");
 	s_typesMap.put("com.cti.daoflex.XDataTable",     "XDataTable");
 	s_typesMap.put("XDataRow",     "XDataRow");
 	s_typesMap.put("com.cti.daoflex.XDataRow",     "XDataRow");
 }

///##############################################################################
/// Construction
///##############################################################################
 public WebServiceCreator(DocletBase owner)
  {
   m_owner = owner;
   // The reporter must exist before the compiler is built, because the compiler is given the same
   // reporter.
   m_reporter = m_owner.getReporter();
   m_compiler = new SqlCompiler(m_reporter);
  }

 /**
  * Apply autoColumn settings to the XML DOM node. 
  * @param node XML node.
  * @param cols Column names.
  */
 private void applyAutoColumns(Element node, String cols)
  {
   // A null or empty list returns before the AUTOCOLS element is created, so no empty container is
   // written.
   if (cols == null || cols.length() == 0)
       return;
   cols = cols.trim();
		
   if (node == null)
       return;
   // One AUTOCOLS container per call, holding one AUTOCOL child per token.
   Element nodeAutos = node.getOwnerDocument().createElement(DAOFLEX_ELEM_AUTOCOLS);
   node.appendChild(nodeAutos);
		
   StringTokenizer st = new StringTokenizer(cols, ";|"); //comma (,) used as part of SQL, thus for autocolumns use pipe (|) or semicolon (;)
   while (st.hasMoreTokens())
      {
       String col = st.nextToken();
       String val = null;
       if (col == null)
           continue;
       // A name and value are split only at a colon that is not the first character, e.g. "ID:5"
       // gives name ID and value 5, while ":5" stays a name with no value.
       int index = col.indexOf(":");
       if (index > 0)
          {
           val = col.substring(index+1, col.length());
           col = col.substring(0, index);
          }				 
       // Column names are upper-cased to match the field names used elsewhere, e.g. "id" becomes
       // "ID".
       col= Helper.toUpperCase(col);	
				
       Element nodeAuto = node.getOwnerDocument().createElement(DAOFLEX_ELEM_AUTOCOL);
       nodeAutos.appendChild(nodeAuto);
       nodeAuto.setAttribute(DAOFLEX_ATTR_NAME, col);
				
       if (val != null)
           val = val.trim();
	   
        // A value that starts with '$' and has at least one more character becomes a MACRO without
        // the '$', e.g. "STAMP:$NOW" gives MACRO="NOW"; any other value, including a lone "$",
        // goes into VALUE.
        if (val!=null && val.length()>1&& val.charAt(0)=='$') {
            val=val.substring(1);
            nodeAuto.setAttribute(DAOFLEX_ATTR_MACRO, val);
        }
       else {
        nodeAuto.setAttribute(DAOFLEX_ATTR_VALUE, val);
       }
      }				   
  }

 /**
  * Apply column states to the XML DOM node. 
  * @param node XML node.
  * @param keyCols Keys column states
  * @param updatableCols Updatable columns states
  */
 private void applyColumnStates(Element node, String keyCols, String updatableCols, String autoCols, String tableName)
  {
   // apply keys:
   applyColumnState(node, "key", keyCols);
   // apply updatable:
   try {
     // For "*" or "all" in any case, the wildcard is replaced by the comma-joined names of fields
     // whose tableName is empty or equals tableName ignoring case. For example, fields A (table
     // T), B (no table) and C (table U) with tableName "T" give "A,B". If no field matches, the
     // original value is passed on unchanged.
     if (updatableCols!=null && (updatableCols.equals("*") || updatableCols.equalsIgnoreCase("all"))) {
         StringBuffer sbUCols=new StringBuffer(1024);
         NodeList nodes = XPathAPI.selectNodeList(node, "FIELDS/FIELD"); 
         int len = nodes.getLength();
	     for (int i=0; i<len; i++)
		    {
		     Element field = (Element)nodes.item(i);
             String table=field.getAttribute("tableName");
             if (table==null || table.length()<=0 || table.equalsIgnoreCase(tableName)) {
                if (sbUCols.length()>0) {
                   sbUCols.append(',');
                }
                sbUCols.append(field.getAttribute("name"));
             }
          }
          if (sbUCols.length()>0) {
            updatableCols=sbUCols.toString();   
          }
        }
     }
	 catch (Exception e)
	    {
	     // On an XPath failure the error is reported and the original updatable value still goes
	     // on to applyColumnState.
	     m_reporter.error("Failed applying updatable state: "  + e);
	    } 
   // Keys are applied first, then updatable columns, then auto columns; each step only adds
   // attributes or children, so they do not overwrite one another.
   applyColumnState(node, "updatable", updatableCols);
   // apply autosync:
   applyAutoColumns(node, autoCols);
  }

 /**
  * Apply separated column states list to the XML DOM node. 
  * @param node   XML root node.
  * @param cols Separated column state list.
  */
 private void applyColumnState(Element node, String attrName, String cols)
  {
   // Null or empty input leaves the fields untouched.
   if (cols == null || cols.length() == 0)
       return;
   cols = cols.trim();
	// This wildcard match is case-sensitive: only "*" or lower-case "all" marks every FIELD with
	// attrName="yes".
	if (cols.equals("*") || cols.equals("all"))
	   {
	    try
	       {
	        NodeList nodes = XPathAPI.selectNodeList(node, "FIELDS/FIELD"); 
		    int len = nodes.getLength();
		    for (int i=0; i<len; i++)
			   {
			    Element field = (Element)nodes.item(i);
			    field.setAttribute(attrName, "yes");
		       }
	       }
		catch (Exception e)
		   {
		    m_reporter.error("Failed applying column state: "  + e);
		   } 
	   }
	else {
        // Otherwise the list is split on whitespace, commas or semicolons, and each token is NAME
        // or NAME:value.
        StringTokenizer st = new StringTokenizer(cols, " ,\t\r\n;");
		while (st.hasMoreTokens())
		   {
		    String col = st.nextToken();
		    String val = null;
			if (col == null)
			    continue;
			int index = col.indexOf(":");
			if (index > 0)
			   {
			    val = col.substring(index+1, col.length());
				col = col.substring(0, index);
			   } 
            // select node:
		    Node field = null;
		    try
		       {
		        // The column name goes straight into the XPath predicate, so it must match the
		        // FIELD name attribute exactly, case included.
		        field = XPathAPI.selectSingleNode(node, "FIELDS/FIELD[@name='" + col + "']");
		       }
		    catch (Exception e) {}
		    // A column that is not found, or whose XPath lookup throws, only produces a warning
		    // and is skipped.
		    if (field == null)
		       {
		        m_reporter.warning(attrName + " column " + '\"' + col + '\"' + " not found in database schema.");
			continue;
		       }
		    ((Element)field).setAttribute(attrName, "yes");
			// A value after the colon is stored as attrName + "Value", e.g. "ID:7" with attrName
			// "key" sets key="yes" and keyValue="7".
			if (val != null)
			    ((Element)field).setAttribute(attrName+"Value", val);
		   }   
	   }
  }

 /**
  * Builds one ActualParameter per compiled SQL parameter, in the same order, for bean generation
  * in processType. Declared parameters are indexed by lower-cased name only to check daoflex:param
  * tags; the tags themselves are indexed by the name they give.
  */
 private ActualParameter [] buildSqlArgs(MethodDoc method, Parameter parms [])
  {
   ActualParameter res [] = new ActualParameter[parms.length];
   Hashtable mapParms=null;
   String name;   
   Parameter parm;
   if (parms != null) {
     // The table is sized well above the parameter count to keep its load factor low.
     mapParms=new Hashtable(parms.length*7+1);
     for (int i=0; i<parms.length; i++) {
       if (logger.isDebugEnabled()) {
         logger.debug("Param:"+parms[i].name());
       }
       mapParms.put(parms[i].name().toLowerCase(), parms[i]);
     }
   } 
   // -- holders for parameter tags:
   Tag[] tags = method.tags(JDOC_TAG_PARAM);
   Hashtable map = new Hashtable(17);

   // Tags without a name attribute are ignored.
   for (int i=0; i<tags.length; i++)
      {
       TagHolder th = new TagHolder(tags[i], m_reporter);
       name = th.getAttribute(JDOC_ATTR_NAME, "");
       if (name == null || name.length() == 0)
           continue;
       map.put(name, th);
	   // A daoflex:param whose name matches no declared parameter, ignoring case, is reported as
	   // an error, but the tag is still kept in map.
	   if (mapParms!=null && !mapParms.containsKey(name.toLowerCase())) {
		 m_reporter.error("Unknown parameter name \""+name+"\" specified in "+JDOC_TAG_PARAM+". "
			             +"Parameter not found in the method declaration. "
			+th.dumpPosition());	   	
	   } 		
      }
   
   
   for (int k=0; parms != null && k < parms.length; k++)
      {
       parm = parms[k];
       TagHolder holder = (TagHolder)map.get(parm.name());
       
       // A tag's type attribute overrides the declared type name, and its value attribute, empty
       // by default, is parsed by JavaUtil.parseJavaType according to that type.
       String typeName = holder == null? parm.typeName(): holder.getAttribute(JDOC_ATTR_TYPE, parm.typeName());
       String val = holder != null? holder.getAttribute(JDOC_ATTR_VALUE, ""): "";
       
       res[k] = new ActualParameter(typeName, JavaUtil.parseJavaType(typeName, val), parm); 
      }
   return res;
  }

 /**
  * Create webservice from java class. 
  * @param  cls java class
  * @return XML document
  */
 public final Document create(ClassDoc cls)
  {
   // Classes without a daoflex:webservice tag return null, so callers can pass every class and
   // skip the null results.
   Tag[] tags = cls.tags(JDOC_TAG_WEBSERVICE);
   if (tags == null || tags.length == 0)
       return null;
      
   // Stored before any method is processed, because processType, reached through processMethods,
   // reads it.
   m_cls = cls;  
   
   Document doc = Helper.createXmlDoc();
   if (logger.isDebugEnabled()) {
     logger.debug("create(cls="+cls.qualifiedName()+")");
   } 
   if (logger.isDebugEnabled()) {
     logger.debug("processClass("+cls+")");
   }    
   if (m_reporter != null) {
      m_reporter.message("Processing "+'\"'+cls.qualifiedName()+'\"'+" class...");
   }
   
   // Only the first webservice tag is read, even when the class carries several.
   TagHolder tag = new TagHolder(tags[0], m_reporter);
   
   m_dbPool = tag.getAttribute(JDOC_ATTR_POOL);

   Element elemRoot = doc.createElement(DAOFLEX_ELEM_WEBSERVICE);
   doc.appendChild(elemRoot);
   // VERSION defaults to "2.0" and NAME to the simple class name.
   elemRoot.setAttribute(DAOFLEX_ATTR_VERSION, tag.getAttribute(JDOC_ATTR_VERSION, "2.0"));          
   elemRoot.setAttribute(DAOFLEX_ATTR_NAME, tag.getAttribute(JDOC_ATTR_NAME, cls.typeName()));
   elemRoot.setAttribute(DAOFLEX_ATTR_TYPE, "daoflex");
   
   // PACKAGE is written only when javadoc reports a containing package.
   if (cls.containingPackage() != null)
     elemRoot.setAttribute(DAOFLEX_ATTR_EX_BASEPACKAGE, cls.containingPackage().name());
   
   // Class-level TAGS are written before SERVER, so they come first under the root.
   processTags(tag, elemRoot, doc);
   
   Element elemServer = doc.createElement(DAOFLEX_ELEM_SERVER);
   elemRoot.appendChild(elemServer);
   elemServer.setAttribute(DAOFLEX_ATTR_MODE, "JEE");
   elemServer.setAttribute(DAOFLEX_ATTR_LANG, "Java");
  
   // Each method's own sequencers are written just before its element, and the class-level
   // sequencers come after all methods.
   processMethods(cls, elemServer, doc);
   processSequencer(cls, elemServer, doc);
   
   return doc; 
  }

 /**
  * Retrieve and store runtime query schema.
  * @param body SQL, used for schema retrieval. 
  * @param keyCols Keys column states, used for schema retrieval.
  * @param updatableCols Updatable column states, used for schema retrieval.
  * @param  elemMethod parent XML node.
  * @param doc XML document.
  */
 private final void createSqlSchema(WsType wsType, String body, String keyCols, String updatableCols, String autoCols, String tableName,  Element elemMethod, Document doc) 
  {
	if (logger.isDebugEnabled()) {
      logger.debug("createSqlSchema(wsType="+wsType+", body="+body+", ..)");
    } 
   // Bean types already carry the metadata that processType generated; any other type asks the
   // owner to generate metadata from the SQL body against the class pool m_dbPool.
   try
      {
       String metadata=null;       
       if (wsType.kind==WsType.TYPE_BEAN) {
           metadata=wsType.metadata; 
       }
       else {
         metadata=m_owner.generateBeanMetadata(body, null, m_dbPool);    
       } 
       // Without metadata the method element simply gets no schema.
       if (metadata==null || metadata.length()==0) {
           return;	
       }
       // The metadata string is parsed as XML, and its first child is deep-imported into doc,
       // since DOM nodes cannot be appended across documents.
       DOMParser parser = new DOMParser();            
       parser .parse(new InputSource(new StringReader(metadata)));    
       Element nodeMetadata = (Element)doc.importNode(parser.getDocument().getFirstChild(), true);    
       elemMethod.appendChild(nodeMetadata);

	   //apply column settings if available
       applyColumnStates(nodeMetadata, keyCols, updatableCols, autoCols, tableName);
      }
   catch (Exception e)
      {
	   // Any parse or generation failure is reported together with the SQL and leaves this method
	   // without a schema; other methods are still processed.
	   m_reporter.error("Failed retrieving schema. SQL: " + body + ". : " + e);
      }
  } 

 /**
  * Joins the simple names of the thrown exceptions with ", ", e.g. IOException and SQLException
  * give "IOException, SQLException"; a null or empty array gives "".
  */
 private static final String getExceptionsString(ClassDoc[] a)
  {
   StringBuffer sb = new StringBuffer();
   if (a == null)
       return sb.toString();
   for (int i=0; i<a.length; i++)
      {
       if (sb.length() > 0) sb.append(", ");
	   sb.append(a[i].name());
	  }
   return sb.toString();
  } 

 /**
  * Writes one SQL or METHOD element per tagged method under elemParent, in the order javadoc lists
  * the methods; a method whose SQL cannot be compiled is skipped with no element.
  */
 private final void processMethods(ClassDoc cls, Element  elemParent, Document doc)
  {
   MethodDoc[] methods = cls.methods();
   for (int i=0; i<methods.length; i++)
      {
       MethodDoc method = methods[i];
       if (logger.isDebugEnabled()) {
         logger.debug("Processing method "+method.name());
       }   
       // Sequencer tags on a method are written even when the method itself is skipped below.
       processSequencer(method, elemParent, doc);     
       boolean isSql = false;
       // daoflex:method takes precedence; daoflex:sql is consulted only when a method has no
       // daoflex:method tag, and then marks it as SQL.
       Tag[] tags = method.tags(JDOC_TAG_METHOD);
       if (tags == null || tags.length == 0)
	   {
	    tags = method.tags(JDOC_TAG_SQL);
	    if (tags == null || tags.length == 0){
	      if (logger.isDebugEnabled()) {
	        logger.debug(" sql or method not found, continue");
	      }   
	      continue;
	    }
		isSql = true;  
	   }
       TagHolder tag = new TagHolder(tags[0], m_reporter);           
       // A daoflex:method tag with a non-empty sql attribute is treated as SQL as well.
       if (!isSql) {          
         String sql=tag.getAttribute(JDOC_ATTR_SQL);
         if (logger.isDebugEnabled()) {
           logger.debug(" sql2="+sql);
         }   
         if (sql!=null && sql.length()>0) {
           isSql=true;
         } 
       }  
       // The body falls back to the sql attribute when the body attribute is missing, or when it
       // is empty on an SQL method.
       String body = tag.getAttribute(JDOC_ATTR_BODY, "");
       if (body == null ||  (body.length() == 0 && isSql)) body = tag.getAttribute(JDOC_ATTR_SQL);
       if (logger.isDebugEnabled()) {
         logger.debug(" isSql="+isSql);
       }   
       if (logger.isDebugEnabled()) {
         logger.debug(" body="+body);
       }  
       String sqlAction=null;
       
       SqlCompiler.Result compiledSql=null;
       if (body!=null) {
          String strippedBody=m_compiler.stripComments(body).toUpperCase();
          // the action keyword is the first six characters of the statement
          sqlAction=strippedBody.length() >= "UPDATE".length() ? strippedBody.substring(0, "UPDATE".length()) : strippedBody;
          if (logger.isDebugEnabled()) {
            logger.debug(" sqlAction after stripComments="+sqlAction);
          }   
        }
	   // The tag's name, pool and viewId override the Java method name, the class pool and "-1".
	   String methodName=tag.getAttribute(JDOC_ATTR_NAME, method.name()); 
	   String pool = tag.getAttribute(JDOC_ATTR_POOL, m_dbPool);
	   String viewId = tag.getAttribute(JDOC_ATTR_VIEWID, "-1");
       if (isSql) {  
           int actionCount=0;
           // -- SELECT, DELETE, INSERT, UPDATE
           if (SQLACTION_SELECT.equals(sqlAction)
              || SQLACTION_DELETE.equals(sqlAction)
              || SQLACTION_INSERT.equals(sqlAction)
              || SQLACTION_UPDATE.equals(sqlAction)) {               
               // actionCount records whether any action was found, from the body or from a
               // procedure or function attribute.
               actionCount++;
           }
           
           // -- PROCEDURE:
           String procedureName=tag.getAttribute(JDOC_ATTR_PROCEDURE);            
           // A procedure attribute replaces even an action taken from the body, so a SELECT body
           // is then ignored in favour of the stored procedure.
           if (procedureName!=null) {
               sqlAction=SQLACTION_PROCEDURE;
               actionCount++;
           }
           // FUNCTION:
           if (procedureName==null) {
              procedureName=tag.getAttribute(JDOC_ATTR_FUNCTION);            
              if (procedureName!=null) {
                 sqlAction=SQLACTION_FUNCTION;
                 actionCount++;
              }
           }          
           // With no recognised statement and no procedure or function attribute, the action
           // attribute decides, defaulting to PROCEDURE, and the method name is used as the
           // procedure name.
           if (actionCount==0) {                                                  
             sqlAction=tag.getAttribute(JDOC_ATTR_SQLACTION, SQLACTION_PROCEDURE).toUpperCase();
             procedureName = methodName;        
           }
           
           if (logger.isDebugEnabled()) {
             logger.debug(" sqlAction="+sqlAction);
           }   
           
           if (SQLACTION_SELECT.equals(sqlAction)
              || SQLACTION_DELETE.equals(sqlAction)
              || SQLACTION_INSERT.equals(sqlAction)
              || SQLACTION_UPDATE.equals(sqlAction)) {   
	         // A statement that fails to compile drops the method entirely, so no element is
	         // written for it.
	         compiledSql = m_compiler.compile(method, body);
	         if (compiledSql == null)
	         {
	          if (logger.isDebugEnabled()) {
                logger.debug(" sql compilation failure, compiledSql==null");
              }   
	          // cannot compile, and SQL is the only supported option:
	          continue;
	         }
           }
           
           boolean isSqlProc = SQLACTION_PROCEDURE.equals(sqlAction);
           boolean isSqlFunc = SQLACTION_FUNCTION.equals(sqlAction);
           
           if (isSqlProc || isSqlFunc) {     
              // method is replaced by a StoredProcMethodDoc whose parameters come from database
              // metadata, so buildSqlArgs and processParameters later see the procedure's
              // parameters rather than the Java ones.
              method = processStoredProc(method, pool, procedureName, isSqlProc);
	          body =((StoredProcMethodDoc)method).getBody();
	          String dbtype = "";
	          // dbtype stays empty without a pool; the compile flag below is true only when the
	          // pool's type name contains "mssql".
	          if (pool != null)
	              dbtype = m_owner.getDbTypeName(pool);
              // compiled body:
	          compiledSql = m_compiler.compile(method, body, dbtype.indexOf("mssql") >= 0);
	          if (compiledSql == null)
	          {
	           // cannot compile, and SQL is the only supported option:
	           if (logger.isDebugEnabled()) {
                logger.debug(" stored proc sql compilation failure, compiledSql==null");
               }     
	           continue;
	          }
           }           
           if (compiledSql == null)
           {
            // an action attribute that names none of the actions above: nothing to compile
            m_reporter.error("Unknown SQL action \"" + sqlAction + "\" of \"" + method.qualifiedName() + "\".");
            continue;
           }
       }
        
      // An invalid method name only produces a warning; the element is still written.
      if (!FlexUtil.validateMethodName(methodName))
	     {
	      m_reporter.warning("Invalid method name " + '\"' + methodName + '\"' + ".");
         }
      // SQL methods become SQL elements and all others METHOD elements, appended to SERVER in
      // processing order.
      Element elemMethod = doc.createElement(isSql? DAOFLEX_ELEM_SQL: DAOFLEX_ELEM_METHOD);
      elemParent.appendChild(elemMethod);
      // POOL and DBTYPE are written only when a pool is known at method or class level.
      if (pool != null)
	  {
	   elemMethod.setAttribute(DAOFLEX_ATTR_EX_POOL, pool);
	   String dbtype = m_owner.getDbTypeName(pool);
	   elemMethod.setAttribute(DAOFLEX_ATTR_EX_DB_TYPE, dbtype);
	  }	  
      elemMethod.setAttribute(DAOFLEX_ATTR_NAME, methodName);	   
      elemMethod.setAttribute(DAOFLEX_ATTR_SCOPE, tag.getAttribute(JDOC_ATTR_SCOPE, method.isPublic()? "public": "private"));
      // transferType is wrapped as "bean(X)", the form processType treats as a bean; otherwise the
      // type attribute or the return type name plus its dimension, e.g. "String[]", is used.
      String resultType = tag.getAttribute(JDOC_ATTR_TRANSFER_TYPE);
      if (resultType != null)
      {
       resultType = "bean(" + resultType + ")";
      }
      else 
      {
       resultType = tag.getAttribute(JDOC_ATTR_TYPE, method.returnType().typeName() + method.returnType().dimension());
      }
      // Bean generation gets the compiled SQL and its argument list when there is compiled SQL;
      // plain methods pass the raw body and no arguments.
      WsType wsType = processType(resultType, compiledSql == null? body: compiledSql.sql , compiledSql == null?null: buildSqlArgs(method, compiledSql.parms), pool, viewId);
	  elemMethod.setAttribute(DAOFLEX_ATTR_EX_JAVATYPE, wsType.type);
	  if (wsType.typeAS!=null && wsType.typeAS.length()>0) {
		elemMethod.setAttribute(DAOFLEX_ATTR_EX_ASTYPE, wsType.typeAS);  
	  }
      if (wsType.viewId!=null && wsType.viewId.length()>0) {
		elemMethod.setAttribute(DAOFLEX_ATTR_EX_VIEWID, wsType.viewId);  
	  }	  
      // INTERNAL is written only for non-public methods, defaulting to "Y".
      if (!method.isPublic()) 
          elemMethod.setAttribute(DAOFLEX_ATTR_INTERNAL, tag.getAttribute(JDOC_ATTR_INTERNAL, "Y"));
      // An exceptions attribute overrides the thrown-exception list, and an empty result leaves
      // EXCEPTIONS out.
      String exceptions = tag.getAttribute(JDOC_ATTR_EXCEPTIONS, getExceptionsString(method.thrownExceptions()));
      if (exceptions.length() != 0)
          elemMethod.setAttribute(DAOFLEX_ATTR_EXCEPTIONS, exceptions);
      if (isSql) {
          elemMethod.setAttribute(DAOFLEX_ATTR_ACTION, sqlAction);     
       }  	   
      
      // For stored procedures these are the metadata parameters, since method was replaced above.
      processParameters(method, method.parameters(), isSql, elemMethod, doc);
      
      Element elemBody =  doc.createElement(DAOFLEX_ELEM_BODY);
      elemMethod.appendChild(elemBody);
      if (isSql) {
		// The SID prefix differs between SQL methods and plain functions, but both end with the
		// method name.
		elemBody.setAttribute(DAOFLEX_ATTR_SID, "@_server:@_sql:" + methodName);
      }  	
      else {
        elemBody.setAttribute(DAOFLEX_ATTR_SID, "@_server:@_function:" + methodName);
      }	  
	  
	   elemBody.appendChild(doc.createCDATASection(body));    
	  
	   // compiledSql is non-null here, because every SQL path without compiled SQL continued
	   // above.
	   if (isSql) {
		   Element elemComp = doc.createElement(DAOFLEX_ELEM_COMPILED);
		   elemMethod.appendChild(elemComp);
           // The COMPILED element repeats the parameter list, this time in compiled-SQL order,
           // next to the compiled statement text.
           processParameters( method, compiledSql.parms, isSql, elemComp, doc);
               
		   Element elemCompBody =  doc.createElement(DAOFLEX_ELEM_BODY);
		   elemComp.appendChild(elemCompBody);
		   elemCompBody.appendChild(doc.createCDATASection(compiledSql.sql));	  
		   String tableName = Helper.toUpperCase(tag.getAttribute(JDOC_ATTR_UPDATE_TABLE, ""));
		   String keyCols = Helper.toUpperCase(tag.getAttribute(JDOC_ATTR_KEY_COLUMNS, ""));
		   if (keyCols == null || keyCols.length() == 0)
		   {
			   keyCols = Helper.toUpperCase(tag.getAttribute(JDOC_ATTR_KEYS_LEGACY, ""));
		   }
		   // UPDATE is written only when both the update table and the key columns (keyColumns, or
		   // the legacy keys) are non-empty.
		   boolean updatable = (tableName != null && tableName.length() != 0)
						  && (keyCols != null && keyCols.length() != 0); 
		   if (updatable)
		   {   
			  Element elemUpdate = doc.createElement(DAOFLEX_ELEM_UPDATE);
			  elemMethod.appendChild(elemUpdate);
			  elemUpdate.setAttribute(DAOFLEX_ATTR_TARGET, tableName);
			  Element elemTable = doc.createElement(DAOFLEX_ELEM_TABLE);
			  elemUpdate.appendChild(elemTable);
			  elemTable.setAttribute(DAOFLEX_ATTR_NAME, tableName);
			  elemTable.setAttribute(DAOFLEX_ATTR_UPDATEMETHOD, tag.getAttribute(JDOC_ATTR_UPDATE_METHOD, UPDATEMETHOD_KEY));
               
		   }      
		   String updatableCols = Helper.toUpperCase(tag.getAttribute(JDOC_ATTR_UPDATABLE_COLUMNS, "*"));
		   String autoCols = tag.getAttribute(JDOC_ATTR_AUTO_COLUMNS, "");
		  
		   // A schema is built for SELECT statements, and for procedures and functions whose
		   // return type is a bean.
		   boolean hasSqlSchema=SQLACTION_SELECT.equals(sqlAction);
		   
		   if ((SQLACTION_PROCEDURE.equals(sqlAction) || SQLACTION_FUNCTION.equals(sqlAction))
			   && wsType!=null
			   && wsType.kind==WsType.TYPE_BEAN
			 ) {
				  hasSqlSchema=true;
		   }   	   
		   if (hasSqlSchema) {			    			   
			   // The schema is generated from the compiled SQL, not from the original body.
			   createSqlSchema(wsType, compiledSql.sql, keyCols, updatableCols, autoCols, tableName, elemMethod, doc);		   
		   }
	   }
      // Method-level TAGS are appended last, after the body, compiled and update elements.
      processTags(tag, elemMethod, doc); 
     }
  }

 /**
  * Writes one PARAM per entry in parms, with a 1-based INDEX in array order; daoflex:param tags
  * are matched to parameters by exact name.
  */
 private void processParameters(MethodDoc method, Parameter [] parms, boolean isSql, Element  elemMethod, Document doc)
  {
   if (logger.isDebugEnabled()) {
     logger.debug("processParameters(...)");
   }    
   if (parms != null && parms.length != 0)
      {
       Parameter              param = null;
	   // -- holders for parameter tags:
       Tag[] tags = method.tags(JDOC_TAG_PARAM);
       // The tags are indexed by their name attribute, and tags without a name are dropped.
       Hashtable map = new Hashtable(17);

       for (int i=0; i<tags.length; i++)
          {
           TagHolder th = new TagHolder(tags[i], m_reporter);
           String name = th.getAttribute(JDOC_ATTR_NAME, "");
           if (name == null || name.length() == 0)
            continue;
           map.put(name, th);
          }
	   // defType is the qualified type plus its dimension, e.g. "java.lang.String[]".
	   for (int k=0; parms != null && k < parms.length; k++)
          {
           param = parms[k];
           String defType = param.type().qualifiedTypeName() + param.type().dimension();
           if (logger.isDebugEnabled()) {
              logger.debug("Processing param["+k+"] "+defType);
           }     
           TagHolder holder = (TagHolder)map.get(param.name());
           if (logger.isDebugEnabled()) {
              logger.debug(" holder="+holder);
           }  
           String parmName = holder != null? holder.getAttribute(JDOC_ATTR_NAME, param.name()): param.name();
			
           Element elemParam = doc.createElement(DAOFLEX_ELEM_PARAM);
		   elemMethod.appendChild(elemParam);
			
		   if (!FlexUtil.isIdentifier(parmName))
		       m_reporter.warning("Invalid parameter name " + '\"' +  parmName + '\"' + ". ");
		   elemParam.setAttribute(DAOFLEX_ATTR_NAME, parmName);
		   // Every parameter type goes through processType, so a bean(...) type also triggers bean
		   // generation with the tag's sql attribute and pool; viewId is always "-123" for
		   // parameters.
		   WsType wsType = processType(holder == null? defType: holder.getAttribute(JDOC_ATTR_TYPE, defType), holder == null? "": holder.getAttribute(JDOC_ATTR_SQL, ""), null, holder == null? m_dbPool: holder.getAttribute(JDOC_ATTR_POOL, m_dbPool), "-123");
		   elemParam.setAttribute(DAOFLEX_ATTR_EX_JAVATYPE, wsType.type);
			
		   String val = holder != null? holder.getAttribute(JDOC_ATTR_VALUE, ""): "";
		   if (val.length() != 0)
                elemParam.setAttribute(DAOFLEX_ATTR_VALUE, val);
			 
		   String isOut = "N";
		   String isIn = "Y";
		
		   // Stored-procedure parameters take their direction and their JDBC and database type
		   // information from metadata, with defaults IN=Y and OUT=N otherwise.
		   if (param instanceof StoredProcParameter)
		   {
			StoredProcParameter sp = (StoredProcParameter)param;
			isOut = sp.isOut()? "Y": "N";
			isIn = sp.isIn()? "Y": "N";
			elemParam.setAttribute(DAOFLEX_ATTR_EX_JAVASQLTYPE, ""+sp.javaSqlType());
			elemParam.setAttribute(DAOFLEX_ATTR_EX_SQLTYPE, ""+sp.sqlType());
			elemParam.setAttribute("_KIND", ""+sp.metadataKind());
		   }    
			
		   // Tag in and out attributes override those defaults; OUT is written only when it ends
		   // up "Y".
		   elemParam.setAttribute(DAOFLEX_ATTR_IN, holder != null? holder.getYNAttribute(JDOC_ATTR_IN, isIn): isIn);
		   if (holder != null) 
		      isOut = holder.getYNAttribute(JDOC_ATTR_OUT, isOut);
		   if (isOut.equals("Y"))
			  elemParam.setAttribute(DAOFLEX_ATTR_OUT, isOut);
			  
           elemParam.setAttribute(DAOFLEX_ATTR_INDEX, "" + (k+1));
			if (holder != null)
			   {
			    // The remaining tag properties are copied verbatim as attributes, except keys
			    // equal to NAME, TYPE or VALUE.
			    Enumeration en = holder.propertyNames();
				String s = null;
				while (en.hasMoreElements())
				   {
				    s = (String)en.nextElement();
					if (s.equals(DAOFLEX_ATTR_NAME) || s.equals(DAOFLEX_ATTR_TYPE) || s.equals(DAOFLEX_ATTR_VALUE))
					    continue;
				    elemParam.setAttribute(s, holder.getAttribute(s)); 
				   }
			   }
		  }	   
      }
  }

 /**
  * Reads the procedure's columns through JDBC metadata on a connection from the pool, builds call
  * text such as "p(:a, :b)", and creates one StoredProcParameter per column kept. The result is
  * always returned, even after a failure.
  */
 private final MethodDoc processStoredProc(MethodDoc method, String pool, String name, boolean isProc)
  {
   if (logger.isDebugEnabled()) {
     logger.debug("processStoredProc(name="+name+", isProc="+isProc+")");
   }   
   Connection conn = null;
   int dbType = m_owner.getDbType(pool);
   TypeConversion typeConversion = m_owner.getTypeConversion(pool);
   // Created up front with no parameters, so a failure still returns an object, with an empty
   // parameter list when loading fails early.
   StoredProcMethodDoc proc = new StoredProcMethodDoc(method, new Parameter[0]);
   try
      {
       conn = m_owner.getConnection(pool);
       DatabaseMetaData md = conn.getMetaData();
       ResultSet rs = null;
       try
          {
           
           // Tries the name as given, then upper-case, then lower-case; if none exists, the
           // IllegalArgumentException lands in the catch below.
           String newProcName = getCaseSensitiveProcName(md, name);
           if (!name.equals(newProcName))
           {
            m_reporter.warning("Procedure " + '\"' + name + '\"' + " not found. Use procedure " + newProcName);
            name = newProcName;
           }
           
           // In the JDBC metadata rows, column 4 is the parameter name and column 5 is its kind
           // (in, out, in/out, return or result).
           rs = md.getProcedureColumns(null, null, name, null);
           StringBuffer sbBody = new StringBuffer(512);
           sbBody.append(name + "(");
           boolean isRealFunc = false; 
           boolean sybaseComma = false;
           ArrayList params = new ArrayList(32);
           int index = 0;
           while (rs.next()) 
              {            
               // A leading "@" is removed, e.g. "@id" becomes "id".
               String paramName = rs.getString(4);
			   if (paramName != null && paramName.indexOf("@") == 0)
			       paramName = paramName.substring(1);
               short paramKind = rs.getShort(5);
			   boolean isReturnType = false;
               // Sybase-style database: result and return value columns are skipped
               if (dbType == IJDBCFactory.DB_SYBASE)
               {
                if (paramKind == DatabaseMetaData.procedureColumnResult || paramKind == DatabaseMetaData.procedureColumnReturn)
                   {
                    // For the DB_SYBASE type, result and return columns are skipped, and commas
                    // for the kept columns come from sybaseComma, which adds one before every kept
                    // column except the first.
                    index++;
                    continue;
                   }
                // all next params will be -1 index:
                index--;
                if (sybaseComma) sbBody.append(", ");
                sybaseComma = true;
               }
               // A procedure gets a ":name" placeholder for every column, and a return column
               // triggers a warning to declare the procedure as a function.
               if (isProc)
               {
                if (paramKind == DatabaseMetaData.procedureColumnReturn)
                    m_reporter.warning("Declare stored procedure " + '\"' + name + '\"' + " as action=function.");
                if (index > 0) sbBody.append(", "); 
                sbBody.append(":" + paramName); 
               }
               else 
               {
                // function
                if (index == 0)
                {
                 // For a function, the first column is taken as the return value, named
                 // _returnValue and kept out of the call text, with a warning if it is not a
                 // return column.
                 if (paramKind != DatabaseMetaData.procedureColumnReturn)
                     m_reporter.warning("Declare stored procedure " + '\"' + name + '\"' + " as action=procedure.");
                 paramName = "_returnValue";
                 isReturnType = true;
                 isRealFunc = true;
                 // do not add return param to the SQL argument list
                }
                else 
                {
                 // Commas start from the third column, because index 1 is the first argument; e.g.
                 // columns RETURN, a, b give "f(:a, :b)".
                 if (index > 1) sbBody.append(", ");
                 sbBody.append(":" + paramName); 
                }
               }
               // In/out columns count as both in and out, and a return column counts as out.
               boolean paramIn = paramKind == DatabaseMetaData.procedureColumnIn || paramKind == DatabaseMetaData.procedureColumnInOut;
               boolean paramOut = paramKind == DatabaseMetaData.procedureColumnOut || paramKind == DatabaseMetaData.procedureColumnReturn 
                               || paramKind == DatabaseMetaData.procedureColumnInOut;
               // The JDBC type, database type name, precision and scale are mapped to a Java type
               // by the pool's TypeConversion.
               int paramJavaSqlType = rs.getInt("DATA_TYPE");
               String paramSqlType = rs.getString("TYPE_NAME");
               int precision = rs.getInt("PRECISION");
               int scale = rs.getInt("SCALE");
               TypeInfo typeInfo = typeConversion.getTypeInfo(paramJavaSqlType, precision, scale, paramSqlType);
               String paramJavaType = typeInfo.getJavaType();
               
               // Only a function's first column sets the return type.
               if (isReturnType)
               {
                StoredProcType rt = new StoredProcType(paramJavaType, paramJavaType, "");
                proc.setReturnType(rt);
               }
               // The return column is also added as a parameter, so it appears in the PARAM list
               // as an output.
               StoredProcParameter param = new StoredProcParameter(paramName, paramJavaType, paramKind, paramIn, paramOut, typeInfo.getSqlType(), paramSqlType);
               params.add(param);
               index++;
              }
           // The closing parenthesis is added only after all columns have been read, so the call
           // text is complete before it is stored.
           sbBody.append(")");
           // The flag is true for procedures and false when a function return value was taken.
           proc.setBody(typeConversion.processStoreSql(sbBody, !isRealFunc));           
           proc.setParams((Parameter [])params.toArray(new Parameter[params.size()]));
           if (logger.isDebugEnabled()) {
             logger.debug(" proc="+proc);
           }  
          }
       finally
          {
           // The result set is closed quietly before the connection, whatever happened above.
           if (rs != null) try {rs.close();} catch (Throwable t) {}
          }
       }
    catch (Exception e)
       {
	    // Any failure is reported, and the proc is still returned with whatever was set before the
	    // error.
	    m_reporter.error("Failed loading data for stored procedure \"" + name + "\": " + e);
       }
   finally
      {
       // The connection is closed in every case.
       if (conn != null) try {conn.close();} catch (Throwable t) {}
      }
	return proc;
  }

 /**
  * For example, "GetUser" is checked as written, then as "GETUSER", then as "getuser".
  */
 private String getCaseSensitiveProcName(DatabaseMetaData metaData, String procName) throws SQLException
  {
   if (checkProcName(metaData, procName))
       return procName;
   procName = procName.toUpperCase();
   if (checkProcName(metaData, procName))
       return procName;
   procName = procName.toLowerCase();
   if (checkProcName(metaData, procName))
       return procName;
   // The message shows the last, lower-case form that was tried.
   throw new IllegalArgumentException("Stored procedure " + procName + " not found.");
  }   

 /**
  * Returns true when getProcedures finds at least one row; the null catalog and schema arguments
  * place no restriction on either.
  */
 private boolean checkProcName(DatabaseMetaData metaData, String procName) throws SQLException
  {
   ResultSet rsGetProc = null;
   //check if procedure exists in database under exact name 
   try
      {
       //returns an empty result set when the procedure is not found 
       rsGetProc = metaData.getProcedures(null, null, procName);
       // The name is a JDBC search pattern, so "_" and "%" in it act as wildcards.
       return rsGetProc.next();
      }
   finally
      {
       // The result set is closed even when the lookup throws, and the SQLException then passes to
       // the caller.
       if (rsGetProc != null) rsGetProc.close();
      }   
  }   

 /**
  * Turns the tag attribute into a TAGS element with one TAG per ';'-separated entry.
  */
 private final void processTags(TagHolder th, Element  elemParent, Document doc)
  {
   // Without a tag attribute no TAGS element is created at all.
   String s = th.getAttribute(JDOC_ATTR_TAG, "");
   if (s == null || s.length() == 0)
       return;

   Element elemTags = doc.createElement(DAOFLEX_ELEM_TAGS);
   elemParent.appendChild(elemTags);

   StringTokenizer st = new StringTokenizer(s, ";");
   while (st.hasMoreTokens())
      {
       String name = st.nextToken();
       String val = null;
       if (name == null)
       continue;
       // Entries split at the first colon after the first character, e.g. "color:red;flag" gives a
       // TAG with NAME color and VALUE red, and a TAG with NAME flag.
       int index = name.indexOf(":");
       if (index > 0)
          {
           val = name.substring(index+1, name.length());
           name = name.substring(0, index);
          }				 
       Element elemTag = doc.createElement(DAOFLEX_ELEM_TAG);
       elemTags.appendChild(elemTag);
       elemTag.setAttribute(DAOFLEX_ATTR_NAME, name);
       if (val != null)
           val = val.trim();
       elemTag.setAttribute(DAOFLEX_ATTR_VALUE, val);
      }    
  }

 /**
  * Result of processType: DEFAULT carries only the type name, while BEAN also carries a second
  * type name written as ASTYPE, the generated metadata and a viewId.
  */
 private final class WsType
  {
   public static final int TYPE_DEFAULT = 0; 
   public static final int TYPE_BEAN = 1;
    
   /**
    * Holds TYPE_DEFAULT or TYPE_BEAN, set by whichever constructor built the object.
    */
   public int kind;
   public String type;
   public String metadata;
   public String typeAS;
   public String viewId;

   /**
    * Used for every type that is not a bean, and for a null type.
    */
   public WsType(String _type)
    {
     this.kind = WsType.TYPE_DEFAULT; 
     this.type = _type;
     this.metadata = null;
    }    

   /**
    * Used only for bean(...) types after generateBeanType has run.
    */
   public WsType(String _type, String _typeAS, String _metadata, String _viewId)
    {
     this.kind = WsType.TYPE_BEAN; 
     this.type = _type;
     this.typeAS = _typeAS;
     this.metadata = _metadata;
     this.viewId = _viewId;
    }
   @Override
   public String toString() {
     return "{ [kind]:"+kind+", [type]:"+type+", [metadata]:"+metadata+", [typeAS]:"+typeAS+", [viewId]:"+viewId+" }";
   } 
  }    

 /**
  * Resolves a type name for the descriptor; only the "bean(...)" form does real work, generating
  * the bean through the owner.
  */
 private final WsType processType(String type, String sql, Object [] args, String pool, String viewId)
  {
   if (logger.isDebugEnabled()) {
     logger.debug("processType(type="+type+", sql="+sql+", args="+args+", pool="+pool);
   }
   // A null type gives a DEFAULT result with a null type instead of failing.
   if (type == null)
       return new WsType(null);
   
   // Only a type that starts with "bean(" and ends with ")" is treated as a bean; the text between
   // them is the transfer type.
   if (type.startsWith("bean(") && type.endsWith(")"))
      {
       // parse bean type: the type can be in <package>.<className> format, or just class name: 
       String dataTransferType = type.substring(5, type.length()-1).trim();
       // The package is taken from the item type, while the class name comes from the full
       // transfer type.
       String itemType = XsltHelper.getArrayItemType(dataTransferType);
       String pckg = JavaUtil.getPackageName(itemType);
       String className = JavaUtil.getClassName(dataTransferType);

       if (pckg == null)
       {
        // default package for data transfer type is the dto subpackage of the service class package
        pckg = m_cls.containingPackage().name();
        // When the item type has no package, the dto subpackage of the service package is used,
        // e.g. service package "a.b" gives "a.b.dto", and an empty package gives just "dto".
        if (!"".equals(pckg))
            pckg += '.';
        pckg += "dto";
        dataTransferType = pckg + "." + dataTransferType;
       }
       // The bean is generated from the simple item class name and package, the SQL, its
       // arguments, the pool, the viewId and the service class name.
       itemType = JavaUtil.getClassName(itemType);      
       // --- generate bean    
       String metadata = m_owner.generateBeanType(itemType, pckg, sql, args, pool, viewId, m_cls.qualifiedName());
       
       // JAVATYPE becomes the transfer type, and ASTYPE becomes the package plus the class name.
       return new WsType(dataTransferType, (pckg + "." + className), metadata, viewId);  
   }
   // Any other type is returned as written; s_typesMap is not consulted here.
   return new WsType(type);
  }

 /**
  * Takes any Doc, so the same code handles class-level and method-level sequencer tags, writing
  * one SEQUENCER per tag.
  */
 private final void processSequencer(Doc cls, Element  elemParent, Document doc)
  {
   Tag[] tags = cls.tags(JDOC_TAG_SEQUENCER);
   if (tags == null || tags.length == 0)
       return;
   TagHolder holder;
   Element elemSeq;
   for (int i=0; i<tags.length; i++)
      {
       holder = new TagHolder(tags[i], m_reporter);
       elemSeq = doc.createElement(DAOFLEX_ELEM_SEQUENCER);
       elemParent.appendChild(elemSeq);
       // Missing attributes become empty strings; TABLENAME is read from the updateTable
       // attribute.
       elemSeq.setAttribute(DAOFLEX_ATTR_NAME, holder.getAttribute(JDOC_ATTR_NAME, ""));
       elemSeq.setAttribute(DAOFLEX_ATTR_TABLENAME, holder.getAttribute(JDOC_ATTR_UPDATE_TABLE, ""));
       elemSeq.setAttribute(DAOFLEX_ATTR_COLUMN, holder.getAttribute(JDOC_ATTR_COLUMN, ""));
       elemSeq.setAttribute(DAOFLEX_ATTR_VALUE, holder.getAttribute(JDOC_ATTR_VALUE, ""));
       // The pool falls back to the class pool from create.
       elemSeq.setAttribute(DAOFLEX_ATTR_POOL, holder.getAttribute(JDOC_ATTR_POOL, m_dbPool));
	  }
  }
 

}
