/*
 * Runs a set of template-driven code generators over one source file and works out where each
 * output file goes. The constructors load the template list for an application name from its
 * Configuration properties, cached per prefix and name, and build one CodeGenerator per template.
 * generate pushes a Context for the call onto a per-thread stack. It then runs each generator
 * whose check accepts the parameters, giving it an output path from getOutFile, and pops the
 * Context when done. While that call is running on the same thread, reinvokeGen can rerun the
 * innermost generation with a different mode and mode parameter.
 */
package com.lorrarix.daoflex.gen;

import com.lorrarix.daoflex.util.Configuration;
import com.lorrarix.daoflex.util.Reporter;

import java.io.File;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Groups a number of code creators in single unit and invokes their work
 * in single invocation point
 */
public class GeneratingUnit {
    
static Logger logger = Logger.getLogger(GeneratingUnit.class);    
    
    /**
     * One slot per configured template, in configuration order; a null template leaves its slot
     * null.
     */
    private CodeGenerator[]             m_gens ;
    /**
     * Created for the first output path that uses an OUT pattern, then reused for every later one
     * of this unit.
     */
    private CodeGeneratorPathTemplate   m_pathTempl ;
    
    
    /**
     * Each non-null template at index i gets its generator at the same index i, and all of them
     * share the one reporter.
     */
    private GeneratingUnit(Reporter reporter,Template[] templs){
        m_gens = new CodeGenerator[templs.length];
        for(int i=0;i<templs.length;i++){
            Template templ = templs[i];
            
            if(templ!=null){
                m_gens[i]=new CodeGenerator(reporter, templ);
            }
        }
    }
    
    /** Class constructor
     * @param name - logical application name
     * @param  reporter - reporter to send events
     */
    public GeneratingUnit(String name,Reporter reporter){
        // Uses the default template prefix, so the template names come from the
        // codegen.dao.template.templates property.
        this(reporter,getTemplates(name,"codegen.dao.template"));
    }

    /**
     * Class constructor
     * @param name - logical application name
     * @param reporter - reporter to send events
     * @param templatePrefix - prefix prepended to template keys
     */
    public GeneratingUnit(String name,Reporter reporter,String templatePrefix){
        this(reporter,getTemplates(name,templatePrefix));
    }

    
    /**
     * Processes source file and its content
     * @param srcFile source file
     * @param content source content
     * @param parms parameters to be passed to the code generator
     */
    public boolean generate(String srcFile,Object content,Dictionary parms){
        if(logger.isDebugEnabled()) logger.debug("generate(srcFile="+srcFile+", content="+content+")");
        
        boolean res = true ;
                
        // Recorded so that reinvokeGen, called during this run on the same thread, can find the
        // source, content and parameters again.
        Context ctx = new Context(this,srcFile,content,parms);
        
        // The list acts as a per-thread stack: a reinvokeGen issued from inside a generator calls
        // back into this method and pushes a second Context on top.
        ArrayList lst = (ArrayList)g_curContext.get();
        if(lst==null){
            lst = new ArrayList(4) ;
            g_curContext.set(lst);
        }
        
        lst.add(ctx);
        
        int i=0;
        try {

            for(;i<m_gens.length;i++){
                
                CodeGenerator gen = m_gens[i];
                
                // Only generators whose check accepts the parameters run; the others neither write
                // output nor change the result.
                if(gen.check(parms)){
                    
                    File file = new File(srcFile) ; 
                    
                    // A missing source file makes the whole call return false, but the generator
                    // still runs.
                    if(!file.exists()) res = false ;
                    
                    String outFile = getOutFile(file,parms,gen.getTemplate());
                    // The result is the AND of every generator that ran, so one failure gives
                    // false; if none ran it stays true.
                    res &= gen.generate(srcFile,content,outFile,parms);
                }
            }
        }
        finally{
            // Pops this call's Context even when a generator throws, so an outer call still finds
            // its own entry on top.
            lst.remove(lst.size()-1) ;
        }        
        
        return res ;
    }
    
    private String getOutFile(File file,Dictionary inParms,Template templ){
        String baseName = file.getName() ;
        if(logger.isDebugEnabled()) logger.debug(baseName);
        

        //
        // Removing '.' separated suffix
        //        
        

        int index = baseName.lastIndexOf('.');
        // Example: IUserDao.java becomes IUserDao here and UserDao below, because the second
        // character U is upper case; Item.java stays Item, I.java stays I, and a name with no dot
        // is kept whole.
        if(index>=0){
            baseName=baseName.substring(0,index);
        }
        
        
        //
        // Removing I-prefix from interface name
        //
        
        if(baseName.length()>1&&baseName.charAt(0)=='I'&&(baseName.charAt(1)>='A'&&baseName.charAt(1)<='Z')){
            baseName=baseName.substring(1,baseName.length());
        }        
        
        // A non-empty OUT pattern takes precedence over the extension rule; it is expanded against
        // a copy of the caller's parameters plus baseName, with the source File as the second
        // argument.
        if(templ.OUT!=null&&templ.OUT.length()>0){
            if(m_pathTempl==null) m_pathTempl = new CodeGeneratorPathTemplate();

            Hashtable parms = new Hashtable();
            
            // Copied into a new Hashtable so that adding baseName leaves the caller's dictionary
            // unchanged.
            if(inParms!=null){
                Enumeration en = inParms.keys();
                while(en.hasMoreElements()){
                    Object key = en.nextElement();
                    parms.put(key,inParms.get(key));
                }
            }
            
            parms.put("baseName",baseName);
            String res = m_pathTempl.process(templ.OUT,new Object[]{parms,file});
            if(logger.isDebugEnabled()) logger.debug("getOutFile()->"+res);
            return res;
        }
        else{
            // Without a pattern the output sits beside the source, e.g. src/IUserDao.java with
            // extension java gives src/UserDao.java; an empty extension leaves a trailing dot.
            String res=new File(file.getParentFile(),baseName+'.'+templ.EXTENSION).getPath();
            if(logger.isDebugEnabled()) logger.debug("getOutFile()->"+res);
            return res;
        }
        
        
    }
    
    /**
     * Reruns the innermost generate call on this thread with a new mode and mode parameter;
     * outside any generate call it does nothing.
     */
    public static void reinvokeGen(String mode,String modeParam){
        if(logger.isDebugEnabled()) logger.debug("reinvokeGen(mode="+mode+", modeParam="+modeParam
            +")");
        
        ArrayList lst = (ArrayList)g_curContext.get();
        if(lst==null||lst.size()==0) return;
        
        Context ctx = (Context)lst.get(lst.size()-1);
        
        // A copy keeps the outer call's parameters unchanged; Hashtable rejects null, so a null
        // mode or modeParam throws NullPointerException.
        Hashtable parms = new Hashtable(51);

        if(ctx.parms!=null){
            Enumeration en = ctx.parms.keys();
            while(en.hasMoreElements()){
                Object key = en.nextElement();
                Object val = ctx.parms.get(key);
                parms.put(key,val);
            }

        }
        
        parms.put(IGenerator.PARAM_MODE,mode);
        parms.put(IGenerator.PARAM_MODE_PARAM,modeParam);

        // This nested generate pushes its own Context, so a further reinvokeGen from a generator
        // reaches this rerun, not the outer call.
        ctx.gu.generate(ctx.srcFile,ctx.content,parms);
        
    }
    
    /**
     * Arguments of one generate call, kept on the per-thread stack for reinvokeGen.
     */
    private static class Context {
        GeneratingUnit      gu ;
        String              srcFile ;
        Object              content ;
        Dictionary          parms   ;
        
        public Context(GeneratingUnit gu,String srcFile,Object content,Dictionary parms){
            this.gu         = gu ;
            this.srcFile    = srcFile ;
            this.content    = content ;
            this.parms      = parms ;
        }
        
    }
    
    

    static private String[] emptyStringArray = new String[0];
    static private final String DELIMITER = ":" ;
    /**
     * Loads the templates once per prefix and name and returns the same cached array afterwards.
     * Example: prefix codegen.dao.template, name app and property
     * codegen.dao.template.templates=dao, impl give templates read under codegen.dao.template.dao
     * and codegen.dao.template.impl, with the names trimmed.
     */
    static private Template[] getTemplates(String name, String templatesPrefix) {
        if(logger.isDebugEnabled()) logger.debug("getTemplates(name="+name+", templatesPrefix="+templatesPrefix+")");
        
        String key = templatesPrefix + DELIMITER + name;

        Template[] result = (Template[]) templatesMap.get(key);

        if (result == null) {
            Properties props = Configuration.getInstance(name);
            String templateNamesProp = props.getProperty(templatesPrefix + ".templates");

            // A missing property gives no templates; an empty value still splits into one empty
            // name.
            final String[] templateNames = templateNamesProp == null ? emptyStringArray : templateNamesProp.split("[,]");
            result = new Template[templateNames.length];

            for (int index = 0; index < templateNames.length; index++) {
                result[index] = new Template(templatesPrefix + "." + templateNames[index].trim(), props);
            }
            templatesMap.put(key, result);
        }

        return result;
    }
    
    /**
     * Holds, per thread, the list of Contexts for the generate calls in progress, innermost last.
     */
    static private ThreadLocal g_curContext = new ThreadLocal();
    
    /**
     * Cache of template arrays keyed by prefix, colon and name, shared by all units in the
     * process.
     */
    static HashMap templatesMap = new HashMap();

}
