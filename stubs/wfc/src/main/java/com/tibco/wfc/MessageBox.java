/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc;

import java.util.ArrayList;
import java.util.List;

/** Shows one or more messages, or an error. */
public class MessageBox extends Component
{
    private final List m_messages = new ArrayList();

    public MessageBox(String message)
    {
        m_messages.add(message);
    }

    public MessageBox(Throwable t)
    {
        m_messages.add(t.getMessage() != null ? t.getMessage() : t.toString());
    }

    public MessageBox(List messages)
    {
        m_messages.addAll(messages);
    }

    public List getMessages()
    {
        return m_messages;
    }

    protected void render(StringBuilder html)
    {
        html.append("<div class=\"message\"").append(attributes()).append(">");
        for (int i = 0; i < m_messages.size(); i++)
            html.append(i > 0 ? "<br>" : "").append(escape(m_messages.get(i)));
        html.append("</div>");
    }
}
