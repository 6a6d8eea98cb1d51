/*
 * Lists every Hawk domain the HawkMonitor knows of in a table with domain, transport, security
 * policy, agent count and status columns. Each time the table asks for rows, the iterator first
 * registers any domain not seen before as a Hawk domain target in a mutable app domain, commits
 * it, and then returns the domains. Clicking a row opens the detail view through a
 * MonitoringArchiveHDEntityAdapter for that domain name. If anything fails while the table is
 * built, an error dialog is shown in its place.
 */
package com.tibco.hawk.monitoring.adminplugin;

import com.tibco.administrator.AbstractEntityCollectionPane;
import com.tibco.administrator.AlertLevelLedIndicator;
import com.tibco.administrator.Console;
import com.tibco.administrator.EntityCollectionViewer;
import com.tibco.hawk.monitoring.common.MonitoringAppDomain;
import com.tibco.hawkconsole.core.HawkDomain;
import com.tibco.hawkconsole.core.HawkMonitor;
import com.tibco.pof.entity.build.MutableDomain;
import com.tibco.wfc.TableView;
import com.tibco.wfc.modaldialog.ErrorDialog;
import com.tibco.wfc.tableview.DefaultTableCellRenderer;
import com.tibco.wfc.tableview.EntityCollectionTableModel;
import com.tibco.wfc.util.Iteratable;
import com.tibco.wfc.util.ResourceManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ResourceBundle;

public class MonitoringArchiveHDEntityListPane extends AbstractEntityCollectionPane {

    EntityCollectionViewer m_collectionViewer;
    /**
     * Names of domains already registered as targets by this pane, so each one is added only once
     * across repeated iterator calls.
     */
    private ArrayList configuredDomains = new ArrayList();

    public MonitoringArchiveHDEntityListPane(Console console) {

        super(console);

        ResourceBundle bundle = ResourceManager.getResourceBundle(this,
                MonitoringConsole.MONITORING_CONSOLE_APPLICATION_RESOURCE_BUNDLE);

        try {
            Object[] columns =
                    {bundle.getString("MonitoringArchiveHDEntityListPane.Domain.label"),
                        bundle.getString("MonitoringArchiveHDEntityListPane.TransPort.label"),
                        bundle.getString("MonitoringArchiveHDEntityListPane.SecurityPolicy.label"),
                        bundle.getString("MonitoringArchiveHDEntityListPane.NumberofAgents.label"),
                        bundle.getString("MonitoringArchiveHDEntityListPane.Status.label")};

            Iteratable entities = new Iteratable() {

                // Registration happens as a side effect of supplying rows. The commit runs even
                // when no new domain was found. Any exception is printed, and the domains are
                // still returned.
                public Iterator iterator() {
                    try {
                        Iterator it = HawkMonitor.instance().getAllHawkDomains();
                        MutableDomain mutableDomain = MonitoringAppDomain.instance().getMutableAppDomain();
                        while (it.hasNext()) {
                            HawkDomain hd = (HawkDomain) it.next();
                            // skip domains that were already added
                            if (configuredDomains.contains(hd.getHawkDomainName())) {
                                continue;
                            }
                            configuredDomains.add(hd.getHawkDomainName());
                            MonitoringAppDomain.instance().addHawkDomainTarget(hd.getHawkDomainName(), mutableDomain);
                        }
                        mutableDomain.commit();
                        mutableDomain.destroy();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return HawkMonitor.instance().getAllHawkDomains();
                }
            };

            EntityCollectionTableModel.ColumnMapper colMapper = new EntityCollectionTableModel.ColumnMapper() {

                // Row cell 0 is the HawkDomain object, which the click handler reads back as the
                // clicked entity.
                public Object[] getRow(Object entity) {
                    HawkDomain hawkDomainEntity = (HawkDomain) entity;
                    Object[] row = new Object[5];
                    row[0] = hawkDomainEntity;
                    if (hawkDomainEntity.getTransportType() != null) {
                        row[1] = hawkDomainEntity.getTransportType();
                    } else {
                        // A null transport type is shown as an empty string.
                        row[1] = "";
                    }
                    row[2] = hawkDomainEntity.getSecurityPolicy();
                    // The agent count is turned into a string for display.
                    row[3] = String.valueOf(hawkDomainEntity.getNumberOfAgents());
                    row[4] = hawkDomainEntity.getState();
                    return row;
                }
            };

            EntityCollectionTableModel model = new EntityCollectionTableModel(columns, entities, colMapper);
            final TableView tableView = new TableView(model);

            // Add an AlertLevelLedIndicator cell renderer to display alert level with icons.
            tableView.getColumnModel().getColumn(4).setCellRenderer(
                    new DefaultTableCellRenderer(new AlertLevelLedIndicator()));

            // Create a collection viewer from the table view.
            m_collectionViewer = new EntityCollectionViewer(tableView);
            m_collectionViewer.addEntityClickListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    final HawkDomain hawkDomainEntity = ((HawkDomain) (((com.tibco.administrator.EntityCollectionViewer.EntityClickEvent) e).getEntity()));
                    onClickItem(hawkDomainEntity.getHawkDomainName());
                }
            });
            // Rows are only clicked, not selected, since this pane has no actions on a selection.
            m_collectionViewer.setSelectionAllowed(false);
            m_collectionViewer.onShowAll();
            setCollectionViewer(m_collectionViewer);
        } catch (Throwable t) {
            ErrorDialog dialog = new ErrorDialog(bundle.getString("MonitoringArchiveHDEntityListPane.SeviorError.label"));
            dialog.setAvailableButtons(1);
            openModalDialog(dialog);
        }
    }

    /**
     * Opens the detail view for the clicked domain, which MonitoringArchiveHDDetailPane works with
     * through the adapter's name.
     */
    private void onClickItem(String hawkDomainName) {
        getConsole().showEntityDetail(new MonitoringArchiveHDEntityAdapter(hawkDomainName));
    }
}
