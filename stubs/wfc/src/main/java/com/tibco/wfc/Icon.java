/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc;

/** An image by its path and size. */
public class Icon
{
    private final String m_path;
    private final int m_width;
    private final int m_height;

    public Icon(String path, int width, int height)
    {
        m_path = path;
        m_width = width;
        m_height = height;
    }

    public String getPath()
    {
        return m_path;
    }

    public String toHtml()
    {
        return "<img src=\"" + Component.escape(m_path) + "\" width=\"" + m_width + "\" height=\"" + m_height + "\">";
    }
}
