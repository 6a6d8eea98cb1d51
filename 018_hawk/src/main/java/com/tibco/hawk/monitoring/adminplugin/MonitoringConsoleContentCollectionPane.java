package com.tibco.hawk.monitoring.adminplugin;

import com.tibco.administrator.AbstractEntityCollectionPane;
import com.tibco.administrator.Console;
import com.tibco.administrator.EntityCollectionViewer;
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
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * this class represents CollectionPane which manages Monitoring Archive up-loading and removing.
 * 
 */
@SuppressWarnings("serial")
public class MonitoringConsoleContentCollectionPane extends
        AbstractEntityCollectionPane {
    /**resource bundle object*/
    private ResourceBundle m_bundle;

    /**add monitoring archive button name*/
    public static final String ADD_MAR_BUTTON_NAME = "MonitoringConsoleContentCollectionPane.Add";

    /**add monitoring archive button id*/
    public static final String ADD_MAR_BUTTON_ID = "MonitoringConsoleContentCollectionPane.Add";

    /** add monitoring archive button action command */
    public static final String ADD_MAR_ACTION_COMMAND = "MonitoringConsoleContentCollectionPane.Add";

    /**remove monitoring archive button name*/
    public static final String REMOVE_MAR_BUTTON_NAME = "MonitoringConsoleContentCollectionPane.Remove";

    /**remove monitoring archive button id*/
    public static final String REMOVE_MAR_BUTTON_ID = "MonitoringConsoleContentCollectionPane.Remove";

    /** remove monitoring archive button action command */
    public static final String REMOVE_MAR_ACTION_COMMAND = "MonitoringConsoleContentCollectionPane.Remove";

    /** monitoring archive collection */
    private ArrayList m_marCollection = new ArrayList();

    /** collection viewer object */
    private EntityCollectionViewer m_marCollectionViewer = null;

    /**
     * Creates the pane for the given console.
     * 
     * @param console
     */
    public MonitoringConsoleContentCollectionPane(Console console) {
        // base class constructor
        super(console);
        // Labels and error messages are read from this bundle, so every key used below must exist
        // in it.
        m_bundle = ResourceManager.getResourceBundle(this,
                MonitoringConsole.MONITORING_CONSOLE_APPLICATION_RESOURCE_BUNDLE);

        setHelpContext(new HelpContext(MonitoringConsoleContentCollectionPane.class.getName()));
        // Probes the monitoring domain once at construction. When the probe fails, a one-button
        // error dialog is shown but construction still goes on to init(), which then hits the same
        // failure and shows its own dialog.
        try {
            MonitoringAppDomain.instance();
        } catch (MonitoringException e) {
            ErrorDialog dialog = new ErrorDialog(m_bundle.getString("MonitoringConsoleContentCollectionPane.AppDomain.NotAvailable.Error"));
            dialog.setAvailableButtons(1);
            // show warning message
            openModalDialog(dialog);
        }

        // Builds the list and the viewer; refresh() runs the same steps again.
        init();
    }

    public void refresh() {
        init();
    }

    /**
     * Rebuilds the archive list and a brand-new viewer from the current domain contents. Called
     * from the constructor and from refresh(), so every step must cope with running more than
     * once.
     */
    private void init() {
        // initialize the entity list
        while (!m_marCollection.isEmpty()) {
            // The collection is emptied in place rather than replaced, keeping a single list
            // instance that the table model is built on.
            m_marCollection.remove(0);
        }

        try {
            // A domain failure here skips the whole viewer setup, leaving the pane without a new
            // viewer.
            Iterator it = MonitoringAppDomain.instance().getMonitoringApplications();
            while (it.hasNext()) {
                MonitoringApplication entity = (MonitoringApplication) it.next();
                m_marCollection.add(entity);
            }

            // create the table model
            EntityCollectionTableModel model = createTableModel();

            // create a table view with that model
            TableView marListTable = new TableView(model);

            // use a selection model that allows all selection
            TableSelectabilityModel selectabilityModel = new TableSelectabilityModel() {
                // Every row may be selected; removal eligibility is checked later in okToRemove.
                public boolean isSelectable(int index) {
                    return true;
                }
            };
            marListTable.setSelectionModel(new DefaultTableSelectionModel(selectabilityModel));

            // create the viewer
            m_marCollectionViewer = new EntityCollectionViewer(marListTable);

            // add click listeners for entity selection
            m_marCollectionViewer.addEntityClickListener(new ActionListener() {
                // The clicked row may have been removed since the list was loaded, so the
                // application is looked up again by name and the fresh instance is shown.
                public void actionPerformed(ActionEvent e) {
                 try {
                     MonitoringApplication mapp = 
                         (MonitoringApplication) ((EntityCollectionViewer.EntityClickEvent)e).getEntity();
                     MonitoringApplication updatedMapp =  
                         MonitoringAppDomain.instance().getMonitoringApplication(mapp.getName());
                     // A null lookup means the application no longer exists in the domain, and an
                     // error is shown instead of the detail view.
                     if (updatedMapp == null) {
                         ErrorDialog dialog = new ErrorDialog(
                                 m_bundle.getString("MonitoringConsoleContentCollectionPane.MonitoringApp.Selection.Error"));
                         dialog.setAvailableButtons(1);
                         openModalDialog(dialog);
                     } else {
                         m_console.showEntityDetail(new AddDomainEntityAdapter(updatedMapp));
                     }
                } catch (MonitoringException ex) {
                    ErrorDialog dialog = new ErrorDialog(
                            m_bundle.getString("MonitoringConsoleContentCollectionPane.AppDomain.Error"));
                    dialog.setAvailableButtons(1);
                    openModalDialog(dialog);
                }
                }
            });

            // add create button
            Button addMarButton = addAddMarButton();
            // Buttons are attached in order: add first, then remove.
            m_marCollectionViewer.addActionButton(addMarButton);

            // add remove button
            Button removeMarButton = addRemoveMarButton();
            // Each init() creates new buttons on a new viewer, so listeners do not pile up on one
            // viewer.
            m_marCollectionViewer.addActionButton(removeMarButton);

            // enable multiselect for archive deletion
            m_marCollectionViewer.setSelectionAllowed(true);

            // set the viewer's page size
            m_marCollectionViewer.setPageSize(40);

            // make sure all the data is loaded
            m_marCollectionViewer.onShowAll();

            // adorn the pane with the viewer component
            setCollectionViewer(m_marCollectionViewer);
        } catch (MonitoringException e) {
            // Domain access failed, and no viewer is set for this pass.
            ErrorDialog dialog = new ErrorDialog(
                    m_bundle.getString("MonitoringConsoleContentCollectionPane.AppDomain.NotAvailable.Error"));
            dialog.setAvailableButtons(1);
            openModalDialog(dialog);
        } catch (IllegalArgumentException ex) {
            // On the very first init() m_marCollectionViewer can still be null here, so it is
            // checked before use.
            if (m_marCollectionViewer != null) {
                m_marCollectionViewer.removeComponents();
            }
            ErrorDialog dialog = new ErrorDialog(
                    m_bundle.getString("MonitoringConsoleContentCollectionPane.AppDomain.NotAvailable.Error"));
            dialog.setAvailableButtons(1);
            openModalDialog(dialog);
        } catch (NullPointerException ex) {
            // The same null-viewer check applies as in the IllegalArgumentException branch.
            if (m_marCollectionViewer != null) {
                m_marCollectionViewer.removeComponents();
            }
            ErrorDialog dialog = new ErrorDialog(
                    m_bundle.getString("MonitoringConsoleContentCollectionPane.AppDomain.NotAvailable.Error"));
            dialog.setAvailableButtons(1);
            openModalDialog(dialog);
        }
    }   

    /**
     * Configures and returns the add button for this Console.
     * 
     * This button presents the user with the monitoring archive upload dialog.
     * 
     * @return the configured <code>Button</code>
     */
    private Button addAddMarButton() {
        // create a new add Button component
        Button addMarButton = new Button();
        addMarButton.setCaption(m_bundle.getString("MonitoringConsoleContentCollectionPane.Add.Button.label"));
        addMarButton.setName(ADD_MAR_BUTTON_NAME);
        addMarButton.setId(ADD_MAR_BUTTON_ID);
        addMarButton.setActionCommand(ADD_MAR_ACTION_COMMAND);

        // register this as ActionListener
        addMarButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onNewMonitoringArchive();
            }
        });

        // The button is always enabled, since adding an archive needs no selection.
        addMarButton.setEnabled(true);

        return addMarButton;
    }

    /**
     * Opens the dialog for uploading a new monitoring archive.
     */
    private void onNewMonitoringArchive() {
        try {
            // The upload dialog opens in the nearest modal container, and it receives the domain
            // and the console.
            ModalContainer modalContainer = ModalDialog.findModalContainer(this);
            modalContainer.openModalDialog(new UploadNewMarModalDialog(
                    MonitoringAppDomain.instance(), m_console));
        } catch (MonitoringException e) {
            // The failure is logged at debug level only, and the user sees an error dialog.
            Logger.getLogger().debug("errorRole", MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER, Logger.getExceptionStackTrace(e), null);
            ModalDialog.findModalContainer(this).openModalDialog(
                    new ErrorDialog(
                            m_bundle.getString("UploadNewMarModalDialog.PleaseSelectAnMARFile.error")));
        }
    }

    /**
     * Configures and returns the remove button for this Console.
     * 
     * This button removes the selected monitoring archives.
     * 
     * @return the configured <code>Button</code>
     */
    private Button addRemoveMarButton() {
        // create a new remove Button component
        Button addMarButton = new Button();
        addMarButton.setCaption(m_bundle.getString("MonitoringConsoleContentCollectionPane.Remove.Button.label"));
        addMarButton.setName(REMOVE_MAR_BUTTON_NAME);
        addMarButton.setId(REMOVE_MAR_BUTTON_ID);
        addMarButton.setActionCommand(REMOVE_MAR_ACTION_COMMAND);

        // register this as ActionListener
        ActionListener addMapListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onRemove();
            }
        };

        addMarButton.addActionListener(addMapListener);
        // The button is always enabled; an empty selection passes okToRemove and commits nothing.
        addMarButton.setEnabled(true);

        return addMarButton;
    }

    /**
     * Removes the selected monitoring archives and refreshes the list.
     */
    private void onRemove() {
        // Tracks whether at least one application was marked, so the domain is committed only when
        // something changed.
        boolean isRemoved = false;
        MutableDomain mdomain = null;
        try {
          // A mutable working copy of the domain. It is destroyed in the finally block on every
          // path, including errors.
          mdomain = MonitoringAppDomain.instance().getMutableAppDomain();
          // Reads the selection from the show-all view, which init() makes active through
          // onShowAll.
          List selectedNodes = ((TableView) m_marCollectionViewer.getShowAllViewComponent()).getSelectedNodes();
          // The removal is all-or-nothing: if any selected application cannot be removed, none are
          // marked.
          if (okToRemove(selectedNodes)) {
              Iterator iter = selectedNodes.iterator();
             
              while (iter.hasNext()) {
                  MonitoringApplication mapp = (MonitoringApplication) iter.next();
                  MutableMonitoringApplication mutableMapp = MonitoringAppDomain.getMutableMonitoringApplication(mdomain, mapp);
                  // Selected applications with no mutable counterpart are skipped silently.
                  if (mutableMapp != null) {
                      MonitoringAppDomain.markForDeletion(mutableMapp);
                      isRemoved = true;
                  }
              }
              if (isRemoved && mdomain != null) {
                  // Marked deletions take effect only on commit; without it, destroy() in finally
                  // drops them.
                  mdomain.commit();
              }
              // Rebuilds the list so that removed archives disappear.
              refresh();
          } else {
              ErrorDialog dialog = new ErrorDialog(
                  m_bundle.getString("MonitoringConsoleContentCollectionPane.Remove.RemoveValidation.Error"));
                  dialog.setAvailableButtons(1);
                  openModalDialog(dialog);
          }
        } catch (MonitoringException ex) {
            ErrorDialog dialog = new ErrorDialog(ex);
            dialog.setAvailableButtons(1);
            openModalDialog(dialog);
        } catch (EntityInvalidSyntaxException ex) {
             // Commit rejected the changed domain; the marks are discarded when the domain is
             // destroyed.
             ErrorDialog dialog = new ErrorDialog(m_bundle.getString("MonitoringAppDomain.Commit.Error"));
            dialog.setAvailableButtons(1);
            // show warning message
            openModalDialog(dialog);
        } finally {
            if (mdomain != null) {
               mdomain.destroy();
            }
        }
    }

    /**
     * Check if all nodes in the list can be removed.
     * 
     * @param nodes list of nodes
     * @return true if all nodes in the list can be removed, false otherwise
     */
    private boolean okToRemove(List nodes) {
        // An empty list returns true.
        boolean retVal = true;
        Iterator iter = nodes.iterator();
        while (iter.hasNext()) {
            MonitoringApplication appl = (MonitoringApplication) iter.next();
            if (!appl.canBeRemoved()) {
                retVal = false;
                break;
            }
        }
        return retVal;
    }

    /**
     * This method does all the work of columns configuration and dynamic model
     * creation for the table.
     */
    private EntityCollectionTableModel createTableModel() {
        // set up the column headers
        Object columns[] = {
                m_bundle.getString("MonitoringConsoleContentCollectionPane.MonitoringArchive.label"),
                m_bundle.getString("MonitoringConsoleContentCollectionPane.MonitoringArchiveDescription.label"),
                m_bundle.getString("MonitoringConsoleContentCollectionPane.MonitoringArchiveVersion.label") };

        // The model reads m_marCollection directly, so the collection must be filled before this
        // is called.
        return new RefreshableEntityCollectionTableModel(
                columns, m_marCollection,
                new EntityCollectionTableModel.DefaultRowFilter(),
                new EntityCollectionTableModel.ColumnMapper() {
                    // maps the entity that each row represents to the table
                    // view's data model
                    public Object[] getRow(Object entity) {
                        MonitoringApplication marEntity = (MonitoringApplication) entity;
                        Object[] data = new Object[3];
                        // The first column holds the entity itself, which the viewer uses for
                        // click events and selection.
                        data[0] = marEntity;
                        data[1] = marEntity.getDescription();
                        data[2] = marEntity.getVersion();
                        return data;
                    }
                });
    }

    /**
     * To handle customized content.
     */
    public void display(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        super.display(req, res);
    }
}
