/*
 * Base class for a javadoc doclet. startImpl stores the root, keeps only top-level classes, checks
 * the options and then hands each class to processClass through processAllClasses. Any failure
 * goes to the shared Reporter and turns the overall result into false. Subclasses override
 * processClass and provide database access through the abstract methods.
 */
package com.lorrarix.daoflex;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.RootDoc;
import com.lorrarix.daoflex.gen.GeneratingUnit;
import com.lorrarix.daoflex.util.DocletUtil;
import com.lorrarix.daoflex.util.Helper;
import com.lorrarix.daoflex.util.Reporter;
import com.lorrarix.daoflex.util.TypeConversion;

import java.sql.Connection;

import org.apache.log4j.Logger;

public abstract class DocletBase {
	public DocletBase() {
		if (logger.isDebugEnabled())
			logger.debug("DocletBase() constructor");
		
		m_root = null;
		m_reporter = new Reporter();

		m_classes = null;
	}

	public abstract int getDbType(String dataSourceName);

	public abstract String getDbTypeName(String dataSourceName);

	public abstract String generateBeanMetadata(String sql,
			Object[] args, String pool);

	public abstract Connection getConnection(String dataSourceName);

	public abstract TypeConversion getTypeConversion(String dataSourceName);

	public abstract String generateBeanType(String name, String pckg,
			String sql, Object[] args, String pool,
			String viewId, String propQName);

	/**
	 * Each call builds a new GeneratingUnit that reports to this doclet's Reporter.
	 */
	protected GeneratingUnit checkGU(String name) {
		return new GeneratingUnit(name, m_reporter);
	}

	public Reporter getReporter() {
		return m_reporter;
	}

	/**
	 * By the javadoc doclet convention, a length of 1 means the option takes no arguments, so
	 * every option is accepted as a bare flag.
	 */
	public static int optionLength(String option) {
		return 1;
	}

	protected boolean parseOptions() {
		return true;
	}

	protected void processClass(ClassDoc cls, int index) throws Exception {
		if (logger.isDebugEnabled())
			logger.debug("processClass(cls=" + cls.name() + ", index=" + index
					+ ")");
	}

	/**
	 * m_classes must already be set, which startImpl does. A failing class is reported and the
	 * loop goes on to the next one, so the result is false if any class failed.
	 */
	protected boolean processAllClasses() throws Exception {
		boolean res = true;

		if (logger.isDebugEnabled())
			logger.debug("processAllClasses()");

		for (int i = 0; i < m_classes.length; ++i) {
			ClassDoc cls = m_classes[i];

			try {
				processClass(cls, i);
			} catch (Exception e) {
				m_reporter.error("Failed processing \"" + cls.name()
						+ "\" class. " + Helper.e2string(e) + "\n");
				if (logger.isDebugEnabled()) {
					logger.debug("exception: " + Helper.e2string(e));
				}
				res = false;
			}
		}

		return res;
	}

	/**
	 * The finally block closes the reporter on every path, including the early return when
	 * parseOptions rejects the options.
	 */
	protected final boolean startImpl(RootDoc root) {
		if (logger.isDebugEnabled())
			logger.debug("start");
		m_root = root;

		m_classes = DocletUtil.stripNestedClasses(root.classes());
		
		boolean res = true;

		try {
			if (!parseOptions()) {
				return false;
			}
			res = processAllClasses();
		} catch (Throwable e) {
			logger.error("Internal error", e);
			m_reporter.error("Internal error. " + e.getMessage());
			res = false;
		} finally {
			m_reporter.close();
		}
		return res;
	}

	protected RootDoc m_root;
	protected Reporter m_reporter;
	protected ClassDoc[] m_classes;

	static Logger logger = Logger.getLogger(DocletBase.class);
}
