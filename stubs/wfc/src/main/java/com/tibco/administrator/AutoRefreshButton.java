/* Stand-in for the administration server's consoles: only the members this project calls. */
package com.tibco.administrator;

import com.tibco.wfc.Button;

/** Turns the periodic reload of the page on and off. */
public class AutoRefreshButton extends Button
{
    private boolean m_on;

    public AutoRefreshButton()
    {
        setCaption("Auto Refresh");
    }

    public boolean isOn()
    {
        return m_on;
    }

    public void press()
    {
        m_on = !m_on;
        super.press();
    }

    protected void render(StringBuilder html)
    {
        super.render(html);
        if (m_on)
            html.append("<meta http-equiv=\"refresh\" content=\"30\">");
    }
}
