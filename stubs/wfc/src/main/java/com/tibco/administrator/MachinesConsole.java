/* Stand-in for the administration server's consoles: only the members this project calls. */
package com.tibco.administrator;

import com.tibco.pof.admindomain.AdministrationDomain;
import com.tibco.wfc.Component;
import com.tibco.wfc.TableView;
import com.tibco.wfc.tableview.RefreshableEntityCollectionTableModel;
import com.tibco.wfc.util.Iteratable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

/**
 * The server's Machines console: the machines of the domain, read anew each time the list is
 * drawn, and for the one clicked a detail pane (mode 4) with the tabs the plug-ins added to the
 * console.
 */
public class MachinesConsole extends AbstractConsole
{
    protected String createName()
    {
        return getConsoleDescriptor().getName();
    }

    /** The entities the console lists. */
    protected List getEntities()
    {
        return AdministrationDomain.instance().getMachines();
    }

    protected ConsoleContentPane createConsoleContentPane()
    {
        ConsoleContentPane pane = new ConsoleContentPane(this)
        {
            protected Component createEntityListPane()
            {
                Iteratable entities = new Iteratable()
                {
                    public Iterator iterator()
                    {
                        return getEntities().iterator();
                    }
                };
                EntityCollectionViewer viewer = new EntityCollectionViewer(new TableView(new RefreshableEntityCollectionTableModel(new Object[] { "Name" }, entities)));
                viewer.addEntityClickListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        showEntityDetail(new DefaultEntityAdapter(((EntityCollectionViewer.EntityClickEvent)e).getEntity(), false));
                    }
                });
                viewer.setSelectionAllowed(false);
                AbstractEntityCollectionPane list = new AbstractEntityCollectionPane(getConsole()) {};
                list.setCollectionViewer(viewer);
                return list;
            }

            protected AbstractEntityDetailPane createEntityDetailPane(EntityAdapter entityAdapter)
            {
                return new AbstractEntityDetailPane(entityAdapter, getConsole(), 4)
                {
                    protected void init(EntityAdapter entityAdapter, Console console, int mode)
                    {
                    }

                    public String getEntityType()
                    {
                        return getConsole().getName();
                    }
                };
            }
        };
        pane.showEntityList();
        return pane;
    }
}
