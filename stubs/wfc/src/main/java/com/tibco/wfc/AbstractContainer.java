/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A component holding others, drawn one after the other. A component has one container: adding
 * it to another takes it out of the first.
 */
public abstract class AbstractContainer extends Container
{
    private final List m_components = new ArrayList();

    public void add(Component component)
    {
        if (component == null)
            return;
        if (component.getParentComponent() instanceof Container)
            ((Container)component.getParentComponent()).removeComponent(component);
        component.setParentComponent(this);
        m_components.add(component);
    }

    public void removeComponent(Component component)
    {
        if (m_components.remove(component))
            component.setParentComponent(null);
    }

    public void removeComponents()
    {
        for (Iterator i = m_components.iterator(); i.hasNext();)
            ((Component)i.next()).setParentComponent(null);
        m_components.clear();
    }

    public List getComponents()
    {
        return new ArrayList(m_components);
    }

    /** The first component of this tree with the given name, or null. */
    public Component getComponentByName(String name)
    {
        for (Iterator i = m_components.iterator(); i.hasNext();)
        {
            Component c = (Component)i.next();
            if (name.equals(c.getName()))
                return c;
            if (c instanceof AbstractContainer)
            {
                Component found = ((AbstractContainer)c).getComponentByName(name);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    public Component findComponentById(String id)
    {
        if (id.equals(getId()))
            return this;
        for (Iterator i = new ArrayList(m_components).iterator(); i.hasNext();)
        {
            Component found = ((Component)i.next()).findComponentById(id);
            if (found != null)
                return found;
        }
        return null;
    }

    protected void render(StringBuilder html)
    {
        html.append("<div").append(attributes()).append(">");
        if (getCaption() != null)
            html.append("<h3>").append(escape(getCaption())).append("</h3>");
        renderComponents(html);
        html.append("</div>");
    }

    protected void renderComponents(StringBuilder html)
    {
        for (Iterator i = m_components.iterator(); i.hasNext();)
            html.append(((Component)i.next()).toHtml());
    }
}
