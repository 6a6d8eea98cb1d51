/*
 * Builds a read-only detail view of one alert row, laid out as sections of property sheets, and
 * lets the user suspend an alert that has not yet cleared. The constructor takes the row array
 * from the table model and passes it to the alert manager's fillAlertDetails. It then builds a
 * general section, a properties section, and either a cleared section (when slot 3 is true) or a
 * suspend section (when the caller allows it). The suspend section's fields read and write
 * m_suspendReason and m_suspendInterval through inline models. Its button calls onSuspend, which
 * invokes suspendAlert on the agent's rule base and then replaces the suspend section with a
 * cleared section built from the updated row. Every value is read by a fixed slot index, so the
 * row layout must match these indices.
 */
package com.tibco.hawkconsole;

import COM.TIBCO.hawk.jshma.util.NamedArray;

import com.tibco.administrator.AlertLevelLedIndicator;
import com.tibco.administrator.LogTableModel;
import com.tibco.uac.monitor.AlertValue;
import com.tibco.uac.monitor.Log;
import com.tibco.wfc.AbstractContainer;
import com.tibco.wfc.Button;
import com.tibco.wfc.Component;
import com.tibco.wfc.DateField;
import com.tibco.wfc.HelpContext;
import com.tibco.wfc.IntegerField;
import com.tibco.wfc.MessageBox;
import com.tibco.wfc.ModalDialog;
import com.tibco.wfc.PropertySheet;
import com.tibco.wfc.Section;
import com.tibco.wfc.TextField;
import com.tibco.wfc.integerfield.IntegerFieldModel;
import com.tibco.wfc.textfield.TextFieldModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Shows the details of a single alert and optionally lets the user suspend it.
 */
public class AlertDetailViewer extends AbstractContainer
{
    /**
     * Creates a new alert viewer for the specified log and data row.
     *
     * @param log The alert log.
     * @param tableModel The alert table model.
     * @param row The alert row.
     * @param enableSuspendAlert true to allow display of a Suspend Alert section, false otherwise.
     */
    public AlertDetailViewer(Log log, LogTableModel tableModel, int row, boolean enableSuspendAlert)
    {
        // The log must be a PluginAlertLog; any other Log type fails here with a
        // ClassCastException.
        m_log = (PluginAlertLog)log;
        m_tableModel = tableModel;
        m_row = row;

        Object[][] data = m_tableModel.getValues();
        // The row index must lie within the table's current values, or this throws
        // ArrayIndexOutOfBoundsException.
        m_data = data[m_row];

        PluginAlertManager am = PluginConsole.getAlertManager();
        // AlertQuery.getData leaves slots 10 to 15 null, and the builders below read slots 10 to
        // 14, so this runs before any section is built.
        am.fillAlertDetails(m_data);

        // Any datum whose class is AlertValue or a subclass of it is shown through this single
        // indicator instance; see getComponentByColumnClass.
        m_componentsByColumnClass.put(AlertValue.class, new AlertLevelLedIndicator());

        this.setHelpContext(new HelpContext("com.tibco.hawkconsole.AlertDetailViewer"));

        buildAlertDetails(enableSuspendAlert);
    }

    private void buildAlertDetails(boolean enableSuspendAlert)
    {
        buildAlertGeneral();
        buildAlertProperties();
        // Slot 3 is the Boolean from AlertQuery.toBoolean; true selects the cleared section, and
        // the suspend section is offered only for alerts where it is false. A null here fails on
        // unboxing.
        if(!(Boolean)m_data[3])
        {
            if(enableSuspendAlert)
            {
                buildAlertSuspend();
            }
        }
        else
        {
            buildAlertCleared();
        }
    }

    private void buildAlertGeneral()
    {
        PropertySheet propSheet = new PropertySheet(false);
        // Slot 1 is a java.sql.Date and gets a DateField; slot 4 is an AlertValue and gets the LED
        // indicator.
        int[] list = { 1, 4, 5 };
        buildPropertyList(propSheet, list);
        Section section = new Section(PluginLabel.getString("Details.label"), propSheet);
        this.add(section);
    }

    private void buildAlertProperties()
    {
        PropertySheet propSheet = new PropertySheet(false);
        // Slot 2 is the same value onSuspend uses as the domain, and slot 6 is the one it uses as
        // the agent name.
        int[] list = { 2, 6, 13, 14};
        buildPropertyList(propSheet, list);
        Properties p = new Properties();
        try
        {
            // Slot 10 is expected to hold a byte array in java.util.Properties format; a null, a
            // wrong type or a parse error is only traced, and the section then shows just the
            // listed slots.
            ByteArrayInputStream bais = new ByteArrayInputStream((byte[])m_data[10]);
            p.load(bais);
            bais.close();
        }
        catch(Exception e)
        {
            PluginTrace.debug("AlertDetailViewer", "buildAlertProperties", e);
        }
        
        // Each property becomes a disabled text field captioned with its key; Properties
        // enumerates in hash order, so the display order is not the stored order.
        for(Enumeration names = p.propertyNames(); names.hasMoreElements();)
        {
            String name = (String)names.nextElement();
            Object o = p.get(name);
            
            TextField component = new TextField();
            component.setEnabled(false);
            component.setValue(o.toString());
            component.setCaption(name);
            propSheet.add(component);            
        }

        Section section = new Section(PluginLabel.getString("Properties.label"), propSheet);
        this.add(section);
    }


    private void buildAlertCleared()
    {
        PropertySheet propSheet = new PropertySheet(false);

        // Alert cleared time
        DateField dateField = new DateField();
        // Uses the same format type as the date fields in buildPropertyList, so both clearing and
        // alert times display alike.
        dateField.setFormatType(3);
        dateField.setEnabled(false);
        // Slot 11 is the clearing time; onSuspend sets it to the current time before calling this
        // method.
        dateField.setValue(m_data[11]);
        dateField.setCaption(PluginLabel.getString("DateTime.label"));
        propSheet.add(dateField);

        // Reason
        propSheet.add(getTextField(PluginLabel.getString("Reason.label"), m_data[12].toString()));

        Section section = new Section(PluginLabel.getString("Cleared.label"), propSheet);
        this.add(section);
    }

    private void buildPropertyList(PropertySheet propSheet, int[] list)
    {
        for(int i = 0; i < list.length; ++i)
        {
            // Columns the log flags as summary-only are left out of the detail view.
            if(m_log.summaryOnly(list[i]))
            {
                continue;
            }

            Object datum = m_data[list[i]];
            // This returns null for a null datum, so a null value falls through to a disabled
            // TextField.
            Component component = getComponentByColumnClass(m_componentsByColumnClass, datum);
            if(component == null)
            {
                // java.sql.Date extends java.util.Date, so the slot 1 value built by AlertQuery
                // takes this branch.
                if(datum instanceof Date)
                {
                    DateField dateField = new DateField();
                    dateField.setFormatType(3);
                    dateField.setEnabled(false);
                    component = dateField;
                }
                else
                {
                    component = new TextField();
                    ((TextField)component).setEnabled(false);
                }
            }           
            
            component.setValue(datum);
            
            // The same index picks both the value and its column caption, so the slot lists must
            // use log column indices.
            component.setCaption(m_log.getColumnName(list[i]));
            propSheet.add(component);
        }
    }


    ////////////////////////////////////////////////////////////////////////
    // Alert suspension
    ////////////////////////////////////////////////////////////////////////

    private void buildAlertSuspend()
    {
        // Initialize our viewer data
        m_suspendInterval = new Integer(300);// set default value to 300 sec.
        // The interval is in seconds; onSuspend multiplies it by 1000 before sending it.
        m_suspendReason = ""; //set default value to empty string
        
        // Build the Suspend Alert section
        PropertySheet propSheet = new PropertySheet();
        // The model reads and writes m_suspendReason directly, so onSuspend sees whatever text the
        // field last set.
        propSheet.add(new TextField(PluginLabel.getString("Reason.label"), new TextFieldModel()
        {
            public void setText(String text) { m_suspendReason = text; }
            public String getText() { return m_suspendReason; }
           
        }));

        IntegerField intervalField = new IntegerField(PluginLabel.getString("SuspendInterval.label"), new IntegerFieldModel()
        {
            // Whatever the field sets becomes the value that getReasonTxt and onSuspend read with
            // longValue().
            public void setInteger(Integer num) { m_suspendInterval = num; }
            public Integer getInteger() { return m_suspendInterval; }
        });
        propSheet.add(intervalField);

        Button suspendButton = new Button(PluginLabel.getString("Suspend.label"));
        suspendButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e) { onSuspend(); }
            });
        propSheet.add(suspendButton);

        m_sectionSection = new Section(PluginLabel.getString("Suspend.label"), propSheet);
        this.add(m_sectionSection);
    }

    /**
     * Composes the text sent with the suspension. User name is the JVM process's user.name, and
     * the host name falls back to "unknown" when the local host cannot be resolved. For example,
     * with an interval of 300 and reason "disk full", it gives "Suspended by … for 300 seconds.
     * Reason: disk full". m_suspendInterval is only set in buildAlertSuspend, so this fails with a
     * NullPointerException if called before that.
     */
    public String getReasonTxt()
    {
    	InetAddress hostInfo = null;
    	try {
			hostInfo = InetAddress.getLocalHost();
		} catch (UnknownHostException e1) {
		}
    	StringBuffer buf = new StringBuffer();
    	buf.append("Suspended by " + System.getProperty("user.name") + " on host " + (hostInfo != null ? hostInfo.getHostName() : "unknown") + " for " + m_suspendInterval.longValue() + " seconds. ");
    	buf.append("Reason: " + m_suspendReason);	
    	return buf.toString();
    }

    private void onSuspend()
    {

    	String agentIdStr = m_data[0].toString();
    	String agentName = (String)m_data[6];
    	
    	// The text model may have set null; this keeps "Reason: null" out of the composed text.
    	if (m_suspendReason == null)
    		m_suspendReason = "";
    	String suspendReason = getReasonTxt();
        String[] keys = new String[3];
        Object[] values = new Object[3];
        keys[0] = "AlertID";
        keys[1] = "Time";
        keys[2] = "Reason";
        values[0] = m_data[0];
        // The rule base takes the time in milliseconds: the default 300 seconds becomes 300000.
        values[1] = new Long(m_suspendInterval.longValue()*1000);
        values[2] = suspendReason;
        // NamedArray pairs each key with the value at the same position in the two arrays.
        NamedArray params = new NamedArray(keys, values);

        try 
        {
            String domain = (String) m_data[2];
        	// The console is looked up by the row's domain; a missing one is turned into an
        	// exception so the catch below reports it to the user.
        	PluginConsole pluginConsole = PluginConsole.getHawkConsole(domain);
            if(pluginConsole == null)
                throw new IllegalArgumentException("Hawk Console for " + domain + " is not available. Suspend is ignored.");
                                    
            // If this call throws, the steps below are skipped and the suspend section stays in
            // place so the user can retry.
            pluginConsole.invokeHawkMethod(agentName, "COM.TIBCO.hawk.microagent.RuleBaseEngine", "suspendAlert", params);
            
            // Remove the suspend alert section
            if(m_sectionSection != null) this.removeComponent(m_sectionSection);
            // Cleared after removal so a later call does not try to remove the same section again.
            m_sectionSection = null;

            // Build the cleared section
            m_data[11] = new Date();
            // The cleared section then shows the full composed text, not just the user's reason.
            m_data[12] = suspendReason;
            buildAlertCleared();            
        }
        catch(Exception e)
        {
            PluginTrace.debug("AlertDetailViewer", "onSuspend", e);
			String dlgTitle = PluginLabel.getString("SuspendAlert.label");
			ModalDialog dialog = new ModalDialog(dlgTitle, new MessageBox(e));
			dialog.setAvailableButtons(1);
           	// The error dialog opens in the nearest modal container that encloses this viewer.
           	ModalDialog.findModalContainer(this).openModalDialog(dialog);
        }
    }
    
    
    
    

    ////////////////////////////////////////////////////////////////////////
    // Utility methods
    ////////////////////////////////////////////////////////////////////////

    private TextField getTextField(String caption, String text)
    {
        TextField tf = new TextField(caption);
        tf.setText(text);
        return tf;
    }

    /**
     * Tries the datum's exact class first, then the first key in HashMap iteration order that is a
     * supertype. If several keys match, which one wins is not fixed. A null map or a null datum
     * returns null.
     */
    private Component getComponentByColumnClass(Map componentsByColumnClass, Object datum)
    {
        if(componentsByColumnClass == null) return null;
        if(datum == null) return null;

        if(componentsByColumnClass.containsKey(datum.getClass()))
        {
            return (Component)componentsByColumnClass.get(datum.getClass());
        }
        
        for(Iterator i = componentsByColumnClass.keySet().iterator(); i.hasNext();)
        {
            Class c = (Class)i.next();
            if(c.isAssignableFrom(datum.getClass()))
            {
                return (Component)componentsByColumnClass.get(c);
            }
        }

        return null;
    }

    private PluginAlertLog m_log;
    private LogTableModel m_tableModel;
    private int m_row;
    private Object[] m_data;
    private Integer m_suspendInterval;
    private String m_suspendReason;
    private Map m_componentsByColumnClass = new HashMap();
    /**
     * Holds the suspend section so onSuspend can remove it; null when no suspend section is shown.
     */
    private Section m_sectionSection;
 
}
