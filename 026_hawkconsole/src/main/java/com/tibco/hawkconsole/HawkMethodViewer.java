/*
 * Builds the content for one Hawk method on a given agent and microagent: a read-only sheet
 * describing the method, then an invocation sheet with an argument table, a subscribe checkbox,
 * interval and history-count fields and an invoke button. The field models write straight into
 * this viewer's own state (m_parameters, m_subscribe, m_interval, m_maxResults), and the button
 * reads that state at click time through onInvoke. A plain invocation calls the domain console
 * once and shows the returned table, or a confirmation, in a modal dialog. A subscription creates
 * a ConsoleMethodSubscription linked to a HawkMethodSubscriptionViewer, and closing that viewer's
 * dialog destroys the subscription.
 */
package com.tibco.hawkconsole;

import COM.TIBCO.hawk.jshma.util.NamedArray;
import COM.TIBCO.hawk.jshma.util.NamedTabularData;
import COM.TIBCO.hawk.talon.DataDescriptor;
import COM.TIBCO.hawk.talon.MethodDescriptor;

import com.tibco.administrator.AutoRefreshButton;
import com.tibco.administrator.AutoRefreshButtonEnabler;
import com.tibco.wfc.AbstractContainer;
import com.tibco.wfc.Button;
import com.tibco.wfc.CheckboxField;
import com.tibco.wfc.Component;
import com.tibco.wfc.DropDownField;
import com.tibco.wfc.HelpContext;
import com.tibco.wfc.IntegerField;
import com.tibco.wfc.MessageBox;
import com.tibco.wfc.ModalDialog;
import com.tibco.wfc.PropertySheet;
import com.tibco.wfc.Section;
import com.tibco.wfc.TableView;
import com.tibco.wfc.TextField;
import com.tibco.wfc.checkboxfield.CheckboxModel;
import com.tibco.wfc.integerfield.IntegerFieldModel;
import com.tibco.wfc.listview.CollectionListModel;
import com.tibco.wfc.listview.NamedListElement;
import com.tibco.wfc.modaldialog.ErrorDialog;
import com.tibco.wfc.modaldialog.ModalContainer;
import com.tibco.wfc.tableview.FactoryTableCellRenderer;
import com.tibco.wfc.textfield.TextFieldModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Viewer for Hawk Methods
 */
public class HawkMethodViewer extends AbstractContainer {

	private String m_domain;
	private PluginConsole m_console;
	private String m_agent;
	private String m_microagent;
	/**
	 * Argument values with String keys, shared with ArgumentsTableModel and read only when the
	 * button is clicked, so only entries present in this map at that moment are sent.
	 */
	private HashMap m_parameters = new HashMap();
	private MethodDescriptor m_methodDescriptor;
	/**
	 * Defaults used only in subscription mode; for async methods the constructor forces the
	 * interval to 0.
	 */
	private Integer m_interval = new Integer(5);
	private Integer m_maxResults = new Integer(10);
	/**
	 * False by default, so a sync method starts in single-invocation mode with the interval and
	 * count fields hidden.
	 */
	private boolean m_subscribe;

	/**
	 * Stays null when the method declares no arguments; both invoke paths then pass a null display
	 * model to the results viewers.
	 */
	ArgumentsTableModel argsModel;

	/**
	 * Component Constructor
	 */
	public HawkMethodViewer(String domain, String agent, String microagent,
			final MethodDescriptor methodDescriptor) {
		m_domain = domain;
		m_console = PluginConsole.getHawkConsole(domain);
		// Without a console for the domain only an error section is built and the other fields
		// stay unset; no invoke button exists, so the handlers below cannot run.
		if (m_console == null) {
			if (PluginTrace.trace)
				PluginTrace.trace("HawkMethodViewer", "getHawkConsole",
						"Console for domain [" + domain + "] not found...");
			String dlgText = PluginLabel.getString("Domain.not.found.msg") + " " + domain;
			Section section = new Section(PluginLabel.getString("MicroAgent.label"),
					new MessageBox(dlgText));
			add(section);
			return;
		}

		m_agent = agent;
		m_microagent = microagent;
		m_methodDescriptor = methodDescriptor;
		setHelpContext(new HelpContext("com.tibco.hawkconsole.HawkMethodViewer"));

		Section methodInfoSection = new Section("Method");
		PropertySheet methodInfoPropertySheet = new PropertySheet(false);
		methodInfoSection.setSectionContent(methodInfoPropertySheet);
		add(methodInfoSection);

		// Each read-only field pulls its text from the descriptor whenever it is rendered; setText
		// does nothing, so any edit is discarded.
		methodInfoPropertySheet.add(new TextField(PluginLabel.getString("Name.label"),
				new TextFieldModel() {
					public void setText(String text) {
						// read-only field
					}

					public String getText() {
						return methodDescriptor.getName();
					}
				}));

		methodInfoPropertySheet.add(new TextField(PluginLabel.getString("Description.label"),
				new TextFieldModel() {
					public void setText(String text) {
						// read-only field
					}

					public String getText() {
						return methodDescriptor.getDescription();
					}
				}));

		methodInfoPropertySheet.add(new TextField(PluginLabel.getString("Type.label"),
				new TextFieldModel() {
					public void setText(String text) {
						// read-only field
					}

					public String getText() {
						return PluginHelper.getType(methodDescriptor);
					}
				}));

		methodInfoPropertySheet.add(new TextField(PluginLabel.getString("Impact.label"),
				new TextFieldModel() {
					public void setText(String text) {
						// read-only field
					}

					public String getText() {
						return PluginHelper.getImpactType(methodDescriptor);
					}
				}));

		methodInfoPropertySheet.add(new TextField(PluginLabel.getString("Time_Out.label"),
				new TextFieldModel() {
					public void setText(String text) {
						// read-only field
					}

					public String getText() {
						return String.valueOf(methodDescriptor.getMaxResponseTime());
					}
				}));

		PropertySheet invokeMethodPropertySheet = new PropertySheet();
		Section invokeMethodSection = new Section(PluginLabel.getString("Invocation.label"),
				invokeMethodPropertySheet);
		add(invokeMethodSection);

		DataDescriptor[] argumentDescriptors = methodDescriptor.getArgumentDescriptors();

		// The parameter table is added only when the descriptor declares at least one argument;
		// otherwise argsModel stays null.
		if (argumentDescriptors != null && argumentDescriptors.length > 0) {
			argsModel = new ArgumentsTableModel(m_parameters, argumentDescriptors);
			TableView parametersTable = new PageableTableView(argsModel);
			// Column 1 shows an input component for each row, chosen from the DataDescriptor
			// carried as the user object of the NamedListElement in column 0 of the same row.
			parametersTable.getColumnModel().getColumn(1).setCellRenderer(
					new FactoryTableCellRenderer(new FactoryTableCellRenderer.ComponentFactory() {
						public Component getComponent(int modelRow) {
							NamedListElement namedListElement = (NamedListElement) argsModel.getValueAt(modelRow, 0);
							DataDescriptor dataDescriptor = (DataDescriptor)namedListElement.getUserObject();
							return getFieldForArgument(dataDescriptor);
						}
					}));
			parametersTable.setSelectionAllowed(false);
			parametersTable.setCaption(PluginLabel.getString("Parameters.label"));
			
			invokeMethodPropertySheet.add(parametersTable);
		}
		
		final CheckboxField subscribeCheckboxField;
		invokeMethodPropertySheet.add(subscribeCheckboxField = new CheckboxField(PluginLabel
		.getString("Subscribe.label"), new CheckboxModel() {
			public void setChecked(boolean checked) {
				m_subscribe = checked;
			}

			public boolean isChecked() {
				return m_subscribe;
			}
		}));
		
		final IntegerField intervalField = new IntegerField(PluginLabel.getString("Data_Interval.label"), new IntegerFieldModel() {
			public void setInteger(Integer num) {
				m_interval = num;
			}

			public Integer getInteger() {
				return m_interval;
			}
		});
		invokeMethodPropertySheet.add(intervalField);
			
		final IntegerField maxResultsField = new IntegerField(PluginLabel.getString("History_Count.label"), new IntegerFieldModel() {
			public void setInteger(Integer num) {
				m_maxResults = num;
			}

			public Integer getInteger() {
				return m_maxResults;
			}
		});
		invokeMethodPropertySheet.add(maxResultsField);

		final Button invokeButton = new Button(PluginLabel.getString("Invoke.label"));

		invokeButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				onInvoke();
			}
		});

		invokeMethodPropertySheet.add(invokeButton);
		
		if (m_methodDescriptor.isAsync()) {
			// async methods are always subscribed to, so the subscribe
			// option is hidden and turned on
			subscribeCheckboxField.setVisible(false);
			m_subscribe = true;
			intervalField.setVisible(false);
			m_interval = new Integer(0);
			// m_subscribe was just set to true, so the history count stays visible while the
			// interval field is hidden.
			maxResultsField.setVisible(m_subscribe);
			invokeButton.setCaption("Subscribe");
		} else {
			// for sync methods we asume interval and count are not relevant
			// until we turn on subscribe option
			intervalField.setVisible(m_subscribe);
			maxResultsField.setVisible(m_subscribe);
		}
		
		// Methods with impact 1 cannot be switched to subscription mode here; for a sync method
		// m_subscribe then stays false and every click invokes once.
		if (m_methodDescriptor.getImpact() == 1) {
			subscribeCheckboxField.setVisible(false);
		}
		
		subscribeCheckboxField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Recomputes field visibility and the button caption from m_subscribe, which the
				// checkbox model above writes.
				intervalField.setVisible(m_subscribe);
				maxResultsField.setVisible(m_subscribe);
				if (m_subscribe) {
					invokeButton.setCaption("Subscribe");
				} else {
					invokeButton.setCaption("Invoke");
				}
			}
		});
	}

	/**
	 * Dispatches on the mode at click time, so toggling the checkbox between clicks changes what
	 * the same button does.
	 */
	private void onInvoke() {
		if (m_subscribe)
		   subscribeToMethod();
		else
		   invokeMethod();
	}

	private void invokeMethod() {
		try {
			// get arguments into NamedArray
			NamedArray params = null;

			// With no argument values params stays null and null is passed to invokeHawkMethod,
			// unlike subscribeToMethod, which always builds a NamedArray even when it is empty.
			if (m_parameters.size() > 0) {
				String[] names = new String[m_parameters.size()];
				Object[] values = new Object[m_parameters.size()];
				int i = 0;

				// Names and values are written at the same index in one pass, so pairs stay
				// aligned; for example, a two-entry map fills indexes 0 and 1. The order follows
				// HashMap iteration, not the argument order of the descriptor.
				for (Iterator keys = m_parameters.keySet().iterator(); keys.hasNext();) {
					String key = (String) keys.next();
					Object value = m_parameters.get(key);

					names[i] = key;
					values[i] = value;

					i++;
				}
				params = new NamedArray(names, values);
			}
			NamedTabularData results = null;
			results = m_console.invokeHawkMethod(m_agent, m_microagent, m_methodDescriptor.getName(), params);

			// method results
			if (m_methodDescriptor.getImpact() != 1
					&& m_methodDescriptor.getReturnDescriptor() != null) {
				// Result data is shown only for methods whose impact is not 1 and that declare a
				// return descriptor; a null result then gives a no-data message instead of a
				// table.
				String dlgTitle = PluginLabel.getString("Invocation_Results.label");
				ArgumentsDisplayModel argsList = (argsModel == null ? null : argsModel.getDisplayModel());
				ModalDialog resultsDialog;
				if (results != null)
					resultsDialog = new ModalDialog(dlgTitle, new HawkMethodResultsViewer(argsList, m_methodDescriptor,
							results));
				else
					resultsDialog = new ModalDialog(dlgTitle, new MessageBox(PluginLabel
							.getString("MethodInvocation.no.data.result")));

				resultsDialog.setAvailableButtons(4);
				ModalDialog.findModalContainer(this).openModalDialog(resultsDialog);
			} else {
				// no result data: just confirm the invocation
				String dlgTitle = PluginLabel.getString("Invocation_Results.label");
				ModalDialog resultsDialog = new ModalDialog(dlgTitle, PluginLabel
						.getString("MethodInvocation.invocation.done"));
				resultsDialog.setAvailableButtons(4);
				ModalDialog.findModalContainer(this).openModalDialog(resultsDialog);
			}

		} catch (Throwable e) {
			// Any Throwable from packing arguments, the remote call or building the dialog is
			// shown in an error dialog instead of being propagated.
			ModalDialog.findModalContainer(this).openModalDialog(new ErrorDialog(e));
		}
	}

	/**
	 * In subscription mode the subscriber and its viewer reference each other, and the results
	 * dialog decides how long the subscription lives.
	 */
	private void subscribeToMethod() {
		try {
			// get arguments into NamedArray
			final NamedArray parameters = getParametersAsNamedArray();

			// create subscriber
			final ConsoleMethodSubscription subscriber = new ConsoleMethodSubscription(m_console.getHawkConsoleBase(), m_agent,
					m_microagent, m_methodDescriptor.getName(), parameters, m_interval);

			// and subscription "viewer"
			ArgumentsDisplayModel argsList = (argsModel == null ? null : argsModel.getDisplayModel());
			// m_maxResults goes to the viewer, while m_interval went to the subscriber; for async
			// methods that interval is 0.
			final HawkMethodSubscriptionViewer subscriptionViewer = new HawkMethodSubscriptionViewer(argsList, m_methodDescriptor,
					subscriber, m_maxResults);

			// link the subscriber to its viewer
			subscriber.setSubscriptionViewer(subscriptionViewer);

			// prepare viewer for subscription result display
			String dlgTitle = PluginLabel.getString("Subscription_Results.label");

			// Overriding close ties cleanup to the dialog: once the dialog closes, the
			// subscription is traced and destroyed, so closing the dialog is what ends it.
			final ModalDialog resultsDialog = new ModalDialog(dlgTitle, subscriptionViewer) {
				public void close() {
					super.close();
					if (PluginTrace.trace)
						PluginTrace.trace("HawkMethodViewer", "subscribeTerminate", "Subscription["
								+ subscriber.getID() + "] agent[" + m_agent + "]  microAgent["
								+ m_microagent + "]  method[" + m_methodDescriptor.getName()
								+ "]  params[" + parameters + "]");
					subscriber.destroy();
				}
			};
			resultsDialog.setAvailableButtons(4);
			AutoRefreshButton autoRefreshButton = new AutoRefreshButton();
			autoRefreshButton.setName("AutoRefreshButton");
			// The auto-refresh button and its enabler are attached to the dialog itself through
			// superAdd rather than placed inside the subscription viewer.
			resultsDialog.superAdd(autoRefreshButton);
			resultsDialog.superAdd(new AutoRefreshButtonEnabler());

			// add display to modal dialog
			ModalContainer mc = ModalDialog.findModalContainer(this);

			mc.openModalDialog(resultsDialog);
		} catch (Exception e) {
			// Only Exception is caught here, whereas invokeMethod catches every Throwable.
			ModalDialog.findModalContainer(this).openModalDialog(new ErrorDialog(e));
		}
	}

	/**
	 * Returns a NamedArray in every case, with empty arrays when no values are set; keys are
	 * turned into names with toString instead of a cast.
	 */
	private NamedArray getParametersAsNamedArray() {
		String[] names = new String[m_parameters.size()];
		Object[] values = new Object[m_parameters.size()];
		int i = 0;

		Iterator keys = m_parameters.keySet().iterator();
		while (keys.hasNext()) {
			Object key = keys.next();
			values[i] = m_parameters.get(key);
			names[i] = key.toString();
			i++;
		}
		return new NamedArray(names, values);
	}
	
	/**
	 * Legal value choices take precedence over the declared type; if reading them throws, the
	 * error is logged and the type checks decide. Types are compared with full class names, so
	 * java.lang.Integer gives an IntegerField, java.lang.Boolean a checkbox, and any other type a
	 * text field.
	 */
	private Component getFieldForArgument(DataDescriptor argumentDescriptor) {
		Object[] choices = null;
		try {
			choices = argumentDescriptor.getLegalValueChoices();
		} catch (Exception e) {
			PluginTrace.debug("HawkMethodViewer", "getFieldForArgument", e);
		}
		Object o;
		if (choices != null) {
			o = new DropDownField(new CollectionListModel(choices));
		} else if (argumentDescriptor.getType().equals(Integer.class.getName())) {
			o = new IntegerField();
		} else if (argumentDescriptor.getType().equals(Boolean.class.getName())) {
			o = new CheckboxField();
		} else {
			// treat the rest of types as string.
			o = new TextField();
		}
		return (Component)o;
	}
}
