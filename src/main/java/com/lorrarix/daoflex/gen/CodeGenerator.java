package com.lorrarix.daoflex.gen;

import com.lorrarix.daoflex.util.Reporter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.Dictionary;
import java.util.Enumeration;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Generates a file by applying an XSL template to the content, or by writing
 * the content as is; existing files are kept unless the template allows overriding.
 */
public class CodeGenerator implements IGenerator {
	static Logger           logger =  Logger.getLogger( CodeGenerator.class );

	private static final int TYPE_XSLT     = 0;
	private static final int TYPE_BYPASS   = 1;

	/**
	 * Initializes a code generator capable of transforming various types of objects into source files using XSLT
	 * @param reporter Reporter object
	 * @param templ Template to process 
	 */
	public CodeGenerator(Reporter reporter, Template templ) {
		String xslPath = templ.SRC;
		m_templ = templ;

		if (logger.isDebugEnabled()) logger.debug("CodeGenerator(.., xslPath="+xslPath+")");
		m_reporter = reporter;
		// "@bypass" writes the content out without XSLT, so no transformer is loaded.
		if("@bypass".equalsIgnoreCase(xslPath)){
			m_type = TYPE_BYPASS;

		} else {
			// The leading slash resolves the path from the classpath root. A missing stylesheet is
			// only logged: m_transformer stays null, and check and generate then return false.
			URL url = getClass().getResource("/" + xslPath);
			if (url == null) {
				logger.error("Could not load " + xslPath + " from the doclet classpath.");
			} else {
				try (InputStream is = url.openStream()) {

					TransformerFactory factory = TransformerFactory.newInstance();
					// The URL is passed as system id so relative includes and imports in the
					// stylesheet resolve against it.
					StreamSource src = new StreamSource(is, url.toExternalForm());
					m_transformer = factory.newTransformer(src);

				} catch (TransformerConfigurationException e){
					if (m_reporter != null) {
						m_reporter.error("Error: "+e.getMessageAndLocation());
					}
				} catch (IOException e){
					m_reporter.error(e.toString());
				}
			}
		}
	}



	/**
	 * Returns false if the template is disabled, the mode does not match, or the XSLT transformer
	 * failed to load. With null parms the mode check is skipped. A missing mode counts as
	 * "default".
	 */
	public boolean check(Dictionary parms) {
		if(!m_templ.ENABLED)
			return false;

		if(parms != null){
			String mode = (String) parms.get(PARAM_MODE);
			if(mode == null)
				mode = Template.MODE_DEFAULT;
			if(!m_templ.matchMode(mode))
				return false;
		}

		if(m_type == TYPE_XSLT && m_transformer == null){
			if (logger.isDebugEnabled()) logger.debug("m_transformer is null");
			return false;
		}
		return true;
	}

	/**
	 * Creates missing parent directories. A bare file name has no parent, so nothing is created.
	 */
	public static final void ensureFolder(String file) throws IOException {
		if (logger.isDebugEnabled()) logger.debug("ensureFolder(file="+file+")");
		File f = new File(file);
		File parent = f.getParentFile();
		if (logger.isDebugEnabled()) logger.debug(" parent="+parent);
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
	}

	/**
	 * Method to process transformation and generate a file
	 * @param srcFile Source file name, used when content is neither a String nor a DOM node
	 * @param content Object that needs to be transformed. Can be one of String, DOM, filename (default)
	 * @param outFileName Output file name
	 * @param parms Any parameters that need to be passed to the XSL transformer
	 * @return false if the XSL transformer is missing, true otherwise (also when generation failed)
	 */
	public boolean generate(String srcFile, Object content, String outFileName, Dictionary parms) {
		if (logger.isDebugEnabled()) logger.debug("generate(srcFile=\""+srcFile+"\", outFileName="+outFileName+")");
		// An existing output file is kept unless OVERRIDE is set, and this counts as success.
		if(!m_templ.OVERRIDE && (new File(outFileName)).exists()){
			return true;
		}
		if (m_type == TYPE_XSLT && m_transformer == null){
			if (logger.isDebugEnabled()) logger.debug("m_transformer is null");
			return false;
		}
		try {
			ensureFolder(outFileName);
			if(m_type == TYPE_BYPASS){
				// Bypass ignores srcFile and parms.
				return bypassSource(outFileName, content);
			}
			logger.info("---->" + m_templ.name);
			StreamResult res = new StreamResult(outFileName);

			Source src = null;
			if (content instanceof String){
				src = new StreamSource(new StringReader((String) content));
			} else if (content instanceof Node){
				src = new DOMSource((Node)content);
			} else {
				src = new StreamSource(srcFile);
			}

			// Parameters stay set on this transformer for later generate calls, since they are
			// never cleared.
			if (parms != null) {
				Enumeration keys = parms.keys();
				while(keys.hasMoreElements()){
					String key = (String) keys.nextElement();
					if (logger.isDebugEnabled()) logger.debug("\t"+key+": "+ parms.get(key));
					m_transformer.setParameter(key, parms.get(key));
				}
			}
			m_transformer.transform(src, res);
			logger.info("Generating "+outFileName);
		} catch (TransformerException e1){
			if (logger.isDebugEnabled()) logger.debug("transformer exception: "+e1.getMessageAndLocation());
			if (m_reporter != null) {
				m_reporter.error("Failed generating \""+outFileName+"\" file: "+e1.getMessageAndLocation());
			}
		} catch (Exception e) {
			if (logger.isDebugEnabled()) logger.debug("exception: "+e);
			if (m_reporter != null) {
				m_reporter.error("Failed generating \""+outFileName+"\" file: "+e.getMessage());
			}
		}
		return true;
	}

	public Template getTemplate() {
		return m_templ;
	}


	/**
	 * A Document is serialized as XML. Other content is written as its string form, so null
	 * becomes "null".
	 */
	private boolean bypassSource(String outFile, Object content) throws IOException {
		FileWriter writer = new FileWriter(outFile);
		if (content instanceof String){
			writer.write((String)content);
		} else if (content instanceof Document){
			OutputFormat format = new OutputFormat((Document) content);
			XMLSerializer output = new XMLSerializer(writer, format);
			output.serialize((Document) content);
		} else {
			writer.write(content + "");
		}
		writer.close();
		return true;
	}


	private int m_type = TYPE_XSLT;

	private Template m_templ;

	private Transformer m_transformer;

	private Reporter m_reporter;

}
