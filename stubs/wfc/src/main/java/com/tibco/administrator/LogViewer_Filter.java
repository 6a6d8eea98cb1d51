/* Stand-in for the administration server's consoles: only the members this project calls. */
package com.tibco.administrator;

import com.tibco.uac.util.tabulardata.FilterCondition;
import com.tibco.uac.util.tabulardata.FilterableTabularDataSource;
import com.tibco.wfc.Button;
import com.tibco.wfc.DefaultContainer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The filter of a log viewer: its conditions, a button adding one (AddFilterConditionButton)
 * and one applying them (UpdateButton). For a filterable log, the required conditions stand
 * in their own row (Required) and a condition offers the log's definitions.
 */
public class LogViewer_Filter extends DefaultContainer
{
    private final Button m_updateButton = new Button("Update");
    private final DefaultContainer m_required = new DefaultContainer(0);

    public LogViewer_Filter()
    {
        this(null);
    }

    public LogViewer_Filter(final FilterableTabularDataSource source)
    {
        setName("Filter");
        m_required.setName("Required");
        if (source != null)
            for (Iterator i = source.getRequiredFilterConditionsDefinitions().iterator(); i.hasNext();)
            {
                List one = new ArrayList();
                one.add(i.next());
                m_required.add(new LogViewer_FilterConditionComponent(one));
            }
        Button add = new Button("Add Condition");
        add.setName("AddFilterConditionButton");
        add.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                add(source == null ? new LogViewer_FilterConditionComponent()
                                   : new LogViewer_FilterConditionComponent(source.getFilterConditionsDefinitions()));
            }
        });
        m_updateButton.setName("UpdateButton");
        add(m_required);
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

    /** The required conditions the user set. */
    public List getRequiredFilterConditions()
    {
        return conditions(m_required.getComponents());
    }

    /** The conditions the user set. */
    public List getFilterConditions()
    {
        return conditions(getFilterConditionComponents());
    }

    private static List conditions(List components)
    {
        List conditions = new ArrayList();
        for (Iterator i = components.iterator(); i.hasNext();)
        {
            FilterCondition c = ((LogViewer_FilterConditionComponent)i.next()).getFilterCondition();
            if (c != null)
                conditions.add(c);
        }
        return conditions;
    }
}
