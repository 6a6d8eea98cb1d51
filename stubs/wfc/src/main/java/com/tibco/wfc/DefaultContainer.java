/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc;

/**
 * Lays its components out in a row (0) or a column (1).
 */
public class DefaultContainer extends AbstractContainer
{
    private final int m_orientation;

    public DefaultContainer()
    {
        this(1);
    }

    public DefaultContainer(int orientation)
    {
        m_orientation = orientation;
    }

    protected void render(StringBuilder html)
    {
        html.append("<div").append(attributes()).append(m_orientation == 0 ? " style=\"display:flex\"" : "").append(">");
        if (getCaption() != null)
            html.append("<h3>").append(escape(getCaption())).append("</h3>");
        renderComponents(html);
        html.append("</div>");
    }
}
