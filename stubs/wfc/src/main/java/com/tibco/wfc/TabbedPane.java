/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc;

import java.util.Iterator;
import java.util.List;

/** Tabs, each a component shown under its caption; one tab is shown at a time. */
public class TabbedPane extends AbstractContainer
{
    private int m_selected;

    public void addTab(String caption, Component tab)
    {
        tab.setCaption(caption);
        add(tab);
    }

    public void addTab(Component tab)
    {
        add(tab);
    }

    public void removeComponents()
    {
        super.removeComponents();
        m_selected = 0;
    }

    /** True while a dialog is open over the frame this pane is in. */
    public boolean isInModalState()
    {
        Frame frame = getParentFrame();
        return frame != null && frame.getModalDialog() != null;
    }

    /** The user selects a tab. */
    public void selectTab(int index)
    {
        m_selected = index;
    }

    public Component getSelectedTab()
    {
        List tabs = getComponents();
        return m_selected < tabs.size() ? (Component)tabs.get(m_selected) : null;
    }

    protected void render(StringBuilder html)
    {
        html.append("<div").append(attributes()).append("><ul class=\"tabs\">");
        int n = 0;
        for (Iterator i = getComponents().iterator(); i.hasNext(); n++)
            html.append("<li").append(n == m_selected ? " class=\"selected\"" : "").append(">")
                .append(escape(((Component)i.next()).getCaption())).append("</li>");
        html.append("</ul>");
        Component tab = getSelectedTab();
        if (tab != null)
            html.append(tab.toHtml());
        html.append("</div>");
    }
}
