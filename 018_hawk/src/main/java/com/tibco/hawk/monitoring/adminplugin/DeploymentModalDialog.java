/*
 * Deploys and undeploys a monitoring application's configurations to their targets in the current
 * domain, from a modal dialog with two tree tables side by side. The left table shows the current
 * configuration and whether each node can be deployed; the right shows what is deployed, with live
 * load status. Both tables read one MarConfigurationMasterTreeModel, which pairs each application,
 * configuration and target node with a second user object: either the entity itself or an empty
 * marker. Deploy and undeploy change target flags in a mutable app domain, commit, then call
 * refresh, which reloads m_app by URI. A checkbox persists whether the deployed side is shown, and
 * display applies that choice before each render.
 */
package com.tibco.hawk.monitoring.adminplugin;

import COM.TIBCO.hawk.config.rbengine.rulebase.Rulebase;

import com.tibco.administrator.AbstractConsole;
import com.tibco.administrator.ApplicationFrame;
import com.tibco.administrator.ButtonBar;
import com.tibco.administrator.Console;
import com.tibco.administrator.DefaultEntityAdapter;
import com.tibco.administrator.EntityAdapter;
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
import com.tibco.pof.admindomain.AdministrationDomain;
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

public class DeploymentModalDialog extends ModalDialog {
	/**
	 * getValueAt tests a target's deployment status against this prefix; only statuses that start
	 * with it can get a loaded or not-loaded suffix.
	 */
	private static String DEPLOYED_STATE = "Deployed";
	/**
	 * Suffixes that getValueAt appends to a deployed target's status once the agent reports
	 * whether its rulebase is loaded.
	 */
	private static String LOADED_STATE = " (Loaded)";
	private static String NOT_LOADED_STATE = " (Not Loaded)";
	private static String UNKNOWN_STATE = " (Unknown)";

	/**
	 * Created once by getDeployedConfigurationSection and kept. Both display methods dereference
	 * it, so initialize must run before any display.
	 */
	private Section m_deployedConfigurationSection;
	private AbstractConsole m_console;
	private MonitoringApplication m_app;

	private ResourceBundle m_bundle;

	private CheckboxField m_showDeployedConfigurationCheckbox;
	private Section m_activeConfigurationSection;

	private Button m_deployButton;
	private Button m_undeployButton;
	private Button m_updateButton;

	/**
	 * When true, onOk brings the console frame forward and opens the archive detail for the
	 * application's parent entity.
	 */
	private boolean m_isFromUploadMarFile = false;
	private boolean m_deployIsOn = false;
	/**
	 * Set by the undeploy button before onUndeploy runs. The root branch of
	 * MarConfigurationMasterTreeModel.getChildren resets it when it uses it; the configuration and
	 * target branches only read it.
	 */
	private boolean m_undeployIsOn = false;
	/**
	 * Shared master model. The current-side table reads its first synchronized model and the
	 * deployed-side table its second, so both tables have the same node layout with different user
	 * objects.
	 */
	private SynchronizedMasterTreeModel m_monitoringArchiveConfiguration;
	/**
	 * A single list that serves as the expansion model of every tree view built by
	 * getServicesViewer; initialize replaces it.
	 */
	private List m_servicesExpansionModel = new ArrayList();

	/**
	 * Left empty: setup happens in the constructor through initialize, so the entity adapter and
	 * tab passed here are not used.
	 */
	protected void init(EntityAdapter entity, Console console, int defaultTab) {
	}

	/**
	 * The flag, console, application and resource bundle must be set before initialize, because
	 * initialize reads m_bundle for every caption.
	 */
	public DeploymentModalDialog(MonitoringApplication application,
			AbstractConsole console, boolean isFromUploadMarFile) {
		m_isFromUploadMarFile = isFromUploadMarFile;
		m_console = console;
		m_app = application;

		setHelpContext(new HelpContext(
				"com.tibco.hawk.monitoring.adminplugin.MonitoringConsoleContentCollectionPane"));
		m_bundle = ResourceManager
				.getResourceBundle(
						this,
						MonitoringConsole.MONITORING_CONSOLE_APPLICATION_RESOURCE_BUNDLE);
		setCaption(m_bundle.getString("DeploymentModalDialog.Caption")
				+ application.getCurrentDomain());

		initialize(application, console);
	}

	/**
	 * Used when the dialog is not opened after an archive upload, so onOk does nothing beyond the
	 * superclass.
	 */
	public DeploymentModalDialog(MonitoringApplication application,
			AbstractConsole console) {
		this(application, console, false);
	}

	/**
	 * Builds a button bar holding deploy, undeploy, update and the show-deployed checkbox, and
	 * below it the current and deployed sections side by side. The master tree model is created
	 * first because the tree table models built by both section getters read it.
	 */
	protected void initialize(MonitoringApplication application,
			Console console) {
		m_servicesExpansionModel = new ArrayList();
		m_console = (AbstractConsole) console;
		m_app = application;

		m_monitoringArchiveConfiguration = new MarConfigurationMasterTreeModel();

		Container verticalLayout = new DefaultContainer(1);

		verticalLayout.setCaption("Target Domain: " + m_app.getCurrentDomain());

		ButtonBar buttonBar = new ButtonBar();
		buttonBar.setName("ButtonBar");
		verticalLayout.add(buttonBar);

		// Deploy button
		m_deployButton = new Button();
		m_deployButton.setCaption(m_bundle
				.getString("DeploymentDetailPane.Deploy.button"));
		m_deployButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_deployIsOn = true;
				onDeploy();
			}
		});
		// Deploy is enabled only for a writable console and an application that reports itself
		// deployable.
		buttonBar.add(m_deployButton, new ButtonBar.ButtonActivationModel() {
			public boolean isButtonEnabled() {
				if (m_console.isReadOnly()) {
					return false;
				}
				return m_app.isDeployable();
			}

			public boolean isButtonVisible() {
				return true;
			}
		});

		// Undeploy button
		m_undeployButton = new Button();
		m_undeployButton.setName("UnDeployButton");
		m_undeployButton.setCaption(m_bundle
				.getString("DeploymentDetailPane.Undeploy.button"));
		m_undeployButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_undeployIsOn = true;
				onUndeploy();
			}
		});
		// Undeploy is enabled when anything is deployed or an earlier deploy or undeploy left an
		// error, so a failed state can also be cleared this way.
		buttonBar.add(m_undeployButton, new ButtonBar.ButtonActivationModel() {
			public boolean isButtonEnabled() {
				if (m_console.isReadOnly()) {
					return false;
				}
				return (m_app.hasAnyMonitoringConfigurationsDeployed()
						|| m_app.hasAnyDeployError() || m_app
						.hasAnyUndeployError());
			}

			public boolean isButtonVisible() {
				return true;
			}
		});

		// Update Mar button.
		m_updateButton = new Button();
		m_updateButton.setName("UpdateButton");
		m_updateButton.setCaption(m_bundle
				.getString("DeploymentDetailPane.Update.button"));
		m_updateButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onUpdateMar();
			}
		});
		// Update is enabled on exactly the opposite condition to undeploy, so on a writable
		// console exactly one of the two is enabled at a time.
		buttonBar.add(m_updateButton, new ButtonBar.ButtonActivationModel() {
			public boolean isButtonEnabled() {
				if (m_console.isReadOnly()) {
					return false;
				}
				return !(m_app.hasAnyMonitoringConfigurationsDeployed()
						|| m_app.hasAnyDeployError() || m_app
						.hasAnyUndeployError());
			}

			public boolean isButtonVisible() {
				return true;
			}
		});

		m_showDeployedConfigurationCheckbox = new CheckboxField();
		// Toggles the stored flag on a mutable copy of the application and commits it. The
		// checkbox is then set from the stored value rather than from its own state, and refresh
		// reloads m_app. If any step throws, the error is only printed and the checkbox keeps its
		// old state.
		m_showDeployedConfigurationCheckbox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				MutableDomain domain = null;
				try {
					MonitoringAppDomain appDomain = MonitoringAppDomain
							.instance();
					domain = appDomain.getMutableAppDomain();
					MonitoringApplicationImpl app = (MonitoringApplicationImpl) domain
							.getEntityByURI(m_app.getURI());
					app.setDeployedConfigurationChecked(!app.isDeployedConfigurationChecked());
					domain.commit();
					domain.destroy();
					if (app.isDeployedConfigurationChecked()) {
						m_showDeployedConfigurationCheckbox
								.setChecked(true);
					} else {
						m_showDeployedConfigurationCheckbox
								.setChecked(false);
					}
					refresh();
				} catch (Exception e1) {
					e1.printStackTrace();
				} finally {
					if (domain != null) {
						domain.destroy();
					}
				}
			}
		});
		
		// The checkbox starts from the flag stored on the application.
		if (m_app.isDeployedConfigurationChecked()) {
			m_showDeployedConfigurationCheckbox.setChecked(true);
		} else {
			m_showDeployedConfigurationCheckbox.setChecked(false);
		}
		buttonBar.add(m_showDeployedConfigurationCheckbox);
		TextField label = new TextField();
		label.setEnabled(false);
		label.setValue("show deployed configuration");
		buttonBar.add(label);

		Container horizontalLayout = new DefaultContainer(0);
		verticalLayout.add(horizontalLayout);

		// Building both sections here also creates m_deployedConfigurationSection, which the
		// display methods need.
		horizontalLayout.add(getCurrentConfigurationSection());
		horizontalLayout.add(getDeployedConfigurationSection());

		setDialogContent(verticalLayout);
	}

	/**
	 * Replaces m_app with a fresh copy looked up by URI in a new mutable app domain, so button
	 * models and tree models see the changes just committed. If the lookup fails, the old m_app
	 * stays and the error is only printed. A null m_app returns at once.
	 */
	public void refresh() {
		if (m_app == null) {
			return;
		}
		try {
			MutableDomain domain = MonitoringAppDomain.instance()
					.getMutableAppDomain();
			m_app = (MonitoringApplicationImpl) domain.getEntityByURI(m_app
					.getURI());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		refreshDeployedConfigurationSection();
	}

	/**
	 * Builds a new section on each call, holding the current-side viewer.
	 */
	public Component getCurrentConfigurationSection() {
		m_activeConfigurationSection = new Section();
		m_activeConfigurationSection.setCaption(m_bundle
				.getString("DeploymentDetailPane.CurrentConfiguration.label"));
		m_activeConfigurationSection.setShowBorder(true);

		m_activeConfigurationSection.setSectionContent(getServicesViewer(true));

		return m_activeConfigurationSection;
	}

	/**
	 * Deploys each configuration that has a rulebase to every enabled target not yet deployed. On
	 * success the target is marked deployed; on failure the message is stored on the target and
	 * the loop moves on to the next one. All target changes go into one mutable domain, which is
	 * committed once at the end before refresh reloads m_app.
	 */
	private void onDeploy() {
		MutableDomain domain = null;
		try {
			if (m_app != null) {
				domain = MonitoringAppDomain.instance().getMutableAppDomain();

				Iterator configurations = m_app.getMonitoringConfigurations();
				while (configurations.hasNext()) {
					MutableMonitoringConfiguration mutableConfig = (MutableMonitoringConfiguration) configurations
							.next();
					
					// A configuration without a rulebase is skipped whole, and its targets keep
					// their state.
					Rulebase monitoringConfig = m_app.getRulebase(mutableConfig);
					if (monitoringConfig != null) {
						Iterator targets = mutableConfig.getMonitoringConfigurationTargets();
						while (targets.hasNext()) {
							MonitoringConfigurationTarget target = (MonitoringConfigurationTarget) targets.next();
							// Targets are read from the application; the mutable copy of each
							// target in this domain is what gets changed and committed.
							MutableMonitoringConfigurationTarget mutableTarget = MonitoringAppDomain
									.getMutableMonitoringConfigurationTarget(
											domain, target);
							if (mutableTarget.isEnabled() && !mutableTarget.isDeployed()) {
								try {
									// The old message is cleared first so that a target which now
									// succeeds shows no stale error.
									mutableTarget.setDeployErrorMessage("");
									// Only the hawk-agent configuration type passes a type string
									// to the deployer; every other type passes null.
									if (mutableConfig.getConfigurationType()
											.equals("hawk-agent")) {
										MonitoringConfigurationDeployer.deploy(
												"hawk-agent", monitoringConfig, target,
												m_app.getName());
									} else {
										MonitoringConfigurationDeployer.deploy(null,
												monitoringConfig, target,
												m_app.getName());
									}
									// Set only after deploy returns without throwing, so a target
									// that failed stays undeployed and keeps its error message.
									mutableTarget.setDeployed(true);
								} catch (MonitoringException e) {
									mutableTarget.setDeployErrorMessage("Deploy failed.\n" + e.getMessage());
									Logger
											.getLogger()
											.debug(
													"errorRole",
													MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER,
													Logger.getExceptionStackTrace(e),
													null);
								}									
							}								
						}						
					}					
				}
				domain.commit();
				domain.destroy();
				refresh();
			} else {
				// With no application, only an error dialog is shown and nothing is committed.
				Logger
						.getLogger()
						.debug(
								"infoRole",
								MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER,
								m_bundle
										.getString("MonitoringConfigurationModalDialog.ParentMonitoringApplication.DoesNotExists.Error"),
								null);
				ErrorDialog errorDlg = new ErrorDialog(
						m_bundle
								.getString("MonitoringConfigurationModalDialog.ParentMonitoringApplication.DoesNotExists.Error"));
				errorDlg.setAvailableButtons(1);
				ModalDialog.findModalContainer(this).openModalDialog(errorDlg);
			}
		} catch (MonitoringException e) {
			// This catch takes exceptions thrown outside the per-target try, so the whole run ends
			// without a commit and the finally block destroys the domain.
			Logger.getLogger().debug("errorRole",
					MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER, Logger.getExceptionStackTrace(e),
					null);
			ErrorDialog errorDlg = new ErrorDialog(
					m_bundle
							.getString("MonitoringConfigurationModalDialog.Deploy.Failure.Error")
							+ " " + e.getMessage());
			errorDlg.setAvailableButtons(1);
			ModalDialog.findModalContainer(this).openModalDialog(errorDlg);
			return;
		} catch (EntityInvalidSyntaxException e) {
			// A syntax failure in the entity store also ends the run without a commit.
			Logger.getLogger().debug("errorRole",
					MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER, Logger.getExceptionStackTrace(e),
					null);
			ErrorDialog errorDlg = new ErrorDialog(
					m_bundle
							.getString("MonitoringConfigurationModalDialog.POF.Failure.GeneralError")
							+ " " + e.getMessage());
			errorDlg.setAvailableButtons(1);
			ModalDialog.findModalContainer(this).openModalDialog(errorDlg);
			return;
		}finally {
			if(domain != null) {
				domain.destroy();
			}
		}
	}

	/**
	 * Undeploys every enabled, deployed target of each configuration that has a rulebase, skipping
	 * configurations named schedules or rb-map. An enabled target that is not deployed but holds a
	 * deploy error has that error cleared, so undeploy also resets failed deploys. Changes are
	 * committed once at the end, as in onDeploy.
	 */
	private void onUndeploy() {
		MutableDomain domain = null;
		try {
			if (m_app != null) {
				domain = MonitoringAppDomain.instance().getMutableAppDomain();

				Iterator configurations = m_app.getMonitoringConfigurations();
				while (configurations.hasNext()) {
					MutableMonitoringConfiguration mutableConfig = (MutableMonitoringConfiguration) configurations
							.next();
					
					// Configurations with these two names are never undeployed here, so their
					// targets keep their deployed flag.
					if(mutableConfig.getName().equals("schedules") || mutableConfig.getName().equals("rb-map")) {
						continue;
					}
					
					Rulebase monitoringConfig = m_app.getRulebase(mutableConfig);
					if (monitoringConfig != null) {
						Iterator targets = mutableConfig.getMonitoringConfigurationTargets();
						while (targets.hasNext()) {
							MonitoringConfigurationTarget target = (MonitoringConfigurationTarget) targets.next();
							MutableMonitoringConfigurationTarget mutableTarget = MonitoringAppDomain
									.getMutableMonitoringConfigurationTarget(
											domain, target);
							if (mutableTarget.isEnabled() && mutableTarget.isDeployed()) {
								try {
									mutableTarget.setUndeployErrorMessage("");
									if (mutableConfig.getConfigurationType()
											.equals("hawk-agent")) {
										MonitoringConfigurationDeployer.undeploy(
												"hawk-agent", monitoringConfig, target,
												m_app.getName());
									} else {
										MonitoringConfigurationDeployer.undeploy(null,
												monitoringConfig, target,
												m_app.getName());
									}
									// Success also clears the target's migrated-from-46 flag if it
									// was set.
									mutableTarget.setDeployed(false);
									if(mutableTarget.getMigratedFrom46()) {
										mutableTarget.setMigratedFrom46(false);
									}
								} catch (MonitoringException e) {
									// A failure is stored as an undeploy error unless the target
									// is configured for another domain and the message says the
									// rulebase was not loaded. In that case the target is just
									// marked undeployed. Example: current domain A, target domain
									// B and a message containing Rulebase not loaded give
									// setDeployed(false) with no error stored.
									if(AdministrationDomain.instance().getName().equals(mutableTarget.getCurrConfiguredDomain()) || e.getMessage().indexOf("Rulebase not loaded") == -1) {
										mutableTarget.setUndeployErrorMessage("Undeploy failed.\n" + e.getMessage());
										Logger
										.getLogger()
										.debug(
												"errorRole",
												MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER,
												Logger.getExceptionStackTrace(e),
												null);
									} else {
										mutableTarget.setDeployed(false);
									}
								}									
							} else if(mutableTarget.isEnabled() && !mutableTarget.isDeployed() && mutableTarget.hasAnyDeployError()) {
								// An enabled target that never deployed but holds a deploy error
								// gets that error cleared, with no call to the deployer.
								mutableTarget.setDeployErrorMessage("");
							}
						}						
					}						
				}
				domain.commit();
				domain.destroy();
				refresh();
			} else {
				Logger
						.getLogger()
						.debug(
								"infoRole",
								MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER,
								m_bundle
										.getString("MonitoringConfigurationModalDialog.ParentMonitoringApplication.DoesNotExists.Error"),
								null);
				ErrorDialog errorDlg = new ErrorDialog(
						m_bundle
								.getString("MonitoringConfigurationModalDialog.ParentMonitoringApplication.DoesNotExists.Error"));
				errorDlg.setAvailableButtons(1);
				ModalDialog.findModalContainer(this).openModalDialog(errorDlg);
			}
		} catch (MonitoringException e) {
			Logger.getLogger().debug("errorRole",
					MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER, Logger.getExceptionStackTrace(e),
					null);
			ErrorDialog errorDlg = new ErrorDialog(
					m_bundle
							.getString("MonitoringConfigurationModalDialog.Undeploy.Failure.Error")
							+ " " + e.getMessage());
			errorDlg.setAvailableButtons(1);
			ModalDialog.findModalContainer(this).openModalDialog(errorDlg);
			return;
		} catch (EntityInvalidSyntaxException e) {
			Logger.getLogger().debug("errorRole",
					MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER, Logger.getExceptionStackTrace(e),
					null);
			ErrorDialog errorDlg = new ErrorDialog(
					m_bundle
							.getString("MonitoringConfigurationModalDialog.POF.Failure.GeneralError")
							+ " " + e.getMessage());
			errorDlg.setAvailableButtons(1);
			ModalDialog.findModalContainer(this).openModalDialog(errorDlg);
			return;
		}finally {
			if(domain != null) {
				domain.destroy();
			}
		}		
	}
	/**
	 * Builds a tree table over the current model (true) or the deployed model (false). No node can
	 * be selected. Clicking a configuration opens the configuration dialog; other clicks open a
	 * detail pane, read-only on the deployed side.
	 */
	public Component getServicesViewer(boolean isCurrentConfiguration) {

		final boolean readOnly = !isCurrentConfiguration;
		
		AbstractTreeTableModel model = null;
		if(isCurrentConfiguration) {
			model = new CurrentServiceConfigurationModel();
		} else {
			model = new DeployedServiceConfigurationModel();
		}
		final TreeTableView treeTableView = new TreeTableView((TreeTableModel) model);
		treeTableView.getTreeView().setRootVisible(false);
		treeTableView.getTreeView().setExpansionModel(m_servicesExpansionModel);
		treeTableView.getTreeView().setSelectabilityModel(
				new TreeSelectabilityModel() {
					public boolean isSelectable(Object node) {
						return false;
					}

					public boolean isSelectionAllowed() {
						return false;
					}
				});

		CheckboxTreeCellRenderer cellRenderer = treeTableView
				.getTreeView().getCellRenderer();
		// Only configuration nodes are clickable. A NamedTreeNode is unwrapped and judged by its
		// user object; targets, the application and anything else cannot be clicked.
		TreeClickabilityModel clickabilityModel = new TreeClickabilityModel() {
			public boolean isClickable(Object node) {
				if (node instanceof NamedTreeNode) {
					return isClickable(((NamedTreeNode) node).getUserObject());
				} else if (node instanceof MonitoringConfigurationTarget ||node instanceof MonitoringConfigurationTargetImpl) {
					return false;
				} else if (node instanceof MonitoringConfiguration || node instanceof MonitoringConfigurationImpl) {
					return true;
				} else if (node instanceof MonitoringApplication || node instanceof MonitoringApplicationImpl) {
					return false;
				} else {
					return false;
				}
			}
		};
		cellRenderer.setClickabilityModel(clickabilityModel);
		cellRenderer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The renderer's action command holds the clicked row index as text, which maps
				// back to the tree node.
				int row = Integer.parseInt(e.getActionCommand());
				Object node = treeTableView.getTreeView().getNodeAtRow(row);
				Object entity = node;
				if (node instanceof NamedTreeNode) {
					entity = ((NamedTreeNode) node).getUserObject();
				}
				if (entity instanceof MonitoringApplication || entity instanceof MonitoringApplicationImpl) {
					if(isCurrentConfiguration) {
						m_console.showEntityDetail(new DefaultEntityAdapter(
								m_app, readOnly));
					} else {
						m_console.showEntityDetail(new DefaultEntityAdapter(
								m_app, readOnly));
					}
				} else if (entity instanceof MonitoringConfiguration || entity instanceof MonitoringConfigurationImpl) {
					// Opens the configuration dialog, then reapplies the deployed section's
					// visibility rules without rendering.
					onDetailMonitoringConfigurationTemplate((MonitoringConfiguration) entity);
					display();
				} else {
					// Any other entity opens its detail pane, read-only on the deployed side.
					m_console
							.showEntityDetail(new DefaultEntityAdapter(
									(Entity) entity, readOnly));
				}
			}
		});

		treeTableView.setShowExpandAllAndCollapseAllButtons(true);
		// Trees start fully expanded.
		treeTableView.getTreeView().expandAllPaths();

		return treeTableView;
	}

	/**
	 * Opens the configuration dialog with one button; pressing OK reloads m_app through refresh.
	 */
	private void onDetailMonitoringConfigurationTemplate(MonitoringConfiguration monitoringConfiguration) {
		ModalDialog modalDialog = new MonitoringConfigurationModalDialog(
				monitoringConfiguration, m_console);
		modalDialog.setAvailableButtons(1);
		modalDialog.addOkActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refresh();
			}
		});
		ModalDialog.findModalContainer(this).openModalDialog(modalDialog);
	}

	/**
	 * The section is created only once, but on every call its content is replaced with a new
	 * deployed-side viewer.
	 */
	private Component getDeployedConfigurationSection() {
		if (m_deployedConfigurationSection == null) {
			m_deployedConfigurationSection = new Section();
			m_deployedConfigurationSection.setShowBorder(true);
			m_deployedConfigurationSection
					.setCaption(m_bundle
							.getString("DeploymentDetailPane.DeployedConfiguration.label"));
		}
		m_deployedConfigurationSection.setSectionContent(getServicesViewer(false));
		
		return m_deployedConfigurationSection;
	}

	private void refreshDeployedConfigurationSection() {
	}

	/**
	 * Builds three levels: the application, its configurations, then each configuration's enabled
	 * targets. Each node's first user object is the entity. The second is the same entity when it
	 * is deployed or has a deploy error, or the EMPTY_USER_OBJECT marker otherwise. The deployed
	 * table shows the second user object.
	 */
	private class MarConfigurationMasterTreeModel extends
			SynchronizedMasterTreeModel {

		public SynchronizedMasterTreeNode[] getChildren(
				SynchronizedMasterTreeNode parent) {
			if (parent.equals(getRoot())) {
				try {
					// The root has exactly one child, the application.
					MonitoringApplication activeApp = m_app;
					Object userObject2 = null;
					if (m_app.hasAnyMonitoringConfigurationsDeployed()
							|| m_app.hasAnyDeployError()) {
						userObject2 = m_app;
					} else {
						userObject2 = SynchronizedMasterTreeNode.EMPTY_USER_OBJECT;
					}
					// The flag is used and reset here. A deploy error blanks the application's
					// second object, but an undeploy error restores it because that check runs
					// second. Example: with both errors present the result is m_app.
					if (m_undeployIsOn) {
						m_undeployIsOn = false;
						if (m_app.hasAnyDeployError()) {
							userObject2 = SynchronizedMasterTreeNode.EMPTY_USER_OBJECT;
						}
						if (m_app.hasAnyUndeployError()) {
							userObject2 = m_app;
						}
					}

					if (userObject2 == null) {
						userObject2 = SynchronizedMasterTreeNode.EMPTY_USER_OBJECT;
					}

					String name = activeApp.getName();
					return new SynchronizedMasterTreeNode[] { new SynchronizedMasterTreeNode(
							name, activeApp, name, userObject2) };
				} catch (Exception e) {
					// Checked exceptions are wrapped as unchecked, because getChildren cannot
					// declare them.
					throw new ServletRuntimeException(e);
				}
			} else if (parent.getUserObject1() instanceof MonitoringApplication) {
				
				MonitoringApplication currApp = m_app;

				List temp = new ArrayList();
				Iterator iter = currApp.getMonitoringConfigurations();
				while (iter.hasNext()) {
					MonitoringConfiguration monConfig = (MonitoringConfiguration) iter
							.next();
					Object userObject2 = null;
					if (monConfig.isAnyTargetDeployed()
							|| monConfig.hasAnyDeployError()) {
						userObject2 = monConfig;
					}
					// Same override order as the root, an undeploy error winning over a deploy
					// error, but the flag is only read here, not reset.
					if (m_undeployIsOn) {
						if (monConfig.hasAnyDeployError()) {
							userObject2 = SynchronizedMasterTreeNode.EMPTY_USER_OBJECT;
						}
						if (monConfig.hasAnyUndeployError()) {
							userObject2 = monConfig;
						}
					}

					if (userObject2 == null) {
						userObject2 = SynchronizedMasterTreeNode.EMPTY_USER_OBJECT;
					}

					String name = monConfig.getName();
					SynchronizedMasterTreeNode serviceNode = new SynchronizedMasterTreeNode(
							name, monConfig, name, userObject2);
					temp.add(serviceNode);
				}
				return (SynchronizedMasterTreeNode[]) temp
						.toArray(new SynchronizedMasterTreeNode[0]);
			} else if (parent.getUserObject1() instanceof MonitoringConfiguration
					|| parent.getUserObject2() instanceof MonitoringConfiguration) {
				// Disabled targets are left out, so this level lists only targets that deploy and
				// undeploy act on.
				List temp = new ArrayList();
				// Monitoring configuration and target node
				MonitoringConfiguration monConfig = (MonitoringConfiguration) parent
						.getUserObject1();
				Iterator targets = monConfig.getMonitoringConfigurationTargets();
				while (targets.hasNext()) {
					MonitoringConfigurationTarget target = (MonitoringConfigurationTarget) targets
							.next();
					if (!target.isEnabled()) {
						continue;
					}
					
					Object userObject2 = null;
	
					if (target.isDeployed() || target.hasAnyDeployError()) {
						userObject2 = target;
					}
					// The override here tests the parent configuration's errors, not the target's
					// own. While the flag is set, every target under a configuration with a deploy
					// error is blanked, unless that configuration also has an undeploy error.
					if (m_undeployIsOn) {
						if (monConfig.hasAnyDeployError()) {
							userObject2 = SynchronizedMasterTreeNode.EMPTY_USER_OBJECT;
						}
						if (monConfig.hasAnyUndeployError()) {
							userObject2 = target;
						}
					}

					if (userObject2 == null) {
						userObject2 = SynchronizedMasterTreeNode.EMPTY_USER_OBJECT;
					}

					SynchronizedMasterTreeNode serviceNode = new SynchronizedMasterTreeNode(
							target, userObject2);
					temp.add(serviceNode);
				}
				return (SynchronizedMasterTreeNode[]) temp
						.toArray(new SynchronizedMasterTreeNode[0]);
			} else if (parent.getUserObject1() instanceof MonitoringConfigurationTarget
					|| parent.getUserObject2() instanceof MonitoringConfigurationTarget) {
				// Targets are leaves.
				return new SynchronizedMasterTreeNode[0];
			} else {
				// Any other kind of parent is rejected.
				throw new IllegalArgumentException();
			}
		}
	}

	/**
	 * Table for the deployed side over the second synchronized model: a name column and a
	 * deployment status column.
	 */
	private class DeployedServiceConfigurationModel extends
			AbstractTreeTableModel {

		DeployedServiceConfigurationModel() {
			super(new Object[] {
					m_bundle.getString("DeploymentDetailPane.Name.label"),
					m_bundle
							.getString("DeploymentDetailPane.Deployment_Status.label") });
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
		 * Column 0 shows the node's second user object. Column 1 picks its text by that object's
		 * type. For a target it returns the stored deploy error first, then the undeploy error,
		 * otherwise the stored status, extended with a live loaded check when the status starts
		 * with Deployed.
		 */
		public Object getValueAt(Object node, int col) {
			if (col == 0) {
				return ((SynchronizedTreeNode) node).getMasterTreeNode()
						.getUserObject2();
			} else {
				SynchronizedTreeNode synchronizedTreeNode = (SynchronizedTreeNode) node;
				if (synchronizedTreeNode.getMasterTreeNode().getUserObject2() instanceof MonitoringApplication) {
					MonitoringApplication app = (MonitoringApplication)synchronizedTreeNode.getUserObject();
					if(app.isDeployable()) {
						return "Deployable";
					} else {
						return "Deployed";
					}
				} else if (synchronizedTreeNode.getMasterTreeNode().getUserObject2() instanceof MonitoringConfiguration) {
					MonitoringConfiguration monConfig = (MonitoringConfiguration)synchronizedTreeNode.getUserObject();
					if(monConfig.isDeployable()) {
						return "Deployable";
					} else {
						return "Deployed";
					}
				} else if (synchronizedTreeNode.getMasterTreeNode().getUserObject2() instanceof MonitoringConfigurationTarget) {
					MonitoringConfigurationTarget target = (MonitoringConfigurationTarget)synchronizedTreeNode.getUserObject();
					if(target.hasAnyDeployError()) {
						return target.getDeployErrorMessage();
					} else if(target.hasAnyUndeployError()) {
						return target.getUndeployErrorMessage();
					} else {
						MonitoringConfiguration m_monitoringConfiguration = (MonitoringConfiguration) target.getEntityStoreParent();
						String deploymentStatus;
						// Example: a non-repository target of an ordinary configuration, with a
						// status starting Deployed and its rulebase loaded on the agent, shows
						// that status followed by (Loaded).
						if (target.getDeploymentStatus().startsWith(DEPLOYED_STATE)) {
							// Configurations of type schedules and rb-map show their stored status
							// without asking the agent.
							if(m_monitoringConfiguration.getConfigurationType().equals("schedules") || m_monitoringConfiguration.getConfigurationType().equals("rb-map")) {
								deploymentStatus = target.getDeploymentStatus();
							} else {
								String rulebaseName = null;
								String agentName = target.getMachineName();
								// The rulebase name to look up is built from the machine,
								// configuration and application names for the hawk-agent type. For
								// other types it is built from the deployment and component
								// instance names as well.
								if(m_monitoringConfiguration.getConfigurationType().equals("hawk-agent")) {
									rulebaseName = MonitoringConfigurationDeployer.getModifiedMonitoringConfigurationNameForMachineType(agentName, m_monitoringConfiguration.getName(), m_monitoringConfiguration.getParentMonitoringApplicationName());						
								} else {
									rulebaseName = MonitoringConfigurationDeployer.getModifiedMonitoringConfigurationName(target.getDeploymentName(), target.getComponentInstanceName(), m_monitoringConfiguration.getName(), m_monitoringConfiguration.getParentMonitoringApplicationName());						
								}
								try {
									// For repository targets only the availability of the
									// repository agent is checked, not the rulebase.
									if(target.isRepositoryTarget()) {
										if(MonitoringConfigurationDeployer.isRepositoryMaAvailable(target.getCurrConfiguredDomain(), agentName)) {
											deploymentStatus = target.getDeploymentStatus() + LOADED_STATE;
										} else {
											deploymentStatus = target.getDeploymentStatus() + "(Repository is not available)";
										}
									} else {
										if (MonitoringConfigurationDeployer.isMonitoringConfigurationLoaded(target.getCurrConfiguredDomain(),
												agentName, rulebaseName)) {
											deploymentStatus = target.getDeploymentStatus() + LOADED_STATE;
										} else {
											deploymentStatus = target.getDeploymentStatus() + NOT_LOADED_STATE;
										}
									} 
								} catch (MonitoringException e) {
									// A failed agent query is not fatal: the error message is
									// appended in parentheses to the status instead.
									Logger
											.getLogger()
											.debug(
													"debugRole",
													MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER,
													Logger.getExceptionStackTrace(e),
													null);
									deploymentStatus = target.getDeploymentStatus() + "(" + e.getMessage() + ")";
								}
							}	
						} else {
							deploymentStatus = target.getDeploymentStatus();
						}
						return deploymentStatus;
					}
				} else {
					// A node whose second user object is neither an application, a configuration
					// nor a target gets no status text.
					return null;
				}
			}
		}

		public boolean isCellEditable(Object node, int col) {
			return false;
		}

		public void setValueAt(Object node, int col, Object value) {
		}
	}

	/**
	 * Table for the current side over the first synchronized model: column 0 is the node itself
	 * and column 1 says whether it can be deployed.
	 */
	private class CurrentServiceConfigurationModel extends
			AbstractTreeTableModel {

		CurrentServiceConfigurationModel() {
			super(new Object[] {
					m_bundle.getString("DeploymentDetailPane.Name.label"),
					m_bundle
							.getString("DeploymentDetailPane.Deployability.label") });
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

		public Object getValueAt(Object node, int col) {
			if (col == 0) {
				return node;
			} else {
				SynchronizedTreeNode synchronizedTreeNode = (SynchronizedTreeNode) node;
				if (synchronizedTreeNode.getUserObject() instanceof MonitoringApplication) {
					MonitoringApplication app = (MonitoringApplication)synchronizedTreeNode.getUserObject();
					if(app.isDeployable()) {
						return "Deployable";
					} else if(app.hasAnyMonitoringConfigurationsDeployed()){
						return "Deployed";
					} else {
						// When the application is neither deployable nor deployed, it shows No
						// targets only if it has neither configured nor available targets;
						// otherwise targets still need to be chosen.
						if(!app.hasAnyConfiguredTargets() && !app.hasAnyAvailableTargets()) {
							return "No targets";
						} else {
							return "Deployable, monitoring archive files need to select targets";
						}
					}
				} else if (synchronizedTreeNode.getUserObject() instanceof MonitoringConfiguration) {
					MonitoringConfiguration monConfig = (MonitoringConfiguration)synchronizedTreeNode.getUserObject();
					if(monConfig.isDeployable()) {
						return "Deployable";
					} else if (monConfig.isAnyTargetDeployed()){
						return "Deployed";
					} else {
						// A configuration that is neither deployable nor deployed asks for targets
						// if it lists any, or if none are listed but some are available. Only when
						// both are missing does it show No targets.
						if(monConfig.getNumberOfMonitoringConfigurationTargets() > 0 ) {
							return "Deployable, need to select targets";	
						}else {
							if(!monConfig.hasAnyAvailableTargets()) {
								return "No targets";
							} else {
								return "Deployable, need to select targets";
							}
						}
					}
				} else if (synchronizedTreeNode.getUserObject() instanceof MonitoringConfigurationTarget) {
					MonitoringConfigurationTarget target = (MonitoringConfigurationTarget)synchronizedTreeNode.getUserObject();
					// An undeployed target reads as Deployable, with Not Enabled added when the
					// target is disabled.
					if(!target.isDeployed()) {
						if(target.isEnabled()) {
							return "Deployable";
						} else {
							return "Deployable (Not Enabled)";
						}
					} else {
						return "Deployed";
					}
				} else {
					// Any other user object reads as Deployable.
					return "Deployable";
				}
			}
		}

		public boolean isCellEditable(Object node, int col) {
			return false;
		}

		public void setValueAt(Object node, int col, Object value) {
		}
	}

	/**
	 * Turns a deployed status into displayable text for the current locale.
	 */
	static String getDeployedStatusText(DeployedStatus status) {
		return status.getDisplayableDeployedStatus(status.getDeployedStatus(),
				LocaleManager.getCurrentLocale());
	}

	/**
	 * Turns a deployment status into displayable text for the current locale.
	 */
	static String getDeploymentStatusText(DeploymentStatus status) {
		return status.getDisplayableDeploymentStatus(status
				.getDeploymentStatus(), LocaleManager.getCurrentLocale());
	}

	public String getEntityType() {
		return m_bundle.getString("DeploymentDetailPane.EntityType.label");
	}

	/**
	 * Closes the console's entity detail pane.
	 */
	public void onDone() {
		m_console.closeEntityDetail();
	}
	
	/**
	 * Before each render, hides the deployed section when the checkbox is off. When it is on, the
	 * section is shown, but its content stays hidden unless something is deployed or has a deploy
	 * error. Needs initialize to have created the checkbox and the section.
	 */
	public synchronized void display(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		if(m_showDeployedConfigurationCheckbox.isChecked()) {
			m_deployedConfigurationSection.setVisible(true);
			if(m_app.hasAnyMonitoringConfigurationsDeployed() || m_app.hasAnyDeployError()) {
				m_deployedConfigurationSection.getSectionContent().setVisible(true);
			} else {
				m_deployedConfigurationSection.getSectionContent().setVisible(false);
			}
		} else {
			m_deployedConfigurationSection.setVisible(false);
		}
		super.display(req, res);
	}
	
	/**
	 * Applies the same visibility rules as the render override, but without rendering. Used after
	 * actions inside the dialog.
	 */
	private void display() {
		if(m_showDeployedConfigurationCheckbox.isChecked()) {
			m_deployedConfigurationSection.setVisible(true);
			if(m_app.hasAnyMonitoringConfigurationsDeployed() || m_app.hasAnyDeployError()) {
				m_deployedConfigurationSection.getSectionContent().setVisible(true);
			} else {
				m_deployedConfigurationSection.getSectionContent().setVisible(false);
			}
		} else {
			m_deployedConfigurationSection.setVisible(false);
		}
	}
	/**
	 * on "OK" button listener callback, override from super class.
	 */
	protected void onOk() {
		// The superclass handling runs first. Only when the dialog was opened after an archive
		// upload does it then bring the console forward and open the archive detail named after
		// the application's parent entity.
		super.onOk();
		if (m_isFromUploadMarFile) {
			((ApplicationFrame.ApplicationFrameset.ConsoleFrameset) getParentFrame()
					.getParentFrame().getContentPane()).showConsole(m_console);
			m_console
					.showEntityDetail(new MonitoringArchiveHDEntityAdapter(
							m_app.getEntityStoreParent().getName()));
		}
	}

	private void onUpdateMar() {
		// This check is separate from the button's enabled state: while any configuration is
		// deployed, an error dialog is shown instead of the update dialog.
		if (m_app.hasAnyMonitoringConfigurationsDeployed()) {
			ErrorDialog errorDlg = new ErrorDialog(
					m_bundle
							.getString("MonitoringArchiveDetailPane.Update.MonitoringConfigurationDeployed.Error"));
			errorDlg.setAvailableButtons(1);
			ModalDialog.findModalContainer(this).openModalDialog(errorDlg);
		} else {
			openUpdateModalDialog();
		}
	}

	private void openUpdateModalDialog() {
		// On OK, refresh reloads m_app so the buttons and both trees reflect the updated archive.
		ModalDialog modalDialog = new UpdateMarModalDialog(m_app, m_console);
		modalDialog.addOkActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refresh();
			}
		});
		ModalDialog.findModalContainer(this).openModalDialog(modalDialog);
	}

}
