/* Stand-in for the administration server's consoles: only the members this project calls. */
package com.tibco.administrator;

import com.tibco.wfc.HyperlinkButton;

/** A link showing an entity by its name; with icons it shows the entity's icon before it. */
public class EntityButton extends HyperlinkButton
{
    private final boolean m_showIcon;

    public EntityButton()
    {
        this(true);
    }

    public EntityButton(boolean showIcon)
    {
        m_showIcon = showIcon;
    }

    protected void render(StringBuilder html)
    {
        Object entity = getValue();
        html.append("<a href=\"#\"").append(attributes()).append(">");
        if (m_showIcon && entity != null)
        {
            com.tibco.wfc.Icon icon = AbstractResourceFactoryPlugIn.findIcon(entity, "", false);
            if (icon != null)
                html.append(icon.toHtml());
        }
        html.append(escape(entity instanceof com.tibco.pof.entity.Entity ? ((com.tibco.pof.entity.Entity)entity).getName()
                           : entity instanceof Console ? ((Console)entity).getName() : entity)).append("</a>");
    }
}
