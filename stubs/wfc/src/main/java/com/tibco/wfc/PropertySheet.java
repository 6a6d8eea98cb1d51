/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc;

import java.util.Iterator;

/**
 * Fields one per row, each with its caption. A sheet that is not editable takes no input in
 * its fields.
 */
public class PropertySheet extends AbstractContainer
{
    private final boolean m_editable;

    public PropertySheet()
    {
        this(true);
    }

    public PropertySheet(boolean editable)
    {
        m_editable = editable;
    }

    public void add(Component component)
    {
        if (component != null && !m_editable && !(component instanceof Button))
            component.setEnabled(false);
        super.add(component);
    }

    protected void render(StringBuilder html)
    {
        html.append("<table").append(attributes()).append(">");
        for (Iterator i = getComponents().iterator(); i.hasNext();)
        {
            Component c = (Component)i.next();
            if (c.isVisible())
                html.append("<tr><th>").append(escape(c.getCaption())).append("</th><td>").append(c.toHtml()).append("</td></tr>");
        }
        html.append("</table>");
    }
}
