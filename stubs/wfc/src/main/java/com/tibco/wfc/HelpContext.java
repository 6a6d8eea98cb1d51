/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc;

/** The help topic a page links to. */
public class HelpContext
{
    private final String m_topic;

    public HelpContext(String topic)
    {
        m_topic = topic;
    }

    public String getTopic()
    {
        return m_topic;
    }
}
