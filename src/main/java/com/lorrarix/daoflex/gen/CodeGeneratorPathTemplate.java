/*
 * Expands tokens written as $name, /$name or $(name) in a file path template. Each token is
 * replaced with a value from an environment variable, or from the first of the given objects that
 * supplies one: a Dictionary entry, a public field or a getter. process finds the tokens and
 * replace resolves each one.
 */
package com.lorrarix.daoflex.gen;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Dictionary;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * <code>$(template-model-field-expression)</code> tokens embedded inside a file
 * path template are expanded at processing time.
 * <br/>
 * This is useful to dynamically create nested file structures based on 
 * any bean's (or any other object's) attributes.
 */
public class CodeGeneratorPathTemplate {

	static Logger           logger =  Logger.getLogger(CodeGeneratorPathTemplate.class);
	
	/**
	 * The three alternatives are: a slash or backslash, optionally after dots, then $word; $word
	 * at the start; and $(word), optionally after dots. Word characters also include ^ and %.
	 */
	private Pattern m_re = Pattern.compile("([.]*[\\\\\\/]\\$([\\w\\^\\%]+))|(^\\$([\\w\\^\\%]+))|([.]*\\$(\\(([\\w\\^\\%]+)\\)))");

	public String process(String template, Object[] objs){
		if (logger.isDebugEnabled()) logger.debug("process(template="+template+", objs="+objs+")");
		Matcher m = m_re.matcher(template);

		StringBuffer sb = new StringBuffer(1024);

		while(m.find()){
			m.appendReplacement(sb, "");
			// Appending by hand keeps any "$" in a resolved value from being read as a group
			// reference.
			sb.append(replace(m.group(0), objs));
		}
		m.appendTail(sb);

		if (logger.isDebugEnabled()) logger.debug("process()-> "+sb.toString());

		return sb.toString();
	}

	/**
	 * For "out/$name/x" the match is "/$name", so the prefix is "/" and the property is "name".
	 * For "$(pkg)" the prefix is empty and the property is "pkg".
	 */
	private String replace(String match, Object[] objs){
		String token;
		token = match.replaceAll("\\(","");
		token = token.replaceAll("\\)","");
		if(token.length() == 0)
			return match;
		String prefix = "";
		String prop = "";
		int index = token.indexOf('$');
		if(index != 0){
			prefix = token.substring(0, index);
		}
		prop = token.substring(index+1);
		String val = prop;

		boolean normalizeToken = false;
		// A leading ^ makes hyphens in the value become underscores. A lone "^" is kept as a
		// literal name.
		if(prop != null && prop.length() > 1 && prop.charAt(0) == '^'){
			normalizeToken = true;
			prop = prop.substring(1);
		}
		
		// "$%HOME" drops every % and reads the environment variable HOME. An unset variable gives
		// "".
		if(prop != null && prop.length() > 1 && prop.charAt(0) == '%'){
			prop = prop.replaceAll("\\%","");
			val = System.getenv(prop);
			if(val == null)
				val = "";
		} else {

			// Objects are searched in order. A Dictionary that gives a non-empty value ends the
			// search. Otherwise the same object is still checked for a field or getter. If nothing
			// is found and no Dictionary set val, the token text after $ stays in the path.
			for(int i=0; i < objs.length; i++){
				Object obj = objs[i];
				if (logger.isDebugEnabled()) logger.debug("obj["+i+"]="+obj);
				if(obj instanceof Dictionary){
					Dictionary dic = (Dictionary)obj;
					if (logger.isDebugEnabled()) logger.debug("dic, prop="+prop);
					val = (String)dic.get(prop);
					if(val != null && val.length() > 0)
						break;		    		
				}

				try {
					// first check public field
					Field field = null;
					try {
						// getField only finds public fields. A non-String value throws, and the
						// exception is swallowed, so lookup moves on to methods.
						field = obj.getClass().getField(prop);
						if(field != null){
							val = (String) field.get(obj);
							break;
						}
					} catch(Exception e){}

					// second check getter method
					Method method = null;
					try {
						// "get" is prefixed without changing case, so "$Name" finds getName().
						// Failing that, a method named exactly like the property is tried.
						method = obj.getClass().getMethod("get" + prop);
					} catch(Exception e){}
					try{
						if(method == null)
							method = obj.getClass().getMethod(prop);
					} catch(Exception e){}
					if(method != null){
						// An exception from invoke or the cast is caught outside, and the search
						// moves to the next object.
						val = (String) method.invoke(obj);
						break;
					}
				} catch(Exception e){}
			}
		}
		if(normalizeToken && val != null)
			val = val.replace('-', '_');
		if(val == null)
			val = "";
		return prefix + val;
	}
}
