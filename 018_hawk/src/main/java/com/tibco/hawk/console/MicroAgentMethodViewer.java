/*
 * Builds the UI for one microagent method: a collapsed, read-only section describing the method,
 * and an invocation section with a table of argument inputs and a button that runs the method on a
 * set of microagents in the domain. Callers place the two containers returned by
 * getMethodInfoContainer and getMethodInvocationContainer. Pressing the button goes through
 * onInvoke to invokeMethod, which packs m_parameters into a NamedArray, calls the domain, and
 * shows the returned GroupOpResult in a MicroAgentMethodResultsViewer inside a new modal dialog
 * opened from the container of the dialog passed in.
 */
package com.tibco.hawk.console;

import COM.TIBCO.hawk.jshma.plugin.HawkConsoleException;
import COM.TIBCO.hawk.jshma.util.NamedArray;
import COM.TIBCO.hawk.jshma.util.NamedTabularData;
import COM.TIBCO.hawk.talon.DataDescriptor;
import COM.TIBCO.hawk.talon.MethodDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentException;

import com.tibco.hawkconsole.core.Agent;
import com.tibco.hawkconsole.core.GroupOpResult;
import com.tibco.hawkconsole.core.HawkDomain;
import com.tibco.hawkconsole.core.MicroAgent;
import com.tibco.pof.log.Logger;
import com.tibco.wfc.Button;
import com.tibco.wfc.CheckboxField;
import com.tibco.wfc.Component;
import com.tibco.wfc.DefaultContainer;
import com.tibco.wfc.DropDownField;
import com.tibco.wfc.IntegerField;
import com.tibco.wfc.ModalDialog;
import com.tibco.wfc.PropertySheet;
import com.tibco.wfc.Section;
import com.tibco.wfc.TableView;
import com.tibco.wfc.TextField;
import com.tibco.wfc.listview.CollectionListModel;
import com.tibco.wfc.listview.NamedListElement;
import com.tibco.wfc.tableview.FactoryTableCellRenderer;
import com.tibco.wfc.textfield.TextFieldModel;
import com.tibco.wfc.util.ResourceManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

public class MicroAgentMethodViewer  {
	
	/**
	 * Argument name-to-value map, handed to ArgumentsTableModel and read by invokeMethod to build
	 * the call's input.
	 */
	private HashMap m_parameters = new HashMap();
    private MethodDescriptor m_methodDescriptor; 
    private DefaultContainer m_methodInfoContainer;
    private DefaultContainer m_methodInvocationContainer;
    /**
     * Dialog hosting this viewer; invokeMethod locates its modal container to open the results
     * dialog.
     */
    private ModalDialog m_modal = null;
	private HawkDomain m_domain;
    /**
     * Microagents the method is run on, passed as a whole to the domain call.
     */
    private ArrayList m_microAgents;
    ArgumentsTableModel argsModel;
    private ResourceBundle m_bundle = null;
	
	public MicroAgentMethodViewer(HawkDomain domain, ArrayList microAgents, MethodDescriptor methodDescriptor, ModalDialog modal, String queryAction) {
		
		m_bundle = ResourceManager.getResourceBundle
										(this, 
										 "com.tibco.hawk.console.Resources");		
		
		m_modal = modal;
		m_domain = domain;
		m_methodDescriptor = methodDescriptor;
		m_microAgents = microAgents;
				

		m_methodInfoContainer = new DefaultContainer();
		m_methodInvocationContainer = new DefaultContainer();
        
        //
        // Create the sections
        //
        Section methodInfoSection = new Section(m_bundle.getString("MicroAgentMethodViewer.Section.Method.Name"));
        // The info section starts collapsed, while the invocation section below is left as
        // created.
        methodInfoSection.setCollapsible(true);
        methodInfoSection.setCollapsed(true);
        
        PropertySheet methodInfoPropertySheet = new PropertySheet(false);
        methodInfoSection.setSectionContent(methodInfoPropertySheet);
        m_methodInfoContainer.add(methodInfoSection);
        
        methodInfoPropertySheet.add(new TextField(m_bundle.getString("MicroAgentMethodViewer.Section.Method.Field.Name.label") ,
            new TextFieldModel() {
            // setText does nothing, so these fields only display; getText reads the descriptor
            // each time it is called.
            public void setText(String text) {
            }

            public String getText() {
                return methodDescriptor.getName();
            }
        }));

		methodInfoPropertySheet.add(new TextField(m_bundle.getString("MicroAgentMethodViewer.Section.Method.Field.Description.label") ,
            new TextFieldModel() {
            public void setText(String text) {
            }

            public String getText() {
                return methodDescriptor.getDescription();
            }
           }));

		methodInfoPropertySheet.add(new TextField( m_bundle.getString("MicroAgentMethodViewer.Section.Method.Field.Type.label"),
            new TextFieldModel() {
            public void setText(String text) {
            }

            public String getText() {
                // Shows "asynchronous" or "synchronous" from getType below.
                return getType(methodDescriptor);
            }
           }));
        
		methodInfoPropertySheet.add(new TextField( m_bundle.getString("MicroAgentMethodViewer.Section.Method.Field.Impact.label"),
            new TextFieldModel() {
            public void setText(String text) {
            }

            public String getText() {
                // Shows the impact label from getImpactType, or an empty string for an unknown
                // code.
                return getImpactType(methodDescriptor);
            }
           }));
        
		methodInfoPropertySheet.add(new TextField( m_bundle.getString("MicroAgentMethodViewer.Section.Method.Field.TimeOut.label"),
            new TextFieldModel() {
            public void setText(String text) {
            }

            public String getText() {
                return String.valueOf(methodDescriptor.getMaxResponseTime());
            }
           }));
        
       
        Section invokeMethodSection = new Section
        								(m_bundle.getString("MicroAgentMethodViewer.Section.Invocation.Name"));
        PropertySheet invokeMethodPropertySheet = new PropertySheet(true);
        
        invokeMethodSection.setSectionContent(invokeMethodPropertySheet);
        m_methodInvocationContainer.add(invokeMethodSection);        
        
        
        DataDescriptor[] argumentDescriptors = methodDescriptor.getArgumentDescriptors();
        
        // The parameters table is added only when the method takes arguments; a method with none
        // gets just the Invoke button.
        if (argumentDescriptors != null && argumentDescriptors.length > 0) {
		argsModel = new ArgumentsTableModel(m_parameters, argumentDescriptors);
    
        TableView parametersTable = new TableView(argsModel);
        // Column 1 gets one input component per row, chosen from the DataDescriptor stored as the
        // user object of the column-0 NamedListElement in the same model row.
        parametersTable.getColumnModel().getColumn(1).setCellRenderer(
                new FactoryTableCellRenderer(
                new FactoryTableCellRenderer.ComponentFactory() {
                    public Component getComponent(int modelRow) {
                        NamedListElement namedListElement = (NamedListElement) argsModel.getValueAt(modelRow, 0);
                        DataDescriptor dataDescriptor = (DataDescriptor) namedListElement.getUserObject();
                        return getFieldForArgument(dataDescriptor);
                    }
                }));
        parametersTable.setSelectionAllowed(false);
        parametersTable.setCaption("Parameters");

        invokeMethodPropertySheet.add(parametersTable);
        }
        
        //
        // Create the Invoke button
        //
        Button invokeButton = new Button(m_bundle.getString("MicroAgentMethodViewer.Button.Invoke.label"));
        invokeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onInvoke();
            }
        });
        invokeMethodPropertySheet.add(invokeButton);
		// The caption is the queryAction passed by the caller, replacing the label used when the
		// button was created.
		invokeButton.setCaption(queryAction);		
	}
	
	private void onInvoke() {
		invokeMethod();
	}
	
	public DefaultContainer getMethodInfoContainer() {
		return m_methodInfoContainer;
	}
	
	public DefaultContainer getMethodInvocationContainer() {
		return m_methodInvocationContainer;
	}
	
	/**
	 * Picks an input component for one argument: a drop-down when the descriptor lists legal
	 * values, else by type name an IntegerField for java.lang.Integer, a CheckboxField for
	 * java.lang.Boolean, and a TextField for any other type.
	 */
	private Component getFieldForArgument(final DataDescriptor argumentDescriptor) {
		Object[] choices = null;
		Object o;
		// If reading the choices throws, the trace is printed and choices stays null, so the type
		// checks decide the field.
		try {
			choices = argumentDescriptor.getLegalValueChoices();
		} catch (Exception e) {
	    	e.printStackTrace();
		}
		
		if (choices != null) {
			o = new DropDownField(new CollectionListModel(choices));
		}
		else if (argumentDescriptor.getType().equals(Integer.class.getName())) {
			o = new IntegerField();
		}
		else if (argumentDescriptor.getType().equals(Boolean.class.getName())) {
			o = new CheckboxField();
		}
		else {
			o = new TextField();
		}
		
		return (Component)o;
	}

	/*
	 * get the invocation type */
	public static String getType(MethodDescriptor methodDescriptor) {
		if (methodDescriptor.isAsync()) { 
			return "asynchronous";
		}
		else {
			return "synchronous";
		}

	}
	
	/* get the impact type */
	public static String getImpactType(MethodDescriptor methodDescriptor) {
		// Maps impact codes 1, 2 and 0 to the labels shown; any other value gives an empty string.
		if( 1 == methodDescriptor.getImpact()) {
			return "IMPACT_ACTION";
		}
		else if( 2 == methodDescriptor.getImpact()) {
			return "IMPACT_ACTION_INFO";
		}
		else if( 0 == methodDescriptor.getImpact()) {
			return "IMPACT_INFO";
		}
		else {
			return "";
		}	
	}
	
	
	/**
	 * Strips the 10-character "java.lang." prefix, so "java.lang.Integer" becomes "Integer" while
	 * "java.util.Date" is returned unchanged.
	 */
	public static String getType(DataDescriptor dd) {
		String type = dd.getType();
		if (type.startsWith("java.lang.")) {
			return type.substring(10);
		}
		else {
			return type;
		}
	
	}
	
	private void invokeMethod() {
		try {
			NamedArray inputParameters = null;
			// With an empty map, inputParameters stays null and the method is invoked with no
			// arguments.
			if (m_parameters.size() > 0) {
				String[] names = new String[m_parameters.size()];
				Object[] values = new Object[m_parameters.size()];
				int i = 0;
				// Names and values are filled in the same pass, so index i pairs each key with its
				// value; order follows HashMap iteration, e.g. {count=5} gives names ["count"] and
				// values [5].
				for (Iterator keys = m_parameters.keySet().iterator(); keys.hasNext();) {
					String key = (String) keys.next();
					Object value = m_parameters.get(key);
					names[i] = key; values[i] = value;
					i++;
				}
				inputParameters = new NamedArray(names, values);
			}			
			
			Logger.getLogger().debug("debugRole", HawkDomainConsole.HAWK_CONSOLE_LOG_IDENTIFIER, "******* Method name SRI " + m_methodDescriptor.getName() + " ********", null);
			// All of m_microAgents are passed in one call; the result groups outcomes into the
			// success, error and timeout lists the results viewer reads.
			GroupOpResult results = m_domain.invokeHawkMethodOnNetwork(m_microAgents, m_methodDescriptor.getName(), inputParameters);

			MicroAgentMethodResultsViewer tab = new MicroAgentMethodResultsViewer(results, m_methodDescriptor);
			
			ModalDialog methodDialog = new ModalDialog(m_methodDescriptor.getName(), tab);
			methodDialog.setAvailableButtons(4);			
			// The results dialog opens in the modal container found from m_modal, the dialog
			// hosting this viewer.
			ModalDialog.findModalContainer(m_modal).openModalDialog(methodDialog);
		} catch(HawkConsoleException e) {
			e.printStackTrace();
		} catch (MicroAgentException me) {
			me.printStackTrace();
		}
	}
	
	/**
	 * Prints each result table to standard output: its microagent and agent attributes, the column
	 * names, the row count, then each row's cells separated by spaces.
	 */
	private void showValues(List s) {
		
		for (Iterator iter = s.iterator(); iter.hasNext(); ) {
			NamedTabularData namedTabularData = (NamedTabularData)iter.next();
			// These keys are the same strings as TABLE_TABBED_ATTR_MICROAGENT and
			// TABLE_TABBED_ATTR_AGENT in the results viewer.
			MicroAgent ma = (MicroAgent)namedTabularData.getTableAttr("MicroAgent");
			Agent agent = (Agent)namedTabularData.getTableAttr("Agent");
			System.out.println(" Microagent: " + ma);
			System.out.println(" Agent: " + agent);
			
			String[] names = namedTabularData.getColumnDisplayNames();
			if (names != null) {
				for (int i = 0; i < names.length; i++) {
					String colName = names[i];
					System.out.println("Column name is " + colName);
				}
			}
			System.out.println("Number of rows are " + namedTabularData.rowCount);
			for (int i = 0; i < namedTabularData.rowCount; i++) {
				Object[] row = namedTabularData.getRow(i);
				for (int j = 0; j < row.length; j++) {
					System.out.print(" " + row[j]);
				}
				System.out.println("\n");
			}
		}
		
	}	

		
}
