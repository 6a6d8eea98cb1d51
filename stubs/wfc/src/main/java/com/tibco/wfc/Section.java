/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** A titled part of a page with one content component and buttons in its header. */
public class Section extends AbstractContainer
{
    private final List m_headerComponents = new ArrayList();
    private Component m_content;
    private boolean m_collapsible;
    private boolean m_collapsed;
    private boolean m_showBorder = true;

    public Section()
    {
    }

    public Section(String caption)
    {
        setCaption(caption);
    }

    public Section(String caption, Component content)
    {
        setCaption(caption);
        setSectionContent(content);
    }

    public void setSectionContent(Component content)
    {
        if (m_content != null)
            removeComponent(m_content);
        m_content = content;
        add(content);
    }

    public Component getSectionContent()
    {
        return m_content;
    }

    public void addSectionHeaderComponent(Component component)
    {
        m_headerComponents.add(component);
        add(component);
    }

    public void setCollapsible(boolean collapsible)
    {
        m_collapsible = collapsible;
    }

    public void setCollapsed(boolean collapsed)
    {
        m_collapsed = collapsed;
    }

    public void setShowBorder(boolean showBorder)
    {
        m_showBorder = showBorder;
    }

    protected void render(StringBuilder html)
    {
        html.append("<fieldset").append(attributes()).append(m_showBorder ? "" : " style=\"border:none\"").append(">");
        html.append("<legend>").append(escape(getCaption()));
        for (Iterator i = m_headerComponents.iterator(); i.hasNext();)
            html.append(((Component)i.next()).toHtml());
        html.append("</legend>");
        if (m_content != null && !(m_collapsible && m_collapsed))
            html.append(m_content.toHtml());
        html.append("</fieldset>");
    }
}
