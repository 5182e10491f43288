/*
 * Turns SQL with :name placeholders into JDBC "?" form, binding each placeholder to the documented
 * method's parameter of that name. compile first strips comments and replaces line breaks with
 * spaces, then rewrites placeholders and gathers parameters in their order of appearance into a
 * Result. If any name has no matching parameter, every such name is reported and null is returned.
 */
package com.lorrarix.daoflex;

import com.sun.javadoc.MethodDoc;
import com.sun.javadoc.Parameter;
import com.lorrarix.daoflex.util.DocletUtil;
import com.lorrarix.daoflex.util.Helper;
import com.lorrarix.daoflex.util.Reporter;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * SQL compiler
 */
public class SqlCompiler {
    static Logger logger = Logger.getLogger(SqlCompiler.class);
    private Reporter          m_reporter;
    private Pattern           m_reComments;
    private Pattern           m_reParams;

    public SqlCompiler(Reporter reporter) {
        m_reporter = reporter;

        m_reComments = Pattern.compile( "(/\\*[^*]*\\*+([^/*][^*]*\\*+)*/|(\"(\\\\.|[^\"\\\\])*\"|'(\\\\.|[^'\\\\])*'|.[^/\"'\\\\]*)#$2)|(\\#[^\\n]*)|(\\-\\-[^\\n]*)" );
        // Group 1 is the colon-free text before a placeholder and group 2 is its name. In "select
        // * from t where id = :id", group 1 is "select * from t where id = " and group 2 is "id".
        m_reParams = Pattern.compile( "([^:]*):([A-Za-z_0-9]+)" );
    }

    public Result compile(MethodDoc method, String sql) {
        return compile(method, sql, false);
    }
    
    /**
     * With isMsqlStoredProc set, a comma goes before each "?" after the first placeholder. "exec p
     * :a :b" becomes "exec p ? ,?". q counts unmatched placeholders too.
     */
    public Result compile(MethodDoc method, String sql, boolean isMsqlStoredProc) {
        boolean failure = false;
        Result res = new Result();
        if (logger.isDebugEnabled()) logger.debug("compile(sql="+sql+")");
        
        sql = stripComments(sql);
        if (logger.isDebugEnabled()) logger.debug("w/o comments: "+ sql);
        sql = sql.replace('\r', ' ');
        sql = sql.replace('\n', ' ');

        Matcher matcher = m_reParams.matcher(sql);
        StringBuffer sb = new StringBuffer( sql.length()+1 );
        ArrayList parms = new ArrayList();
        int q = 0;
        while (matcher.find()) {
            // Replacing with an empty string and appending by hand keeps any "$" or "\" in the SQL
            // from being read as replacement syntax.
            matcher.appendReplacement( sb, "" );

            String paramName = matcher.group(2);

            Parameter parm = DocletUtil.findParamByName(method, paramName);
            if (parm == null) {
                // An unknown name stays in the SQL as written. The loop goes on so that every
                // missing name is reported.
                sb.append(matcher.group(0));
                failure = true;
                m_reporter.error("SQL parameter \""+paramName+"\" not found in \""+method.qualifiedName()+"\". SQL: "+sql);
            } else {
                sb.append(matcher.group(1));
                if (q != 0 && isMsqlStoredProc)
                    sb.append(',');
                sb.append('?');
                parms.add(parm);
            }
            if (logger.isDebugEnabled()) logger.debug("param: "+parm);
            q++;
        }
        matcher.appendTail(sb);
        sql = sb.toString();
        if (logger.isDebugEnabled()) logger.debug("compiled SQL: "+ sql);

        res.sql         = sql;
        res.setParams(parms);

        return failure ? null : res;
    }

    public static final class Result {
        public String       sql     = "";
        public Parameter[]  parms   = new Parameter[0];

        /**
         * The array follows placeholder order, so a parameter used twice appears twice.
         */
        public void setParams(ArrayList lst) {
            parms = new Parameter[lst.size()];
            parms = (Parameter[])lst.toArray(parms);

        }
    }
    
    /**
     * If anything throws, the error is reported and the SQL is returned as far as it got
     * processed.
     */
    public String stripComments(String sql){
    	try {
    	sql = Helper.normalizeForRegEx(sql);
    	sql = m_reComments.matcher(sql).replaceAll("");
        sql = sql.replace('\n',' ');
        sql = sql.replace('\r',' ');
        sql = sql.trim();
    	} catch (Throwable t){
    		m_reporter.error("Failed removing comments from sql: " + sql + ". " + t);
    	}
        
        return sql;
    }

 
}
