/*
 * Shows a table of every agent and microagent pair in a Hawk domain as a detail-pane tab, and
 * turns user clicks into modal dialogs. The init method builds the inner collection viewer, whose
 * constructor creates the shared table view. Only after that does init attach the cell renderer,
 * the click handlers and the selection listener to the table. Clicking an agent or microagent
 * opens a drill-down viewer. Selecting rows that share one microagent name enables two buttons,
 * which pass the selected microagents to network query or action dialogs.
 */
package com.tibco.hawk.console;

import com.tibco.administrator.AutoRefreshButtonEnabler;
import com.tibco.administrator.Console;
import com.tibco.administrator.DetailPaneTab;
import com.tibco.administrator.EntityAdapter;
import com.tibco.administrator.EntityButton;
import com.tibco.administrator.EntityCollectionViewer;
import com.tibco.hawkconsole.core.Agent;
import com.tibco.hawkconsole.core.HawkDomain;
import com.tibco.hawkconsole.core.MicroAgent;
import com.tibco.pof.authorization.AuthenticationContext;
import com.tibco.wfc.AbstractContainer;
import com.tibco.wfc.Button;
import com.tibco.wfc.DefaultContainer;
import com.tibco.wfc.HelpContext;
import com.tibco.wfc.MessageBox;
import com.tibco.wfc.ModalDialog;
import com.tibco.wfc.TableView;
import com.tibco.wfc.tableview.DefaultTableCellRenderer;
import com.tibco.wfc.tableview.EntityCollectionTableModel;
import com.tibco.wfc.util.Iteratable;
import com.tibco.wfc.util.ResourceManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class HawkDomainDetailPaneAgentMicroAgentTab extends AbstractContainer implements DetailPaneTab {
	
	/**
	 * Column that holds the AgentMicroAgent entity itself. The row mapper writes it and the
	 * microagent click handler reads it back, so both must use this same index.
	 */
	private  static int MICRO_AGENT_COL =0;
	/**
	 * Created by the AgentMicroAgentsCollectionViewer constructor, not by init.
	 */
	TableView m_tableView;
	Button	  m_networkActionButton;
	Button	  m_networkOperationButton;            	  
	HawkDomain m_domain;
	
	ResourceBundle m_bundle = null; 

	private AgentMicroAgentsCollectionViewer collectionViewer = null;

	public void init(EntityAdapter entityAdapter, Console console, boolean readOnly)
	{
		
		// Holds the caption and label strings that every dialog opened by this tab uses.
		m_bundle = ResourceManager.getResourceBundle(this, "com.tibco.hawk.console.Resources"); 

        m_domain = (HawkDomain)entityAdapter.getEntity();

      	setHelpContext(new HelpContext("MicroAgentConsole.DetailPane.GeneralTab"));
 		setCaption(m_bundle.getString("HawkDomainDetailPaneAgentMicroAgentTab.Caption.label"));

        // Must run before any use of m_tableView further down, because this constructor is what
        // assigns the table view.
        collectionViewer = new AgentMicroAgentsCollectionViewer(m_domain);
      
        m_networkOperationButton=new Button(m_bundle.getString("HawkDomainDetailPaneAgentMicroAgentTab.NetworkOperation.button"));
        m_networkOperationButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
             {
                onNetworkQuery(getSelectedMicroAgents());
             }
        });
        collectionViewer.addActionButton(m_networkOperationButton);
          
        m_networkActionButton=new Button(m_bundle.getString("HawkDomainDetailPaneAgentMicroAgentTab.NetworkAction.button"));
        m_networkActionButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
             {
                onNetworkAction(getSelectedMicroAgents());
             }
        });
        
        collectionViewer.addActionButton(m_networkActionButton);
        
        // Nothing is selected yet. The selection listener below is what enables these buttons
        // later.
        m_networkOperationButton.setEnabled(false);
        m_networkActionButton.setEnabled(false);
       
        collectionViewer.addEntityClickListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
             {
                // Entities of any other type are ignored, so only agent and microagent rows open
                // the agent drill-down.
                Object entity= ((EntityCollectionViewer.EntityClickEvent)e).getEntity();
                if (entity instanceof AgentMicroAgent) {
                    AgentMicroAgent agentEntity = (AgentMicroAgent) entity;
                    Agent agent = agentEntity.getAgent();  
                    onClickAgent( agent);
                }
             }
        });

        //set Click listener on MicroAgent Column
        final Button microAgentButton = new EntityButton(false);
        microAgentButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                // The row number is a view index. It is mapped to the model row because grouping
                // on the agent column changes the display order.
                int rowNum = DefaultTableCellRenderer.getRowNum(e);
                
                //get Agent + Microagent Entity
                int modelRow = m_tableView.convertIndexToModelRow(rowNum);
                // Column 0 stores the whole AgentMicroAgent, so the agent and microagent can both
                // be recovered from this one cell.
                Object entity= m_tableView.getModel().getValueAt(modelRow, MICRO_AGENT_COL);
                
                if (entity instanceof AgentMicroAgent) {
                    AgentMicroAgent agentMicroAgent = (AgentMicroAgent) entity;
                    
                    MicroAgent microAgent = agentMicroAgent.getMicroAgent();  
                    Agent agent = agentMicroAgent.getAgent();  
                           
                    onClickMicroAgent( agent,microAgent);
                }
            }
        });
        // Renders each microagent cell as a clickable button that shares the single listener
        // above.
        m_tableView.getColumnModel().getColumn(MICRO_AGENT_COL).setCellRenderer(new DefaultTableCellRenderer(microAgentButton));
   
        //add listener to enable and disable Network Action and Query Button 
        m_tableView.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
          public void valueChanged(ListSelectionEvent e)
          { 
              // Runs on every selection change. Since both method checks always return true, the
              // buttons depend only on the selection being non-empty with one shared microagent
              // name.
              m_networkOperationButton.setEnabled(isAllSelectedMicroAgentsAreSame() && isMicroAgentHasOperationMethods());
              m_networkActionButton.setEnabled(isAllSelectedMicroAgentsAreSame() && isMicroAgentHasActionMethods());
          }
        });
        
        collectionViewer.onShowAll();
        add(collectionViewer);		

	}
	
	/**
	 * Converts the selected table rows into their MicroAgent objects for the network dialogs. Each
	 * selected node must be an AgentMicroAgent, or the cast fails.
	 */
	protected ArrayList getSelectedMicroAgents()
	{
	    ArrayList selectedMicroAgents = new ArrayList() ;
	    Iterator iter = m_tableView.getSelectedNodes().iterator();                   
        while(iter.hasNext()) {
               AgentMicroAgent ama = (AgentMicroAgent)iter.next();
               MicroAgent ma = ama.getMicroAgent(); 
               selectedMicroAgents.add(ma);
        }
	    return selectedMicroAgents;
	}
	
	/**
	 * Returns false for an empty selection. Otherwise it takes the first row's microagent name and
	 * stops at the first row whose name differs. For example, names A, A give true, and A, B, A
	 * give false at the second row. Only names are compared, so the same microagent on different
	 * agents counts as the same.
	 */
	protected boolean isAllSelectedMicroAgentsAreSame()
    {
	    boolean retVal=false;
	    if (m_tableView.getSelectionCount() <= 0) return retVal;
	     
        Iterator iter = m_tableView.getSelectedNodes().iterator();                   
        String microAgentName = null;
        
        while(iter.hasNext()) {
               AgentMicroAgent ama = (AgentMicroAgent)iter.next();
               MicroAgent ma = ama.getMicroAgent();  
               if (microAgentName == null) {
                   microAgentName=ma.getName();
                   retVal=true;
               } else {
                   if (!(microAgentName.equals(ma.getName()))) {
                       retVal=false;
                       break;
                   }                       
               }  
        }
        return retVal;
    }
	
	// Always reports true; the selected microagent's methods are not inspected.
    protected boolean isMicroAgentHasOperationMethods()
    {
       return true;
    }
    
    // Always reports true; the selected microagent's methods are not inspected.
    protected boolean isMicroAgentHasActionMethods()
    {
       return true;
    }
         
    /**
     * The tab is offered for every authentication context and entity.
     */
    public boolean isAvailable(AuthenticationContext context,EntityAdapter entity) 
	{
		return true;
	}
	
	/**
	 * Builds the table model and table view for the domain's agent and microagent pairs, and
	 * assigns the view to the enclosing tab's m_tableView.
	 */
	class AgentMicroAgentsCollectionViewer extends EntityCollectionViewer {
		
		ResourceBundle m_resorceBumdle = null;
		
        public AgentMicroAgentsCollectionViewer(final HawkDomain domainEntity) 
		{
            m_resorceBumdle = ResourceManager.getResourceBundle(this, "com.tibco.hawk.console.Resources"); 
            // Lets the viewer be refreshed automatically.
            add(new AutoRefreshButtonEnabler());
				
			Iteratable entities = new Iteratable()
        	{
	            public Iterator iterator()
    	        {
        	        // The pairs are fetched from the domain each time the model asks for an
        	        // iterator, not captured once when the viewer is built.
        	        return HawkDomainWrapper.getAgentMicroAgents(domainEntity).iterator();
            	}
        	};
			// Header order must match the indexes that getRow fills: microagent, agent, cluster,
			// OS version.
			Object[] columns = new Object[]
        	{
            	m_resorceBumdle.getString("AgentMicroAgentsCollectionViewer.AgentMicroAgent.MicroAgent.label"),
            	m_resorceBumdle.getString("AgentMicroAgentsCollectionViewer.AgentMicroAgent.Agent.label"),
            	m_resorceBumdle.getString("AgentMicroAgentsCollectionViewer.AgentMicroAgent.Cluster.label"),
            	m_resorceBumdle.getString("AgentMicroAgentsCollectionViewer.AgentMicroAgent.OSVersion.label")
			};	
            
			EntityCollectionTableModel.ColumnMapper colMapper = new EntityCollectionTableModel.ColumnMapper()
        	{
            	public Object[] getRow(Object entity)
            	{
                	AgentMicroAgent  agentEntity = (AgentMicroAgent) entity;
                	// Four cells, one per header in columns.
                	Object[] row = new Object[4];
                	
                	row[MICRO_AGENT_COL] = agentEntity;
                	row[1] = agentEntity.getAgent();
                  	row[2] = agentEntity.getHawkClusterName();
                  	row[3] = agentEntity.getOSVersion();
                  	return row;
                }
            };

			EntityCollectionTableModel model = new EntityCollectionTableModel(columns, entities, colMapper);
			// The first three columns can be grouped. The OS version column is left out.
			model.defineGroupableColumn(0, new int[0]);
			model.defineGroupableColumn(1, new int[0]);
			model.defineGroupableColumn(2, new int[0]);
		    m_tableView = new TableView(model);
		    // Rows start out grouped by agent.
		    m_tableView.groupColumn(1);
		    
	    	setViewComponent(m_tableView, null);
		}
		
		/**
		 * Synchronized so that concurrent requests render this viewer one at a time. The rendering
		 * itself is done by the superclass.
		 */
		public synchronized void display(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
				{
			super.display(req, res);
				}
	}
	
	
	/**
	 * Allows derived classes to override event and handle it how they want to.
	 * @param entity the agent microagent entry whose details are to be shown
	 */
	public void onClickItem(AgentMicroAgent entity) {}

	
	private void onClickAgent(Agent agent) 
	{
		// The agent viewer is shown inside a single-column container held in a modal dialog.
		ModalDialog agentModalDialog = new ModalDialog();
		agentModalDialog.setCaption(m_bundle.getString("HawkDomainDetailPaneAgentMicroAgentTab.DrillDown.Agent.Tab.Caption.label"));

		DefaultContainer tabContents = new DefaultContainer(1);
		tabContents.setCaption(m_bundle.getString("HawkDomainDetailPaneAgentMicroAgentTab.DrillDown.Agent.Tab.Caption.label"));

		try {
			tabContents.add(AllAlertsConsoleHelper.getAgentViewer(agent.getHawkDomain(),agent.getName()));
		} catch (Exception e)
		{
			// If building the viewer throws, an error message box takes its place and the dialog
			// still opens.
			tabContents.add(new MessageBox(e));
		}
		agentModalDialog.setDialogContent(tabContents);
		// Opens in the nearest modal container found from this tab.
		ModalDialog.findModalContainer(this).openModalDialog(agentModalDialog);
	}	
	
	/**
	 * Works like onClickAgent, but the viewer is found by agent name plus the microagent's
	 * descriptor and instance number.
	 */
	private void onClickMicroAgent(Agent agent,MicroAgent microAgent) 
	{
		ModalDialog microAgentModalDialog = new ModalDialog();
		microAgentModalDialog.setCaption(m_bundle.getString("HawkDomainDetailPaneAgentMicroAgentTab.DrillDown.MicroAgent.Tab.Caption.label"));
		DefaultContainer tabContents = new DefaultContainer(1);
		tabContents.setCaption(m_bundle.getString("HawkDomainDetailPaneAgentMicroAgentTab.DrillDown.MicroAgent.Tab.Caption.label"));
		try {
			tabContents.add( AllAlertsConsoleHelper.getMicroagentViewer(agent.getHawkDomain(), agent.getName(), 
		               			microAgent.getMicroAgentDescriptor(),microAgent.getInstanceNumber()));
	      	
		} catch (Exception e)
		{
			// Any failure is shown in the dialog instead of being propagated to the caller.
			tabContents.add(new MessageBox(e));
		}
		microAgentModalDialog.setDialogContent(tabContents);
		ModalDialog.findModalContainer(this).openModalDialog(microAgentModalDialog);
	}
	
	/**
	 * The selection was checked to share one microagent name before this button could be enabled.
	 */
	private void onNetworkQuery( ArrayList selectedMicroAgents) 
	{
		NetworkQueryModalDialog networkQueryDialog = new NetworkQueryModalDialog(m_domain, selectedMicroAgents);
		networkQueryDialog.setCaption(m_bundle.getString("HawkDomainDetailPaneAgentMicroAgentTab.NetworkQueryDialog.Caption.label"));
		ModalDialog.findModalContainer(this).openModalDialog(networkQueryDialog);
	}
	
	/**
	 * Receives the same domain and selection list as onNetworkQuery, but opens the action dialog
	 * instead.
	 */
	private void onNetworkAction( ArrayList selectedMicroAgents) 
	{
		NetworkActionModalDialog networkActionDialog= new NetworkActionModalDialog(m_domain, selectedMicroAgents);
		networkActionDialog.setCaption(m_bundle.getString("HawkDomainDetailPaneAgentMicroAgentTab.NetworkActionDialog.Caption.label"));
		ModalDialog.findModalContainer(this).openModalDialog(networkActionDialog);
	}
	
}
