/*
 * Runs one XSLT transformation through the JAXP API: it compiles the stylesheet at a fixed file
 * path, transforms a small inline XML document into a string and writes the result to the debug
 * log.
 */
package com.lorrarix.daoflex.gen;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;

public class SimpleGenerator {
    static Logger logger = Logger.getLogger(SimpleGenerator.class);
    
    public void generate() {
        
        try{
        
            TransformerFactory factory = TransformerFactory.newInstance();
            StreamSource xsl = new StreamSource("T:\\Temp\\xsl\\1.xsl");
            Transformer transformer = factory.newTransformer(xsl);
            
            StringWriter writer = new StringWriter(); 
            
            StreamResult res = new StreamResult(writer);
            
            String s = "<?xml version=\"1.0\"?><root>aaaa</root>";
            
            StreamSource xml = new StreamSource(new StringReader(s));
            
            transformer.transform(xml,res);
            
            trace("OUTPUT:"+writer.toString());
        }
        catch(Exception e){
            // Any failure, from loading the stylesheet through the transform, is caught here and
            // only logged at debug level, so generate never throws.
            if(logger.isDebugEnabled()) logger.debug("exception: " + e);
        }
    }
    
    /**
     * Prefixes messages with the class name; nothing is written unless debug logging is on.
     */
    private final static void trace(String s){
        if(logger.isDebugEnabled()) logger.debug("SimpleGenerator: " + s);
    }

}
