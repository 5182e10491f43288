package com.lorrarix.daoflex.util;

/**
 * Console report of a generator run. Messages go to standard output, warnings too with a
 * "Warning:" mark, errors to standard error with an "Error:" mark.
 */
public class Reporter {
    private int m_errors = 0;
    private int m_warnings = 0;

    public void message(String msg) {
        System.out.println(msg);
    }

    public void warning(String msg) {
        m_warnings++;
        System.out.println("Warning: " + msg);
    }

    public void error(String msg) {
        m_errors++;
        System.err.println("Error: " + msg);
    }

    /**
     * Ends the report with the count of errors and warnings.
     */
    public void close() {
        System.out.println(m_errors + " error(s), " + m_warnings + " warning(s)");
        System.out.flush();
        System.err.flush();
    }
}
