package com.lorrarix.daoflex;

import com.sun.javadoc.Parameter;

/**
 * A value bound to a SQL parameter while bean metadata is retrieved: the Java type name, the
 * sample value of its daoflex:param tag (null when none) and the method parameter it stands for.
 */
public class ActualParameter {
    private String m_type;
    private Object m_value;
    private Parameter m_param;

    public ActualParameter(String type, Object value, Parameter param) {
        m_type = type;
        m_value = value;
        m_param = param;
    }

    public String getType() {
        return m_type;
    }

    public Object getValue() {
        return m_value;
    }

    public Parameter getParam() {
        return m_param;
    }
}
