/*
 * Shows the agent–rulebase pairings returned for one Hawk domain in a table with rulebase, agent,
 * cluster, OS version and highest alert level, and opens modal drill-down dialogs from it. init
 * builds the inner viewer, whose constructor creates the table model and table view and stores
 * them in this tab's fields. init then attaches the rulebase link renderer to column 0, so the
 * viewer must be built before that step. Each page display refreshes the model, which first
 * rewrites the alert column of its cached rows. Clicks open an agent viewer, the rulebase XML
 * passed through an optional stylesheet, or the alerts for one agent and rulebase.
 */
package com.tibco.hawk.console;

import com.tibco.administrator.AlertLevelLedIndicator;
import com.tibco.administrator.AutoRefreshButtonEnabler;
import com.tibco.administrator.Console;
import com.tibco.administrator.DetailPaneTab;
import com.tibco.administrator.EntityAdapter;
import com.tibco.administrator.EntityButton;
import com.tibco.administrator.EntityCollectionViewer;
import com.tibco.hawkconsole.core.Agent;
import com.tibco.hawkconsole.core.HawkDomain;
import com.tibco.hawkconsole.core.Rulebase;
import com.tibco.pof.authorization.AuthenticationContext;
import com.tibco.wfc.AbstractContainer;
import com.tibco.wfc.Button;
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
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * The detailed pane for Rulebases Association Tab in the MicroAgent Manager
 *
 */
public class HawkDomainDetailPaneAgentRulebaseTab extends AbstractContainer implements DetailPaneTab{

	/**
	 * Column that holds the AgentRulebase entity itself; the click handlers read it back from
	 * here, so it must match row[0] in the column mapper.
	 */
	private static int RULEBASE_COL = 0;
	/**
	 * Must equal the index where the mapper and refreshEntities write the highest alert value
	 * (row[4]); the alert drill-down renderer is attached to this column.
	 */
	private static int ALERT_STATUS_COL = 4;
	
	/**
	 * Assigned by the viewer constructor, not by init; init dereferences it right after creating
	 * the viewer.
	 */
	private TableView m_tableView;
	/**
	 * Created once in init and reused by transform, which compiles the stylesheet from it on every
	 * rulebase click.
	 */
	private TransformerFactory m_transformerFactory = null;
	
	private AgentRulebasesCollectionViewer collectionViewer;
	private HawkDomain domainEntity;
	private Iteratable agentRulebaseCollection;
	/**
	 * Assigned in the viewer constructor, refreshed on every display, and its cached rows are
	 * patched in place by refreshEntities.
	 */
	private EntityCollectionTableModel model;
	/**
	 * Loaded in init; every dialog method reads its captions from it, so they depend on init
	 * having run first.
	 */
	ResourceBundle m_bundle =null;

	/**
	 * Initializes the layout of the tab
	 *
	 */
	public void init
	(EntityAdapter entityAdapter, Console console, boolean readOnly) {
		// Any exception during setup is printed and init returns normally; the steps after the
		// failing one, including adding the viewer to the tab, are skipped.
		try{
			m_bundle = ResourceManager.getResourceBundle(this, "com.tibco.hawk.console.Resources");
			m_transformerFactory = TransformerFactory.newInstance();
			domainEntity = (HawkDomain) entityAdapter.getEntity();
			setHelpContext(new HelpContext("MicroAgentConsole.DetailPane.GeneralTab"));
			setCaption(m_bundle.getString("HawkDomainDetailPaneAgentRulebaseTab.Caption.label"));
			// Besides building the viewer, the constructor assigns model and m_tableView, which
			// the column-0 setup below relies on.
			collectionViewer = new AgentRulebasesCollectionViewer(domainEntity);

			collectionViewer.addEntityClickListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					// Clicks on an entity arrive with the AgentRulebase row entity; only its agent
					// is passed on to the agent dialog.
					Object entity = ((EntityCollectionViewer.EntityClickEvent)e).getEntity();
					if (entity instanceof AgentRulebase){
						AgentRulebase agentEntity = (AgentRulebase) entity;
						Agent agent = agentEntity.getAgent();
						onClickAgent( agent);
					}
				}
			});
			Button rulebaseButton = new EntityButton(false);
			rulebaseButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					// The renderer wraps this one button for the rulebase column, so the row is
					// recovered from the event and mapped from view order to the model row before
					// column 0 is read.
					int rowNum = DefaultTableCellRenderer.getRowNum(e);
					int modelRow = m_tableView.convertIndexToModelRow(rowNum);
					Object entity=m_tableView.getModel().getValueAt(modelRow,RULEBASE_COL);

					if (entity instanceof AgentRulebase){
						AgentRulebase agentRulebase = (AgentRulebase) entity;
						Rulebase rulebase = agentRulebase.getRulebase();
						Agent agent = agentRulebase.getAgent();
						onClickRulebase( agent, rulebase);
					}
				}
			});
			m_tableView.getColumnModel().getColumn(RULEBASE_COL)
			 .setCellRenderer(new DefaultTableCellRenderer(rulebaseButton));

			collectionViewer.onShowAll();
			add(collectionViewer);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens a dialog with an alerts viewer built from the agent's domain, the agent name and the
	 * rulebase name; if building it throws, a message box showing the exception takes its place in
	 * the same dialog.
	 */
	public void onClickRulebaseAlerts(Agent agent, Rulebase rulebase){

		ModalDialog microAgentModalDialog =  new ModalDialog();
		microAgentModalDialog.setCaption(
				m_bundle.getString("HawkDomainDetailPaneAgentRulebaseTab.Drilldown.Alerts.Caption.label"));
		DefaultContainer tabContents = new DefaultContainer(1);
		tabContents.setCaption(
				m_bundle.getString("HawkDomainDetailPaneAgentRulebaseTab.Drilldown.Alerts.Caption.label"));
		try{
			tabContents.add(AllAlertsConsoleHelper.getAlertsViewer(agent.getHawkDomain(), agent.getName(), rulebase.getName()));
		}catch(Exception e){
				tabContents.add(new MessageBox(e));
		}
		microAgentModalDialog.setDialogContent(tabContents);
		ModalDialog.findModalContainer(this).openModalDialog(microAgentModalDialog);		
	}


	
	public boolean isAvailable(AuthenticationContext context, EntityAdapter entity) {
		return true;
	}

	private TableView getTableView(){
		return m_tableView;
	}
	/**
	 * Each call installs a new Iteratable in agentRulebaseCollection; each iterator() call asks
	 * HawkDomainWrapper again, so the model sees the current pairings whenever it iterates.
	 */
	public Iteratable getEntities(){
		agentRulebaseCollection = new Iteratable()
		{
			@SuppressWarnings("unchecked")
			public Iterator iterator()
			{
				return HawkDomainWrapper.getAgentRulebases(domainEntity).iterator();
			}
		};
		return agentRulebaseCollection;
	}

	/**
	 * Updates only the highest-alert column of rows the model already holds; the other columns
	 * keep the values mapped when the row was built, and with no data yet it does nothing.
	 */
	public void refreshEntities(){
		
		Object[][] data = model.getData();
	    if (data == null) {
	      return;
	    }
		for (int i=0;i<data.length;i++){
			Object[] row = data[i];
			// Column 0 holds the entity the column mapper placed there.
			AgentRulebase agentEntity = (AgentRulebase)row[0];
				row[4] = agentEntity.getHighestAlertValue();
		}
	}

	/**
	 * Model that patches alert levels before each refresh and limits when all rows may be shown.
	 */
	private final class AgentRulebaseCollectionTableModel extends EntityCollectionTableModel {
		private final HawkDomain hawkDomain;
		private AgentRulebaseCollectionTableModel(Object[] objs, Iteratable iterable, ColumnMapper mapper, HawkDomain hawkDomain) {
		    super(objs, iterable, mapper);
		    this.hawkDomain = hawkDomain;
		}
	
		@Override
		public void refresh() {
		    // Alert values are patched first so the base refresh works with current levels.
		    refreshEntities();
		    super.refresh();
		    
		}
		
		@Override
		public void showAll() {
		    // showAll does nothing while a filter is active, when no domain was given, or while a
		    // column is grouped (getGroupedColumn() other than -1).
		    if (isFiltered()) {
		      return;
		    }
		    if (hawkDomain==null) return;
		
		    if (getGroupedColumn() == -1)
		      super.showAll();
		  }
		
		}

	/**
	 * Builds the model and table view for the outer tab and refreshes the model before each
	 * render.
	 */
	@SuppressWarnings("serial")
	class AgentRulebasesCollectionViewer extends  EntityCollectionViewer
	{

		public AgentRulebasesCollectionViewer(HawkDomain domainEntity){
			ResourceBundle bundle = ResourceManager.getResourceBundle(this, "com.tibco.hawk.console.Resources");

			add(new AutoRefreshButtonEnabler());

			Object[] columns = new Object[]{
					bundle.getString("AgentRulebasesCollectionViewer.AgentRulebase.Rulebase.label"),
					bundle.getString("AgentRulebasesCollectionViewer.AgentRulebase.Agent.label"),
					bundle.getString("AgentRulebasesCollectionViewer.AgentRulebase.Cluster.label"),
					bundle.getString("AgentRulebasesCollectionViewer.AgentRulebase.OSVersion.label"),
					bundle.getString("AgentRulebasesCollectionViewer.AgentRulebase.HighestAlertLevel.label")
			};
			// Row layout: 0 the AgentRulebase itself, 1 its agent, 2 cluster name, 3 OS version, 4
			// highest alert value; RULEBASE_COL, ALERT_STATUS_COL and refreshEntities depend on
			// these fixed indices.
			EntityCollectionTableModel.ColumnMapper colMapper = new EntityCollectionTableModel.ColumnMapper(){
				public Object[] getRow(Object entity){
					AgentRulebase agentEntity = (AgentRulebase) entity;
					Object[] row = new Object[5];
					row[0] = agentEntity;
					row[1] = agentEntity.getAgent();
					row[2] = agentEntity.getHawkClusterName();
					row[3] = agentEntity.getOSVersion();
					row[4] = agentEntity.getHighestAlertValue();
					return row;
				}
			};

			// getEntities() also stores its Iteratable in the outer agentRulebaseCollection field.
			model = new AgentRulebaseCollectionTableModel( columns, getEntities(), colMapper,domainEntity);
			// The rulebase, agent and cluster columns are made groupable, each defined with an
			// empty int array.
			model.defineGroupableColumn(0,new int[0]);
			model.defineGroupableColumn(1,new int[0]);
			model.defineGroupableColumn(2,new int[0]);
			m_tableView = new TableView(model);
			m_tableView.getColumnModel().getColumn(ALERT_STATUS_COL)
			.setCellRenderer(new FactoryTableCellRenderer(new FactoryTableCellRenderer.ComponentFactory() {
				// The factory receives a view row index; it is converted to a model row only when
				// the link is clicked, so the lookup follows the table's order at click time.
				public Component getComponent(final int index) {

					HyperlinkButton alertDrillDownButton = new HyperlinkButton();
					alertDrillDownButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							int modelRow = m_tableView.convertIndexToModelRow(index);
							Object o = m_tableView.getModel().getValueAt(modelRow, RULEBASE_COL);
							if (o instanceof AgentRulebase) {
								AgentRulebase agentRulebase = (AgentRulebase) o;
								Agent agent = agentRulebase.getAgent();
								Rulebase rulebase = agentRulebase.getRulebase();
								onClickRulebaseAlerts(agent,rulebase);
							}
						}
					});
					// Pairs an LED showing the alert level with the link that opens the alerts
					// dialog.
					return new DrillDownAlertIndicator(new AlertLevelLedIndicator(), alertDrillDownButton);
				}
			}));
			m_tableView.setSelectionAllowed(false);
			// Rows start grouped by the agent column.
			m_tableView.groupColumn(1);
			//set the viewer component
			setViewComponent(m_tableView,null);
		}

		/**
		 * Synchronized on the viewer, so two requests cannot interleave a model refresh with
		 * another render; refreshing first makes each page show current alert levels.
		 */
		public synchronized void display(HttpServletRequest req, HttpServletResponse res)
		throws  ServletException, IOException {
			model.refresh();
			super.display(req,res);
		}
	}
	
	/**
	 * Takes an Object: anything but an Agent yields a dialog with only its caption and empty
	 * content.
	 */
	private void onClickAgent(Object entity){
		
		ModalDialog agentModalDialog =  new ModalDialog();

		agentModalDialog.setCaption( 
			m_bundle.getString("HawkDomainDetailPaneAgentRulebaseTab.Drilldown.Agent.Caption.label")); 
		DefaultContainer tabContents = new DefaultContainer(1);
		tabContents.setCaption(m_bundle.getString("HawkDomainDetailPaneAgentRulebaseTab.Drilldown.Agent.Caption.label"));
		if (entity instanceof Agent){
			Agent agent =  (Agent)entity;
			try{

				tabContents.add(AllAlertsConsoleHelper.getAgentViewer(agent.getHawkDomain(), agent.getName()));

			}catch(Exception e){
					tabContents.add(new MessageBox(e));
			}
		}
		agentModalDialog.setDialogContent(tabContents);
		ModalDialog.findModalContainer(this).openModalDialog(agentModalDialog);		
	}

	private void onClickRulebase(Agent agent, Rulebase rulebase){

		ModalDialog rulebaseModalDialog =  new ModalDialog();
		// This first dialog is kept only for the null-rulebase and error paths; the success path
		// replaces it and sets its own buttons.
		rulebaseModalDialog.setAvailableButtons(4);
		rulebaseModalDialog.setCaption(
				m_bundle.getString("HawkDomainDetailPaneAgentRulebaseTab.Drilldown.Rulebase.Caption.label"));
		DefaultContainer tabContents = new DefaultContainer(1);
		try{
			// A null rulebase shows a message in the first dialog instead of failing.
			if (rulebase == null) { 
				tabContents.add(new MessageBox("Unable to retrieve rulebase from agent."));
				rulebaseModalDialog.setDialogContent(tabContents);
			} else {
				// The rulebase XML is turned into a byte stream so it can feed the transformer.
				String rbXML = new String(rulebase.toXML().getBytes(), "UTF-8");
				ByteArrayInputStream bais = new ByteArrayInputStream(rbXML.getBytes());
				InputStream xsl = HawkDomainDetailPaneAgentRulebaseTab.class.getResourceAsStream("/xsl/rulebase.xsl");
				// Without /xsl/rulebase.xsl on the classpath, the raw XML is shown unchanged.
				if (xsl != null) {
					rbXML = transform(xsl, bais);
				}
				bais.close();
				// On success the first dialog is discarded; the new one is titled with the
				// rulebase name and holds the transformed or raw XML.
				rulebaseModalDialog = new ModalDialog(rulebase.getName(), rbXML);
				rulebaseModalDialog.setAvailableButtons(1);
			}
		}catch(Exception e){
				// Any exception shows the error as a message box in the dialog.
				tabContents.add(new MessageBox(e));
				rulebaseModalDialog.setDialogContent(tabContents);
		}
		ModalDialog.findModalContainer(this).openModalDialog(rulebaseModalDialog);
	}

	/**
	 * Compiles the stylesheet on each call and writes the output to an in-memory buffer;
	 * toString() decodes it with the platform default charset.
	 */
	String transform(InputStream xsl, InputStream rulebase) throws TransformerException, TransformerConfigurationException, FileNotFoundException, IOException {
		Transformer transformer = m_transformerFactory.newTransformer(new StreamSource(xsl));
		ByteArrayOutputStream fos = new ByteArrayOutputStream();
		transformer.transform(new StreamSource(rulebase), new StreamResult(fos));
		fos.close();
		return fos.toString();
	}
}
