/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc;

import com.tibco.wfc.checkboxfield.CheckboxModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A check box bound to its model; a user's click changes the model and tells the listeners.
 */
public class CheckboxField extends Component
{
    private final List m_listeners = new ArrayList();
    private CheckboxModel m_model;

    public CheckboxField()
    {
        this(null, new Model());
    }

    public CheckboxField(String caption, CheckboxModel model)
    {
        setCaption(caption);
        m_model = model;
    }

    public CheckboxModel getModel()
    {
        return m_model;
    }

    public boolean isChecked()
    {
        return m_model.isChecked();
    }

    public void setChecked(boolean checked)
    {
        m_model.setChecked(checked);
    }

    public void setValue(Object value)
    {
        setChecked(Boolean.TRUE.equals(value));
    }

    public void addActionListener(ActionListener listener)
    {
        m_listeners.add(listener);
    }

    /** The user clicks the box. */
    public void click()
    {
        if (!isVisible() || !isEnabled())
            return;
        setChecked(!isChecked());
        ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null);
        for (Iterator i = new ArrayList(m_listeners).iterator(); i.hasNext();)
            ((ActionListener)i.next()).actionPerformed(e);
    }

    protected void render(StringBuilder html)
    {
        html.append("<input type=\"checkbox\"").append(attributes()).append(isChecked() ? " checked" : "").append(">");
    }

    private static class Model implements CheckboxModel
    {
        private boolean m_checked;

        public boolean isChecked()
        {
            return m_checked;
        }

        public void setChecked(boolean checked)
        {
            m_checked = checked;
        }
    }
}
