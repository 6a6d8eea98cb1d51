/*
 * Shows the monitoring applications (MARs) held by one Hawk domain target as a selectable table,
 * and lets users open, add and remove them. init(EntityAdapter, Console, int) stores the domain
 * name, console and resource bundle, and init() then uses them to fill m_marCollection and build
 * the table, viewer and buttons. Clicking a row opens a deployment dialog for the current copy of
 * that application. Removal edits a mutable app domain, commits it and calls refresh(), which runs
 * init() again to rebuild the whole view.
 */
package com.tibco.hawk.monitoring.adminplugin;

import com.tibco.administrator.AbstractConsole;
import com.tibco.administrator.AbstractEntityDetailPane;
import com.tibco.administrator.Console;
import com.tibco.administrator.EntityAdapter;
import com.tibco.administrator.EntityCollectionViewer;
import com.tibco.hawk.monitoring.common.HawkDomainTarget;
import com.tibco.hawk.monitoring.common.MonitoringAppDomain;
import com.tibco.hawk.monitoring.common.MonitoringApplication;
import com.tibco.hawk.monitoring.common.MonitoringException;
import com.tibco.hawk.monitoring.common.build.MutableMonitoringApplication;
import com.tibco.pof.entity.EntityInvalidSyntaxException;
import com.tibco.pof.entity.build.MutableDomain;
import com.tibco.pof.log.Logger;
import com.tibco.wfc.Button;
import com.tibco.wfc.HelpContext;
import com.tibco.wfc.ModalDialog;
import com.tibco.wfc.TableView;
import com.tibco.wfc.modaldialog.ErrorDialog;
import com.tibco.wfc.modaldialog.ModalContainer;
import com.tibco.wfc.tableview.DefaultTableSelectionModel;
import com.tibco.wfc.tableview.EntityCollectionTableModel;
import com.tibco.wfc.tableview.RefreshableEntityCollectionTableModel;
import com.tibco.wfc.tableview.TableSelectabilityModel;
import com.tibco.wfc.util.ResourceManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class MonitoringArchiveHDDetailPane extends AbstractEntityDetailPane {

    private ResourceBundle m_bundle;
    /**
     * The add button's name, id and action command all use this one string; the three remove
     * constants below do the same with their own string.
     */
    public static final String ADD_MAR_BUTTON_NAME = "MonitoringConsoleContentCollectionPane.Add";
    public static final String ADD_MAR_BUTTON_ID = "MonitoringConsoleContentCollectionPane.Add";
    public static final String ADD_MAR_ACTION_COMMAND = "MonitoringConsoleContentCollectionPane.Add";

    public static final String REMOVE_MAR_BUTTON_NAME = "MonitoringConsoleContentCollectionPane.Remove";
    public static final String REMOVE_MAR_BUTTON_ID = "MonitoringConsoleContentCollectionPane.Remove";
    public static final String REMOVE_MAR_ACTION_COMMAND = "MonitoringConsoleContentCollectionPane.Remove";

    /**
     * Backs the table model built in createTableModel; init() empties and refills this same list
     * on each build.
     */
    private ArrayList m_marCollection = new ArrayList();
    private EntityCollectionViewer m_marCollectionViewer = null;
    private AbstractConsole m_console;

    private EntityAdapter m_entityAdapter;
    /**
     * Keeps a reference to the pane because the anonymous listeners need it to find the pane's
     * modal container, and inside them `this` means the listener.
     */
    private MonitoringArchiveHDDetailPane thisDetailPane;
    /**
     * Domain name taken from the entity adapter; it is used to look up the HawkDomainTarget and is
     * passed to the upload dialog.
     */
    private String hawkDomainTarget;
    private TableView marListTable;
    private Button addMarButton;
    private Button removeMarButton;

    public MonitoringArchiveHDDetailPane(EntityAdapter entityAdapter, AbstractConsole console) {
        super(entityAdapter, console, 1);
        init();
    }

    /**
     * Rebuilds the full view from the domain, so rows reflect the current applications, for
     * example after onRemove commits a deletion.
     */
    public void refresh() {
        init();
    }

    /**
     * Sets the adapter, domain name, console and bundle that init() relies on, so it has to run
     * before init() builds the view.
     */
    protected void init(EntityAdapter entityAdapter, Console console, int lockMode) {
        m_entityAdapter = entityAdapter;
        this.hawkDomainTarget = m_entityAdapter.getName();

        m_console = (AbstractConsole) console;

        m_bundle = ResourceManager.getResourceBundle(this, MonitoringConsole.MONITORING_CONSOLE_APPLICATION_RESOURCE_BUNDLE);
        setHelpContext(new HelpContext(
                "com.tibco.hawk.monitoring.adminplugin.MonitoringConsoleContentCollectionPane"));

        // The returned instance is not used; the call only checks that the app domain is
        // reachable, and if it is not, an error dialog opens and setup still continues.
        try {
            MonitoringAppDomain.instance();
        } catch (MonitoringException e) {
            final ErrorDialog dialog = new ErrorDialog(m_bundle
                    .getString("MonitoringConsoleContentCollectionPane.AppDomain.NotAvailable.Error"));
            dialog.setAvailableButtons(1);
            openModalDialog(dialog);

        }

        // Recreates the list if it is null, so init() can always clear and fill it.
        if (m_marCollection == null) {
            m_marCollection = new ArrayList();
        }
    }

    private void init() {
        thisDetailPane = this;
        // Removes the viewer from any earlier build, so repeated refreshes do not stack tabs.
        getTabbedPane().removeComponents();
        while (!m_marCollection.isEmpty()) {
            m_marCollection.remove(0);
        }

        try {
            // If the domain or the target lookup fails, the catch blocks below show an error
            // dialog and no table is added.
            HawkDomainTarget hdt = MonitoringAppDomain.instance().getHawkDomainTarget(hawkDomainTarget);
            Iterator it = hdt.getMonitoringApplications();
            while (it.hasNext()) {
                MonitoringApplication entity = (MonitoringApplication) it.next();
                m_marCollection.add(entity);
            }
            // Built only after the list is filled, since the model reads m_marCollection for its
            // rows.
            final EntityCollectionTableModel model = createTableModel();
            marListTable = new TableView(model);

            // only applications that can be removed are selectable
            TableSelectabilityModel selectabilityModel = new TableSelectabilityModel() {

                // Column 0 holds the MonitoringApplication object itself (see getRow), so the cell
                // can be cast to it to test canBeRemoved.
                public boolean isSelectable(int index) {
                    boolean retVal = true;
                    MonitoringApplication o = (MonitoringApplication) marListTable
                            .getModel().getValueAt(index, 0);
                    if (!o.canBeRemoved()) {
                        return false;
                    }
                    return retVal;
                }
            };

            marListTable.setSelectionModel(new DefaultTableSelectionModel(selectabilityModel));

            m_marCollectionViewer = new EntityCollectionViewer(marListTable);
            // Enables Remove only in a writable console with at least one row selected; for
            // example, clearing the selection disables it again.
            marListTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    removeMarButton.setEnabled(!m_console.isReadOnly() && marListTable.getSelectionCount() > 0);
                }
            });

            m_marCollectionViewer.setCaption("General");
            // Opens a dialog for the clicked application. The matching
            // DeploymentSchedulesRbmapModalDialog or DeploymentModalDialog is chosen by name.
            m_marCollectionViewer.addEntityClickListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    try {
                        MonitoringApplication mapp = (MonitoringApplication) ((EntityCollectionViewer.EntityClickEvent) e)
                                .getEntity();
                        MonitoringAppDomain ap = MonitoringAppDomain.instance();
                        // Looks the application up again by its name and the name of its
                        // entity-store parent, so the dialog gets the current entity rather than
                        // the table's copy; if it is gone, null leads to a selection error.
                        MonitoringApplication updatedMapp = ap.getMonitoringApplication(mapp.getName(), mapp.getEntityStoreParent().getName());
                        if (updatedMapp == null) {
                            final ErrorDialog dialog = new ErrorDialog(m_bundle
                                    .getString("MonitoringConsoleContentCollectionPane.MonitoringApp.Selection.Error"));
                            dialog.setAvailableButtons(1);
                            openModalDialog(dialog);
                        } else {
                            ModalDialog modalDialog;
                            // Names are compared ignoring case, so "Schedules" or "RBMAP" also get
                            // the schedules/rbmap dialog, and every other name gets the general
                            // deployment dialog.
                            if (mapp.getName().equalsIgnoreCase("schedules") || mapp.getName().equalsIgnoreCase("rbmap")) {
                                modalDialog = new DeploymentSchedulesRbmapModalDialog(updatedMapp, m_console);
                            } else {
                                modalDialog = new DeploymentModalDialog(updatedMapp, m_console);
                            }
                            modalDialog.setAvailableButtons(1);
                            ModalDialog.findModalContainer(thisDetailPane)
                                    .openModalDialog(modalDialog);
                        }
                    } catch (MonitoringException ex) {
                        final ErrorDialog dialog = new ErrorDialog(m_bundle
                                .getString("MonitoringConsoleContentCollectionPane.AppDomain.Error"));
                        dialog.setAvailableButtons(1);
                        openModalDialog(dialog);
                    }

                }
            });

            addMarButton = addAddMarButton();
            m_marCollectionViewer.addActionButton(addMarButton);
            removeMarButton = addRemoveMarButton();
            // Remove starts disabled until the selection listener above sees a selected row.
            removeMarButton.setEnabled(false);
            m_marCollectionViewer.addActionButton(removeMarButton);
            // In a read-only console both buttons stay disabled, overriding the enabled state set
            // when the buttons were created.
            if (m_console.isReadOnly()) {
                addMarButton.setEnabled(false);
                removeMarButton.setEnabled(false);
            }

            m_marCollectionViewer.setSelectionAllowed(true);
            // Shows 40 rows per page.
            m_marCollectionViewer.setPageSize(40);
            m_marCollectionViewer.onShowAll();
            add(m_marCollectionViewer);
            // The viewer is added both to the pane and to the tabbed pane that init() cleared at
            // its start.
            this.getTabbedPane().add(m_marCollectionViewer);
        } catch (MonitoringException ex) {
            final ErrorDialog dialog = new ErrorDialog(m_bundle
                    .getString("MonitoringConsoleContentCollectionPane.AppDomain.NotAvailable.Error"));
            dialog.setAvailableButtons(1);
            openModalDialog(dialog);

        } catch (IllegalArgumentException ex) {
            // For IllegalArgumentException, and for NullPointerException below, a partly built
            // viewer is emptied first, and then the same "not available" error as for
            // MonitoringException is shown.
            if (m_marCollectionViewer != null) {
                m_marCollectionViewer.removeComponents();
            }
            final ErrorDialog dialog = new ErrorDialog(m_bundle
                    .getString("MonitoringConsoleContentCollectionPane.AppDomain.NotAvailable.Error"));
            dialog.setAvailableButtons(1);
            openModalDialog(dialog);

        } catch (NullPointerException ex) {
            if (m_marCollectionViewer != null) {
                m_marCollectionViewer.removeComponents();
            }
            final ErrorDialog dialog = new ErrorDialog(m_bundle
                    .getString("MonitoringConsoleContentCollectionPane.AppDomain.NotAvailable.Error"));
            dialog.setAvailableButtons(1);
            openModalDialog(dialog);

        }
    }

    /**
     * Creates the Add button; clicking it opens the upload dialog through onNewMonitoringArchive.
     */
    private Button addAddMarButton() {
        Button addMarButton = new Button();
        addMarButton.setCaption(m_bundle.getString("MonitoringConsoleContentCollectionPane.Add.Button.label"));
        addMarButton.setName(ADD_MAR_BUTTON_NAME);
        addMarButton.setId(ADD_MAR_BUTTON_ID);
        addMarButton.setActionCommand(ADD_MAR_ACTION_COMMAND);

        addMarButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onNewMonitoringArchive();
            }
        });
        addMarButton.setEnabled(true);
        return addMarButton;
    }

    /**
     * Opens the upload dialog for this pane's domain target; if the app domain cannot be obtained,
     * the stack trace is logged at debug level and an error dialog is opened in its place.
     */
    private void onNewMonitoringArchive() {
        try {
            ModalContainer modalContainer = ModalDialog.findModalContainer(this);
            modalContainer.openModalDialog(new UploadNewMarModalDialog(MonitoringAppDomain.instance(), m_console, hawkDomainTarget));
        } catch (MonitoringException e) {
            Logger.getLogger().debug(
                    "errorRole",
                    MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER, Logger.getExceptionStackTrace(e), null);
            ModalDialog.findModalContainer(this).openModalDialog(
                    new ErrorDialog(
                    m_bundle.getString("UploadNewMarModalDialog.PleaseSelectAnMARFile.error")));
        }
    }

    /**
     * Creates the Remove button and wires it to onRemove; it is returned enabled, but init()
     * disables it right after.
     */
    private Button addRemoveMarButton() {
        Button addMarButton = new Button();
        addMarButton.setCaption(m_bundle.getString("MonitoringConsoleContentCollectionPane.Remove.Button.label"));
        addMarButton.setName(REMOVE_MAR_BUTTON_NAME);
        addMarButton.setId(REMOVE_MAR_BUTTON_ID);
        addMarButton.setActionCommand(REMOVE_MAR_ACTION_COMMAND);
        ActionListener addMapListener = new ActionListener() {

           public void actionPerformed(ActionEvent e) {
               onRemove();
           }
        };
        addMarButton.addActionListener(addMapListener);

        addMarButton.setEnabled(true);
        return addMarButton;
    }

    /**
     * Deletes the selected applications in one commit, then rebuilds the view.
     */
    private void onRemove() {
        boolean isRemoved = false;
        MutableDomain mdomain = null;
        try {
            mdomain = MonitoringAppDomain.instance().getMutableAppDomain();
            final List selectedNodes = ((TableView) this.m_marCollectionViewer
                    .getShowAllViewComponent()).getSelectedNodes();
            // Either every selected application is removable or none is touched. An empty
            // selection passes the check, marks nothing, skips the commit and still refreshes.
            if (okToRemove(selectedNodes)) {
                Iterator iter = selectedNodes.iterator();
                while (iter.hasNext()) {
                    final MonitoringApplication mapp = (MonitoringApplication) iter.next();
                    // Selections with no mutable counterpart in the domain are skipped and do not
                    // count toward isRemoved.
                    MutableMonitoringApplication mutableMapp = MonitoringAppDomain.getMutableMonitoringApplication(mdomain, mapp);
                    if (mutableMapp != null) {
                        MonitoringAppDomain.markForDeletion(mutableMapp);
                        isRemoved = true;
                    }
                }
                // Commits only when at least one application was marked, so a selection where
                // nothing was found writes nothing.
                if (isRemoved && mdomain != null) {
                    mdomain.commit();
                }
                // Rebuilds the view so the deleted rows disappear.
                refresh();
            } else {
                final ErrorDialog dialog = new ErrorDialog(
                        m_bundle.getString("MonitoringConsoleContentCollectionPane.Remove.RemoveValidation.Error"));
                dialog.setAvailableButtons(1);
                openModalDialog(dialog);
            }
        } catch (MonitoringException ex) {
            final ErrorDialog dialog = new ErrorDialog(ex);
            dialog.setAvailableButtons(1);
            openModalDialog(dialog);
        } catch (EntityInvalidSyntaxException ex) {
            final ErrorDialog dialog = new ErrorDialog(m_bundle.getString("MonitoringAppDomain.Commit.Error"));
            dialog.setAvailableButtons(1);
            openModalDialog(dialog);
        } finally {
            // Destroys the mutable domain on every path, including validation failure and
            // exceptions, once it has been obtained.
            if (mdomain != null) {
                mdomain.destroy();
            }
        }
    }

    /**
     * Returns false at the first application that cannot be removed, and true for an empty list.
     */
    private boolean okToRemove(List nodes) {
        boolean retVal = true;
        Iterator iter = nodes.iterator();
        while (iter.hasNext()) {
            final MonitoringApplication appl = (MonitoringApplication) iter.next();
            if (!appl.canBeRemoved()) {
                retVal = false;
                break;
            }
        }
        return retVal;
    }

    /**
     * Table with three columns, for archive name, description and version, over m_marCollection.
     */
    private EntityCollectionTableModel createTableModel() {
        final Object[] columns = {
                m_bundle.getString("MonitoringConsoleContentCollectionPane.MonitoringArchive.label"),
                m_bundle.getString("MonitoringConsoleContentCollectionPane.MonitoringArchiveDescription.label"),
                m_bundle.getString("MonitoringConsoleContentCollectionPane.MonitoringArchiveVersion.label")};

        return new RefreshableEntityCollectionTableModel(columns,
                m_marCollection, new EntityCollectionTableModel.DefaultRowFilter(),
                new EntityCollectionTableModel.ColumnMapper() {

                    public Object[] getRow(Object entity) {
                        final MonitoringApplication marEntity = (MonitoringApplication) entity;
                        // Three cells, one per header. Cell 0 is the entity object itself, which
                        // the selectability model relies on.
                        final Object[] data = new Object[3];
                        // add all the columns here and map the values to appropriate columns
                        data[0] = marEntity;
                        data[1] = marEntity.getDescription();
                        data[2] = marEntity.getVersion();
                        return data;
                    }
                });
    }

    /**
     * Returns the localized label that names the entity type of this pane.
     */
    public String getEntityType() {
        return m_bundle.getString("MonitoringArchiveHDDetailPane.EntityType.label");
    }
}
