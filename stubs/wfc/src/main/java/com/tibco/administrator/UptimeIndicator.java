/* Stand-in for the administration server's consoles: only the members this project calls. */
package com.tibco.administrator;

import com.tibco.wfc.Component;
import com.tibco.wfc.LongValueModel;

/** Shows a time span in milliseconds as days, hours, minutes and seconds. */
public class UptimeIndicator extends Component
{
    private final LongValueModel m_model;
    private Object m_value;

    public UptimeIndicator()
    {
        this(null);
    }

    public UptimeIndicator(LongValueModel model)
    {
        m_model = model;
    }

    public void setValue(Object value)
    {
        m_value = value;
    }

    public static String format(long millis)
    {
        long s = millis / 1000;
        return (s / 86400) + "d " + (s / 3600 % 24) + "h " + (s / 60 % 60) + "m " + (s % 60) + "s";
    }

    protected void render(StringBuilder html)
    {
        Object v = m_model != null ? m_model.getValue() : m_value;
        html.append("<span").append(attributes()).append(">").append(v instanceof Number ? format(((Number)v).longValue()) : escape(v)).append("</span>");
    }
}
