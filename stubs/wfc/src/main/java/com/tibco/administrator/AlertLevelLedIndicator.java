/* Stand-in for the administration server's consoles: only the members this project calls. */
package com.tibco.administrator;

import com.tibco.uac.monitor.AlertValue;
import com.tibco.wfc.Component;

/** A light showing an alert level (its AlertValue's name). */
public class AlertLevelLedIndicator extends Component
{
    private Object m_value = AlertValue.UNKNOWN;

    public void setValue(AlertValue value)
    {
        m_value = value;
    }

    public void setValue(Object value)
    {
        m_value = value;
    }

    public Object getValue()
    {
        return m_value;
    }

    protected void render(StringBuilder html)
    {
        html.append("<span class=\"led\"").append(attributes()).append(">").append(escape(m_value)).append("</span>");
    }
}
