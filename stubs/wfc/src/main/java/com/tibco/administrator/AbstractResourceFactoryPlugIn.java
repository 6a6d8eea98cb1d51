/* Stand-in for the administration server's consoles: only the members this project calls. */
package com.tibco.administrator;

import com.tibco.wfc.Icon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Gives the icons (and tool tips) of the objects a plug-in shows. Icons registered for a class
 * serve its instances; the server asks each started plug-in in turn.
 */
public abstract class AbstractResourceFactoryPlugIn
{
    private static final List s_plugIns = new ArrayList();

    private final Map m_icons = new HashMap();

    public abstract void init();

    /** Starts the plug-in and asks it for icons from now on. */
    public static void start(AbstractResourceFactoryPlugIn plugIn)
    {
        plugIn.init();
        synchronized (s_plugIns)
        {
            s_plugIns.add(plugIn);
        }
    }

    /** The first icon a started plug-in gives for the object, or null. */
    public static Icon findIcon(Object entity, String state, boolean large)
    {
        synchronized (s_plugIns)
        {
            for (Iterator i = s_plugIns.iterator(); i.hasNext();)
            {
                Icon icon = ((AbstractResourceFactoryPlugIn)i.next()).getIcon(entity, state, large);
                if (icon != null)
                    return icon;
            }
        }
        return null;
    }

    protected void registerIcon(Class type, String path, int width, int height)
    {
        m_icons.put(type, new Icon(path, width, height));
    }

    /** The icon registered for the object's class or a type it implements. */
    public Icon getIcon(Object entity, String state, boolean large)
    {
        if (entity == null)
            return null;
        for (Iterator i = m_icons.entrySet().iterator(); i.hasNext();)
        {
            Map.Entry e = (Map.Entry)i.next();
            if (((Class)e.getKey()).isInstance(entity))
                return (Icon)e.getValue();
        }
        return null;
    }

    /** Appends a tool tip line's caption. */
    protected void addToolTipCaption(StringBuffer toolTip, String caption)
    {
        toolTip.append(toolTip.length() > 0 ? "\n" : "").append(caption).append(": ");
    }

    /** Appends a tool tip line's value; the last one ends the tool tip. */
    protected void addToolTipValue(StringBuffer toolTip, String value, boolean last)
    {
        toolTip.append(value);
    }
}
