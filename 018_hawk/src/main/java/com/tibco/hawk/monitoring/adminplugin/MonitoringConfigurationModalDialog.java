/*
 * Shows the targets of one monitoring configuration in a table and lets the user add targets,
 * remove targets, view the configuration's rulebase and deploy or undeploy targets. The
 * constructor calls initialize, which calls addContainerContents; that builds the table through
 * createTableModel, and createTableModel first runs updateTargetCollection to reload the
 * configuration and keep only its enabled targets. Every change goes through a mutable domain from
 * MonitoringAppDomain that is committed and then destroyed. After each action, refresh() rebuilds
 * the whole view from stored data, so the table shows the committed state and the earlier
 * selection is lost.
 */
package com.tibco.hawk.monitoring.adminplugin;

import COM.TIBCO.hawk.config.rbengine.rulebase.Rulebase;
import COM.TIBCO.hawk.config.rbengine.rulebase.RulebaseXML;

import com.tibco.administrator.AbstractConsole;
import com.tibco.administrator.Console;
import com.tibco.administrator.EntityButton;
import com.tibco.administrator.EntityCollectionViewer;
import com.tibco.hawk.monitoring.common.MonitoringAppDomain;
import com.tibco.hawk.monitoring.common.MonitoringApplication;
import com.tibco.hawk.monitoring.common.MonitoringConfiguration;
import com.tibco.hawk.monitoring.common.MonitoringConfigurationDeployer;
import com.tibco.hawk.monitoring.common.MonitoringConfigurationTarget;
import com.tibco.hawk.monitoring.common.MonitoringException;
import com.tibco.hawk.monitoring.common.Target;
import com.tibco.hawk.monitoring.common.build.MutableMonitoringConfiguration;
import com.tibco.hawk.monitoring.common.build.MutableMonitoringConfigurationTarget;
import com.tibco.pof.admindomain.AdministrationDomain;
import com.tibco.pof.entity.EntityInvalidSyntaxException;
import com.tibco.pof.entity.build.MutableDomain;
import com.tibco.pof.log.Logger;
import com.tibco.wfc.Button;
import com.tibco.wfc.DefaultContainer;
import com.tibco.wfc.HelpContext;
import com.tibco.wfc.MessageBox;
import com.tibco.wfc.ModalDialog;
import com.tibco.wfc.TableView;
import com.tibco.wfc.listview.NamedListElement;
import com.tibco.wfc.modaldialog.ErrorDialog;
import com.tibco.wfc.tableview.DefaultTableCellRenderer;
import com.tibco.wfc.tableview.DefaultTableSelectionModel;
import com.tibco.wfc.tableview.EntityCollectionTableModel;
import com.tibco.wfc.tableview.TableSelectabilityModel;
import com.tibco.wfc.util.ResourceManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Represents dialog for monitoring configuration
 *
 */
public class MonitoringConfigurationModalDialog extends ModalDialog {

    /**
     * Matched with startsWith against a target's deployment status in the row mapper, so any
     * status beginning with this word gets a load suffix.
     */
    private static String DEPLOYED_STATE = "Deployed";
    /**
     * The load suffixes below begin with a space because they are appended straight to the
     * deployment status text, giving for example "Deployed (Loaded)".
     */
    private static String LOADED_STATE = " (Loaded)";
    private static String NOT_LOADED_STATE = " (Not Loaded)";
    private static String UNKNOWN_STATE = " (Unknown)";

    /**
     * Null when the single-argument constructor is used; the code treats null as a writable
     * console, so the add and remove buttons stay enabled and rows can be selected.
     */
    private AbstractConsole     m_console;
    private ResourceBundle      m_bundle;
    /**
     * Replaced with a freshly fetched copy each time updateTargetCollection runs, so after a
     * refresh every method reads the reloaded entity rather than the one passed to the
     * constructor.
     */
    private MonitoringConfiguration	    m_monitoringConfiguration; 

    /**
     * Null until the first table model is built; then holds only the enabled targets. The table
     * model is built over this list, and onAddTarget passes it to AddTargetsDialog as the set of
     * targets that already exist.
     */
    private ArrayList m_targetCollection = null;

    /**
     * Recreated on every rebuild; the action handlers read the current selection from its show-all
     * view component.
     */
    private EntityCollectionViewer      m_targetsCollectionViewer = null;
    private Button                      m_addTargetButton = null;
    private Button                      m_removeTargetButton = null;
    private Button                      m_showRbDefinitionButton = null;
    private Button                      m_deployButton = null;
    private Button                      m_undeployButton = null;
    private TableView                   m_targetsListTable = null;
    
    /**
     * Read once in the constructor from the parent application and handed to AddTargetsDialog; it
     * is not updated on refresh.
     */
    private String m_currDomain;
    
    /**
     * Created once per dialog and reused by transform for every rulebase view.
     */
    private TransformerFactory m_transformerFactory = null;

    /**
     * Passes a null console, so the dialog behaves as writable.
     */
    protected MonitoringConfigurationModalDialog(MonitoringConfiguration entity) {
        this(entity, null);
    }

    /**
     * The configuration's entity-store parent must be a MonitoringApplication, or the cast below
     * throws ClassCastException. The resource bundle and configuration must be set before
     * initialize runs, because building the table reads column labels from the bundle and targets
     * from the configuration.
     */
    protected MonitoringConfigurationModalDialog(MonitoringConfiguration entity, Console console) {
        m_console = (AbstractConsole)console;
        m_monitoringConfiguration = entity;
        
        m_currDomain =((MonitoringApplication)m_monitoringConfiguration.getEntityStoreParent()).getCurrentDomain();

        m_bundle = ResourceManager.getResourceBundle(this,MonitoringConsole.MONITORING_CONSOLE_APPLICATION_RESOURCE_BUNDLE);
        setHelpContext(new HelpContext("com.tibco.hawk.monitoring.adminplugin.MonitoringConfigurationModalDialog"));

        // The caption ends with the configuration's string form.
        setCaption(m_bundle.getString("MonitoringConfigurationModalDialog.Caption") + m_monitoringConfiguration);

        m_transformerFactory = TransformerFactory.newInstance();
        
        // Runs last because it uses the bundle and configuration set above.
        initialize();
    }

    /**
     * Builds a new one-column container and replaces the dialog content with it, which is how
     * refresh discards the old table and buttons.
     */
    public void initialize() {
        DefaultContainer tabContents = new DefaultContainer(1);
        tabContents.setCaption(m_monitoringConfiguration.getName());

        addContainerContents(tabContents);

        setDialogContent(tabContents);
    }

    /**
     * Builds the target table and its action buttons inside the given container. A read-only
     * console disables add and remove, and the selection listener and row selection are only set
     * up when the console is writable or absent.
     */
    public void addContainerContents(final DefaultContainer container) {

        m_targetsCollectionViewer = null;
        EntityCollectionTableModel model = createTableModel();
        m_targetsListTable = new TableView(model);
        // Selection starts off; the selectability model below accepts every row, and selection is
        // switched on through the viewer only in writable mode.
        m_targetsListTable.setSelectionAllowed(false);
        TableSelectabilityModel selectabilityModel = new TableSelectabilityModel() {
            public boolean isSelectable(int sel) {
                return true;
            }
        };
        m_targetsListTable.setSelectionModel(new DefaultTableSelectionModel(selectabilityModel));
        // The first column holds the NamedListElement built by the row mapper, and it is drawn
        // with an EntityButton renderer.
        m_targetsListTable.getColumnModel().getColumn(0).setCellRenderer(new DefaultTableCellRenderer(new EntityButton()));

        m_targetsCollectionViewer = new EntityCollectionViewer(m_targetsListTable);
        m_targetsCollectionViewer.setSelectionAllowed(false);

        m_addTargetButton = addAddTargetButton();
        m_targetsCollectionViewer.addActionButton(m_addTargetButton);

        m_removeTargetButton = addRemoveTargetButton();
        m_targetsCollectionViewer.addActionButton(m_removeTargetButton);

        if(m_console != null && m_console.isReadOnly()) {
            m_addTargetButton.setEnabled(false);
            m_removeTargetButton.setEnabled(false);
        }

        // Compares the configuration's name, ignoring case, so the rulebase button is added for
        // every configuration except ones named "schedules" or "rb-map".
        if((!m_monitoringConfiguration.getName().equalsIgnoreCase("schedules")) && (!m_monitoringConfiguration.getName().equalsIgnoreCase("rb-map"))) {
            m_showRbDefinitionButton = addShowRbDefinitionButton();
            m_targetsCollectionViewer.addActionButton(m_showRbDefinitionButton);
        }

        // The remove button is enabled only when at least one row is selected and no selected
        // target is deployed; for example, selecting two targets where one is deployed leaves it
        // disabled.
        if(m_console == null || !m_console.isReadOnly()) {
            m_targetsListTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    m_removeTargetButton.setEnabled((m_targetsListTable.getSelectionCount() > 0)&& isAllAreDeployable());
                }
            });

            m_targetsCollectionViewer.setSelectionAllowed(true);
        }

        // After setting 40 rows per page, switches to the show-all view; selection is later read
        // from getShowAllViewComponent.
        m_targetsCollectionViewer.setPageSize(40);
        m_targetsCollectionViewer.onShowAll();

        container.add(m_targetsCollectionViewer);
    }

    /**
     * Rebuilds the dialog from stored data, so the target list is reloaded and any selection is
     * dropped.
     */
    public void refresh() {
        initialize();
    }

    /**
     * Returns true when no selected target is deployed, stopping at the first deployed one; an
     * empty selection gives true.
     */
    private boolean isAllAreDeployable() {
        boolean retVal = true;
        List selectedNodes = ((TableView)m_targetsCollectionViewer.getShowAllViewComponent()).getSelectedNodes();
        Iterator iter = selectedNodes.iterator();
        while (iter.hasNext()) {
            NamedListElement element = (NamedListElement) iter.next();
            MonitoringConfigurationTarget target = (MonitoringConfigurationTarget)element.getUserObject();
            if(target.isDeployed()) {
                retVal = false;
                break;
            }
        }

        return retVal;
    }

    /**
     * Returns true when every selected target is deployed, stopping at the first one that is not;
     * an empty selection also gives true.
     */
    private boolean isAllAreDeployed() {
        boolean retVal = true;
        List selectedNodes = ((TableView)m_targetsCollectionViewer.getShowAllViewComponent()).getSelectedNodes();
        Iterator iter = selectedNodes.iterator();
        while (iter.hasNext()) {
            NamedListElement element = (NamedListElement) iter.next();
            MonitoringConfigurationTarget target = (MonitoringConfigurationTarget)element.getUserObject();
            if(!target.isDeployed()) {
                retVal = false;
                break;
            }
        }

        return retVal;
    }

    /**
     * Created enabled; addContainerContents disables it afterwards when the console is read-only.
     */
    private Button addAddTargetButton() {
        Button addTargetButton = new Button();
        addTargetButton.setCaption(m_bundle.getString("MonitoringConfigurationModalDialog.Button.AddTarget.label"));
        ActionListener addMapListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onAddTarget();
            }
        };
        addTargetButton.addActionListener(addMapListener);
        addTargetButton.setEnabled(true);
        return addTargetButton;
    }

    /**
     * Writes the targets picked in AddTargetsDialog into the configuration through one mutable
     * domain and commits them together. If the parent application cannot be found, only an error
     * is shown and nothing is written. Failures are logged and shown in an error dialog, and the
     * finally block destroys the domain if it was obtained.
     */
    private void updateAddedTargets(ArrayList newTargetsCollection) {
        MutableDomain mutableDomain = null;
        try {
            MonitoringApplication app = MonitoringAppDomain.instance().getMonitoringApplication(m_monitoringConfiguration.getParentMonitoringApplicationName(),
                                                                                                m_monitoringConfiguration.getCurrConfiguredDomain());
            if(app != null) {
                mutableDomain = MonitoringAppDomain.instance().getMutableAppDomain();

                Iterator iter = newTargetsCollection.iterator();
                while(iter.hasNext()) {
                    Target t = (Target)iter.next();
                    // Looked up again for each target; when it comes back null, that target is
                    // skipped without any message.
                    MutableMonitoringConfiguration mutableConf = MonitoringAppDomain.getMutableMonitoringConfiguration(mutableDomain, m_monitoringConfiguration);
                    if(mutableConf != null) {
                        // The new entry's name is the target name joined directly to the
                        // application configuration name, with no separator; for example "host1"
                        // and "appA" give "host1appA".
                        MutableMonitoringConfigurationTarget monitoringConfigurationTarget = mutableConf.addMonitoringConfigurationTarget(t.getTargetName()+t.getAppConfName());
                        monitoringConfigurationTarget.setAppConfId(t.getAppConfId());
                        monitoringConfigurationTarget.setTargetName(t.getTargetName());
                        monitoringConfigurationTarget.setAppConfName(t.getAppConfName());
                        monitoringConfigurationTarget.setDomainName(t.getDomainName());
                        monitoringConfigurationTarget.setDeploymentName(t.getDeploymentName());
                        monitoringConfigurationTarget.setMachineName(t.getMachineName());
                        monitoringConfigurationTarget.setComponentInstanceName(t.getComponentInstanceName());
                        // Must be true for the target to appear, because updateTargetCollection
                        // keeps only enabled targets.
                        monitoringConfigurationTarget.setEnabled(true);
                        monitoringConfigurationTarget.setRepositoryTarget(t.isRepositoryTarget());
                    }
                }

                // A single commit covers all added targets; an exception thrown earlier in the
                // loop skips it and goes to the catch blocks.
                mutableDomain.commit();
                mutableDomain.destroy();
            } else {
                Logger.getLogger().debug("infoRole",
                                         MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER,m_bundle.getString("MonitoringConfigurationModalDialog.ParentMonitoringApplication.DoesNotExists.Error"),
                                         null);
                ErrorDialog dialog = new ErrorDialog(m_bundle.getString("MonitoringConfigurationModalDialog.ParentMonitoringApplication.DoesNotExists.Error"));
                dialog.setAvailableButtons(1);
                getModalContainer().openModalDialog(dialog);
            }
        } catch (EntityInvalidSyntaxException ex) {
            Logger.getLogger().debug("errorRole",
                                     MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER,Logger.getExceptionStackTrace(ex),
                                     null);
            ErrorDialog dialog = new ErrorDialog((m_bundle.getString("MonitoringConfigurationModalDialog.POF.Failure.GeneralError") + " " + ex.getMessage()) );
            dialog.setAvailableButtons(1);
            getModalContainer().openModalDialog(dialog);
        } catch (MonitoringException e) {
            Logger.getLogger().debug("errorRole",
                                     MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER,Logger.getExceptionStackTrace(e),
                                     null);
            ErrorDialog dialog = new ErrorDialog((m_bundle.getString("MonitoringAppDomain.Instance.Error") + " " + e.getMessage()));
            dialog.setAvailableButtons(1);
            getModalContainer().openModalDialog(dialog);
        } finally {
            // Destroys the domain on every path, including when an exception was raised before the
            // commit.
            if(mutableDomain != null)
                mutableDomain.destroy();
        }
    }

    /**
     * Checks that the parent application still exists, then opens AddTargetsDialog with the
     * current domain, the existing targets, an empty list for the dialog to fill and the
     * configuration type. Only the dialog's OK action stores the picked targets and rebuilds the
     * view; closing it another way changes nothing.
     */
    private void onAddTarget() {
        try {
            MonitoringApplication mapp = MonitoringAppDomain.instance().getMonitoringApplication(m_monitoringConfiguration.getParentMonitoringApplicationName(),
                                                                                                 m_monitoringConfiguration.getCurrConfiguredDomain());
            if(mapp == null) {
                Logger.getLogger().debug("infoRole",
                                         MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER, m_bundle.getString("MonitoringConfigurationModalDialog.ParentMonitoringApplication.DoesNotExists.Error"),
                                         null);
                ErrorDialog dialog = new ErrorDialog(m_bundle.getString("MonitoringConfigurationModalDialog.ParentMonitoringApplication.DoesNotExists.Error"));
                dialog.setAvailableButtons(1);
                getModalContainer().openModalDialog(dialog);
            } else {
                // The anonymous listener below captures this list, so it must not be reassigned.
                ArrayList newTargetsCollection = new ArrayList();

                AddTargetsDialog dialog=new AddTargetsDialog(m_currDomain,m_targetCollection,newTargetsCollection,m_monitoringConfiguration.getConfigurationType());
                dialog.addOkActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        updateAddedTargets(newTargetsCollection);
                        refresh();
                    }
                });
                getModalContainer().openModalDialog(dialog);
            }
        } catch (MonitoringException ex) {
            Logger.getLogger().debug("errorRole",
                                     MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER,Logger.getExceptionStackTrace(ex),
                                     null);
            ErrorDialog dialog = new ErrorDialog((m_bundle.getString("MonitoringAppDomain.Instance.Error") + " " + ex.getMessage()));
            dialog.setAvailableButtons(1);
            getModalContainer().openModalDialog(dialog);
        }
    }

    /**
     * Starts disabled; the selection listener enables it once a removable selection exists.
     */
    private Button addRemoveTargetButton() {
        Button removeTargetButton = new Button();
        removeTargetButton.setCaption(m_bundle.getString("MonitoringConfigurationModalDialog.Button.RemoveTarget.label"));
        ActionListener addMapListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onRemoveTarget();
                refresh();
            }
        };
        removeTargetButton.addActionListener(addMapListener);
        removeTargetButton.setEnabled(false);
        return removeTargetButton;
    }

    /**
     * The listener refreshes after opening the rulebase dialog, rebuilding the target table
     * underneath it.
     */
    private Button addShowRbDefinitionButton() {
        Button showRbButton = new Button();
        showRbButton.setCaption(m_bundle.getString("MonitoringConfigurationModalDialog.Button.ShowRbDefinition.label"));
        ActionListener addMapListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onShowRbDefinition();
                refresh();
            }
        };
        showRbButton.addActionListener(addMapListener);
        showRbButton.setEnabled(true);
        return showRbButton;
    }

    /**
     * Marks every selected target for deletion and commits once, but only when none of them is
     * deployed. The outer try handles a failure to reach MonitoringAppDomain; the inner one
     * handles failures while editing the domain.
     */
    private void onRemoveTarget() {
        try {
            MonitoringApplication mapp = MonitoringAppDomain.instance().getMonitoringApplication(m_monitoringConfiguration.getParentMonitoringApplicationName(),
                                                                                                 m_monitoringConfiguration.getCurrConfiguredDomain());
            if(mapp == null) {
                Logger.getLogger().debug("infoRole",
                                         MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER, m_bundle.getString("MonitoringConfigurationModalDialog.ParentMonitoringApplication.DoesNotExists.Error"),
                                         null);
                ErrorDialog dialog = new ErrorDialog(m_bundle.getString("MonitoringConfigurationModalDialog.ParentMonitoringApplication.DoesNotExists.Error"));
                dialog.setAvailableButtons(1);
                getModalContainer().openModalDialog(dialog);
            } else {
                MutableDomain mutableDomain = null;
                try {
                    mutableDomain = MonitoringAppDomain.instance().getMutableAppDomain();

                    List selectedNodes = ((TableView)m_targetsCollectionViewer.getShowAllViewComponent()).getSelectedNodes();
                    // Checks the deployed state again at click time, so a deployed target is
                    // refused even if the button was enabled; in that case nothing is marked and
                    // an error dialog is shown.
                    if(okToRemove(selectedNodes)) {
                        Iterator iter = selectedNodes.iterator();
                        while (iter.hasNext()) {
                            NamedListElement element = (NamedListElement) iter.next();
                            MonitoringConfigurationTarget target = (MonitoringConfigurationTarget)element.getUserObject();
                            // Finds the editable counterpart of the displayed target inside this
                            // mutable domain; the deletion mark is applied to that copy.
                            MutableMonitoringConfigurationTarget mutableTarget = MonitoringAppDomain.getMutableMonitoringConfigurationTarget(mutableDomain, target);
                            MonitoringAppDomain.markForDeletion(mutableTarget);
                        }

                        mutableDomain.commit();
                        mutableDomain.destroy();
                    } else {
                        ErrorDialog dialog = new ErrorDialog(m_bundle.getString("MonitoringConfigurationModalDialog.RemoveTarget.InDeployedState.Error"));
                        dialog.setAvailableButtons(1);
                        getModalContainer().openModalDialog(dialog);
                    }
                } catch (EntityInvalidSyntaxException e) {
                    Logger.getLogger().debug("errorRole",
                                             MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER,Logger.getExceptionStackTrace(e),
                                             null);
                    ErrorDialog dialog = new ErrorDialog((m_bundle.getString("MonitoringConfigurationModalDialog.POF.Failure.GeneralError") + " " + e.getMessage()) );
                    dialog.setAvailableButtons(1);
                    getModalContainer().openModalDialog(dialog);
                } catch (MonitoringException ex) {
                    Logger.getLogger().debug("errorRole",
                                             MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER,Logger.getExceptionStackTrace(ex),
                                             null);
                    ErrorDialog dialog = new ErrorDialog((m_bundle.getString("MonitoringAppDomain.Instance.Error") + " " + ex.getMessage()));
                    dialog.setAvailableButtons(1);
                    getModalContainer().openModalDialog(dialog);
                } finally {
                    if(mutableDomain != null)
                        mutableDomain.destroy();

                    // Runs on success, on refusal and on error, so the table always matches stored
                    // data afterwards.
                    refresh();
                }
            }
        } catch (MonitoringException ex) {
            Logger.getLogger().debug("errorRole",
                                     MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER,Logger.getExceptionStackTrace(ex),
                                     null);
            ErrorDialog dialog = new ErrorDialog((m_bundle.getString("MonitoringAppDomain.Instance.Error") + " " + ex.getMessage()));
            dialog.setAvailableButtons(1);
            getModalContainer().openModalDialog(dialog);
        }
    }

    /**
     * Opens a dialog showing the configuration's rulebase. A placeholder dialog with button set 4
     * is prepared for error cases; on success it is replaced by one titled with the rulebase name,
     * holding the rulebase XML, styled when the stylesheet is on the classpath. Any exception,
     * including a NullPointerException when the parent application is missing, is shown as a
     * message inside the placeholder.
     */
    private void onShowRbDefinition() {
        ModalDialog rulebaseModalDialog = new ModalDialog();
        rulebaseModalDialog.setAvailableButtons(4);
        rulebaseModalDialog.setCaption(m_bundle.getString("MonitoringConfigurationModalDialog.Drilldown.Rulebase.Caption.label"));
        DefaultContainer tabContents = new DefaultContainer(1);
        try  {
            MonitoringApplication mapp = MonitoringAppDomain.instance().getMonitoringApplication(m_monitoringConfiguration.getParentMonitoringApplicationName(),
                                                                                                 m_monitoringConfiguration.getCurrConfiguredDomain());
            Rulebase rulebase = mapp.getRulebase(m_monitoringConfiguration);
            if (rulebase == null) {
                tabContents.add(new MessageBox("Unable to retrieve rulebase from agent."));

                rulebaseModalDialog.setDialogContent(tabContents);
            } else {
                String rbXML = new RulebaseXML(rulebase).getXMLString();
                // Re-decodes the string's default-charset bytes as UTF-8; when the platform
                // default charset is UTF-8 the text is unchanged.
                rbXML = new String(rbXML.getBytes(),"UTF-8");
                ByteArrayInputStream bais = new ByteArrayInputStream(rbXML.getBytes());
                InputStream xsl=MonitoringConfigurationModalDialog.class.getResourceAsStream("/xsl/rulebase.xsl");
                // When the stylesheet resource is absent, the raw rulebase XML is shown.
                if(xsl!=null) {
                    rbXML = transform(xsl,bais);
                }
                bais.close();
                // Replacing the dialog drops the placeholder's caption and button set, which apply
                // only on the error paths.
                rulebaseModalDialog = new ModalDialog(rulebase.getName(), rbXML);
                rulebaseModalDialog.setAvailableButtons(1);
            }
        } catch (Exception e) {
            tabContents.add(new MessageBox(e));
            rulebaseModalDialog.setDialogContent(tabContents);
        }
        ModalDialog.findModalContainer(this).openModalDialog(rulebaseModalDialog);
    }
    
    /**
     * Compiles the stylesheet into a new Transformer on each call, writes the output into a byte
     * buffer and decodes it with the platform default charset.
     */
    String transform(InputStream xsl, InputStream rulebase) throws TransformerException, TransformerConfigurationException, FileNotFoundException, IOException {
        Transformer tranform = m_transformerFactory.newTransformer(new StreamSource(xsl));
        ByteArrayOutputStream fos=new ByteArrayOutputStream();
        tranform.transform(new StreamSource(rulebase),new StreamResult(fos));
        fos.close();
        return fos.toString();
    }

    /**
     * Created disabled; its listener deploys the selected targets and then rebuilds the view.
     */
    private Button addDeployButton() {
        Button deployButton = new Button();
        deployButton.setCaption(m_bundle.getString("MonitoringConfigurationModalDialog.Button.Deploy.label"));
        ActionListener deployListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onDeploy();
                refresh();
            }
        };
        deployButton.addActionListener(deployListener);
        deployButton.setEnabled(false);
        return deployButton;
    }

    /**
     * Created disabled; its listener undeploys the selected targets and then rebuilds the view.
     */
    private Button addUnDeployButton() {
        Button deployButton = new Button();
        deployButton.setCaption(m_bundle.getString("MonitoringConfigurationModalDialog.Button.UnDeploy.label"));
        ActionListener undeployListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onUndeploy();
                refresh();
            }
        };
        deployButton.addActionListener(undeployListener);
        deployButton.setEnabled(false);
        return deployButton;
    }

    /**
     * Deploys each selected target: marks it deployed in a mutable domain, sends the rulebase to
     * it through MonitoringConfigurationDeployer, then commits. Each target gets its own domain
     * and commit, so targets handled before a failure keep their committed state. A target is
     * skipped without any message when the configuration has no rulebase, and an empty selection
     * does nothing.
     */
    protected void onDeploy() {
        MutableDomain mutableDomain = null;
        try {
            List selectedNodes = ((TableView)m_targetsCollectionViewer.getShowAllViewComponent()).getSelectedNodes();
            Iterator iter = selectedNodes.iterator();
            while (iter.hasNext()) {
                NamedListElement element = (NamedListElement) iter.next();
                MonitoringConfigurationTarget target = (MonitoringConfigurationTarget)element.getUserObject();
                // Looked up once per selected target, so a missing parent application opens one
                // error dialog for each selected target.
                MonitoringApplication mapp = MonitoringAppDomain.instance().getMonitoringApplication(m_monitoringConfiguration.getParentMonitoringApplicationName(),
                                                                                                     m_monitoringConfiguration.getCurrConfiguredDomain());
                if(mapp != null) {
                    Rulebase rbs = mapp.getRulebase(m_monitoringConfiguration);
                    if(rbs != null) {
                        mutableDomain = MonitoringAppDomain.instance().getMutableAppDomain();

                        MutableMonitoringConfigurationTarget mutableTarget = MonitoringAppDomain.getMutableMonitoringConfigurationTarget(mutableDomain, target);
                        // The flag is set before the deploy call; if deploy throws, the commit
                        // below is skipped and the catch block reports the failure.
                        mutableTarget.setDeployed(true);
                        // Only the exact type string "hawk-agent" is passed through; any other
                        // type sends null as the deployment type.
                        if(m_monitoringConfiguration.getConfigurationType().equals("hawk-agent"))
                            MonitoringConfigurationDeployer.deploy("hawk-agent",rbs,target,mapp.getName());                            
                        else
                            MonitoringConfigurationDeployer.deploy(null,rbs,target,mapp.getName());
                        mutableDomain.commit();
                        mutableDomain.destroy();
                    }
                } else {
                    Logger.getLogger().debug("infoRole",
                                             MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER, m_bundle.getString("MonitoringConfigurationModalDialog.ParentMonitoringApplication.DoesNotExists.Error"),
                                             null);
                    ErrorDialog dialog = new ErrorDialog(m_bundle.getString("MonitoringConfigurationModalDialog.ParentMonitoringApplication.DoesNotExists.Error"));
                    dialog.setAvailableButtons(1);
                    getModalContainer().openModalDialog(dialog);
                }
            }
        } catch (MonitoringException e) {
            Logger.getLogger().debug("errorRole",
                                      MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER, Logger.getExceptionStackTrace(e),
                                       null);
            ErrorDialog dialog = new ErrorDialog((m_bundle.getString("MonitoringConfigurationModalDialog.Deploy.Failure.Error") + " " + e.getMessage()));
            dialog.setAvailableButtons(1);
            getModalContainer().openModalDialog(dialog);
        } catch (EntityInvalidSyntaxException ex) {
            Logger.getLogger().debug("errorRole",
                                     MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER,Logger.getExceptionStackTrace(ex),
                                     null);
            ErrorDialog dialog = new ErrorDialog((m_bundle.getString("MonitoringConfigurationModalDialog.POF.Failure.GeneralError") + " " + ex.getMessage()) );
            dialog.setAvailableButtons(1);
            getModalContainer().openModalDialog(dialog);
        } finally {
            if(mutableDomain != null)
                mutableDomain.destroy();
        }
    }

    /**
     * Reverses onDeploy for each selected target: clears the deployed flag, calls
     * MonitoringConfigurationDeployer.undeploy and commits, with one mutable domain per target.
     * The parent application and rulebase are looked up once before the loop; when the rulebase is
     * null, nothing happens and no message is shown.
     */
    protected void onUndeploy() {
        MutableDomain mutableDomain = null;
        try {
            MonitoringApplication mapp = MonitoringAppDomain.instance().getMonitoringApplication(m_monitoringConfiguration.getParentMonitoringApplicationName(),
                                                                                                 m_monitoringConfiguration.getCurrConfiguredDomain());
            if(mapp != null) {
                Rulebase rbs = mapp.getRulebase(m_monitoringConfiguration);
                if(rbs != null) {
                    List selectedNodes = ((TableView)m_targetsCollectionViewer.getShowAllViewComponent()).getSelectedNodes();
                    Iterator iter = selectedNodes.iterator();
                    while (iter.hasNext()) {
                        NamedListElement element = (NamedListElement) iter.next();
                        MonitoringConfigurationTarget target = (MonitoringConfigurationTarget)element.getUserObject();

                        mutableDomain = MonitoringAppDomain.instance().getMutableAppDomain();

                        MutableMonitoringConfigurationTarget mutableTarget = MonitoringAppDomain.getMutableMonitoringConfigurationTarget(mutableDomain, target);
                        mutableTarget.setDeployed(false);
                        // Chooses the undeploy type the same way as onDeploy: "hawk-agent"
                        // exactly, otherwise null.
                        if(m_monitoringConfiguration.getConfigurationType().equals("hawk-agent"))
                            MonitoringConfigurationDeployer.undeploy("hawk-agent",rbs,target,mapp.getName());
                        else
                            MonitoringConfigurationDeployer.undeploy(null,rbs,target,mapp.getName());
                        
                        mutableDomain.commit();
                        mutableDomain.destroy();
                    }
                }
            } else {
                Logger.getLogger().debug("infoRole",
                                         MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER, m_bundle.getString("MonitoringConfigurationModalDialog.ParentMonitoringApplication.DoesNotExists.Error"),
                                         null);
                ErrorDialog dialog = new ErrorDialog(m_bundle.getString("MonitoringConfigurationModalDialog.ParentMonitoringApplication.DoesNotExists.Error"));
                dialog.setAvailableButtons(1);
                getModalContainer().openModalDialog(dialog);
            }
        } catch (MonitoringException e) {
            Logger.getLogger().debug("errorRole",
                                      MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER, Logger.getExceptionStackTrace(e),
                                       null);
            ErrorDialog dialog = new ErrorDialog((m_bundle.getString("MonitoringConfigurationModalDialog.Undeploy.Failure.Error") + " " + e.getMessage()));
            dialog.setAvailableButtons(1);
            getModalContainer().openModalDialog(dialog);
            } catch (EntityInvalidSyntaxException ex) {
                Logger.getLogger().debug("errorRole",
                                         MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER,Logger.getExceptionStackTrace(ex),
                                         null);
                ErrorDialog dialog = new ErrorDialog((m_bundle.getString("MonitoringConfigurationModalDialog.POF.Failure.GeneralError") + " " + ex.getMessage()) );
                dialog.setAvailableButtons(1);
                getModalContainer().openModalDialog(dialog);
            } finally {
                if(mutableDomain != null)
                    mutableDomain.destroy();
            }
    }

    /**
     * Adds nothing to the base behavior; each action has already committed its own changes by the
     * time OK is pressed.
     */
    protected void onOk() {
        super.onOk();
    }

    /**
     * Replaces m_targetCollection with a new list, reloads the configuration by name from its
     * parent application and keeps only enabled targets. When the application is missing, the
     * change is only logged, the list stays empty and the previous configuration object is kept. A
     * MonitoringException leaves whatever was added so far and shows an error dialog.
     */
    private void updateTargetCollection() {
        m_targetCollection = new ArrayList();
        try {
            MonitoringApplication app = MonitoringAppDomain.instance().getMonitoringApplication(m_monitoringConfiguration.getParentMonitoringApplicationName(),
                                                                                                m_monitoringConfiguration.getCurrConfiguredDomain());
            if(app == null) { 
                Logger.getLogger().debug("infoRole",
                                     MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER,
                                     m_bundle.getString("MonitoringConfigurationModalDialog.ParentMonitoringApplication.DoesNotExists.Error"),
                                     null);
            }else 
            {
            	/*refresh m_monitoringConfiguration*/
            	m_monitoringConfiguration = app.getMonitoringConfiguration(m_monitoringConfiguration.getName());
            	for (Iterator iter = m_monitoringConfiguration.getMonitoringConfigurationTargets(); iter.hasNext(); ) {
                MonitoringConfigurationTarget target = (MonitoringConfigurationTarget)iter.next();
                if(target.isEnabled()) {
                    m_targetCollection.add(target);
                }
            }
         }
        } catch (MonitoringException ex) {
            ex.printStackTrace();
            Logger.getLogger().debug("errorRole",
                                     MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER,Logger.getExceptionStackTrace(ex),
                                     null);
            ErrorDialog dialog = new ErrorDialog((m_bundle.getString("MonitoringAppDomain.Instance.Error") + " " + ex.getMessage()));
            dialog.setAvailableButtons(1);
            getModalContainer().openModalDialog(dialog);
        }
    }

    /**
     * Builds a three-column model (target, application configuration name, status) over a freshly
     * reloaded target list; the column mapper below turns each target into one row each time the
     * table asks for it.
     */
    private EntityCollectionTableModel createTableModel() {
        Object[] columns = new Object[] {
                                          m_bundle.getString("MonitoringConfigurationModalDialog.Table.Column.Target.label"),
                                          m_bundle.getString("MonitoringConfigurationModalDialog.Table.Column.Application.label"),
                                          m_bundle.getString("MonitoringConfigurationModalDialog.Table.Column.Status.label")
        };

        // Must run before the model is created, because the model is built over the list this call
        // replaces.
        updateTargetCollection();

        return new EntityCollectionTableModel(
            columns, m_targetCollection, new EntityCollectionTableModel.DefaultRowFilter(), new EntityCollectionTableModel.ColumnMapper() {
                public Object[] getRow(Object entity) {
                    MonitoringConfigurationTarget target = (MonitoringConfigurationTarget)entity;
                    NamedListElement element = null;

                    // For a target in this administration domain, the first cell also carries the
                    // admin entity from the deployer; when no such entity is found, the cell stays
                    // null. Targets from other domains always get an element with no entity.
                    if(target.getCurrConfiguredDomain().equals(AdministrationDomain.instance().getName())) {
                        Object pofEntity = MonitoringConfigurationDeployer.getAdminEntity(target, m_monitoringConfiguration.getConfigurationType());
                        if(pofEntity != null) {
                            element = new NamedListElement(target.getName(), target, pofEntity);
                        } 
                    }
                    else
                        element = new NamedListElement(target.getName(), target, null);

                    Object[] data = new Object[3];

                    data[0] = element;
                    data[1] = target.getAppConfName();
                    
                    // Only deployed statuses are checked against the agent; others are shown
                    // unchanged.
                    if(target.getDeploymentStatus().startsWith(DEPLOYED_STATE)) { 
                        String rbsName = null;
                        String agentName = target.getMachineName();
                        if(m_monitoringConfiguration.getConfigurationType().equals("hawk-agent")) {
                            // The expected rulebase name on the agent comes from the machine name
                            // for "hawk-agent" configurations, and otherwise from the deployment
                            // and component instance names.
                            rbsName = MonitoringConfigurationDeployer.getModifiedMonitoringConfigurationNameForMachineType(agentName,
                                                                                                                            m_monitoringConfiguration.getName(),
                                                                                                                            m_monitoringConfiguration.getParentMonitoringApplicationName());
                        } else {
                            rbsName = MonitoringConfigurationDeployer.getModifiedMonitoringConfigurationName(target.getDeploymentName(),
                                                                                                              target.getComponentInstanceName(),
                                                                                                              m_monitoringConfiguration.getName(),
                                                                                                              m_monitoringConfiguration.getParentMonitoringApplicationName());
                        }

                        try {
                            // Repository targets are judged by whether the repository is available
                            // for the agent's machine, not by whether a named rulebase is loaded.
                            if(target.isRepositoryTarget()) {
                                //check if the repository is available or not
                                boolean isRepAvail = MonitoringConfigurationDeployer.isRepositoryMaAvailable(target.getCurrConfiguredDomain(), agentName);
                                if(isRepAvail) {
                                    data[2] = target.getDeploymentStatus() + LOADED_STATE;
                                } else {
                                    data[2] = target.getDeploymentStatus() + "(Repository is not available)";
                                }
                            } else if(!(m_monitoringConfiguration.getConfigurationType().equals("schedules")
                                        || m_monitoringConfiguration.getConfigurationType().equals("rb-map"))) {
                                //for regular monitoring configurations
                                if(MonitoringConfigurationDeployer.isMonitoringConfigurationLoaded(target.getCurrConfiguredDomain(), agentName, rbsName) ) {
                                    data[2] = target.getDeploymentStatus() + LOADED_STATE;
                                } else {
                                    data[2] = target.getDeploymentStatus() + NOT_LOADED_STATE;
                                }
                            } else {
                                //for schedules and rb-map
                                data[2] = target.getDeploymentStatus() + LOADED_STATE;
                            }
                        } catch (com.tibco.hawk.monitoring.common.MonitoringException ex) {
                            Logger.getLogger().debug("debugRole",
                                                     MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER,Logger.getExceptionStackTrace(ex),
                                                     null);
                            data[2] = target.getDeploymentStatus() + UNKNOWN_STATE;
                        } 
                    } else {
                       data[2] = target.getDeploymentStatus();
                    }

                    return data;
                }
            });
    }

    /**
     * Returns false as soon as any given target is deployed; an empty list gives true.
     */
    private boolean okToRemove(List nodes) {
        boolean retVal = true;
        Iterator iter = nodes.iterator();
        while (iter.hasNext()) {
            NamedListElement element = (NamedListElement) iter.next();
            MonitoringConfigurationTarget target = (MonitoringConfigurationTarget)element.getUserObject();
            if(target.isDeployed()) {
                retVal = false;
                break;
            }
        }
        return retVal;
    }


}
