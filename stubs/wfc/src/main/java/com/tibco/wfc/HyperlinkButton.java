/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc;

/** A button drawn as a link showing its value. */
public class HyperlinkButton extends Button
{
    private Object m_value;

    public void setValue(String value)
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
        html.append("<a href=\"#\"").append(attributes()).append(">")
            .append(escape(m_value != null ? m_value : getCaption())).append("</a>");
    }
}
