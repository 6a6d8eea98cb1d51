/* Stand-in for the administration server's consoles: only the members this project calls. */
package com.tibco.administrator;

import com.tibco.wfc.Component;

/** Placed in a page, offers the user the auto refresh button for it. */
public class AutoRefreshButtonEnabler extends Component
{
    private final AutoRefreshButton m_button = new AutoRefreshButton();

    public AutoRefreshButton getAutoRefreshButton()
    {
        return m_button;
    }

    public Component findComponentById(String id)
    {
        return id.equals(m_button.getId()) ? m_button : super.findComponentById(id);
    }

    protected void render(StringBuilder html)
    {
        html.append(m_button.toHtml());
    }
}
