/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc;

import com.tibco.wfc.modaldialog.ModalContainer;
import com.tibco.wfc.util.ServletRuntimeException;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A piece of a page. Each component draws itself as plain HTML; the id it draws is the one a
 * user action (press, value, selection) names to find it again.
 */
public abstract class Component
{
    private static final AtomicInteger s_ids = new AtomicInteger();

    private String m_id = "c" + s_ids.incrementAndGet();
    private String m_name;
    private String m_caption;
    private boolean m_visible = true;
    private boolean m_enabled = true;
    private int m_height;
    private int m_targetFrameLevel;
    private HelpContext m_helpContext;
    private Component m_parent;

    public String getId()
    {
        return m_id;
    }

    public void setId(String id)
    {
        m_id = id;
    }

    public String getName()
    {
        return m_name;
    }

    public void setName(String name)
    {
        m_name = name;
    }

    public String getCaption()
    {
        return m_caption;
    }

    public void setCaption(String caption)
    {
        m_caption = caption;
    }

    public boolean isVisible()
    {
        return m_visible;
    }

    public void setVisible(boolean visible)
    {
        m_visible = visible;
    }

    public boolean isEnabled()
    {
        return m_enabled;
    }

    public void setEnabled(boolean enabled)
    {
        m_enabled = enabled;
    }

    public void setHeight(int height)
    {
        m_height = height;
    }

    /** How many frames up a link of this component opens its target. */
    public void setTargetFrameLevel(int level)
    {
        m_targetFrameLevel = level;
    }

    public void setHelpContext(HelpContext helpContext)
    {
        m_helpContext = helpContext;
    }

    public HelpContext getHelpContext()
    {
        return m_helpContext;
    }

    /** The value this component shows when it draws a table cell. */
    public void setValue(Object value)
    {
    }

    public Component getParentComponent()
    {
        return m_parent;
    }

    public void setParentComponent(Component parent)
    {
        m_parent = parent;
    }

    /** The nearest frame this component is drawn in. */
    public Frame getParentFrame()
    {
        for (Component c = m_parent; c != null; c = c.m_parent)
            if (c instanceof Frame)
                return (Frame)c;
        return null;
    }

    public void openModalDialog(ModalDialog dialog)
    {
        ModalDialog.findModalContainer(this).openModalDialog(dialog);
    }

    /** The component of this tree with the given id, or null. */
    public Component findComponentById(String id)
    {
        return id.equals(m_id) ? this : null;
    }

    /** Writes the page of this component to the response. */
    public synchronized void display(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException
    {
        PrintWriter out = res.getWriter();
        if (m_visible)
        {
            StringBuilder html = new StringBuilder();
            render(html);
            out.print(html);
        }
        out.flush();
    }

    /** The HTML of this component, drawn through display as the server draws each part of a page. */
    public String toHtml()
    {
        StringWriter page = new StringWriter();
        final PrintWriter out = new PrintWriter(page);
        HttpServletResponse res = (HttpServletResponse)Proxy.newProxyInstance(HttpServletResponse.class.getClassLoader(),
            new Class[] { HttpServletResponse.class }, new InvocationHandler()
            {
                public Object invoke(Object proxy, Method method, Object[] args)
                {
                    return method.getName().equals("getWriter") ? out : null;
                }
            });
        try
        {
            display(null, res);
        }
        catch (ServletException e)
        {
            throw new ServletRuntimeException(e);
        }
        catch (IOException e)
        {
            throw new ServletRuntimeException(e);
        }
        out.flush();
        return page.toString();
    }

    protected abstract void render(StringBuilder html);

    protected String attributes()
    {
        return " id=\"" + m_id + "\"" + (m_name != null ? " name=\"" + escape(m_name) + "\"" : "")
               + (m_enabled ? "" : " disabled");
    }

    public static String escape(Object value)
    {
        if (value == null)
            return "";
        StringBuilder s = new StringBuilder();
        String text = String.valueOf(value);
        if (text == null)
            return "";
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
            case '<': s.append("&lt;"); break;
            case '>': s.append("&gt;"); break;
            case '&': s.append("&amp;"); break;
            case '"': s.append("&quot;"); break;
            default: s.append(c);
            }
        }
        return s.toString();
    }
}
