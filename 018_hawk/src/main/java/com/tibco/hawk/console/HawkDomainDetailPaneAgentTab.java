/*
 * Shows the agents of one Hawk domain in a table with cluster, uptime, OS, IP address and highest
 * alert level, and opens modal drill-down dialogs from it. init builds the inner viewer, whose
 * constructor creates the model and table view and stores them in this tab's fields. Each page
 * display refreshes the model, which first rewrites the alert column of its cached rows from the
 * agents they hold. Clicking an agent opens an agent viewer; clicking the alert indicator opens
 * that agent's alerts.
 */
package com.tibco.hawk.console;

import com.tibco.administrator.AlertLevelLedIndicator;
import com.tibco.administrator.AutoRefreshButtonEnabler;
import com.tibco.administrator.Console;
import com.tibco.administrator.DetailPaneTab;
import com.tibco.administrator.EntityAdapter;
import com.tibco.administrator.EntityCollectionViewer;
import com.tibco.administrator.UptimeIndicator;
import com.tibco.hawkconsole.core.Agent;
import com.tibco.hawkconsole.core.HawkDomain;
import com.tibco.pof.authorization.AuthenticationContext;
import com.tibco.wfc.AbstractContainer;
import com.tibco.wfc.Component;
import com.tibco.wfc.DefaultContainer;
import com.tibco.wfc.HelpContext;
import com.tibco.wfc.HyperlinkButton;
import com.tibco.wfc.MessageBox;
import com.tibco.wfc.ModalDialog;
import com.tibco.wfc.TableView;
import com.tibco.wfc.tableview.DefaultTableCellRenderer;
import com.tibco.wfc.tableview.EntityCollectionTableModel;
import com.tibco.wfc.tableview.FactoryTableCellRenderer;
import com.tibco.wfc.util.Iteratable;
import com.tibco.wfc.util.ResourceManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The detailed pane for Agents Tab in the Agent Manager
 *
 */
public class HawkDomainDetailPaneAgentTab extends AbstractContainer implements DetailPaneTab {
		/**
		 * Index of the highest alert value in each row; the mapper, refreshEntities and the alert
		 * renderer all use it.
		 */
		private static int ALERT_STATUS_COL = 5;
		private ResourceBundle m_bundle = null;
		private AgentsCollectionViewer collectionViewer;
		/**
		 * Assigned by the viewer constructor; read by the alert link handler when it maps view
		 * rows to model rows.
		 */
		private TableView m_tableView;
		private HawkDomain domainEntity;
		private Iteratable agentCollection;
		/**
		 * Assigned in the viewer constructor; refreshed before every display.
		 */
		private EntityCollectionTableModel model;
		
		/**
		 * Initializes the layout of the tab
		 *
		 */
		public void init(EntityAdapter entityAdapter, Console console, boolean readOnly){
			// Any exception is printed and init returns normally; the steps after the failing one,
			// including adding the viewer, are skipped.
			try{
	
				m_bundle = ResourceManager.getResourceBundle(this, "com.tibco.hawk.console.Resources");
	        	domainEntity = (HawkDomain) entityAdapter.getEntity();
	
				setHelpContext(new HelpContext("MicroAgentConsole.DetailPane.GeneralTab"));
				setCaption(m_bundle.getString("HawkDomainDetailPaneAgentTab.Caption.label"));
				
				collectionViewer = new AgentsCollectionViewer(domainEntity);
				collectionViewer.addEntityClickListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){
						Object entity = ((EntityCollectionViewer.EntityClickEvent)e).getEntity();
						if (entity instanceof Agent){
							Agent agentEntity = (Agent) entity;
							onClickAgent(agentEntity);
						}
					}
				});
				// Row selection is turned off on the viewer before it is filled and added.
				collectionViewer.setSelectionAllowed(false);
				collectionViewer.onShowAll();
				add(collectionViewer);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	
		public boolean isAvailable(AuthenticationContext context, EntityAdapter entity) { return true; }
	
		/**
		 * Only an Agent gets captions and content; any other object opens an empty dialog with no
		 * caption.
		 */
		private void onClickAgent(Object entity){
			
		ModalDialog agentModalDialog = new ModalDialog();
		DefaultContainer tabContents = new DefaultContainer(1);
		if (entity instanceof Agent){
			Agent agent =  (Agent)entity;
			try{
			
				
				// Both captions read "<label>: <agent name>"; if getAgentViewer throws, the dialog
				// caption is already set but the container caption is not, and a message box holds
				// the exception.
				agentModalDialog.setCaption(m_bundle.getString("HawkDomainDetailPaneAgentTab.Drilldown.Agent.Caption.label")+ ": "+agent.getName());
				tabContents.add(AllAlertsConsoleHelper.getAgentViewer(agent.getHawkDomain(), agent.getName()));
				tabContents.setCaption(m_bundle.getString("HawkDomainDetailPaneAgentTab.Drilldown.Agent.Caption.label")+ ": "+agent.getName());
			}catch(Exception e){
					tabContents.add(new MessageBox(e));
			}
		}
		agentModalDialog.setDialogContent(tabContents);
		ModalDialog.findModalContainer(this).openModalDialog(agentModalDialog);		
		}
		
		private TableView getTableView(){
			return m_tableView;
		}
		/**
		 * Each call installs a new Iteratable; each iterator() call asks the domain for all agents
		 * again, so iteration reflects the current agents.
		 */
		public Iteratable getEntities(){
			agentCollection = new Iteratable(){
				@SuppressWarnings("unchecked")
				public Iterator iterator(){
					return domainEntity.getAllAgents();
				}
			};
			return agentCollection;
		}
		
		/**
		 * Only the ALERT_STATUS_COL cell of each cached row is updated; other columns keep the
		 * values from when the row was mapped, and with no data yet it does nothing.
		 */
		public void refreshEntities(){
		    Object[][] data = model.getData();
		    if (data == null) {
		      return;
		    }
			for (int i=0;i<data.length;i++){
				Object[] row = data[i];
				// Column 0 holds the Agent the mapper placed there.
				Agent agentEntity = (Agent)row[0];
				row[ALERT_STATUS_COL] = agentEntity.getHighestAlertValue();
			}
		}
		
		private final class AgentCollectionTableModel extends EntityCollectionTableModel {
			/**
			 * Shadows the outer domainEntity; showAll tests this copy, which comes in through the
			 * constructor.
			 */
			private final HawkDomain domainEntity;
			private AgentCollectionTableModel(Object[] objs, Iteratable iterable, ColumnMapper mapper, HawkDomain entity) {
			    super(objs, iterable, mapper);
			    this.domainEntity = entity;
			}

			@Override
			public void refresh() {
				refreshEntities();
			    super.refresh();
			    
			}
			
			@Override
			public void showAll() {
			    // showAll does nothing when no domain was given or while a column is grouped
			    // (getGroupedColumn() other than -1); no filter check is made here.
			    if (domainEntity==null) return;
			
			    if (getGroupedColumn() == -1) super.showAll();
			  }
			
			}
	
		final class AgentsCollectionViewer extends EntityCollectionViewer{
			public AgentsCollectionViewer(HawkDomain domainEntity){
				ResourceBundle bundle = ResourceManager.getResourceBundle(this, "com.tibco.hawk.console.Resources");
	
				add(new AutoRefreshButtonEnabler());
	
				Object[] columns = new Object[]{
						bundle.getString("AgentsCollectionViewer.Agent.Name.label"),
						bundle.getString("AgentsCollectionViewer.Agent.Cluster.label"),
						bundle.getString("AgentsCollectionViewer.Agent.Uptime.label"),
						bundle.getString("AgentsCollectionViewer.Agent.OSVersion.label"),
						bundle.getString("AgentsCollectionViewer.Agent.IPAddress.label"),
						bundle.getString("AgentsCollectionViewer.Agent.HighestAlertLevel.label")
				};
				// Row layout: 0 the Agent itself for the click handlers, 1 cluster, 2 uptime, 3 OS
				// name and version joined by a space (e.g. "Linux" and "5.4" give "Linux 5.4"), 4
				// IP address, 5 highest alert value.
				EntityCollectionTableModel.ColumnMapper colMapper = new EntityCollectionTableModel.ColumnMapper(){
					public Object[] getRow(Object entity){
						Agent agentEntity = (Agent) entity;
						Object[] row = new Object[6];
						row[0] = agentEntity;
						row[1] = agentEntity.getHawkClusterName();
						row[2] = agentEntity.getUptime();
						row[3] = agentEntity.getOsName()+" "+agentEntity.getOsVersion();
						row[4] = agentEntity.getIPAddress();
						row[5] =agentEntity.getHighestAlertValue();
						return row;
					}
				};
				
				model = new AgentCollectionTableModel(columns, getEntities(), colMapper, domainEntity);
				// Only the cluster column is groupable.
				model.defineGroupableColumn(1,new int[0]);
				m_tableView = new TableView(model);
				// Uptime is drawn by an UptimeIndicator rather than as plain text.
				m_tableView.getColumnModel().getColumn(2).setCellRenderer(new DefaultTableCellRenderer(new UptimeIndicator()));
				m_tableView.getColumnModel().getColumn(ALERT_STATUS_COL)
				 .setCellRenderer(new FactoryTableCellRenderer(new FactoryTableCellRenderer.ComponentFactory() {
						// index is a view row; it is converted to a model row at click time, and
						// column 0 then yields the Agent.
						public Component getComponent(final int index) {
	
							HyperlinkButton alertDrillDownButton = new HyperlinkButton();
							alertDrillDownButton.addActionListener(new ActionListener() {
								public void actionPerformed(ActionEvent e) {
									int modelRow = m_tableView.convertIndexToModelRow(index);
									Object o = m_tableView.getModel().getValueAt(modelRow, 0);
									if (o instanceof Agent) {
										Agent agent = (Agent) o;
										onClickAgentAlerts(agent);
									}
								}
							});
							return new DrillDownAlertIndicator(new AlertLevelLedIndicator(), alertDrillDownButton);
						}
				}));
				//set the viewer component
				setViewComponent(m_tableView,null);
			}
	
			/**
			 * Opens a dialog with an alerts viewer built from the agent's domain and name only,
			 * with no rulebase argument; a failure is shown as a message box in the dialog.
			 */
			public void onClickAgentAlerts(Agent agent){

				ModalDialog microAgentModalDialog =  new ModalDialog();
				microAgentModalDialog.setCaption(m_bundle.getString(
						"HawkDomainDetailPaneAgentTab.Drilldown.AgentAlerts.Caption.label"));
				DefaultContainer tabContents = new DefaultContainer(1);
				tabContents.setCaption(
						m_bundle.getString("HawkDomainDetailPaneAgentTab.Drilldown.AgentAlerts.Caption.label"));
				try{
					tabContents.add(AllAlertsConsoleHelper.getAlertsViewer(agent.getHawkDomain(), agent.getName()));
				}catch(Exception e){
						tabContents.add(new MessageBox(e));
				}
				microAgentModalDialog.setDialogContent(tabContents);
				ModalDialog.findModalContainer(this).openModalDialog(microAgentModalDialog);		
			}
	
			/**
			 * Synchronized on the viewer so a model refresh and another render cannot interleave;
			 * refreshing first makes each page show current alert levels.
			 */
			public synchronized void display(HttpServletRequest req, HttpServletResponse res)
			throws  ServletException, IOException {
				model.refresh();
				super.display(req,res);
			}
		}

}
