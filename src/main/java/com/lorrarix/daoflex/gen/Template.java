/*
 * Reads the settings of one code template from properties that share a common key base, and
 * answers whether the template supports a given mode.
 */
package com.lorrarix.daoflex.gen;

import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Code template properties
 */
public class Template {
    
static Logger logger = Logger.getLogger(Template.class);
    
    /** Mode supported by default */
    public static final String MODE_DEFAULT = "default";
    
    public String   name            = "";
    public String   SRC             = "" ;
    public String   EXTENSION       = "" ;
    public String   OUT             = "" ;
    public boolean  ENABLED         = true ;
    public String   MODES[]         = null ;
    public boolean  OVERRIDE        = true ;
    
    public Template(String base, Properties props) {
        name            = props.getProperty(base+".name","");
        SRC             = props.getProperty(base+".src","");
        EXTENSION       = props.getProperty(base+".extension","");
        OUT             = props.getProperty(base+".out","");
        // Any value other than true, in any letter case, disables the template, while a missing
        // key leaves it enabled; OVERRIDE follows the same rule.
        ENABLED         = "true".equalsIgnoreCase(props.getProperty(base+".enabled","true"));
        OVERRIDE        = "true".equalsIgnoreCase(props.getProperty(base+".override","true"));
        
        // Without a mode key, the template supports only the default mode.
        String modes = props.getProperty(base+".mode",MODE_DEFAULT);
        
        if(logger.isDebugEnabled()) logger.debug("Create Template. Name: " + name + ", SRC: " + SRC + ", OUT: " + OUT +
        		", ENABLED: " + ENABLED + ", OVERRIDE: " + OVERRIDE);
        
        ArrayList lst= new ArrayList();
        // Modes may be separated by spaces, commas or semicolons, e.g. default, preview;test gives
        // three modes; an empty value gives none, and then matchMode always returns false.
        StringTokenizer tk = new StringTokenizer(modes," ,;");
        while(tk.hasMoreTokens()) lst.add(tk.nextToken());
        
        MODES = new String[lst.size()];
        MODES = (String[])lst.toArray(MODES);
        
        
        
        
    }
    
    /**
     * Compares case-insensitively against each configured mode; a null mode never matches.
     */
    public boolean matchMode(String mode){
        if(mode==null) return false;
        for(int i=0;i<MODES.length;i++){
            if(mode.equalsIgnoreCase(MODES[i])) return true;
        }
        
        return false;
    }

}
