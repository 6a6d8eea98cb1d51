/* Stand-in for the administration server's consoles: only the members this project calls. */
package com.tibco.administrator;

import com.tibco.wfc.Button;
import com.tibco.wfc.DefaultContainer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The filter of a log viewer: its conditions, a button adding one (AddFilterConditionButton)
 * and one applying them (UpdateButton).
 */
public class LogViewer_Filter extends DefaultContainer
{
    private final Button m_updateButton = new Button("Update");

    public LogViewer_Filter()
    {
        setName("Filter");
        Button add = new Button("Add Condition");
        add.setName("AddFilterConditionButton");
        add.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                add(new LogViewer_FilterConditionComponent());
            }
        });
        m_updateButton.setName("UpdateButton");
        add(add);
        add(m_updateButton);
    }

    public Button getUpdateButton()
    {
        return m_updateButton;
    }

    public List getFilterConditionComponents()
    {
        List conditions = new ArrayList();
        for (Iterator i = getComponents().iterator(); i.hasNext();)
        {
            Object c = i.next();
            if (c instanceof LogViewer_FilterConditionComponent)
                conditions.add(c);
        }
        return conditions;
    }
}
