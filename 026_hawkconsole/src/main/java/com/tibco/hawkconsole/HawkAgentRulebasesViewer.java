/*
 * Lists the rule bases loaded on one machine's Hawk agent in a paged, single-column table, and
 * shows a clicked rule base as text in a modal dialog. The table model pulls its rows through
 * getRulebases each time it iterates. That method asks the agent's RuleBaseEngine microagent for
 * its rule bases and parses each returned XML into a Rulebase. A click hands the Rulebase stored
 * in the row's NamedListElement to onClickRulebase, which serializes it back to XML and, when the
 * bundled stylesheet is on the classpath, renders it through transform.
 */
package com.tibco.hawkconsole;

import COM.TIBCO.hawk.config.rbengine.rulebase.Rulebase;
import COM.TIBCO.hawk.config.rbengine.rulebase.RulebaseXML;
import COM.TIBCO.hawk.console.hawkeye.AgentManager;
import COM.TIBCO.hawk.talon.DataElement;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.MicroAgentID;

import com.tibco.administrator.EntityCollectionViewer;
import com.tibco.wfc.AbstractContainer;
import com.tibco.wfc.ModalDialog;
import com.tibco.wfc.Section;
import com.tibco.wfc.TableView;
import com.tibco.wfc.listview.NamedListElement;
import com.tibco.wfc.tableview.EntityCollectionTableModel;
import com.tibco.wfc.util.Iteratable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.transform.TransformerFactory;

public class HawkAgentRulebasesViewer extends AbstractContainer {
private String				m_domain;
	private String m_machine;
	private AgentManager		m_agentManager;
	
	/**
	 * Created once in the constructor and reused by transform, which builds a new Transformer from
	 * it on every call.
	 */
	private TransformerFactory transformerFactory = null;
	
	public HawkAgentRulebasesViewer(String domain, String machine) {
		m_domain = domain;
		m_machine = machine;
		
		transformerFactory = TransformerFactory.newInstance();
		
		 String[] columns = PluginLabel.getStringArray("Rulebase.table.columns");
		 
		 // Calls getRulebases afresh on each iteration, so the table shows the agent's rule bases
		 // as of that iteration rather than a list held by this class.
		 Iteratable iteratable = new Iteratable() {
			 public Iterator iterator() {
				return getRulebases().iterator();
			 }
		 };
		
		 EntityCollectionTableModel.ColumnMapper colMapper = new EntityCollectionTableModel.ColumnMapper() {	 
			 public Object[] getRow(Object entity) {
				 Rulebase rb = (Rulebase)entity;
				 // One cell per rule base: the NamedListElement shows the name and carries the
				 // Rulebase itself, so the click listener can recover it with getUserObject.
				 Object[] row = new Object[1];
				 row[0] = new NamedListElement(rb.getName(), rb);
				 return row;
			 }
		 };
		
		 EntityCollectionTableModel model = new EntityCollectionTableModel(columns,iteratable,colMapper);
		 
		 TableView table = new PageableTableView(model);
		 EntityCollectionViewer viewer = new EntityCollectionViewer(table);
		 viewer.setPageSize(15);
		 viewer.addEntityClickListener(new ActionListener() {
			 public void actionPerformed(ActionEvent e) {
				 NamedListElement namedListElement = (NamedListElement)((EntityCollectionViewer.EntityClickEvent)e).getEntity();
				 Rulebase rulebase = (Rulebase)namedListElement.getUserObject();
				 onClickRulebase(rulebase);
			 }	 
		 });
		
		 viewer.showSearchControls(false);
		 viewer.setSelectionAllowed(false);
		 viewer.onShowAll();
		
		 Section section = new Section(PluginLabel.getString("Rulebases.label"), viewer);
		 add(section);
	}
	
	/**
	 * When any step throws, for example a failed console lookup or invocation, this returns an
	 * empty list or the rule bases parsed before the failure, and the exception goes only to the
	 * debug trace.
	 */
	private ArrayList getRulebases() {
		ArrayList rulebases = new ArrayList();
		try {
			PluginConsole console = PluginConsole.getHawkConsole(m_domain);
			
			MicroAgentID maid = console.getMicroAgentID(m_machine,"RuleBaseEngine");
			DataElement[] args = new DataElement[1];
			args[0] = new DataElement("RuleBase", "");
			MethodInvocation mi = new MethodInvocation("getRuleBases", args);
			MicroAgentData maData = console.getAgentManager().invoke(maid, mi);
			RulebaseXML[] rblist = (RulebaseXML[])maData.getData();
			for (int i=0; i < rblist.length; i++) {
				Rulebase rb = new Rulebase(rblist[i].getXMLReader());
				rulebases.add(rb);
			}
		} catch (Exception e) {
			PluginTrace.debug("HawkAgentRulebasesViewer", "getRulebases", e);
		}
		return rulebases;
	}
	
	// transform input (java.io.InputStream), using xsl (java.io.InputStream)
	// return transformation result (java.lang.String)
	String transform(InputStream xsl, InputStream rulebase)  throws javax.xml.transform.TransformerException, javax.xml.transform.TransformerConfigurationException, FileNotFoundException, IOException  {
		javax.xml.transform.Transformer transformer = transformerFactory.newTransformer(new javax.xml.transform.stream.StreamSource(xsl));
		// The whole result is buffered in memory and turned into a String with the platform
		// default charset by toString.
		ByteArrayOutputStream fos = new ByteArrayOutputStream();
		transformer.transform(new javax.xml.transform.stream.StreamSource(rulebase), new javax.xml.transform.stream.StreamResult(fos));
		fos.close();
		return fos.toString();
	}
	
	private void onClickRulebase(Rulebase rulebase) {
		String rbXML = null;
		try {
			StringWriter sw = new StringWriter();
			rulebase.toXML(sw);
			sw.close();
			rbXML = sw.toString();
			// getBytes also uses the platform default charset, matching the decoding done in
			// transform.
			ByteArrayInputStream bais = new ByteArrayInputStream(rbXML.getBytes());
			InputStream xsl = HawkAgentRulebasesViewer.class.getResourceAsStream("/xsl/rulebase.xsl");
			// Without the stylesheet resource the dialog shows the untransformed rule base XML.
			if (xsl != null) {
				rbXML = transform(xsl, bais);
			}
			bais.close();			
		} catch (Exception e) {
			// Any failure in serialization or transformation is shown to the user as the exception
			// text in place of the rule base.
			rbXML = e.toString();
		}
		
		String title = PluginLabel.getString("Rulebase.label") + ": " + rulebase.getName();
		ModalDialog dialog = new ModalDialog(title, rbXML);

		dialog.setAvailableButtons(1);
		ModalDialog.findModalContainer(this).openModalDialog(dialog);
	}
}
