/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A push button; pressing it hands an ActionEvent to each registered listener.
 */
public class Button extends Component
{
    private final List m_listeners = new ArrayList();
    private String m_actionCommand;
    private String m_confirmationMessage;
    private Icon m_icon;

    public Button()
    {
    }

    public Button(String caption)
    {
        setCaption(caption);
    }

    public void addActionListener(ActionListener listener)
    {
        m_listeners.add(listener);
    }

    public void setActionCommand(String command)
    {
        m_actionCommand = command;
    }

    /** The question the page asks before the press goes through. */
    public void setConfirmationMessage(String message)
    {
        m_confirmationMessage = message;
    }

    public void setIcons(Icon icon, Icon disabledIcon)
    {
        m_icon = icon;
    }

    /** The user presses the button: nothing happens while it is hidden or disabled. */
    public void press()
    {
        if (!isVisible() || !isEnabled())
            return;
        fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, m_actionCommand));
    }

    protected void fireActionPerformed(ActionEvent e)
    {
        for (Iterator i = new ArrayList(m_listeners).iterator(); i.hasNext();)
            ((ActionListener)i.next()).actionPerformed(e);
    }

    protected void render(StringBuilder html)
    {
        html.append("<button").append(attributes());
        if (m_confirmationMessage != null)
            html.append(" onclick=\"return confirm('").append(escape(m_confirmationMessage)).append("')\"");
        html.append(">");
        if (m_icon != null)
            html.append(m_icon.toHtml());
        html.append(escape(getCaption())).append("</button>");
    }
}
