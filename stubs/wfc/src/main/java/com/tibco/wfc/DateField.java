/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc;

import java.text.DateFormat;
import java.util.Date;

/** Shows a date (or a time in milliseconds) in one of the DateFormat styles. */
public class DateField extends Component
{
    private int m_formatType = DateFormat.MEDIUM;
    private Object m_value;

    public void setFormatType(int formatType)
    {
        m_formatType = formatType;
    }

    public void setValue(Object value)
    {
        m_value = value;
    }

    protected void render(StringBuilder html)
    {
        Object v = m_value instanceof Number ? new Date(((Number)m_value).longValue()) : m_value;
        String text = v instanceof Date ? DateFormat.getDateTimeInstance(m_formatType, m_formatType).format((Date)v) : escape(v);
        html.append("<span").append(attributes()).append(">").append(escape(text)).append("</span>");
    }
}
