/* Stand-in for the administration server's consoles: only the members this project calls. */
package com.tibco.administrator;

import com.tibco.wfc.AbstractContainer;
import com.tibco.wfc.Button;
import com.tibco.wfc.Component;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A row of buttons and fields; a button added with an activation model is shown and enabled
 * as the model says each time the bar is drawn.
 */
public class ButtonBar extends AbstractContainer
{
    public interface ButtonActivationModel
    {
        public boolean isButtonEnabled();

        public boolean isButtonVisible();
    }

    private final Map m_models = new HashMap();

    public void add(Button button, ButtonActivationModel model)
    {
        add(button);
        m_models.put(button, model);
    }

    /** Shows and enables the buttons as their activation models say now. */
    public void updateButtons()
    {
        for (Iterator i = m_models.entrySet().iterator(); i.hasNext();)
        {
            Map.Entry e = (Map.Entry)i.next();
            ButtonActivationModel m = (ButtonActivationModel)e.getValue();
            ((Component)e.getKey()).setVisible(m.isButtonVisible());
            ((Component)e.getKey()).setEnabled(m.isButtonEnabled());
        }
    }

    protected void render(StringBuilder html)
    {
        updateButtons();
        html.append("<div class=\"buttonbar\"").append(attributes()).append(">");
        renderComponents(html);
        html.append("</div>");
    }
}
