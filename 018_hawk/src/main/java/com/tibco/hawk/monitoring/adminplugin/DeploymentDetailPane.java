/*
 * Builds the deployment page for one monitoring application in an administrator console. The page
 * shows two tree tables side by side: the current configuration and the deployed configuration.
 * Both tables read one MarConfigurationMasterTreeModel, which pairs each application,
 * configuration and target with its deployed counterpart, or with a placeholder when that item is
 * not deployed. The Deploy and Undeploy buttons walk every configuration and its targets in a
 * mutable domain, change each target's deployed flag, call MonitoringConfigurationDeployer,
 * commit, and then reload m_app through refresh. init must run before display, because display
 * reads the checkbox and the deployed section that init creates, and it decides on each render
 * whether that section and its content are visible.
 */
package com.tibco.hawk.monitoring.adminplugin;

import COM.TIBCO.hawk.config.rbengine.rulebase.Rulebase;

import com.tibco.administrator.AbstractConsole;
import com.tibco.administrator.AbstractEntityDetailPane;
import com.tibco.administrator.ApplicationFrame;
import com.tibco.administrator.ButtonBar;
import com.tibco.administrator.Console;
import com.tibco.administrator.DefaultEntityAdapter;
import com.tibco.administrator.EntityAdapter;
import com.tibco.hawk.monitoring.common.DomainTarget;
import com.tibco.hawk.monitoring.common.MonitoringAppDomain;
import com.tibco.hawk.monitoring.common.MonitoringApplication;
import com.tibco.hawk.monitoring.common.MonitoringConfiguration;
import com.tibco.hawk.monitoring.common.MonitoringConfigurationDeployer;
import com.tibco.hawk.monitoring.common.MonitoringConfigurationTarget;
import com.tibco.hawk.monitoring.common.MonitoringException;
import com.tibco.hawk.monitoring.common.build.MutableMonitoringConfiguration;
import com.tibco.hawk.monitoring.common.build.MutableMonitoringConfigurationTarget;
import com.tibco.hawk.monitoring.common.impl.MonitoringApplicationImpl;
import com.tibco.hawk.monitoring.common.impl.MonitoringConfigurationImpl;
import com.tibco.hawk.monitoring.common.impl.MonitoringConfigurationTargetImpl;
import com.tibco.pof.admindomain.DeployedStatus;
import com.tibco.pof.admindomain.DeploymentStatus;
import com.tibco.pof.entity.Entity;
import com.tibco.pof.entity.EntityInvalidSyntaxException;
import com.tibco.pof.entity.build.MutableDomain;
import com.tibco.pof.log.Logger;
import com.tibco.wfc.Button;
import com.tibco.wfc.CheckboxField;
import com.tibco.wfc.Component;
import com.tibco.wfc.Container;
import com.tibco.wfc.DefaultContainer;
import com.tibco.wfc.HelpContext;
import com.tibco.wfc.ModalDialog;
import com.tibco.wfc.Section;
import com.tibco.wfc.TextField;
import com.tibco.wfc.TreeTableView;
import com.tibco.wfc.modaldialog.ErrorDialog;
import com.tibco.wfc.treetableview.AbstractTreeTableModel;
import com.tibco.wfc.treetableview.TreeTableModel;
import com.tibco.wfc.treeview.CheckboxTreeCellRenderer;
import com.tibco.wfc.treeview.NamedTreeNode;
import com.tibco.wfc.treeview.TreeClickabilityModel;
import com.tibco.wfc.treeview.TreeSelectabilityModel;
import com.tibco.wfc.treeview.synchronizedmodel.SynchronizedMasterTreeModel;
import com.tibco.wfc.treeview.synchronizedmodel.SynchronizedMasterTreeNode;
import com.tibco.wfc.treeview.synchronizedmodel.SynchronizedTreeNode;
import com.tibco.wfc.util.LocaleManager;
import com.tibco.wfc.util.ResourceManager;
import com.tibco.wfc.util.ServletRuntimeException;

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
 * Detail pane whose tree models are inner classes, so they read m_app, m_bundle and the shared
 * master model from the enclosing pane whenever the view asks for data.
 */
public class DeploymentDetailPane extends AbstractEntityDetailPane {

    /**
     * Status word shown for deployed items; it is also the prefix the deployed view tests a
     * target's deployment status against.
     */
    private static String DEPLOYED_STATE = "Deployed";

    /**
     * Suffix appended to a deployed target's status when its rulebase is found loaded, giving for
     * example "Deployed (Loaded)".
     */
    private static String LOADED_STATE = " (Loaded)";

    /**
     * Suffix for a deployed target whose rulebase the agent does not report as loaded, giving
     * "Deployed (Not Loaded)".
     */
    private static String NOT_LOADED_STATE = " (Not Loaded)";

    /**
     * Suffix used when the loaded check throws MonitoringException, giving "Deployed (Unknown)".
     */
    private static String UNKNOWN_STATE = " (Unknown)";

    /**
     * Created once by getDeployedConfigurationSection and only given new content on later calls;
     * display dereferences it, so it must exist before the first render.
     */
    private Section m_deployedConfigurationSection;
    
    /**
     * The console passed to init, kept as an AbstractConsole; it is used to open entity details,
     * to close this pane and to test read-only mode.
     */
    private AbstractConsole m_console;
    
    /**
     * The application being shown. refresh replaces it with the copy looked up by URI, and the
     * tree models and button callbacks read this field on every call, so they pick up the
     * replacement.
     */
    private MonitoringApplication m_app;
    
    private ResourceBundle m_bundle;
    
    /**
     * Its checked state is read on every render in display; it decides whether the deployed
     * section is shown.
     */
    private CheckboxField m_showDeployedConfigurationCheckbox;
    
    /**
     * Replaced by a new Section each time getCurrentConfigurationSection runs.
     */
    private Section m_activeConfigurationSection;
    
    /**
     * Single master model behind both views: the current view reads its first synchronized model
     * and the deployed view its second.
     */
    private SynchronizedMasterTreeModel m_monitoringArchiveConfiguration;
    
    /**
     * One list instance is handed to both tree views as their expansion model; init replaces it
     * with a fresh list.
     */
    private List m_servicesExpansionModel = new ArrayList();

    /**
     * Instantiates a new deployment detail pane.
     * 
     * @param entityAdapter
     *        the entity adapter
     * @param console
     *        the console
     */
    public DeploymentDetailPane(EntityAdapter entityAdapter,
            AbstractConsole console) {
        super(entityAdapter, console, 1);

    }

    /**
     * Builds the whole pane. The bundle and the master model are set up before any section is
     * built, because the button captions and the tree models read them while being constructed.
     */
    protected void init(EntityAdapter entityAdapter, Console console,
            int lockMode) {
        m_servicesExpansionModel = new ArrayList();
        // Clears earlier content so that a repeated init does not stack a second layout on the
        // tabbed pane.
        getTabbedPane().removeComponents();
        m_console = (AbstractConsole) console;
        // The adapter must be a DeploymentEntityAdapter whose entity is a MonitoringApplication;
        // any other adapter fails this cast.
        m_app = (MonitoringApplication) ((DeploymentEntityAdapter) entityAdapter)
                .getEntity();
        // Must exist before the sections are built, because the tree table models ask it for their
        // root and children.
        m_monitoringArchiveConfiguration = new MarConfigurationMasterTreeModel();
        setHelpContext(new HelpContext(
                "administrator.consoles.deploymentconfiguration.DeploymentDetailPane"));
        // Loaded before any getString call below; every caption and label in the pane comes from
        // this bundle.
        m_bundle = ResourceManager.getResourceBundle(this, MonitoringConsole.MONITORING_CONSOLE_APPLICATION_RESOURCE_BUNDLE);
        Container verticalLayout = new DefaultContainer(1);
        // The caption names the domain the application currently targets, read once here.
        verticalLayout.setCaption("Target Domain: " + m_app.getCurrentDomain());

        // Button bar
        ButtonBar buttonBar = new ButtonBar();
        buttonBar.setName("ButtonBar");
        verticalLayout.add(buttonBar);
        // The activation model re-evaluates isDeployable on m_app, so once refresh swaps the
        // application the button's enabled state follows the new object.
        if (console.isReadOnly() == false) {// the "deploy" button is only offered when the console is not read-only
            Button deployButton = new Button();
            deployButton.setCaption(m_bundle
                    .getString("DeploymentDetailPane.Deploy.button"));
            deployButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    onDeploy();
                }
            });
            // Inside this branch the console was not read-only at init, so this makes the button
            // visible.
            deployButton.setVisible(!m_console.isReadOnly());
            buttonBar.add(deployButton, new ButtonBar.ButtonActivationModel() {
                public boolean isButtonEnabled() {
                    return m_app.isDeployable();
                }

                public boolean isButtonVisible() {
                    return true;
                }
            });

        }

        // the "un-deploy" button is only offered when the console is not read-only
        if (console.isReadOnly() == false) {
            Button undeployButton = new Button();
            undeployButton.setName("UnDeployButton");
            undeployButton
                    .setCaption(m_bundle
                            .getString("DeploymentDetailPane.Undeploy.button"));
            undeployButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    onUndeploy();
                }
            });
            buttonBar.add(undeployButton, new ButtonBar.ButtonActivationModel() {
                public boolean isButtonEnabled() {
                    return m_app.hasAnyMonitoringConfigurationsDeployed();
                }

                public boolean isButtonVisible() {
                    return true;
                }
            });
        }
        // The checkbox's state is read in display on each render rather than acted on in its
        // listener.
        m_showDeployedConfigurationCheckbox = new CheckboxField();
        m_showDeployedConfigurationCheckbox
                .addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {

                    }
                });
        // Starts checked, so the deployed section is shown by default.
        m_showDeployedConfigurationCheckbox.setChecked(true);
        buttonBar.add(m_showDeployedConfigurationCheckbox);
        // A disabled text field serves as the caption beside the checkbox.
        TextField label = new TextField();
        label.setEnabled(false);
        label.setValue(m_bundle
                .getString("DeploymentDetailPane.ShowDeployedConfiguration.label"));
        buttonBar.add(label);

        // adds the current and deployed configuration sections side by side
        Container horizontalLayout = new DefaultContainer(0);
        verticalLayout.add(horizontalLayout);
        // The current section goes first, so it appears to the left of the deployed one;
        // getDeployedConfigurationSection also creates the field that display later reads.
        horizontalLayout.add(getCurrentConfigurationSection());
        horizontalLayout.add(getDeployedConfigurationSection());
        add(verticalLayout);

        getTabbedPane().add(verticalLayout);

    }

    /**
     * Reloads the monitoring application from the domain.
     */
    public void refresh() {
        // Nothing to reload when no application was ever set.
        if (m_app == null)
            return;
        try {
            // Looks the application up again by URI in a mutable domain so that flags changed by
            // deploy or undeploy are seen; on any exception the stack trace is printed and the old
            // m_app is kept.
            MutableDomain mutableDomain = MonitoringAppDomain.instance()
                    .getMutableAppDomain();
            m_app = (MonitoringApplicationImpl) mutableDomain
                    .getEntityByURI(m_app.getURI());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        refreshDeployedConfigurationSection();
    }

    /**
     * Gets the current configuration section.
     * 
     * @return the current configuration section
     */
    public Component getCurrentConfigurationSection() {
        // Each call builds a new section around a new editable-mode viewer backed by the current
        // configuration model.
        m_activeConfigurationSection = new Section();
        m_activeConfigurationSection.setCaption(m_bundle
                .getString("DeploymentDetailPane.CurrentConfiguration.label"));
        m_activeConfigurationSection.setShowBorder(true);
        m_activeConfigurationSection.setSectionContent(getServicesViewer(true));
        return m_activeConfigurationSection;
    }

    /**
     * Deploys the rulebases to every enabled target that is not deployed yet.
     */
    private void onDeploy() {
        // Stays null until a domain is obtained, so the finally block only calls destroy on a
        // domain that this call created.
        MutableDomain mutableDomain = null;
        try {
            if (m_app != null) {
                mutableDomain = MonitoringAppDomain.instance()
                        .getMutableAppDomain();
                // Each configuration is cast to MutableMonitoringConfiguration; any other
                // implementation fails here with ClassCastException, which none of the catch
                // blocks handles.
                Iterator iter_rbi = m_app.getMonitoringConfigurations();
                while (iter_rbi.hasNext()) {
                    MutableMonitoringConfiguration rbi = (MutableMonitoringConfiguration) iter_rbi
                            .next();

                    // A configuration without a rulebase is skipped entirely, together with all of
                    // its targets.
                    Rulebase rbs = m_app.getRulebase(rbi);
                    if (rbs != null) {
                        Iterator iter_target = rbi
                                .getMonitoringConfigurationTargets();
                        while (iter_target.hasNext()) {
                            MonitoringConfigurationTarget target = (MonitoringConfigurationTarget) iter_target
                                    .next();
                            // Maps the target read from m_app onto its copy in the mutable domain,
                            // so that the flag change is part of what commit writes.
                            MutableMonitoringConfigurationTarget mutableTarget = MonitoringAppDomain
                                    .getMutableMonitoringConfigurationTarget(
                                            mutableDomain, target);
                            // Only enabled targets that are not deployed yet are handled. With
                            // three targets that are enabled and undeployed, enabled and deployed,
                            // and disabled, only the first is deployed.
                            if (mutableTarget.isEnabled()
                                    && !mutableTarget.isDeployed()) {
                                /* Skip targets that are already deployed. */
                                mutableTarget.setDeployed(true);

                                // Configurations of type "hawk-agent" pass that type to the
                                // deployer, and every other type passes null; both calls hand over
                                // the target from m_app, not the mutable copy.
                                if (rbi.getConfigurationType().equals(
                                        "hawk-agent")) {
                                    MonitoringConfigurationDeployer
                                            .deploy(
                                                    "hawk-agent",
                                                    rbs, target,
                                                    m_app.getName());
                                } else {
                                    MonitoringConfigurationDeployer.deploy(null,
                                            rbs, target, m_app.getName());
                                }

                            }
                        }

                    }

                }

                // Commit is reached only after every deploy call has returned. If one throws, the
                // flag changes are not committed, although earlier deploy calls have already run.
                mutableDomain.commit();
                mutableDomain.destroy();
                // Reloads m_app so the trees and the button states show the new deployed flags.
                refresh();
            } else {
                // Reached when the pane has no application; the user sees an error dialog and
                // nothing is deployed.
                Logger.getLogger().debug(
                        "infoRole",
                        MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER,
                        m_bundle.getString("MonitoringConfigurationModalDialog.ParentMonitoringApplication.DoesNotExists.Error"),
                        null);
                // If target Monitoring App does not exist anymore, flag an
                // error and do nothing.
                ErrorDialog dialog = new ErrorDialog(
                        m_bundle.getString("MonitoringConfigurationModalDialog.ParentMonitoringApplication.DoesNotExists.Error"));
                dialog.setAvailableButtons(1);
                openModalDialog(dialog);

            }

        } catch (MonitoringException e) {
            Logger.getLogger().debug("errorRole",
                    MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER,
                    Logger.getExceptionStackTrace(e), null);
            ErrorDialog dialog = new ErrorDialog(
                    m_bundle.getString("MonitoringConfigurationModalDialog.Deploy.Failure.Error")
                            + " " + e.getMessage());
            dialog.setAvailableButtons(1);
            openModalDialog(dialog);
        } catch (EntityInvalidSyntaxException ex) {
            Logger.getLogger().debug("errorRole",
                    MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER,
                    Logger.getExceptionStackTrace(ex), null);
            ErrorDialog dialog = new ErrorDialog(
                    m_bundle.getString("MonitoringConfigurationModalDialog.POF.Failure.GeneralError")
                            + " " + ex.getMessage());
            dialog.setAvailableButtons(1);
            openModalDialog(dialog);
        } finally {
            // Runs on the success path and on both caught failures whenever a domain was obtained.
            if (mutableDomain != null) {
                mutableDomain.destroy();
            }
        }
    }

    /**
     * Undeploys the rulebases from every enabled target that is deployed.
     */
    private void onUndeploy() {
        // Mirrors onDeploy, with the target filter and the deployer call reversed.
        MutableDomain mutableDomain = null;
        try {
            if (m_app != null) {
                mutableDomain = MonitoringAppDomain.instance()
                        .getMutableAppDomain();
                // Configurations are cast to the mutable type as in onDeploy, and those without a
                // rulebase are skipped.
                Iterator iter_rbi = m_app.getMonitoringConfigurations();
                while (iter_rbi.hasNext()) {
                    MutableMonitoringConfiguration rbi = (MutableMonitoringConfiguration) iter_rbi
                            .next();

                    Rulebase rbs = m_app.getRulebase(rbi);
                    if (rbs != null) {
                        Iterator iter_target = rbi
                                .getMonitoringConfigurationTargets();
                        while (iter_target.hasNext()) {
                            MonitoringConfigurationTarget target = (MonitoringConfigurationTarget) iter_target
                                    .next();
                            // The flag is changed on the mutable copy so that commit records it.
                            MutableMonitoringConfigurationTarget mutableTarget = MonitoringAppDomain
                                    .getMutableMonitoringConfigurationTarget(
                                            mutableDomain, target);

                            // Only enabled targets that are currently deployed are undeployed;
                            // disabled targets keep their deployed flag even when set.
                            if (mutableTarget.isEnabled()
                                    && mutableTarget.isDeployed()) {
                                /* Let's undeploy from only deployed targets. */
                                mutableTarget.setDeployed(false);

                                // As in onDeploy, "hawk-agent" configurations pass their type and
                                // all others pass null.
                                if (rbi.getConfigurationType().equals(
                                        "hawk-agent")) {
                                    MonitoringConfigurationDeployer
                                            .undeploy(
                                                    "hawk-agent",
                                                    rbs, target,
                                                    m_app.getName());
                                } else {
                                    MonitoringConfigurationDeployer.undeploy(
                                            null, rbs, target, m_app.getName());
                                }
                            }
                        }
                    }
                }
                // Commit only happens when every undeploy call succeeded; a MonitoringException
                // leaves the cleared flags uncommitted.
                mutableDomain.commit();
                mutableDomain.destroy();
                // Reloads m_app so Undeploy disables once nothing remains deployed.
                refresh();
            } else {
                Logger.getLogger().debug(
                        "infoRole",
                        MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER,
                        m_bundle.getString("MonitoringConfigurationModalDialog.ParentMonitoringApplication.DoesNotExists.Error"),
                        null);
                // If target Monitoring App does not exist anymore, flag an
                // error and do nothing.
                ErrorDialog dialog = new ErrorDialog(
                        m_bundle.getString("MonitoringConfigurationModalDialog.ParentMonitoringApplication.DoesNotExists.Error"));
                dialog.setAvailableButtons(1);
                openModalDialog(dialog);

            }
        } catch (MonitoringException e) {
            Logger.getLogger().debug("errorRole",
                    MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER,
                    Logger.getExceptionStackTrace(e), null);
            ErrorDialog dialog = new ErrorDialog(
                    m_bundle.getString("MonitoringConfigurationModalDialog.Undeploy.Failure.Error")
                            + " " + e.getMessage());
            dialog.setAvailableButtons(1);
            openModalDialog(dialog);
        } catch (EntityInvalidSyntaxException ex) {
            Logger.getLogger().debug("errorRole",
                    MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER,
                    Logger.getExceptionStackTrace(ex), null);
            ErrorDialog dialog = new ErrorDialog(
                    m_bundle.getString("MonitoringConfigurationModalDialog.POF.Failure.GeneralError")
                            + " " + ex.getMessage());
            dialog.setAvailableButtons(1);
            openModalDialog(dialog);
        } finally {
            // Calls destroy on the domain obtained above on every path that reached it.
            if (mutableDomain != null) {
                mutableDomain.destroy();
            }
        }
    }

    /**
     * Returns TreeTableView with the appropriate content model. isCurrent Flag
     * sets if the current or deployed configurations are being viewed.
     * 
     * @param isCurrentConfiguration
     *        the is current configuration
     * 
     * @return the services viewer
     */
    public Component getServicesViewer(final boolean isCurrentConfiguration) {
        // The deployed view opens entity details read-only and the current view opens them
        // editable.
        final boolean readOnly = !isCurrentConfiguration;

        AbstractTreeTableModel model;
        // Both models read the same master model; they differ in which synchronized side they use
        // and in what their second column shows.
        if (isCurrentConfiguration) {
            model = new CurrentServiceConfigurationModel();
        } else {
            model = new DeployedServiceConfigurationModel();
        }
        final TreeTableView treeTableView = new TreeTableView(
                (TreeTableModel) model);
        treeTableView.getTreeView().setRootVisible(false);
        // The same expansion list is shared by both views built by this pane.
        treeTableView.getTreeView()
                .setExpansionModel(m_servicesExpansionModel);
        // Row selection is turned off for every node.
        treeTableView.getTreeView().setSelectabilityModel(
                new TreeSelectabilityModel() {
                    public boolean isSelectable(Object node) {
                        return false;
                    }

                    public boolean isSelectionAllowed() {
                        return false;
                    }
                });
        CheckboxTreeCellRenderer renderer = treeTableView
                .getTreeView().getCellRenderer();
        // NamedTreeNode wrappers are unwrapped and their user object is tested again. Only
        // monitoring configurations are clickable; applications, targets and anything else are
        // not.
        renderer.setClickabilityModel(new TreeClickabilityModel() {

            public boolean isClickable(Object node) {
                if (node instanceof NamedTreeNode) {
                    return isClickable(((NamedTreeNode) node).getUserObject());
                } else if (node instanceof MonitoringConfigurationTarget
                        || node instanceof MonitoringConfigurationTargetImpl) {
                    return false;
                } else if (node instanceof MonitoringConfiguration
                        || node instanceof MonitoringConfigurationImpl) {
                    return true;
                } else if (node instanceof MonitoringApplication
                        || node instanceof MonitoringApplicationImpl) {
                    return false;
                }
                return false;
            }

        });
        // The renderer reports the clicked row as its action command, which is parsed as an int; a
        // non-numeric command would throw NumberFormatException.
        renderer.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int row = Integer.parseInt(e.getActionCommand());
                Object entity = treeTableView.getTreeView().getNodeAtRow(row);
                if (entity instanceof NamedTreeNode) {
                    entity = ((NamedTreeNode) entity).getUserObject();
                }

                // Both branches open m_app through a DefaultEntityAdapter; only the readOnly flag
                // differs between the two views.
                if (entity instanceof MonitoringApplication
                        || entity instanceof MonitoringApplicationImpl) {
                    if (isCurrentConfiguration) {
                        m_console
                                .showEntityDetail(new DefaultEntityAdapter(
                                        m_app, readOnly));
                    } else {
                        m_console
                                .showEntityDetail(new DefaultEntityAdapter(
                                        m_app, readOnly));
                    }
                } else if (entity instanceof MonitoringConfiguration
                        || entity instanceof MonitoringConfigurationImpl) {
                    // A configuration opens the modal dialog, and its OK button triggers refresh.
                    onDetailMonitoringConfigurationTemplate((MonitoringConfiguration) entity);
                } else {
                    // Any other node is assumed to be an Entity; a non-Entity user object fails
                    // this cast.
                    m_console.showEntityDetail(new DefaultEntityAdapter(
                            (Entity) entity, readOnly));
                }
            }
        });
        treeTableView.setShowExpandAllAndCollapseAllButtons(true);
        // Every path is expanded when the view is built, so all targets are visible at first.
        treeTableView.getTreeView().expandAllPaths();
        return treeTableView;
    }

    /**
     * On detail monitoring configuration template.
     * 
     * @param entity
     *        the entity
     */
    private void onDetailMonitoringConfigurationTemplate(
            MonitoringConfiguration entity) {
        // After OK the pane reloads m_app, so any changes made in the dialog show up in both
        // trees.
        ModalDialog modalDialog = new MonitoringConfigurationModalDialog(entity);
        modalDialog.setAvailableButtons(1);
        modalDialog.addOkActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                refresh();
            }

        });
        openModalDialog(modalDialog);
    }

    /**
     * Gets the deployed configuration section.
     * 
     * @return the deployed configuration section
     */
    private Component getDeployedConfigurationSection() {
        // The section and its caption are created only once, but every call replaces its content
        // with a new deployed viewer.
        if (m_deployedConfigurationSection == null) {
            m_deployedConfigurationSection = new Section();
            m_deployedConfigurationSection.setShowBorder(true);
            m_deployedConfigurationSection
                    .setCaption(m_bundle
                            .getString("DeploymentDetailPane.DeployedConfiguration.label"));
        }
        m_deployedConfigurationSection
                .setSectionContent(getServicesViewer(false));
        return m_deployedConfigurationSection;
    }

    /**
     * Refresh deployed configuration section.
     */
    private void refreshDeployedConfigurationSection() {
        // not implemented yet.
    }

    private class MarConfigurationMasterTreeModel extends
            SynchronizedMasterTreeModel {

        /**
         * Builds children by tree level: root, application, configurations, then targets. Each
         * node pairs the current object with its deployed counterpart or EMPTY_USER_OBJECT, and
         * the first user object is always the real current object.
         */
        public SynchronizedMasterTreeNode[] getChildren(
                SynchronizedMasterTreeNode parent) {
            if (parent.equals(getRoot())) {
                // This is the root node; must have a single child i.e.
                // the Monitoring Application Folder
                try {
                    // Reads the field at call time, so after refresh the tree reflects the
                    // reloaded application.
                    MonitoringApplication currentApp = m_app;

                    Object deployedApp = null;
                    // The deployed side of the application node is the application itself only
                    // when some configuration is deployed; otherwise it is the placeholder.
                    if (m_app.hasAnyMonitoringConfigurationsDeployed()) {
                        deployedApp = m_app;
                    } else {
                        deployedApp = SynchronizedMasterTreeNode.EMPTY_USER_OBJECT;
                    }
                    String name = currentApp.getName();
                    return new SynchronizedMasterTreeNode[] { new SynchronizedMasterTreeNode(
                            name, currentApp, name, deployedApp) };
                } catch (Exception e) {
                    // Any failure while building the root's child is rethrown unchecked as a
                    // ServletRuntimeException.
                    throw new ServletRuntimeException(e);
                }
            } else if (parent.getUserObject1() instanceof MonitoringApplication) {
                // The Monitoring application
                MonitoringApplication currApp = m_app;
                // One node per configuration of the application, in iterator order.
                List temp = new ArrayList();
                Iterator MonitoringConfigurationIt = currApp
                        .getMonitoringConfigurations();
                MonitoringConfiguration monitoringConfiguration;
                Object deployedMonitoringConfiguration;
                String name;
                while (MonitoringConfigurationIt.hasNext()) {
                    monitoringConfiguration = (MonitoringConfiguration) MonitoringConfigurationIt
                            .next();
                    // A configuration counts as deployed when any of its targets is; otherwise its
                    // deployed side becomes the placeholder through the null step below.
                    if (monitoringConfiguration.isAnyTargetDeployed()) {
                        deployedMonitoringConfiguration = monitoringConfiguration;
                    } else {
                        deployedMonitoringConfiguration = null;
                    }
                    if (deployedMonitoringConfiguration == null) {
                        deployedMonitoringConfiguration = SynchronizedMasterTreeNode.EMPTY_USER_OBJECT;
                    }
                    name = monitoringConfiguration.getName();
                    temp.add(new SynchronizedMasterTreeNode(name,
                            monitoringConfiguration, name,
                            deployedMonitoringConfiguration));
                }

                return (SynchronizedMasterTreeNode[]) temp
                        .toArray(new SynchronizedMasterTreeNode[0]);
            } else if (parent.getUserObject1() instanceof MonitoringConfiguration
                    || parent.getUserObject2() instanceof MonitoringConfiguration) {
                // the targets
                List temp = new ArrayList();
                MonitoringConfiguration monitoringConfiguration = (MonitoringConfiguration) parent
                        .getUserObject1();
                Object deployedTarget;
                MonitoringConfigurationTarget target;
                Iterator targets = monitoringConfiguration
                        .getMonitoringConfigurationTargets();
                while (targets.hasNext()) {
                    target = (MonitoringConfigurationTarget) targets.next();
                    // A target's deployed side is the target itself when its flag is set;
                    // otherwise it is the placeholder.
                    if (target.isDeployed()) {
                        deployedTarget = target;
                    } else {
                        deployedTarget = null;
                    }
                    if (deployedTarget == null) {
                        deployedTarget = SynchronizedMasterTreeNode.EMPTY_USER_OBJECT;
                    }
                    // Target nodes use the two-argument constructor, without the separate names
                    // the other levels pass.
                    temp.add(new SynchronizedMasterTreeNode(target,
                            deployedTarget));
                }
                return (SynchronizedMasterTreeNode[]) temp
                        .toArray(new SynchronizedMasterTreeNode[0]);
            } else if (parent.getUserObject1() instanceof MonitoringConfigurationTarget
                    || parent.getUserObject2() instanceof MonitoringConfigurationTarget) {
                // Leaf nodes
                return new SynchronizedMasterTreeNode[0];
            } else {
                // Any node of an unrecognized kind is rejected.
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Backs the deployed view, with columns for the name and the deployment status.
     */
    private class DeployedServiceConfigurationModel extends
            AbstractTreeTableModel {

        DeployedServiceConfigurationModel() {
            super(new Object[] {
                    m_bundle.getString("DeploymentDetailPane.Name.label"),
                    m_bundle.getString("DeploymentDetailPane.Deployment_Status.label") });
        }

        public List getChildren(Object parent) {
            return m_monitoringArchiveConfiguration.getSynchronizedModel2()
                    .getChildren(parent);
        }

        public void beforeDisplay() {

        }

        public void refresh() {
        }

        public Object getRoot() {
            return m_monitoringArchiveConfiguration.getSynchronizedModel2()
                    .getRoot();
        }

        /**
         * Column 0 returns the deployed side of the master node. For the other columns the branch
         * is chosen by the deployed side's type, so a placeholder matches no branch and the method
         * returns null.
         */
        public Object getValueAt(Object node, int col) {
            if (col == 0) {
                return ((SynchronizedTreeNode) node).getMasterTreeNode()
                        .getUserObject2();
            } else if (((SynchronizedTreeNode) node).getMasterTreeNode()
                    .getUserObject2() instanceof MonitoringApplication) {
                // Applications and configurations show "Deployable" while they can still be
                // deployed, and "Deployed" otherwise.
                MonitoringApplication app = (MonitoringApplication) ((SynchronizedTreeNode) node)
                        .getUserObject();
                if (app.isDeployable()) {
                    return "Deployable";
                } else {
                    return DEPLOYED_STATE;
                }
            } else if (((SynchronizedTreeNode) node).getMasterTreeNode()
                    .getUserObject2() instanceof MonitoringConfiguration) {
                MonitoringConfiguration monConfig = (MonitoringConfiguration) ((SynchronizedTreeNode) node)
                        .getUserObject();
                if (monConfig.isDeployable()) {
                    return "Deployable";
                } else {
                    return DEPLOYED_STATE;
                }
            } else if (((SynchronizedTreeNode) node).getMasterTreeNode()
                    .getUserObject2() instanceof MonitoringConfigurationTarget) {

                MonitoringConfigurationTarget target = (MonitoringConfigurationTarget) ((SynchronizedTreeNode) node)
                        .getUserObject();
                // The owning configuration is found two levels up: the target's store parent must
                // be a DomainTarget, whose own store parent is the configuration.
                MonitoringConfiguration m_monitoringConfiguration = (MonitoringConfiguration) ((DomainTarget) target
                        .getEntityStoreParent()).getEntityStoreParent();

                String statusText = null;
                // Only statuses that start with "Deployed" get the loaded check; other statuses
                // are shown unchanged.
                if (target.getDeploymentStatus().startsWith(DEPLOYED_STATE)) {
                    String rbsName = null;
                    String agentName = target.getMachineName();

                    // The rulebase name is rebuilt the way the deployer names it. "hawk-agent"
                    // uses the machine, configuration and application names, while other types use
                    // the deployment name, component instance name, configuration name and
                    // application name.
                    if (m_monitoringConfiguration.getConfigurationType()
                            .equals("hawk-agent")) {
                        rbsName = MonitoringConfigurationDeployer
                                .getModifiedMonitoringConfigurationNameForMachineType(
                                        agentName,
                                        m_monitoringConfiguration.getName(),
                                        m_monitoringConfiguration.getParentMonitoringApplicationName());
                    } else {
                        rbsName = MonitoringConfigurationDeployer
                                .getModifiedMonitoringConfigurationName(
                                        target.getDeploymentName(),
                                        target.getComponentInstanceName(),
                                        m_monitoringConfiguration.getName(),
                                        m_monitoringConfiguration.getParentMonitoringApplicationName());
                    }
                    try {
                        // Asks the target's currently configured domain whether the agent on that
                        // machine has the rulebase loaded. For example, status "Deployed" with the
                        // rulebase loaded yields "Deployed (Loaded)".
                        if (MonitoringConfigurationDeployer
                                .isMonitoringConfigurationLoaded(
                                        target.getCurrConfiguredDomain(),
                                        agentName, rbsName)) {
                            statusText = target.getDeploymentStatus()
                                    + LOADED_STATE;
                        } else {
                            statusText = target.getDeploymentStatus()
                                    + NOT_LOADED_STATE;
                        }
                    } catch (MonitoringException ex) {
                        // A failed check is logged at debug level and shown as unknown instead of
                        // failing the whole table.
                        Logger.getLogger().debug("debugRole",
                                MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER,
                                Logger.getExceptionStackTrace(ex), null);
                        statusText = target.getDeploymentStatus() + UNKNOWN_STATE;
                    }
                } else {
                    statusText = target.getDeploymentStatus();
                }
                return statusText;
            }
            return null;
        }

        public boolean isCellEditable(Object node, int col) {
            return false;
        }

        public void setValueAt(Object node, int col, Object value) {
        }

    }

    /**
     * Backs the current view, with columns for the name and deployability, and reads the first
     * synchronized side of the master model.
     */
    private class CurrentServiceConfigurationModel extends
            AbstractTreeTableModel {

        CurrentServiceConfigurationModel() {
            super(new Object[] {
                    m_bundle.getString("DeploymentDetailPane.Name.label"),
                    m_bundle.getString("DeploymentDetailPane.Deployability.label") });
        }

        public List getChildren(Object parent) {
            return m_monitoringArchiveConfiguration.getSynchronizedModel1()
                    .getChildren(parent);
        }

        public Object getRoot() {
            return m_monitoringArchiveConfiguration.getSynchronizedModel1()
                    .getRoot();
        }

        public void beforeDisplay() {
        }

        public void refresh() {
        }

        /**
         * Column 0 returns the node itself for the renderer. Any node that matches none of the
         * types below, and any type branch not otherwise decided, reads "Deployable".
         */
        public Object getValueAt(Object node, int col) {
            if (col == 0) {
                return node;
            } else if (((SynchronizedTreeNode) node).getUserObject() instanceof MonitoringApplication) {
                MonitoringApplication app = (MonitoringApplication) ((SynchronizedTreeNode) node)
                        .getUserObject();
                // For a non-deployable application, having no configured and no available targets
                // reads as "Deployed"; if either kind of target exists, targets still need to be
                // chosen.
                if (app.isDeployable()) {
                    return "Deployable";
                } else if (!(app.hasAnyConfiguredTargets())
                        && !(app.hasAnyAvailableTargets())) {
                    return DEPLOYED_STATE;
                } else {
                    return "Deployable, monitoring archive files need to select targets";
                }
            } else if (((SynchronizedTreeNode) node).getUserObject() instanceof MonitoringConfiguration) {
                MonitoringConfiguration monConfig = (MonitoringConfiguration) ((SynchronizedTreeNode) node)
                        .getUserObject();
                // A configuration that is not deployable, has 0 targets and has none available
                // reads "Deployed"; with 0 targets but some available, it reads "Deployable, need
                // to select targets".
                if (monConfig.isDeployable()) {
                    return "Deployable";
                } else if ((monConfig
                        .getNumberOfMonitoringConfigurationTargets() <= 0)
                        && !(monConfig.hasAnyAvailableTargets())) {
                    return DEPLOYED_STATE;

                } else {
                    return "Deployable, need to select targets";
                }
            } else if (((SynchronizedTreeNode) node).getUserObject() instanceof MonitoringConfigurationTarget) {
                MonitoringConfigurationTarget target = (MonitoringConfigurationTarget) ((SynchronizedTreeNode) node)
                        .getUserObject();
                // A target reads "Deployable" until its deployed flag is set.
                if (!(target.isDeployed())) {
                    return "Deployable";
                } else {
                    return DEPLOYED_STATE;
                }
            }
            return "Deployable";
        }

        public boolean isCellEditable(Object node, int col) {
            return false;
        }

        public void setValueAt(Object node, int col, Object value) {
        }

    }

    /**
     * Gets the deployed status text.
     * 
     * @param status
     *        the status
     * 
     * @return the deployed status text
     */
    static String getDeployedStatusText(DeployedStatus status) {
        // Turns the status's code into text for the current locale through the status object
        // itself.
        return status.getDisplayableDeployedStatus(status.getDeployedStatus(),
                LocaleManager.getCurrentLocale());
    }

    /**
     * Gets the deployment status text.
     * 
     * @param status
     *        the status
     * 
     * @return the deployment status text
     */
    static String getDeploymentStatusText(DeploymentStatus status) {
        // Same as above for deployment status, again using the current locale.
        return status.getDisplayableDeploymentStatus(
                status.getDeploymentStatus(), LocaleManager.getCurrentLocale());
    }

    public String getEntityType() {
        return m_bundle.getString("DeploymentDetailPane.EntityType.label");
    }

    /**
     * Closes this detail and then returns two frames up to the content pane to show the console
     * again; the cast assumes that frame nesting.
     */
    public void onDone() {
        m_console.closeEntityDetail();
        ((ApplicationFrame.ApplicationFrameset.ConsoleFrameset) getParentFrame()
                .getParentFrame().getContentPane()).showConsole(m_console);
    }

    /**
     * Synchronized so that visibility is set and rendered in one step per request. When the box is
     * checked and nothing is deployed, the bordered section stays but its content is hidden; when
     * it is unchecked, the whole section is hidden.
     */
    public synchronized void display(HttpServletRequest req,
            HttpServletResponse res) throws ServletException, IOException {
        if (m_showDeployedConfigurationCheckbox.isChecked()) {
            m_deployedConfigurationSection.setVisible(true);
            if (m_app.hasAnyMonitoringConfigurationsDeployed()) {
                m_deployedConfigurationSection.getSectionContent().setVisible(
                        true);
            } else {
                m_deployedConfigurationSection.getSectionContent().setVisible(
                        false);
            }
        } else {
            m_deployedConfigurationSection.setVisible(false);
        }
        // The visibility flags are set first so this render already uses them.
        super.display(req, res);

    }

}
