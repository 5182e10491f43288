package com.lorrarix.daoflex.util;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * The generator's configuration: /daoflex.properties at the classpath root, with the command
 * line's -key=value options over it. A name may have its own /&lt;name&gt;.properties, whose
 * missing keys come from the shared configuration.
 */
public class Configuration extends Properties {
    static Logger logger = Logger.getLogger(Configuration.class);

    private static Configuration s_instance = null;
    private static Hashtable s_named = new Hashtable();
    private static Hashtable s_sysParams = new Hashtable();

    protected Configuration(Properties defaults) {
        super(defaults);
    }

    /**
     * The shared configuration, read on first use; empty when there is no /daoflex.properties.
     */
    public static synchronized Configuration getInstance() {
        if (s_instance == null) {
            s_instance = new Configuration(null);
            s_instance.load("/daoflex.properties");
        }
        return s_instance;
    }

    /**
     * The configuration of that name, or the shared one when there is no /&lt;name&gt;.properties.
     */
    public static synchronized Configuration getInstance(String name) {
        Configuration res = (Configuration) s_named.get(name);
        if (res == null) {
            res = new Configuration(getInstance());
            if (!res.load("/" + name + ".properties")) {
                res = getInstance();
            }
            s_named.put(name, res);
        }
        return res;
    }

    private boolean load(String path) {
        InputStream is = Configuration.class.getResourceAsStream(path);
        if (is == null) {
            return false;
        }
        try {
            load(is);
            return true;
        }
        catch (Exception e) {
            logger.error("Failed reading " + path, e);
            return false;
        }
        finally {
            try {
                is.close();
            }
            catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Puts each single-token option -key=value in as key=value, over the file's value.
     */
    public void parseOptions(String[][] options) {
        for (int i = 0; i < options.length; i++) {
            String opt = options[i][0];
            int index = opt.indexOf('=');
            if (options[i].length == 1 && opt.startsWith("-") && index > 1) {
                put(opt.substring(1, index), opt.substring(index + 1));
            }
        }
    }

    /**
     * The one shared table of system parameters.
     */
    public static Hashtable getDaoflexSysParams() {
        return s_sysParams;
    }
}
