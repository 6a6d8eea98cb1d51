/*
 * Deploys and undeploys the "schedules" and "rb-map" monitoring configurations of one monitoring
 * application to their targets. The dialog shows two tree tables side by side: the current
 * configuration with its deployability, and the deployed configuration with per-target status.
 * Both tables read from one shared MarConfigurationMasterTreeModel, whose nodes pair each
 * configuration or target with its deployed counterpart or an empty placeholder. Deploy and
 * Undeploy open a mutable application domain, change each target's deployed flag and error
 * messages, commit, and then call refresh, which reloads m_app by URI. A checkbox stores a flag on
 * the application that decides, in display, whether the deployed section is shown.
 */
package com.tibco.hawk.monitoring.adminplugin;

import COM.TIBCO.hawk.config.rbengine.rbmap.RBMap;
import COM.TIBCO.hawk.config.rbengine.schedule.Schedules;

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
import com.tibco.wfc.treeview.CheckboxTreeCellRenderer;
import com.tibco.wfc.treeview.NamedTreeNode;
import com.tibco.wfc.treeview.TreeClickabilityModel;
import com.tibco.wfc.treeview.TreeSelectabilityModel;
import com.tibco.wfc.treeview.synchronizedmodel.SynchronizedMasterTreeModel;
import com.tibco.wfc.treeview.synchronizedmodel.SynchronizedMasterTreeNode;
import com.tibco.wfc.treeview.synchronizedmodel.SynchronizedTreeNode;
import com.tibco.wfc.util.LocaleManager;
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

public class DeploymentSchedulesRbmapModalDialog extends ModalDialog {

	/**
	 * DEPLOYED_STATE is matched as a prefix of a target's deployment status in
	 * DeployedServiceConfigurationModel.getValueAt.
	 */
	private static String DEPLOYED_STATE = "Deployed";
	/**
	 * This suffix is appended to a deployed status, so "Deployed" becomes "Deployed (Loaded)"; the
	 * leading space separates the two parts.
	 */
	private static String LOADED_STATE = " (Loaded)";
	private static String NOT_LOADED_STATE = " (Not Loaded)";
	private static String UNKNOWN_STATE = " (Unknown)";
	
	/**
	 * Created only once, on the first call to getDeployedConfigurationSection, and reused after
	 * that. Both display methods read it directly, so initialize must have built it before any
	 * display call.
	 */
	private Section m_deployedConfigurationSection;

	/**
	 * Used for the read-only checks that disable every button, for showing entity detail panes,
	 * and for closing the detail in onDone.
	 */
	private AbstractConsole m_console;
	/**
	 * refresh replaces this with the instance reloaded from the mutable domain, so the tree models
	 * and button activation models read the flags committed by the latest deploy, undeploy or
	 * checkbox change.
	 */
	private MonitoringApplication m_app;
	private ResourceBundle m_bundle;
	
	/**
	 * Mirrors the application's stored deployed-configuration-checked flag; both display methods
	 * read it to decide whether the deployed section is visible.
	 */
	private CheckboxField m_showDeployedConfigurationCheckbox;
	
	private Section m_activeConfigurationSection;
	
	private Button m_deployButton;
	private Button m_undeployButton;
	private Button m_updateButton;
	
	/**
	 * When true, onOk returns the frame to the console and opens the archive's detail pane.
	 */
	private boolean m_isFromUploadMarFile = false;

	private boolean m_deployIsOn = false;
	/**
	 * MarConfigurationMasterTreeModel reads this while it builds nodes. When it is true,
	 * configurations with deploy errors get an empty deployed counterpart, and those with undeploy
	 * errors keep their configuration. The root branch resets it to false after it has built all
	 * its children.
	 */
	private boolean m_undeployIsOn = false;

	/**
	 * Synchronized model 1 feeds the current-configuration table and model 2 feeds the deployed
	 * table, so the two views have the same row structure.
	 */
	private SynchronizedMasterTreeModel m_monitoringArchiveConfiguration;
		
	/**
	 * The same list is given to both tree views as their expansion model, so they share expansion
	 * state. initialize replaces it with a new list.
	 */
	private List m_servicesExpansionModel = new ArrayList();

    protected void init( EntityAdapter entity, Console console, int v ){
       
    }
    
    /**
     * m_bundle has to be set before initialize runs, because initialize and the section builders
     * read resource strings from it. The caption is the bundle text followed directly by the
     * current domain name, with no separator.
     */
    public DeploymentSchedulesRbmapModalDialog( MonitoringApplication application, 
			        			   				AbstractConsole console, 
			        			   				boolean isFromUploadMarFile ){
    	super();
    	m_isFromUploadMarFile = isFromUploadMarFile;
     	m_console = console;
     	m_app = application;
     	
     	setHelpContext(new HelpContext("com.tibco.hawk.monitoring.adminplugin.MonitoringConsoleContentCollectionPane"));
     	
     	m_bundle = ResourceManager.getResourceBundle(this, MonitoringConsole.MONITORING_CONSOLE_APPLICATION_RESOURCE_BUNDLE);
     	
     	setCaption(m_bundle.getString("DeploymentModalDialog.Caption")+ application.getCurrentDomain());
     	
     	initialize(application, console);
     	
    }

    /**
     * Passes false for isFromUploadMarFile, so onOk does only the default OK handling.
     */
    public DeploymentSchedulesRbmapModalDialog( MonitoringApplication application, AbstractConsole console ){
    	
    	this(application, console, false);
    	
    }
    
    /**
     * Builds a vertical container. It holds a button bar with Deploy, Undeploy, Update, the
     * checkbox and its label, followed by a horizontal container with the current section on the
     * left and the deployed section on the right. The dialog content is set last, after both
     * sections exist.
     */
    protected void initialize(MonitoringApplication application, Console console){
        
    	m_servicesExpansionModel = new ArrayList();
    	
    	m_console = (AbstractConsole)console;
     	m_app = application;
     	     	
     	// Must exist before either section is built, because the tree table models pass their
     	// getRoot and getChildren calls to this model.
     	m_monitoringArchiveConfiguration = new MarConfigurationMasterTreeModel();
     	 	
     	// 1 = vertical layout
     	Container verticalLayout = new DefaultContainer(1);
     	
     	verticalLayout.setCaption("Target Domain: "+ m_app.getCurrentDomain());
     	
     	ButtonBar buttonBar = new ButtonBar();
     	buttonBar.setName("ButtonBar");
     	verticalLayout.add(buttonBar);
        
        //Add the "Deploy" button
        m_deployButton = new Button();
        m_deployButton.setCaption(m_bundle.getString("DeploymentDetailPane.Deploy.button"));
        m_deployButton.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e){
        	m_deployIsOn = true;
            onDeploy();
        }
        });
        // ButtonBar checks this model to enable the button: it is disabled whenever the console is
        // read-only, and otherwise enabled only while the application reports itself deployable.
        buttonBar.add(m_deployButton,
            new ButtonBar.ButtonActivationModel(){
                public boolean isButtonEnabled(){
                	if(m_console.isReadOnly())
                		 return false;
                    return (m_app.isDeployable());
                }
                public boolean isButtonVisible(){
                    return true;
                }
            });
        
        //Add the "Undeploy" button
        m_undeployButton = new Button();
        m_undeployButton.setName("UnDeployButton");
        m_undeployButton.setCaption(m_bundle.getString("DeploymentDetailPane.Undeploy.button"));
        m_undeployButton.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e){
        	m_deployIsOn = false;
            onUndeploy();
        }
        });
        // Enabled only on a writable console and only while at least one configuration of the
        // application is deployed.
        buttonBar.add(m_undeployButton,
            new ButtonBar.ButtonActivationModel(){
                public boolean isButtonEnabled(){
                	if(m_console.isReadOnly())
                		 return false;
                    return (m_app.hasAnyMonitoringConfigurationsDeployed());
                }
                public boolean isButtonVisible(){
                    return true;
                }
            });
        
        //Add the "Update" button
        m_updateButton = new Button();
        m_updateButton.setName("UpdateButton");
        m_updateButton.setCaption(m_bundle.getString("DeploymentDetailPane.Update.button"));
        m_updateButton.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e){
            onUpdateMar();
        }
        });
        // Enabled only when nothing is deployed and no deploy or undeploy error is recorded.
        // onUpdateMar checks the deployed state again when the button is clicked.
        buttonBar.add(m_updateButton,
            new ButtonBar.ButtonActivationModel(){
                public boolean isButtonEnabled(){
                	if(m_console.isReadOnly())
                		 return false;
                    return !m_app.hasAnyMonitoringConfigurationsDeployed() &&
                    !m_app.hasAnyDeployError() &&
                    !m_app.hasAnyUndeployError();
                }
                public boolean isButtonVisible(){
                    return true;
                }
            });
        

        
        m_showDeployedConfigurationCheckbox = new CheckboxField();
        // Flips the stored flag on a mutable copy of the application, looked up by URI, and
        // commits it. The checkbox is then set from the committed value and refresh reloads m_app.
        // Any exception is printed, and the finally block destroys the domain.
        m_showDeployedConfigurationCheckbox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	MutableDomain domain = null;
		    	try {
					MonitoringAppDomain appdomain = MonitoringAppDomain.instance();
					domain = appdomain.getMutableAppDomain();
					MonitoringApplicationImpl app = (MonitoringApplicationImpl) domain.getEntityByURI(m_app.getURI());
					app.setDeployedConfigurationChecked(!app.isDeployedConfigurationChecked());
					domain.commit();
					domain.destroy();
					
					// The box takes its state from the stored flag, not from the click, so the box
					// and the flag agree.
					if (app.isDeployedConfigurationChecked()) {
						m_showDeployedConfigurationCheckbox.setChecked(true);
					}else {
						m_showDeployedConfigurationCheckbox.setChecked(false);
					}
		        	
		        	refresh();
				} catch (Exception ex) {
					ex.printStackTrace();
				}finally {
					if (domain != null) {
						domain.destroy();
					}
				}
            }
        });
        
        // The initial state comes from the application, so the checkbox reflects the flag that was
        // stored in an earlier session.
        if (m_app.isDeployedConfigurationChecked()) {
        	m_showDeployedConfigurationCheckbox.setChecked(true);
		}else {
			m_showDeployedConfigurationCheckbox.setChecked(false);
		}
        
        buttonBar.add(m_showDeployedConfigurationCheckbox);
        // A disabled text field acts as a caption next to the checkbox.
        TextField label = new TextField();
        label.setEnabled(false);
        label.setValue("show deployed configuration");
        buttonBar.add(label);
     	
     	// 0 = horizontal layout
     	Container horizontalLayout = new DefaultContainer(0);
     	verticalLayout.add(horizontalLayout);
       	
     	horizontalLayout.add(getCurrentConfigurationSection());
        horizontalLayout.add(getDeployedConfigurationSection());
    	
        setDialogContent(verticalLayout);
        
    }
    
    /**
     * Returns at once when there is no application. If the reload fails, the stack trace is
     * printed, the previous m_app is kept, and refreshDeployedConfigurationSection still runs.
     */
    public void refresh(){
    	
    	if(m_app == null)
    		return;
 
    	MutableDomain domain = null;
    	try {
			// reload the application from the mutable domain
			domain = MonitoringAppDomain.instance().getMutableAppDomain();
			// The cast requires the reloaded entity to be a MonitoringApplicationImpl; a
			// ClassCastException is caught below like any other failure.
			m_app = (MonitoringApplicationImpl) domain.getEntityByURI(m_app.getURI());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
    	
    	refreshDeployedConfigurationSection();
    }
   
    /**
     * Every call creates a new section, stores it in m_activeConfigurationSection, and fills it
     * with a new tree view over synchronized model 1.
     */
    public Component getCurrentConfigurationSection() {
    	m_activeConfigurationSection = new Section();
    	m_activeConfigurationSection.setCaption(m_bundle.getString("DeploymentDetailPane.CurrentConfiguration.label"));
    	m_activeConfigurationSection.setShowBorder(true);
    	m_activeConfigurationSection.setSectionContent(getServicesViewer(true));
    	return m_activeConfigurationSection;
    }
    
    
    /**
     * Handles only configurations named exactly "schedules" or "rb-map" and skips all others. For
     * each enabled target that is not yet deployed, it clears the old error, calls the deployer
     * with the application's schedules or RB map and the application name, then marks the target
     * deployed. A failure on one target is stored on that target and the loop moves on to the
     * next. All changes are committed together, and then refresh runs.
     */
    private void onDeploy(){
    	
    	MutableDomain domain = null;
    	
    	try{

    		if (m_app != null) {
    			
    			// A single mutable domain carries the changes for every target, so one commit
    			// after the loop writes them all.
    			domain = MonitoringAppDomain.instance().getMutableAppDomain();
    			
    			for (Iterator iter_rbi = m_app.getMonitoringConfigurations(); iter_rbi
    					.hasNext();) {
    				MutableMonitoringConfiguration rbi = (MutableMonitoringConfiguration) iter_rbi
    						.next();
    				
    				if (rbi.getName().equals("schedules")) {
    					
    					Schedules schedules = m_app.getSchedules();
    					
    					// If the application has no schedules, the targets of this configuration
    					// are left unchanged.
    					if(schedules != null) {
							
    						for (Iterator iter_target = rbi
									.getMonitoringConfigurationTargets(); iter_target
									.hasNext();) {
    							
								MonitoringConfigurationTarget target = (MonitoringConfigurationTarget) iter_target
										.next();

								// Flags are set on the mutable counterpart from this domain, while
								// the deploy call receives the target read from the application.
								MutableMonitoringConfigurationTarget mutableTarget = MonitoringAppDomain
										.getMutableMonitoringConfigurationTarget(
												domain, target);

								// Disabled targets and deployed targets are skipped, so pressing
								// Deploy again only retries failed or newly enabled ones. Example:
								// A is deployed, B is enabled but not deployed, C is disabled;
								// only B is deployed.
								if (mutableTarget.isEnabled()
										&& !mutableTarget.isDeployed()) {
    							
								
									try {
										// The earlier message is cleared before the attempt, so a
										// retry that succeeds leaves no stale error behind.
										mutableTarget.setDeployErrorMessage("");
										
										MonitoringConfigurationDeployer.deploySchedules(
												schedules, target, m_app
														.getName());
										
										mutableTarget.setDeployed(true);
										
									} catch (MonitoringException e) {
										
										// This message stays on the target.
										// DeployedServiceConfigurationModel shows it in the status
										// column in place of the deployment status.
										mutableTarget.setDeployErrorMessage("Deploy failed.\n"+e.getMessage());

										Logger.getLogger().debug("errorRole", MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER, Logger.getExceptionStackTrace(e),null);
										
    								}          								
								}

							}
    						
						}
    					
    				}else if (rbi.getName().equals("rb-map")) {

    					// This branch follows the same steps as the schedules branch, using the
    					// application's RB map.
    					RBMap rbMap = m_app.getRBMap();
    					
    					if(rbMap!=null) {
							
    						for (Iterator iter_target = rbi
									.getMonitoringConfigurationTargets(); iter_target
									.hasNext();) {
    							
								MonitoringConfigurationTarget target = (MonitoringConfigurationTarget) iter_target
										.next();

								MutableMonitoringConfigurationTarget mutableTarget = MonitoringAppDomain
										.getMutableMonitoringConfigurationTarget(
												domain, target);

								if (mutableTarget.isEnabled()
										&& !mutableTarget.isDeployed()) {
    							
								
									try {
										mutableTarget.setDeployErrorMessage("");
										
										MonitoringConfigurationDeployer.deployRBMap(rbMap, target, m_app
														.getName());
										
										mutableTarget.setDeployed(true);
										
									} catch (MonitoringException e) {
										
										mutableTarget.setDeployErrorMessage("Deploy failed.\n"+e.getMessage());

										Logger.getLogger().debug("errorRole", MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER, Logger.getExceptionStackTrace(e),null);
										
    								}          								
								}

							}
    						
						}
    					
    				}

    			}
    			
    			// Committing before refresh makes the reloaded application carry the new deployed
    			// flags and messages.
    			domain.commit();
				domain.destroy();
				
				refresh();
    			
    		}else {
				Logger
						.getLogger()
						.debug(
								"infoRole",
								MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER,
								m_bundle
										.getString("MonitoringConfigurationModalDialog.ParentMonitoringApplication.DoesNotExists.Error"),
								null);
				ErrorDialog dialog = new ErrorDialog(
						m_bundle
								.getString("MonitoringConfigurationModalDialog.ParentMonitoringApplication.DoesNotExists.Error"));
				dialog.setAvailableButtons(1);
				ModalDialog.findModalContainer(this).openModalDialog(dialog);
			}
    		
    	} catch(MonitoringException e) {
			
			// A MonitoringException that is not caught per target ends the operation before the
			// commit. The dialog shows the bundle's failure text, a space, and the exception
			// message.
			Logger
	    			.getLogger()
	    			.debug(
	    					"errorRole",
	    					MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER,
	    					Logger
									.getExceptionStackTrace(e),
	    					null);
			ErrorDialog dialog = new ErrorDialog(
					m_bundle.getString("MonitoringConfigurationModalDialog.Deploy.Failure.Error")+" "+e.getMessage());
			dialog.setAvailableButtons(1);
			ModalDialog
					.findModalContainer(this)
					.openModalDialog(dialog);
			return;
		}catch (EntityInvalidSyntaxException ex) {
    	
	    	
			// An entity syntax failure from the domain is reported the same way, using the general
			// POF error text.
			Logger
			.getLogger()
			.debug(
					"errorRole",
					MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER,
					Logger.getExceptionStackTrace(ex),
					null);
			ErrorDialog dialog = new ErrorDialog(
					m_bundle.getString("MonitoringConfigurationModalDialog.POF.Failure.GeneralError")+" "+ex.getMessage());
			dialog.setAvailableButtons(1);
			ModalDialog
					.findModalContainer(this)
					.openModalDialog(dialog);
			return;
	    }
    	finally {
			// Runs on every exit path, so the mutable domain is released even after an early
			// return.
			if (domain != null) {
				domain.destroy();
				domain = null;
			}
		}
    }
    
    /**
     * Walks the same two configuration names as onDeploy, but acts on enabled targets that are
     * deployed. On success a target is marked not deployed; on failure it stays deployed and
     * records an undeploy message. Enabled, undeployed targets that hold a deploy error have that
     * error cleared. The commit and refresh happen only when a domain was obtained.
     */
    private void onUndeploy(){
    	
    	MutableDomain domain = null;
    	
    	try{

    		if (m_app != null) {
    			
    			domain = MonitoringAppDomain.instance().getMutableAppDomain();
    			
    			for (Iterator iter_rbi = m_app.getMonitoringConfigurations(); iter_rbi
    					.hasNext();) {
    				MutableMonitoringConfiguration rbi = (MutableMonitoringConfiguration) iter_rbi
    						.next();
    				
    				if (rbi.getName().equals("schedules")) {
    					
    					// A newly constructed Schedules object is used rather than the
    					// application's schedules; the undeploy call receives it together with the
    					// target and the application name.
    					Schedules schedules = new Schedules();
    					
    					if(schedules != null) {
							
    						for (Iterator iter_target = rbi
									.getMonitoringConfigurationTargets(); iter_target
									.hasNext();) {
    							
								MonitoringConfigurationTarget target = (MonitoringConfigurationTarget) iter_target
										.next();

								MutableMonitoringConfigurationTarget mutableTarget = MonitoringAppDomain
										.getMutableMonitoringConfigurationTarget(
												domain, target);

								if (mutableTarget.isEnabled()
										&& mutableTarget.isDeployed()) {
								
									try {
										mutableTarget.setUndeployErrorMessage("");
										
										MonitoringConfigurationDeployer.undeploySchedules(
												schedules, target, m_app.getName());
										
										mutableTarget.setDeployed(false);
										
									} catch (MonitoringException e) {
										
										// a target of another domain whose rulebase is not loaded counts as undeployed
										if(!AdministrationDomain.instance().getName().equals(mutableTarget.getCurrConfiguredDomain()) 
												&& e.getMessage().indexOf("Rulebase not loaded")!=-1){
											
											mutableTarget.setDeployed(false);
											
										}else {
										
											// Any other failure keeps the target marked deployed
											// and stores a message that the deployed view shows
											// for that target.
											mutableTarget.setUndeployErrorMessage("Undeploy failed.\n"+e.getMessage());

											Logger.getLogger().debug("errorRole", MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER, Logger.getExceptionStackTrace(e),null);
										        								
										}
    								}
								}else if (mutableTarget.isEnabled()
										&& !mutableTarget.isDeployed() && mutableTarget.hasAnyDeployError()) {
							
									mutableTarget.setDeployErrorMessage("");
								}

							}
    						
						}
    					
    				}else if (rbi.getName().equals("rb-map")) {

    					// Mirrors the schedules branch, using a newly constructed RBMap for the
    					// undeploy call.
    					RBMap rbMap = new RBMap();
    					
    					if(rbMap!=null) {
							
    						for (Iterator iter_target = rbi
									.getMonitoringConfigurationTargets(); iter_target
									.hasNext();) {
    							
								MonitoringConfigurationTarget target = (MonitoringConfigurationTarget) iter_target
										.next();

								MutableMonitoringConfigurationTarget mutableTarget = MonitoringAppDomain
										.getMutableMonitoringConfigurationTarget(
												domain, target);

								if (mutableTarget.isEnabled()
										&& mutableTarget.isDeployed()) {
								
									try {
										mutableTarget.setUndeployErrorMessage("");
										
										MonitoringConfigurationDeployer.undeployRBMap(rbMap, target, m_app
														.getName());
										
										mutableTarget.setDeployed(false);
										
									} catch (MonitoringException e) {
										
										if(!AdministrationDomain.instance().getName().equals(mutableTarget.getCurrConfiguredDomain()) 
												&& e.getMessage().indexOf("Rulebase not loaded")!=-1){
											
											mutableTarget.setDeployed(false);
											
										}else {
											
											mutableTarget.setUndeployErrorMessage("Undeploy failed.\n"+e.getMessage());

											Logger.getLogger().debug("errorRole", MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER, Logger.getExceptionStackTrace(e),null);
										        								
										}
    								}
								}else if (mutableTarget.isEnabled()
										&& !mutableTarget.isDeployed() && mutableTarget.hasAnyDeployError()) {
							
									mutableTarget.setDeployErrorMessage("");
								}

							}
    						
						}
    					
    				}

    			}
    			

    		}else {
				Logger
						.getLogger()
						.debug(
								"infoRole",
								MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER,
								m_bundle
										.getString("MonitoringConfigurationModalDialog.ParentMonitoringApplication.DoesNotExists.Error"),
								null);
				ErrorDialog dialog = new ErrorDialog(
						m_bundle
								.getString("MonitoringConfigurationModalDialog.ParentMonitoringApplication.DoesNotExists.Error"));
				dialog.setAvailableButtons(1);
				ModalDialog.findModalContainer(this).openModalDialog(dialog);
			}
    		
    		// The domain is non-null only when m_app was present, so the commit and refresh are
    		// skipped after the missing-application dialog.
    		if (domain != null) {
    	        domain.commit();
				domain.destroy();
				
				refresh();
    		}
    		
    	}catch(MonitoringException e) {
			
			Logger
	    			.getLogger()
	    			.debug(
	    					"errorRole",
	    					MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER,
	    					Logger
									.getExceptionStackTrace(e),
	    					null);
			ErrorDialog dialog = new ErrorDialog(
					m_bundle.getString("MonitoringConfigurationModalDialog.Undeploy.Failure.Error")+" "+e.getMessage());
			dialog.setAvailableButtons(1);
			ModalDialog
					.findModalContainer(this)
					.openModalDialog(dialog);
			return;
		}catch (EntityInvalidSyntaxException ex) {
			
    	
	    	
			Logger
			.getLogger()
			.debug(
					"errorRole",
					MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER,
					Logger.getExceptionStackTrace(ex),
					null);
			ErrorDialog dialog = new ErrorDialog(
					m_bundle.getString("MonitoringConfigurationModalDialog.POF.Failure.GeneralError")+" "+ex.getMessage());
			dialog.setAvailableButtons(1);
			ModalDialog
					.findModalContainer(this)
					.openModalDialog(dialog);
			return;
	    }
    	finally {
			if (domain != null) {
				domain.destroy();
				domain = null;
			}
		}
    }
    
    /**
     * Builds a tree table over the current or the deployed model. The root is hidden, no row can
     * be selected, and every path is expanded. readOnly is true for the deployed view and is
     * passed to each entity adapter opened from it.
     */
    public Component getServicesViewer(final boolean isCurrentConfiguration){
    	
    	final boolean readOnly = (!isCurrentConfiguration);
    	
    	AbstractTreeTableModel model;
        
    	if (isCurrentConfiguration) {
    		model = new CurrentServiceConfigurationModel();
		} else {
			model = new DeployedServiceConfigurationModel();
		}
    	final TreeTableView treeTableView = new TreeTableView(model);
    	treeTableView.getTreeView().setRootVisible(false);
    	treeTableView.getTreeView().setExpansionModel(m_servicesExpansionModel);
    	// Rows cannot be selected; clicks reach the code only through the cell renderer's action
    	// listener below.
    	treeTableView.getTreeView().setSelectabilityModel(new TreeSelectabilityModel() {
    		public boolean isSelectable(Object node) {
    			return false;
    		}
    		public boolean isSelectionAllowed() {
    			return false;
    		}
    	});
    	
    	CheckboxTreeCellRenderer renderer = treeTableView.getTreeView().getCellRenderer();
    	// A NamedTreeNode is unwrapped and its user object is tested again. Only configurations
    	// are clickable; applications, targets and anything else are not.
    	renderer.setClickabilityModel(new TreeClickabilityModel() {
    		public boolean isClickable(Object node) {
    			if(node instanceof NamedTreeNode)
    				return isClickable(((NamedTreeNode)node).getUserObject());
    			if(node instanceof MonitoringConfigurationTarget || node instanceof MonitoringConfigurationTargetImpl ){
    				return false;
    			}else if (node instanceof MonitoringConfiguration || node instanceof MonitoringConfigurationImpl) {
					return true;
				} else if (node instanceof MonitoringApplication || node instanceof MonitoringApplicationImpl){
					return false;
				}
				return false;
			}
		});
    	renderer.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent e) {
    			// The action command carries the clicked row index as a decimal string, which is
    			// used to find the node in the tree view.
    			int row = Integer.parseInt(e.getActionCommand());
				Object entity = treeTableView.getTreeView().getNodeAtRow(row);
				if(entity instanceof NamedTreeNode)
					entity = ((NamedTreeNode)entity).getUserObject();
				// An application node opens the application detail, a configuration opens its
				// modal dialog, and any other node is cast to Entity and opened as a detail pane.
				if(entity instanceof MonitoringApplication || entity instanceof MonitoringApplicationImpl) {
					if (isCurrentConfiguration) {
						m_console.showEntityDetail(new DefaultEntityAdapter(m_app, readOnly));
					}else {
						m_console.showEntityDetail(new DefaultEntityAdapter(m_app, readOnly));
					}
				}else if (entity instanceof MonitoringConfiguration || entity instanceof MonitoringConfigurationImpl) {
					// After the dialog opens, display() recomputes the visibility of the deployed
					// section.
					onDetailMonitoringConfigurationTemplate((MonitoringConfiguration)entity);
            		display();            		
				}else
					m_console.showEntityDetail(new DefaultEntityAdapter((Entity)entity, readOnly));
            }
        });
    	treeTableView.setShowExpandAllAndCollapseAllButtons(true);
    	treeTableView.getTreeView().expandAllPaths();
		return treeTableView;
    }

    /**
     * The dialog is opened with a single button, and its OK action calls refresh so both tables
     * read the reloaded application.
     */
    private void onDetailMonitoringConfigurationTemplate(MonitoringConfiguration entity){

    	ModalDialog modalDialog = new MonitoringConfigurationModalDialog(entity,m_console);
        modalDialog.setAvailableButtons(1);
        
        modalDialog.addOkActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				refresh();
			}
		});

        ModalDialog.findModalContainer(this).openModalDialog(modalDialog);
       
    }
    
    /**
     * The section is reused, but its content is replaced with a new deployed-view tree on every
     * call.
     */
    private Component getDeployedConfigurationSection() {
    	if (m_deployedConfigurationSection == null) {
    		m_deployedConfigurationSection = new Section();
        	m_deployedConfigurationSection.setShowBorder(true);
        	m_deployedConfigurationSection.setCaption(m_bundle.getString("DeploymentDetailPane.DeployedConfiguration.label"));
		}
    	
    	m_deployedConfigurationSection.setSectionContent(getServicesViewer(false));
    	return m_deployedConfigurationSection;
    	
    }
    
    private void refreshDeployedConfigurationSection () {
    }
    
    /**
     * Builds three levels of nodes: the root's children are configurations, a configuration's
     * children are its enabled targets, and targets have no children. Each node pairs the current
     * object with a deployed counterpart, or with EMPTY_USER_OBJECT when nothing is deployed, so
     * both tables keep aligned rows. Any other parent throws IllegalArgumentException.
     */
    private class MarConfigurationMasterTreeModel extends SynchronizedMasterTreeModel {
		public SynchronizedMasterTreeNode[] getChildren(SynchronizedMasterTreeNode parent) {
			if (parent.equals(getRoot())) {
				// The root's children are the application's monitoring configurations
				MonitoringApplication currApp = m_app;
				List temp = new ArrayList();				
				Iterator MonitoringConfigurationIt = currApp.getMonitoringConfigurations();
				// Every configuration returned by the iterator becomes a child of the root.
				while (MonitoringConfigurationIt.hasNext()) {
				MonitoringConfiguration monitoringConfiguration = (MonitoringConfiguration)MonitoringConfigurationIt.next();		
				Object deployedApp = null;
				// A configuration appears in the deployed view when any target is deployed or a
				// deploy error is recorded, so failed deploys stay listed with their messages.
				if (monitoringConfiguration.isAnyTargetDeployed() || monitoringConfiguration.hasAnyDeployError()) {				
					deployedApp = monitoringConfiguration;
				}
				// The undeploy flag is consumed once all of the root's children are built, so the
				// per-target branch below only sees it as true within this same rebuild.
				if(m_undeployIsOn){
					if (monitoringConfiguration.hasAnyDeployError()) {				
						deployedApp = SynchronizedMasterTreeNode.EMPTY_USER_OBJECT;
					}
					if (monitoringConfiguration.hasAnyUndeployError()) {				
						deployedApp = monitoringConfiguration;
					}
				}
				// The placeholder keeps a row in the deployed tree even when nothing of this
				// configuration is deployed.
				if (deployedApp == null) deployedApp = SynchronizedMasterTreeNode.EMPTY_USER_OBJECT;
				String name = monitoringConfiguration.getName();
				temp.add(new SynchronizedMasterTreeNode(name, monitoringConfiguration, name, deployedApp));
				}
				// Reset after the root's children are built, so later getChildren calls for
				// configurations see false.
				m_undeployIsOn = false;
				return (SynchronizedMasterTreeNode[])temp.toArray(new SynchronizedMasterTreeNode[0]);
			} else if ((parent.getUserObject1() instanceof MonitoringConfiguration)
				|| (parent.getUserObject2() instanceof MonitoringConfiguration)) {
				List temp = new ArrayList();
				MonitoringConfiguration monitoringConfiguration = (MonitoringConfiguration)parent.getUserObject1();
				    for (Iterator targets = monitoringConfiguration.getMonitoringConfigurationTargets(); targets.hasNext();) {
							MonitoringConfigurationTarget target = (MonitoringConfigurationTarget)targets.next();
							// Disabled targets are left out of both trees.
							if (!target.isEnabled()) continue;
							Object deployedTarget = null;
							if (target.isDeployed() || target.hasAnyDeployError()) {
								deployedTarget = target;
							}
							if(m_undeployIsOn){
								// These checks test errors across the whole configuration, not the
								// target's own, so every enabled target of a configuration with
								// any deploy error gets the placeholder.
								if (monitoringConfiguration.hasAnyDeployError()) {				
									deployedTarget = SynchronizedMasterTreeNode.EMPTY_USER_OBJECT;
								}
								if (monitoringConfiguration.hasAnyUndeployError()) {				
									deployedTarget = target;
								}
							}
							if (deployedTarget == null) deployedTarget = SynchronizedMasterTreeNode.EMPTY_USER_OBJECT;
							temp.add(new SynchronizedMasterTreeNode(target, deployedTarget));
						}
				return (SynchronizedMasterTreeNode[])temp.toArray(new SynchronizedMasterTreeNode[0]);
			} else if ((parent.getUserObject1() instanceof MonitoringConfigurationTarget)
				|| (parent.getUserObject2() instanceof MonitoringConfigurationTarget)) {
				// Targets are leaves.
				return new SynchronizedMasterTreeNode[0];
			}
			throw new IllegalArgumentException();
		}
	}
    
    /**
     * Shows the name and deployment status columns over synchronized model 2, so its rows match
     * the current table row for row.
     */
    private class DeployedServiceConfigurationModel extends AbstractTreeTableModel {
    	DeployedServiceConfigurationModel() {
    		super(new Object[] { 
    				m_bundle.getString("DeploymentDetailPane.Name.label"), 
    				m_bundle.getString("DeploymentDetailPane.Deployment_Status.label") });
        }

    	public List getChildren(Object parent) {
            return m_monitoringArchiveConfiguration.getSynchronizedModel2().getChildren(parent);
            
        }
    	public void beforeDisplay() {/* empty */}
	    public void refresh() {/* empty */}
	    public Object getRoot() {
	    	return m_monitoringArchiveConfiguration.getSynchronizedModel2().getRoot();
        }
	    /**
	     * Column 0 returns the deployed counterpart. Column 1 is chosen by the counterpart's type,
	     * and any other type yields null.
	     */
	    public Object getValueAt(Object node, int col) {
	    	if (col == 0) {
	    		return ((SynchronizedTreeNode)node).getMasterTreeNode().getUserObject2();
	    	}
	    	SynchronizedTreeNode synchronizedTreeNode = ((SynchronizedTreeNode)node);
	    	
	    	if(synchronizedTreeNode.getMasterTreeNode().getUserObject2() instanceof MonitoringApplication) {
    			MonitoringApplication app = (MonitoringApplication)synchronizedTreeNode.getUserObject();
    			if(app.isDeployable())
					return "Deployable";
    			else
    				return DeploymentSchedulesRbmapModalDialog.DEPLOYED_STATE;
    		}else if(synchronizedTreeNode.getMasterTreeNode().getUserObject2() instanceof MonitoringConfiguration) {
    			MonitoringConfiguration monConfig = (MonitoringConfiguration)synchronizedTreeNode.getUserObject();
    			if(monConfig.isDeployable())
    				return "Deployable";
    			else
    				return DeploymentSchedulesRbmapModalDialog.DEPLOYED_STATE;
    		}else if(synchronizedTreeNode.getMasterTreeNode().getUserObject2() instanceof MonitoringConfigurationTarget) {
    			MonitoringConfigurationTarget target = (MonitoringConfigurationTarget)synchronizedTreeNode.getUserObject();
    			
				// Precedence is the deploy error message, then the undeploy error message, then
				// the status text. Example: a target whose deploy failed shows "Deploy failed."
				// and the cause instead of its status.
				if(target.hasAnyDeployError())
      			 	return target.getDeployErrorMessage();
				if(target.hasAnyUndeployError())
	      			 	return target.getUndeployErrorMessage();
				MonitoringConfiguration m_monitoringConfiguration = (MonitoringConfiguration)target.getEntityStoreParent();
				
				String statusText ;
				// A deployed status gets a suffix. Repository targets ask the deployer whether the
				// repository is available for the configured domain and machine name; other
				// targets always get " (Loaded)". If the check throws, the exception message is
				// appended in parentheses.
				if(target.getDeploymentStatus().startsWith(DEPLOYED_STATE)) {
					
					String agentName = target.getMachineName();
					String rbsName = null;
					try{
						if(target.isRepositoryTarget()){
						
        					if(MonitoringConfigurationDeployer.isRepositoryMaAvailable(target.getCurrConfiguredDomain(), agentName)) {
        							statusText = target.getDeploymentStatus()+ LOADED_STATE;
        					}else
        						statusText = target.getDeploymentStatus()+"(Repository is not available)";
								
						}else{
							statusText = target.getDeploymentStatus()+LOADED_STATE;
	       				}
					}catch(MonitoringException ex){
						
						Logger.getLogger().debug("debugRole", MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER, Logger.getExceptionStackTrace(ex),null);
						
						statusText = target.getDeploymentStatus()+"("+ex.getMessage()+")";
					}
							
				}else{
					// Statuses that do not start with "Deployed" are shown unchanged.
					statusText = target.getDeploymentStatus();
				}
				
      			return statusText;

			}
    		return null;
		}
	    public boolean isCellEditable(Object node, int col) {
        	return false;
        }
	    public void setValueAt(Object node, int col, Object value) {/* empty */}
    }
    
    /**
     * Shows the name and deployability columns over synchronized model 1.
     */
    private class CurrentServiceConfigurationModel extends AbstractTreeTableModel {
        CurrentServiceConfigurationModel() {
    		super(new Object[] { 
    				m_bundle.getString("DeploymentDetailPane.Name.label"), 
    				m_bundle.getString("DeploymentDetailPane.Deployability.label") });
        }
        public List getChildren(Object parent) {
            return m_monitoringArchiveConfiguration.getSynchronizedModel1().getChildren(parent);
        }
        public Object getRoot() {
        	return m_monitoringArchiveConfiguration.getSynchronizedModel1().getRoot();
        }
        public void beforeDisplay() {/* empty */}
	    public void refresh() {/* empty */}
	    
        public Object getValueAt(Object node, int col) {
        	// Column 0 returns the node itself, which the renderer displays as the row name.
        	if (col == 0) {
        		return node;
        	}
        	
        	SynchronizedTreeNode synchronizedTreeNode = ((SynchronizedTreeNode)node);
    		// Checks run in order: deployable, then anything deployed, then configured or
    		// available targets, else "No targets". Example: not deployable, nothing deployed,
    		// available targets present, giving "Deployable, monitoring archive files need to
    		// select targets".
    		if(synchronizedTreeNode.getUserObject() instanceof MonitoringApplication) {
    			MonitoringApplication app = (MonitoringApplication)synchronizedTreeNode.getUserObject();
    			if(app.isDeployable())
					return "Deployable";
    			if(app.hasAnyMonitoringConfigurationsDeployed())
    				return "Deployed";
    			if (app.hasAnyConfiguredTargets() || app.hasAnyAvailableTargets())
    				return "Deployable, monitoring archive files need to select targets";
    			return "No targets";
    		}else if(synchronizedTreeNode.getUserObject() instanceof MonitoringConfiguration) {
    			MonitoringConfiguration monConfig = (MonitoringConfiguration)synchronizedTreeNode.getUserObject();
    			// Same order for a configuration, where a positive target count or any available
    			// target leads to the "need to select targets" text.
    			if(monConfig.isDeployable())
    				return "Deployable";
    			if (monConfig.isAnyTargetDeployed())
    				return "Deployed";
    			if (monConfig.getNumberOfMonitoringConfigurationTargets() > 0 || monConfig.hasAnyAvailableTargets())
    				return "Deployable, need to select targets";
    			return "No targets";
    		}else if(synchronizedTreeNode.getUserObject() instanceof MonitoringConfigurationTarget) {
    			MonitoringConfigurationTarget target = (MonitoringConfigurationTarget)synchronizedTreeNode.getUserObject();
    			// A deployed target reads "Deployed"; an undeployed one reads "Deployable", with
    			// "(Not Enabled)" added when it is disabled.
    			if (!target.isDeployed()){
    				  
    				if(target.isEnabled())
    					return "Deployable";
    				else
    					return "Deployable (Not Enabled)";
    				
    				}
    			else
    				return "Deployed";
			}
    		// Any other user object is reported as Deployable.
    		return "Deployable";
		}
        public boolean isCellEditable(Object node, int col) {
        	return false;
        }
	    public void setValueAt(Object node, int col, Object value) {/* empty */}
    }

    /**
     * Both helpers turn a status into text for the locale that LocaleManager reports as current.
     */
    static String getDeployedStatusText(DeployedStatus status) {
    	return status.getDisplayableDeployedStatus(status.getDeployedStatus(), LocaleManager.getCurrentLocale());
	}

	static String getDeploymentStatusText(DeploymentStatus status) {
		return status.getDisplayableDeploymentStatus(status.getDeploymentStatus(), LocaleManager.getCurrentLocale());
	}

    public String getEntityType() {
    	return m_bundle.getString("DeploymentDetailPane.EntityType.label");
    }
    
    public void onDone() {
    	System.out.println("=== onDone deployment detail pane");
    	m_console.closeEntityDetail();     
    }

	/**
	 * Before rendering, hides the deployed section when the checkbox is unchecked. When it is
	 * checked, the section shows but its content stays hidden if nothing is deployed and no deploy
	 * error exists, so only the border and caption appear.
	 */
	public synchronized void display(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		if (m_showDeployedConfigurationCheckbox.isChecked()) {
			m_deployedConfigurationSection.setVisible(true);
			if (!m_app.hasAnyMonitoringConfigurationsDeployed() && !m_app.hasAnyDeployError()) {
				m_deployedConfigurationSection.getSectionContent().setVisible(false);
			}else {
				m_deployedConfigurationSection.getSectionContent().setVisible(true);
			}
		}else {
			m_deployedConfigurationSection.setVisible(false);
		}
		super.display(req, res);
	}
	
	/**
	 * Applies the same visibility rules as the request-handling display, without rendering; it
	 * runs after a configuration dialog opens.
	 */
	private void display() {
   	   if (m_showDeployedConfigurationCheckbox.isChecked()) {
   		   m_deployedConfigurationSection.setVisible(true);
   		   if (!m_app.hasAnyMonitoringConfigurationsDeployed() && !m_app.hasAnyDeployError()) {
   			   m_deployedConfigurationSection.getSectionContent().setVisible(false);
   		   }else {
   			   m_deployedConfigurationSection.getSectionContent().setVisible(true);
   		   }
   	   }else {
   		   m_deployedConfigurationSection.setVisible(false);
   	   }
   }
	
	/**
	 * When the dialog was opened from an upload, the content pane two frames up is cast to
	 * ConsoleFrameset, so the dialog must sit inside that frame structure. The console is shown
	 * along with the detail of the archive named after the application's entity store parent.
	 */
	protected void onOk() {
		super.onOk();
    	
    	if(m_isFromUploadMarFile) {
    		((ApplicationFrame.ApplicationFrameset.ConsoleFrameset)getParentFrame().getParentFrame().getContentPane()).showConsole(m_console);
    		m_console.showEntityDetail(new MonitoringArchiveHDEntityAdapter(m_app.getEntityStoreParent().getName()));
		}
	}
	
	/**
	 * Checks the deployed state again when the button is clicked, because the button's enabled
	 * state may have been computed earlier; if anything is deployed, an error dialog replaces the
	 * update dialog.
	 */
	private void onUpdateMar(){
		if(m_app.hasAnyMonitoringConfigurationsDeployed()){
			
			ErrorDialog dialog = new ErrorDialog(
					m_bundle.getString("MonitoringArchiveDetailPane.Update.MonitoringConfigurationDeployed.Error"));
			dialog.setAvailableButtons(1);
			ModalDialog.findModalContainer(this).openModalDialog(dialog);
		
		}
	
		else
			openUpdateModalDialog();
		
	}
	
	private void openUpdateModalDialog(){
		
		// The update dialog's OK action calls refresh so the tables and buttons read the updated
		// application.
		ModalDialog modalDialog = new UpdateMarModalDialog(m_app, m_console);
        
        modalDialog.addOkActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				 refresh();
			}
    		
    	});
        
        ModalDialog.findModalContainer(this).openModalDialog(modalDialog);
	}
	
}
