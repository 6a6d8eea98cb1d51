package COM.TIBCO.hawk.display;

import COM.TIBCO.hawk.display.ui.EditableComboBox;
import COM.TIBCO.hawk.display.ui.HelpTextArea;
import COM.TIBCO.hawk.display.ui.InternalVariableMenu;
import COM.TIBCO.hawk.talon.CompositeData;
import COM.TIBCO.hawk.talon.DataDescriptor;
import COM.TIBCO.hawk.talon.DataElement;
import COM.TIBCO.hawk.talon.MethodDescriptor;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.talon.MethodSubscription;
import COM.TIBCO.hawk.talon.MicroAgentDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.talon.TabularData;
import COM.TIBCO.hawk.util.sort.SortedListModel;
import COM.TIBCO.hawk.util.sort.StringComparator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigInteger;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * MadWindow is a GUI component for allowing
 * selection of MicroAgentDescriptors and their
 * MethodDescriptors. Arguments may be entered
 * for the method or a subscription interval.
 * <P>
 * MadWindow operates in mode, SUBSCRIPTION or
 * INVOCATION. In SUBSCRIPTION mode a MethodSubscription
 * may be specified. In INVOCATION mode a MethodInvocation
 * may be specified. MadWindow mode can be changed dynamically.
 * Argument values and descriptor selection are maintained 
 * upon a mode change.
 * <P>
 * MadWindow can filter all the MicroAgentsDescriptors
 * added via addDescriptor(). MethodDescriptors can be filtered
 * by the following criteria:<br>
 * INFO_METHODS (MethodDescriptor impact in INFO_OR_ACTION, INFO)<br>
 * ACTION_METHODS (MethodDescriptor impact in INFO_OR_ACTION, ACTION)<br>
 * ALL_METHODS (no filtering)
 * <P>
 * 
 */
public class MadWindow extends JPanel {
    
    static final String CNAME = MadWindow.class.getName();

    /**
     * SUBSCRIPTION constant for setting mode.
     */
    public static final int SUBSCRIPTION = 1;
    
    /**
     * INVOCATION constant for setting mode.
     */
    public static final int INVOCATION = 2;
    
    /**
     * INFO_METHODS constant for setting methodTypes.
     */
    public static final int INFO_METHODS = 3;
    /**
     * ACTION_METHODS constant for setting methodTypes.
     */
    public static final int ACTION_METHODS = 4;
    /**
     * ALL_METHODS constant for setting methodTypes.
     */
    public static final int ALL_METHODS = 5;
    
    private int mode;
    private int methodTypes;
    private int currentMethodTypes;

    private boolean _insertButtonFlag = false;
    private String _testVariables[] = null;
    
    private BasicListBox descriptorList;
    private BasicListBox methodList;
    private JPanel argPanel;
    private HelpTextArea helpTextArea;
    
    private String currentSelectedDescriptor = null;
    private String currentSelectedMethod = null;    
    private Hashtable currentArgComponents = new Hashtable();
    private EditableComboBox intervalComponent = new EditableComboBox();
    private Hashtable descriptors;
    private Hashtable  infoDescriptors = new Hashtable();
    private Hashtable  actionDescriptors = new Hashtable();
    private Hashtable  allDescriptors = new Hashtable();
    private Vector infoKeys = new Vector(10);
    private Vector actionKeys = new Vector(10);
    private Vector allKeys = new Vector(10);
    private Object addingToList = new Object();

    /** 
     * Creates Subscription window filtering
     * all MethodDescriptors
     */
    public MadWindow() {
        this(SUBSCRIPTION, ALL_METHODS, false, null);
    }
    
    /**
     * Creates window with mode and methodTypes specified.
     *
     * @param mode One of: MadWindow.SUBSCRIPTION or MadWindow.INVOCATION
     * @param methodTypes One of:
     * MadWindow.INFO_METHODS, MadWindow.ACTION_METHODS, MadWindow.ALL_METHODS
     */
    public MadWindow( int mode, int methodTypes ) {
        this( mode, methodTypes, false, null );
    }

    /**
     * Creates window with mode and methodTypes specified,
     * optionally keying agents by instance.
     *
     * @param mode One of: MadWindow.SUBSCRIPTION or MadWindow.INVOCATION
     * @param methodTypes One of:
     * MadWindow.INFO_METHODS, MadWindow.ACTION_METHODS, MadWindow.ALL_METHODS
     * @param showInstances true to include the agent instance in the key
     */
    public MadWindow( int mode, int methodTypes, boolean showInstances ) {
        // The insert buttons are off and no parameter names are given.
        this( mode, methodTypes, false, null, showInstances );
    }
    
    /** 
     * Creates a Subscription window with mode, and methodTypes specified.
     *
     * @param mode SUBSCRIPTION or INVOCATION mode.
     * @param methodTypes one of: INFO_METHODS, ACTION_METHODS, ALL_METHODS
     * @param insertFlag true to add insert buttons to text arguments
     * @param parmNames names offered by the insert buttons
     */
    public MadWindow(int mode, int methodTypes, boolean insertFlag, String[] parmNames ) {
        this( mode, methodTypes, insertFlag, parmNames, false );
    }

    /** 
     * Creates a Subscription window with mode, and methodTypes specified.
     *
     * @param mode SUBSCRIPTION or INVOCATION mode.
     * @param methodTypes one of: INFO_METHODS, ACTION_METHODS, ALL_METHODS
     * @param insertFlag true to add insert buttons to text arguments
     * @param parmNames names offered by the insert buttons
     * @param showInstances true to include the agent instance in the key
     */
    public MadWindow(int mode, int methodTypes, boolean insertFlag, String[] parmNames,
                     boolean showInstances ) {
        
        // constraints is an instance field that is set up before the constructor body runs. These
        // weights and fill apply to every cell added through addGB.
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        constraints.fill = GridBagConstraints.BOTH;

        _insertButtonFlag = insertFlag;
        _testVariables = parmNames;
        _showInstances = showInstances;

        // Any value other than SUBSCRIPTION is treated as INVOCATION.
        if ( mode == this.SUBSCRIPTION )
            this.mode = SUBSCRIPTION;
        else
            this.mode = INVOCATION;
        
        // Any value other than INFO_METHODS or ACTION_METHODS means no filtering.
        if ( methodTypes == INFO_METHODS ) {
            currentMethodTypes = INFO_METHODS;
            this.methodTypes = INFO_METHODS;
            descriptors = infoDescriptors;
        } else if ( methodTypes == ACTION_METHODS ) {
            currentMethodTypes = ACTION_METHODS;
            this.methodTypes = ACTION_METHODS;
            descriptors = actionDescriptors;
        } else {
            currentMethodTypes = ALL_METHODS;
            this.methodTypes = ALL_METHODS;
            descriptors = allDescriptors;
        }

        // Micro Agent Descriptors and Method Descriptors
        descriptorList = new BasicListBox( true );
        methodList = new BasicListBox( false );
        
        // Set top level grid layout
        setLayout(new GridLayout(2, 1));

        // Add the panel for the lists and arguments
        {
            JPanel p = new JPanel();
            p.setLayout(new GridLayout(1,2));

            // List boxes panel and scrolling
            JPanel p1 = new JPanel();
            p1.setLayout(new GridBagLayout());
            JScrollPane scrollPanel = new JScrollPane();
            scrollPanel.setBorder(DisplayDefines.lightLoweredBorder);
            scrollPanel.getViewport().add(descriptorList);
            addGB(p1, scrollPanel, 0, 0);
            scrollPanel = new JScrollPane();
            scrollPanel.setBorder(DisplayDefines.lightLoweredBorder);
            scrollPanel.getViewport().add(methodList);
            addGB(p1, scrollPanel, 0, 1);
            p.add(p1);

            // Arguments panel and scrolling
            argPanel = new JPanel();
            argPanel.setLayout(new GridBagLayout());
            JPanel p2 = new JPanel();
            p2.setLayout(new BorderLayout());
            // FlowLayout keeps argPanel at its preferred size, aligned left at the top of the
            // scroll pane, instead of stretched to fill it.
            p2.setLayout(new FlowLayout(FlowLayout.LEFT));
            p2.add(argPanel);
            scrollPanel = new JScrollPane();
            scrollPanel.getViewport().add(p2);
            p.add(scrollPanel);
            add(p);
        }
            
        // Help area and status area
        JPanel p = new JPanel();
        p.setLayout(new BorderLayout());
        p.setBorder(DisplayDefines.lightLoweredBorder);
        helpTextArea = new HelpTextArea();
        _statusArea = new StatusProgressPanel(375, 400);
        p.add(helpTextArea,BorderLayout.CENTER);
        p.add(_statusArea,BorderLayout.SOUTH);
        add(p);

        // set interval component for SUBSCRIPTION mode
        intervalComponent.setPreferredSize(new Dimension(150,25));
        intervalComponent.setMaximumSize(new Dimension(150,25));
        // The interval choices are in seconds. The box is editable, so other values can be typed,
        // and getSubscription parses them.
        intervalComponent.addItem( String.valueOf( 5 ) );
        intervalComponent.addItem( String.valueOf( 15 ) );
        intervalComponent.addItem( String.valueOf( 30 ) );
        intervalComponent.addItem( String.valueOf( 60 ) );
        intervalComponent.addItem( String.valueOf( 90 ) );
        intervalComponent.addItem( String.valueOf( 180 ) );
        intervalComponent.addItem( String.valueOf( 300 ) );
        intervalComponent.addItem( String.valueOf( 600 ) );
        intervalComponent.addItem( String.valueOf( 900 ) );
        intervalComponent.addItem( String.valueOf( 1800 ) );
        intervalComponent.addItem( String.valueOf( 3600 ) );
        intervalComponent.setEditable( true );
        intervalComponent.setEnabled( true );
        intervalComponent.setMaximumRowCount( 6 );
        // The default of "60" matches the 60000 ms that setMode uses when switching to
        // SUBSCRIPTION.
        intervalComponent.setSelectedItem( "60" );

        addListSelectionListeners();
    }
    
    /**
     * Sets MadWindow mode
     *
     * @param newmode One of: SUBSCRIPTION, INVOCATION
     */
    public void setMode( int newmode ) {
        // Any value other than SUBSCRIPTION is handled as a switch to INVOCATION.
        if ( newmode == this.mode ) {
            return;
        } else if ( newmode == SUBSCRIPTION ) {
        	MethodSubscription ms = null;
            // The invocation is read while the mode is still INVOCATION. The subscription gets a
            // fixed 60000 ms interval, which matches the "60" second default of the interval box.
            try {
            	// Get the current invocation
            	MethodInvocation mi = getInvocation();
            	// retrieve values
            	ms = new MethodSubscription( mi.getMethodName(), 
                                            mi.getArguments(),
                                            60000L );
            } catch ( Exception e ) {
            } finally {
                this.mode = SUBSCRIPTION;
            }
            // Get last selected to restore after toggle
            String lastSelected = descriptorList.getLastSelected();
            // Clearing lastSelected on both lists lets the later re-selection load methods and
            // arguments again instead of being skipped as a repeat.
            descriptorList.setLastSelected("");
            methodList.setLastSelected("");
            // clear unless current type is info
            if ( currentMethodTypes != INFO_METHODS ) {
                clearArguments();
                clearMethods();
                clearDescriptors();
                descriptors = infoDescriptors;
                for ( int i = 0; i < infoKeys.size(); i++ ){
                    String key = (String) infoKeys.elementAt( i );
                    descriptorList.add( key );
                }
                currentMethodTypes = INFO_METHODS;
            }
            if ( ms != null ) {
                MicroAgentID maid = null; 
                if ( lastSelected != null &&
                     !lastSelected.equals( "" ) ) {
                    GenericDescriptor gd = 
                        (GenericDescriptor)descriptors.get( lastSelected );
                    if ( gd != null ) {
                        maid = gd.getMicroAgentID();
                        try{
            	            setSubscription(maid, ms);
                        } catch ( Exception e2 ) {
                        }
                    }
                }
            }
            // Re-selecting fires the list listener, which only reloads when the item differs from
            // lastSelected. The last check skips a second descriptorSelected after setSubscription
            // has already selected it, since a reload would wipe the arguments just restored.
            if ( !lastSelected.equals("") &&
                  descriptorList.setSelectedItem( lastSelected ) &&
                  !descriptorList.isLastSelected( lastSelected ) )
                descriptorSelected( lastSelected );
        } else {
            MethodInvocation mi = null;
            // getSubscription throws unless mode is SUBSCRIPTION, so it must run before the mode
            // changes. The finally block switches the mode even when reading the old values fails.
            try {
            	// Get the current subscription
            	MethodSubscription ms = getSubscription();
            	// A MethodSubscription is used as a MethodInvocation here, so its method name and
            	// arguments carry over unchanged.
            	mi = (MethodInvocation)ms;
            } catch ( Exception e ) {
            } finally {
                this.mode = INVOCATION;
            }
            // Get last selected to restore after toggle
            String lastSelected = descriptorList.getLastSelected();
            descriptorList.setLastSelected("");
            methodList.setLastSelected("");
            // Clear unless current type is same as desired type
            if ( currentMethodTypes != methodTypes ) {
                clearArguments();
                clearMethods();
                clearDescriptors();
                if ( methodTypes == INFO_METHODS ) {
                    descriptors = infoDescriptors;
                    for ( int i = 0; i < infoKeys.size(); i++ ){
                        String key = (String)infoKeys.elementAt( i );
                        descriptorList.add( key );
                    }
                } else if ( methodTypes == ACTION_METHODS ) {
                    descriptors = actionDescriptors;
                    for ( int i = 0; i < actionKeys.size(); i++ ){
                        String key = (String)actionKeys.elementAt( i );
                        descriptorList.add( key );
                    }
                } else {
                    for ( int i = 0; i < allKeys.size(); i++ ){
                        String key = (String)allKeys.elementAt( i );
                        descriptorList.add( key );
                    }
                    descriptors = allDescriptors;
                }
                currentMethodTypes = methodTypes;
            }
            if ( mi != null ) {
            	MicroAgentID maid = null; 
                if ( lastSelected != null &&
                    !lastSelected.equals( "" ) ) {
	                GenericDescriptor gd = 
                        (GenericDescriptor)descriptors.get( lastSelected );
    	            if ( gd != null ) {
        	            maid = gd.getMicroAgentID();
        	            try {
            	            setInvocation(maid, mi);
            	        } catch ( Exception e2 ) {
            	        }
                    }
                }
            }
            // Re-selecting fires the list listener, which only reloads when the item differs from
            // lastSelected. The last check skips a second descriptorSelected after setInvocation
            // has already selected it, since a reload would wipe the arguments just restored.
            if ( !lastSelected.equals("") &&
                  descriptorList.setSelectedItem( lastSelected ) &&
                  !descriptorList.isLastSelected( lastSelected ) )
                descriptorSelected( lastSelected );
        }
    }

    /**
     * Adds the listeners for descriptor and method list boxes
     */
    public void addListSelectionListeners() {
        // add Micro Agent Descriptor selection listener
        descriptorList.addListSelectionListener(new ListSelectionListener(){
                public void valueChanged(ListSelectionEvent e) {
                    // Holds the same lock as BasicListBox.add, so a selection is not handled while
                    // items are being inserted.
                    synchronized( addingToList ) {
                        int i = descriptorList.getSelectedIndex();
                        // only if something is selected
                        if ( i >= 0 ) {
                            BasicListBox source = 
                                (BasicListBox)e.getSource();
                            // The model may have shrunk since the index was read, so the index is
                            // checked against the current size.
                            if( source.getModel().getSize() > i ) {
                                String selected = 
                                    (String)source.getModel().getElementAt(i);
                                // descriptorSelected sets lastSelected itself at its end. This
                                // check keeps a repeated event for the same item from clearing the
                                // methods and arguments.
                                if ( !source.isLastSelected( selected ) )
                                    descriptorSelected( selected );
                            }
                        }
                    }
                }
            });
        // add method descriptor selection listener
        methodList.addListSelectionListener(new ListSelectionListener(){
                public void valueChanged(ListSelectionEvent e) {
                    synchronized( addingToList ) {
                        int i = methodList.getSelectedIndex();
                        // only if something is selected
                        if ( i >= 0 ) {
                            BasicListBox source = 
                                (BasicListBox)e.getSource();
                            if( source.getModel().getSize() > i ) {
                                String selected = 
                                    (String)source.getModel().getElementAt(i);
                                if ( !source.isLastSelected( selected ) ) {
                                    // lastSelected is set before loading so a nested event for the
                                    // same method does not load it twice.
                                    source.setLastSelected( selected );
                                    methodSelected( selected );
                                }
                            }
                        }
                    }
                }
            });
    }
    
    /**
     * Adds a MicroAgentDescriptor to the selection on filters them.
     *
     * @param id Microagent id for descriptor to add
     * @param mad the MicroAgentDescriptor may be filtered and 
     * separated into Info and Action descriptors
     */
    public void addDescriptor( MicroAgentID id,
                               MicroAgentDescriptor mad ) {
            
        String key = getKey( id );
        // if already present ignore it (does not check method names or args)
        if ( allDescriptors.get( key ) != null )
            return;
        
        // Separate the MethodDescriptor's into info and action types
        MicroAgentDescriptor infomad = typedDescriptor( mad, 0 );
        if ( infomad != null ) {
            GenericDescriptor gd = new GenericDescriptor( id, infomad );
            infoDescriptors.put( key, gd );
            infoKeys.addElement( key );
        }

        MicroAgentDescriptor actionmad = typedDescriptor( mad, 1 );
        if ( actionmad != null ) {
            GenericDescriptor gd = new GenericDescriptor( id, actionmad );
            actionDescriptors.put( key, gd );
            actionKeys.addElement( key );
        }

        // add to all descriptors
        MicroAgentDescriptor allmad = mad;
        GenericDescriptor gd = new GenericDescriptor( id, allmad );
        allDescriptors.put( key, gd );
        allKeys.addElement( key );
        
        // add to what we are displaying
        if ( currentMethodTypes == INFO_METHODS && infomad != null ) {
            descriptorList.add( key );
        } else if ( currentMethodTypes == ACTION_METHODS && actionmad != null ) {
            descriptorList.add( key );
        } else if ( currentMethodTypes == ALL_METHODS ) {
            descriptorList.add( key );
        }
    }
    
    /**
     * Filters the MethodDescriptors into a MicroAgentDescriptor of the specified type.
     *
     * @param mad MicroAgentDescriptor to filter
     * @param type 0 for info methods or 1 for action methods
     * @return the filtered descriptor, or null if it has no such methods
     */
    private MicroAgentDescriptor typedDescriptor( MicroAgentDescriptor mad, int type ) {
        
        Vector infoMethods = new Vector( 5 );
        Vector actionMethods = new Vector( 5 );
        MethodDescriptor[] descriptors = mad.getMethodDescriptors();
        
        // impact 0 is info, 1 is action, anything else counts as both
        for ( int i = 0; i < descriptors.length; i++ ) {
            if ( descriptors[i].getImpact() == MethodDescriptor.IMPACT_INFO )
                infoMethods.addElement( descriptors[i] );
            else if ( descriptors[i].getImpact() == MethodDescriptor.IMPACT_ACTION )
                actionMethods.addElement( descriptors[i] );
            else {
                infoMethods.addElement( descriptors[i] );
                actionMethods.addElement( descriptors[i] );
            }
        }

        MicroAgentDescriptor newmad = null;

        // Filter from INFO_OR_ACTION to specified type
        if ( type == 0 && infoMethods.size() > 0 ) {
            MethodDescriptor[] infoDescriptors = new MethodDescriptor[infoMethods.size()];
            infoMethods.copyInto( infoDescriptors );
            newmad =
                new MicroAgentDescriptor( mad.getName(),
                                          mad.getDisplayName(),
                                          mad.getDescription(),
                                          infoDescriptors );
        } else if ( type == 1 && actionMethods.size() > 0 ) {
            MethodDescriptor[] actionDescriptors = new MethodDescriptor[actionMethods.size()];
            actionMethods.copyInto( actionDescriptors );
            newmad =
                new MicroAgentDescriptor( mad.getName(),
                                          mad.getDisplayName(),
                                          mad.getDescription(),
                                          actionDescriptors );
        }
        
        return newmad;
    }

    /**
     * Removes all the descriptors and clears the selection and current values
     */
    public void removeAllDescriptors() {
        descriptorList.clearSelection();
        methodList.clearSelection();
        clearArguments();
        clearMethods();
        clearDescriptors();
        clearHelp();
        // descriptors refers to one of the three maps cleared below.
        descriptors.clear();
        infoDescriptors.clear();
        actionDescriptors.clear();
        allDescriptors.clear();
        infoKeys.removeAllElements();
        actionKeys.removeAllElements();
        allKeys.removeAllElements();
        validate();
    }

    /**
     * Stops displaying a MicroAgentDescriptor
     */
    public void removeDescriptor( MicroAgentID id ) {
        String key = getKey( id );
        try {
            descriptorList.remove( key );
        } catch ( IllegalArgumentException iae ) {
        }
        
        infoDescriptors.remove( key );
        actionDescriptors.remove( key );
        allDescriptors.remove( key );
        infoKeys.removeElement( key );
        actionKeys.removeElement( key );
        allKeys.removeElement( key );
        
        // If removed selected clear methods and arguments
        if ( key.equals( currentSelectedDescriptor ) ) {
            clearMethods();
            clearArguments();
            currentSelectedDescriptor = null;
        }
    }

    /** 
     * Returns the MicroAgentDescriptors in my selection
     *
     * @return MicroAgentDescriptors currently managed
     */
    public MicroAgentDescriptor[] getDescriptors() {
        // The descriptors come unfiltered from allDescriptors, in Hashtable enumeration order, not
        // in display order.
        Vector v = new Vector();
        Enumeration e = allDescriptors.elements();
        // gather the MicroAgentDescriptors
        while ( e.hasMoreElements() ) {
                v.addElement( e.nextElement() );
        }
        // return an array
        MicroAgentDescriptor[] returnArray = new MicroAgentDescriptor[v.size()];
        for ( int i = 0; i < returnArray.length; i++ ) {
            returnArray[i] =
                ((GenericDescriptor)v.elementAt(i)).getDescriptor();
        }
        return returnArray;
    }
    
    /**
     * Called to load method list box after a
     * descriptor is selected.
     */
    public void descriptorSelected( String key ) {
        // clear the method and arguments
        clearMethods();
        clearArguments();
        // current selected method descriptor
        currentSelectedDescriptor = key;
        

        // get generic descriptor
        GenericDescriptor gd = (GenericDescriptor)descriptors.get( key );
        // get underlying MicroAgentDescriptor
        MicroAgentDescriptor mad = gd.getDescriptor();
        
        MethodDescriptor[] methodDescriptors = mad.getMethodDescriptors();
        // load method descriptor list
        for ( int i = 0; i < methodDescriptors.length; i++ ) {
        	if ( methodDescriptors[i].isOpenMethod() ) {
                methodList.add(methodDescriptors[i].getName());
        	}
        }
        // set help
        if ( mad.getDescription() != null ) {
            helpTextArea.setText( mad.getDescription() );
        } else {
            helpTextArea.setText( "Managed Application " + key );
        }
        // Recording the key here keeps the list listener from reloading the same descriptor.
        descriptorList.setLastSelected( currentSelectedDescriptor );
    }

    /**
     * Called to load arguments after a method descriptor is selected.
     */
    public void methodSelected( String methodName ) {
        // clear current arguments
        clearArguments();
        // check descriptor selected and current list
        if ( currentSelectedDescriptor == null ) {
            System.err.println("currentSelectedDescriptor is null!?");
            return;
        }
        // current selected method descriptor
        currentSelectedMethod = methodName;
        
        // get generic descriptor
        GenericDescriptor gd = 
            (GenericDescriptor)descriptors.get( currentSelectedDescriptor );
        // get underlying MicroAgentDescriptor
        MicroAgentDescriptor mad = gd.getDescriptor();
        MethodDescriptor[] methodDescriptors = mad.getMethodDescriptors();
        // find the selected MethodDescriptor
        for ( int i = 0; i < methodDescriptors.length; i++ ) {
            // if matched MethodDescriptor
            if ( methodDescriptors[i].getName().equals( methodName ) ) {

                // set help text
                if ( methodDescriptors[i].getDescription() == null ) {
                    helpTextArea.setText( methodName );
                } else {
                    helpTextArea.setText( methodDescriptors[i].toFormattedString(null) );
                }
                
                DataDescriptor[] args =
                    methodDescriptors[i].getArgumentDescriptors();

                // Column 0 holds labels, column 1 the input, and column 2 the Insert button.
                // gridRow grows by one per argument.
                int gridRow = 0;
               
                addGB(argPanel, new JLabel("Method Arguments:", SwingConstants.LEFT), 0, gridRow++);
                
                // Make sure arguments
                if ( args == null || args.length == 0 ) {
                    // If no arguments add No Arguments label
                    addGB(argPanel, new JLabel( "No Arguments",
                                                SwingConstants.LEFT),
                          1, gridRow++ );
                } else {
                    // for all the arguments
                    for ( int j = 0; j < args.length; j++ ) {
                        // add the label
                        addGB(argPanel, new JLabel(args[j].getName(),
                                                   SwingConstants.CENTER),
                              0, gridRow);
                        // first check if has Legal Value Choices
                        Object[] legal_choices = null;
                        Object[] value_choices = null;
                        try {
                            legal_choices = args[j].getLegalValueChoices();
                            value_choices = args[j].getValueChoices();
                        } catch (Exception e1) {
				}

                        Component argument_component;
						            // if restricted choices, create JComboBox
                        if ( legal_choices != null && 
                             legal_choices.length != 0) {
                            argument_component = new JComboBox();
                            for ( int k = 0; k < legal_choices.length; k++ )
                                ((JComboBox)argument_component).addItem( legal_choices[k].toString() );
                        } else if ( value_choices != null &&
                        			  value_choices.length != 0) {
                            argument_component = new EditableComboBox();
                        	  ((EditableComboBox)argument_component).setEditable( true );
                            for ( int l = 0; l < value_choices.length; l++ )
                                ((EditableComboBox)argument_component).addItem( value_choices[l].toString() );
                            ((EditableComboBox)argument_component).setSelectedIndex(0);
                        } else {
                            if ( _insertButtonFlag ) {
                                argument_component = new InsertableTextField();
                                ((InsertableTextField)argument_component).setPreferredSize(new Dimension(150,25));
                            } else {
                                argument_component = new JTextField( 20 );
                                // set the width and height
                                ((JTextField)argument_component).setPreferredSize(new Dimension(150,25));
                            }
                        }
                        // add the component
                        addGB(argPanel, argument_component, 1, gridRow);
                        
                        if ( argument_component instanceof InsertableTextField ) {
                            InsertButton insertButton = new InsertButton((InsertableTextField)argument_component);
                            addGB(argPanel, insertButton, 2, gridRow);
                            
                        }
                        gridRow++;
                        // Components are keyed by argument name, so two arguments with the same
                        // name would leave one entry. getInvocation then reports a length
                        // mismatch.
                        currentArgComponents.put( args[j].getName(),
                                                  argument_component );
                    }
                }
                
                // set the interval area
                if ( mode == SUBSCRIPTION && !methodDescriptors[i].isAsync() ) {
                    
                    addGB(argPanel,new JLabel(" ",SwingConstants.LEFT),0,gridRow++);
                    
                    
                    addGB(argPanel, new JLabel("Data Delivery Interval:", SwingConstants.LEFT),
                          0, gridRow);
                    addGB(argPanel, new JLabel( ), 1, gridRow);
                    ++gridRow;
                    
                    addGB(argPanel, new JLabel("seconds", SwingConstants.CENTER),
                          0, gridRow);
                    addGB(argPanel, intervalComponent, 1, gridRow);
                }
            }
        }
        methodList.setLastSelected( currentSelectedMethod );
        validate();
    }
    
    /**
     * Sets the arguments, method name and interval for the given descriptor
     * and method. Throws exceptions if unsuccessful
     *
     * @param id is the MicroAgentID of the descriptor to load
     * @param s is the MethodSubscription to show
     * @exception Exception
     */
    public void setSubscription( MicroAgentID id, MethodSubscription s )
        throws Exception {

        // setInvocation is called first, and it rebuilds the panel and arguments. The interval is
        // set afterwards.
        if ( mode != SUBSCRIPTION )
            throw new Exception( "Not in SUBSCRIPTION mode" );

        MethodInvocation mi = s;
        setInvocation( id, mi );

        // retreive interval value
        long interval = s.getInterval();
        // The interval comes in milliseconds and the box shows seconds, truncated. For example,
        // 60000 gives "60" and 1500 gives "1".
        long interval_secs = interval/1000;
        String sValue = String.valueOf( interval_secs );
        intervalComponent.setSelectedItem( sValue );
    }

    /**
     * Sets the arguments, method name and md for the given descriptor and method.
     *
     * @param id MicroAgentID for MicroAgentDescriptor to select
     * @param mi MethodInvocation
     */
    public void setInvocation( MicroAgentID id, MethodInvocation mi )
        throws Exception {
        // retrieve method name
        String methodName = mi.getMethodName();
        
        String key = getKey( id );
        String[] descriptorArray = descriptorList.getItems();

        // Find the MicroAgentDescriptor for the key
        GenericDescriptor gd = (GenericDescriptor)descriptors.get( key );
        // Only the map for the current filter is searched. An agent filtered out of this view
        // gives this exception even though it was added.
        if ( gd == null )
            throw new Exception( "Can't find MicroAgentDescriptor" );
        MicroAgentDescriptor d = gd.getDescriptor();
        if ( d == null )
            throw new Exception( "Can't find MicroAgentDescriptor" );
        
        // Get the method descriptor for the method name
        MethodDescriptor meth = findMethodDescriptor(d, methodName);       
        if ( meth == null )
            throw new Exception( "Can't find MethodDescriptor" );
        
        // Retreive arguments and DataDescriptors
        DataDescriptor[] args = meth.getArgumentDescriptors();
	    DataElement[] argsElements = null;
        argsElements = mi.getArguments();

        // Nothing is selected and no exception is thrown when the key is in the map but not in the
        // displayed list, or when the method is not listed, for example a method that is not open.
        for ( int i = 0; i < descriptorArray.length; i++ ) {
            // match the descriptor name
            if ( key.equals(descriptorArray[i]) ) {
                // simulate a GUI selection
                descriptorList.select( i ); 
                descriptorSelected( key );
                String[] methods = methodList.getItems();
                for ( int j = 0; j < methods.length; j++ ) {
                    if ( methodName.equals (methods[j] )) {
                        methodList.select( j );
                        methodSelected( methodName );
                        if ( args == null )
                            return;
                        
        
                        // Arguments are matched to input components by name, so the counts must
                        // agree. The invocation's elements are assumed to follow the same names as
                        // the descriptor.
                        if ( currentArgComponents.size() == args.length ) {
				                	for ( int k = 0; k < args.length; k++ ) { 
				                		// find the component and set the corresponding argument
				                		Component c = 
		                            (Component) currentArgComponents.get(argsElements[k].getName());
                        		   // Each value is shown as its toString form. For combo boxes,
                        		   // setSelectedItem selects it only if it matches an item, unless
                        		   // the box is editable.
                        		   String sValue = argsElements[k].getValue().toString();
                                   if ( sValue == null )
                                       continue;
                                   if ( c instanceof JComboBox ) {
                                       ((JComboBox)c).setSelectedItem(sValue);
                                   } else if( c instanceof JTextField ) {
                                       ((JTextField)c).setText(sValue);
                                       ((JTextField)c).setScrollOffset(0);
                                   } else {
                                       throw new Exception( "Un-handled component type: "+ c);
                                   }
                               }
                            } else {
	                        	throw new Exception("Number of arguments mis-match! currentArgComponents.size():" + 
	                        		currentArgComponents.size() + ", args.length:" + args.length);
                        	}
                       return;
                    }
                }
            }
        }
    }
    
    /**
     * Retrieves the currently selected MethodDescriptor
     *
     * @return MethodDescriptor or null if none selected
     */
    public MethodDescriptor getSelectedMethodDescriptor() {
        // Make sure a descriptor is selected
        if ( currentSelectedDescriptor == null )
            return null;
        
        // Find the MicroAgentDescriptor for the key
        GenericDescriptor gd = (GenericDescriptor)descriptors.get( currentSelectedDescriptor );
        if ( gd == null )
            return null;

        // retrieve the MicroAgentDescriptor
        MicroAgentDescriptor d = gd.getDescriptor();
        
        // Get the method descriptor for the method name
        MethodDescriptor meth = findMethodDescriptor(d, currentSelectedMethod);       
        if ( meth == null )
            return null;
                
        return meth;
    }
    
    /**
     * Retrieves the currently selected MicroAgentID
     *
     * @return MicroAgentID or null if none selected
     */
    public MicroAgentID getSelectedMicroAgentID() {
        // Make sure a descriptor is selected
        if ( currentSelectedDescriptor == null )
            return null;
        
        // Find the MicroAgentDescriptor for the key
        GenericDescriptor gd = (GenericDescriptor)descriptors.get( currentSelectedDescriptor );
        if ( gd == null )
            return null;

        return gd.getMicroAgentID();
    }
    
    /**
     * Gets  a MethodInvocation from the current selection. In
     * SUBSCRIPTION mode interval cannot be retrieved.
     *
     * @return MethodInvocation
     */
    public MethodInvocation getInvocation()
           throws NumberFormatException, Exception {
        
        // This array is used only for its length, which is the number of argument components
        // currently built.
        Object[] arguments = new Object[currentArgComponents.size()];
        
        // Make sure a descriptor is selected
        if ( currentSelectedDescriptor == null )
            throw new Exception( "Select MicroAgentDescriptor" );
        
        // Find the MicroAgentDescriptor for the key
        GenericDescriptor gd = (GenericDescriptor)descriptors.get( currentSelectedDescriptor );
        if ( gd == null )
            throw new Exception( "Can't find MicroAgentDescriptor" );
        MicroAgentDescriptor d = gd.getDescriptor();
        
        // Get the method descriptor for the method name
        MethodDescriptor meth = findMethodDescriptor(d, currentSelectedMethod);       
        if ( meth == null )
            throw new Exception( "Can't find MethodDescriptor" );
        
        // Retreive arguments and DataDescriptors
        DataElement[] args = null;
        DataDescriptor[] ds = meth.getArgumentDescriptors();

        // Populate the arguments
        if ( ds != null ) {
            // The component count must equal the descriptor's argument count, or the invocation
            // cannot be built.
            if ( ds.length != arguments.length )
                throw new Exception( "Argument length mis-match" );

            args = new DataElement[ds.length];
            for ( int i = 0; i < args.length; i++ ) {
                String string_arg = getComponentArg(
                    (Component)currentArgComponents.get(ds[i].getName()) );

                args[i] = new DataElement(ds[i].getName(),
                                          getArg( string_arg, ds[i] ));
            }
        }
        
        // args stays null when the method has no argument descriptors.
        return new MethodInvocation( meth.getName(), args);
    }
    
    /** 
     * Converts return string object val to the correct type
     *
     * @param stringVal string form of argument
     * @param dd DataDescriptor for argument type
     * @return Object of type dd
     */
    private Object getArg( String stringVal, DataDescriptor dd)
            throws NumberFormatException, Exception {
        // Empty or null input falls back to a default: "0" for numeric types, "false" for Boolean,
        // and char 0 for Character. Other unparsable text throws NumberFormatException, for
        // example "abc" for Integer.
        if ( dd.getType().equals( String.class.getName() ) ) {
           return stringVal;
        } else if ( dd.getType().equals( Integer.class.getName() ) ) {
            if ( stringVal == null || stringVal.equals("") )
                stringVal = "0";
            return new Integer( stringVal );
        } else if ( dd.getType().equals( Boolean.class.getName() ) ) {
            if ( stringVal == null || stringVal.equals("") )
                stringVal = "false";
            // Any text other than "true", ignoring case, gives false. For example, "yes" gives
            // false.
            return new Boolean( stringVal );
        } else if ( dd.getType().equals( Long.class.getName() ) ) {
            if ( stringVal == null || stringVal.equals("") )
                stringVal = "0";
            return new Long( stringVal );
        } else if ( dd.getType().equals( BigInteger.class.getName() ) ) {
            if ( stringVal == null || stringVal.equals("") )
                stringVal = "0";
            return new BigInteger( stringVal );
        } else if ( dd.getType().equals( Double.class.getName() ) ) {
            if ( stringVal == null || stringVal.equals("") )
                stringVal = "0";
            return new Double( stringVal );
        } else if ( dd.getType().equals( Character.class.getName() ) ) {
            if ( stringVal == null || stringVal.equals("") )
                return new Character( (char)0 );
            // Only the first character is kept. For example, "abc" gives 'a'.
            return new Character( stringVal.toCharArray()[0] );
        } else if ( dd.getType().equals( Byte.class.getName() ) ) {
            if ( stringVal == null || stringVal.equals("") )
                stringVal = "0";
            return new Byte( stringVal );
        } else if ( dd.getType().equals( Short.class.getName() ) ) {
            if ( stringVal == null || stringVal.equals("") )
                stringVal = "0";
            return new Short( stringVal );
        } else if ( dd.getType().equals( Float.class.getName() ) ) {
            if ( stringVal == null || stringVal.equals("") )
                stringVal = "0";
            return new Float( stringVal );
        } else if ( dd.getType().equals( CompositeData.class.getName() ) ) {
            // Not supported by this method.
            throw new Exception( CompositeData.class.getName() + " not supported in string format");
        } else if ( dd.getType().equals( TabularData.class.getName() ) ) {
            // Not supported by this method.
            throw new Exception( TabularData.class.getName() + " not supported in string format");
        }
        throw new Exception( dd.getType() + " not supported." );
    }

    /**
     * Gets  a MethodSubscription from the current selection. Throws
     * an exception if mode is not SUBSCRIPTION or parameters not properly
     * set
     *
     * @return MethodSubscription
     */
    public MethodSubscription getSubscription()
           throws NumberFormatException, MicroAgentException, Exception {
        
        if ( mode != SUBSCRIPTION )
            throw new Exception( "Not in SUBSCRIPTION mode" );
        
        MethodSubscription ms;
        MethodInvocation mi = getInvocation();

        // Get the descriptor to check if we have an interval
        MethodDescriptor meth = getSelectedMethodDescriptor();
        
        // don't set the interval for asynchronous methods
        if ( !meth.isAsync() ) {
            try {
                // Set the interval
                String sInterval = getComponentArg(intervalComponent);
                // The box holds seconds and the subscription takes milliseconds. For example, "90"
                // gives 90000. Text that is not a number is reported as "Invalid Interval".
                long interval = Long.parseLong(sInterval);
                ms = new MethodSubscription(mi.getMethodName(), 
                                            mi.getArguments(),
                                            interval*1000);
             } catch (NumberFormatException nfe) {
                 throw new NumberFormatException ("Invalid Interval");
             }
         } else {
             ms = new MethodSubscription(mi.getMethodName(),
                                          mi.getArguments());
         }

         return ms;
     }
    
    /**
     * Returns the argument entered in the component
     *
     * @param c a Component must be either a JTextField or a JComboBox
     */
    String getComponentArg( Component c )
        throws Exception {
        // InsertableTextField extends JTextField, so this first branch already handles it.
        if ( c instanceof JTextField ) {
            return ((JTextField)c).getText();
        } else if ( c instanceof JComboBox ){
            return (String)((JComboBox)c).getSelectedItem();
        } else if ( c instanceof EditableComboBox ){
            return (String)((EditableComboBox)c).getSelectedItem();
        } else if ( c instanceof InsertableTextField ) {
            return ((InsertableTextField)c).getText();
        } else
            throw new Exception( "Component not one of JTextField or JComboBox" );
    }
    

    /**
     * Scrollable JList with a model extended to sort the elemets
     * of the JList on addition.
     */
    class BasicListBox extends JList {
        String lastSelected = "";
        SortedListModel listModel = (SortedListModel)getModel();
        
        BasicListBox( boolean sort ) {
            // The descriptor list is built with sort true and the method list with false.
            super( new SortedListModel( sort, new StringComparator( 0 ) ) );
            getSelectionModel().setSelectionMode( ListSelectionModel.
                                                  SINGLE_SELECTION );
        }
        
        /**
         * Adds an item to the correct position in this list
         *
         * @param item String to add
         */
        public void add( String item ) {
            // Removing before adding keeps each item in the list only once. It uses the same lock
            // as the selection listeners.
            synchronized( addingToList ) {
                listModel.removeElement( item );
                listModel.addElement( item );
            }
        }

        /**
         * Removes an item to from this list
         *
         * @param item String to remove
         */
        public synchronized void remove( String item ) {
            listModel.removeElement( item );
        }

        /**
         * Clears the list
         */
        public synchronized void removeAll() {
            listModel.removeAllElements();
            // Resetting lastSelected means an item added again after clearing is loaded when it is
            // selected.
            lastSelected = "";
        }

        /**
         * Sets the list to the selected state
         *
         * @param index index to set the selection
         */
        public synchronized void select( int index ) {
            ListSelectionModel listSelectionModel = getSelectionModel();
            listSelectionModel.setSelectionInterval( index, index );
        }
                
        /**
         * Sets the JList selection to s
         *
         * @param select String to set the current selection to
         */
        public synchronized boolean setSelectedItem( String select ) {
            // Returns false, and changes nothing, when the item is not in the list.
            int i = listModel.indexOf( select );
            if ( i >= 0 ) {
                select( i );
                return true;
            }
            return false;
        }
        
        public synchronized String[] getItems() {
            Enumeration e = listModel.elements();
            Vector v = new Vector();
            while ( e.hasMoreElements()) {
                v.addElement(e.nextElement());
            }
            String[] listElements = new String[v.size()];
            for (int i = 0; i < v.size(); i++) {
                listElements[i] = (String)v.elementAt(i);
            }
            return listElements;
        }

        public synchronized void setLastSelected( String s ) {
            lastSelected = s;
        }

        public String getLastSelected() {
            return lastSelected;
        }
        

        public boolean isLastSelected( String s ) {
            // lastSelected is never null here, because it starts as "" and the callers shown pass
            // keys, method names or "".
            return lastSelected.equals( s );
        }
        
    }

    /**
     * Shared by every addGB call. Only gridx and gridy change per call.
     */
    GridBagConstraints constraints = new GridBagConstraints ();
               
    final String INTERN_VAR_MENUITEM = "Internal Variable";
    final String INTERN_VAR_PATTERN = "${Internal.}";
    final String EXTERN_VAR_MENUITEM = "External Varaible";
    final String EXTERN_VAR_PATTERN = "${External.<var name>}";
    
    final String[] internalLabels = { "Agent Name",
                                      "Current RuleBase",
                                      "Current Rule",
                                      "Current Test",
                                      "Current Action" };
    final String[] internalNames = { "Agent Name",
                                     "Current RuleBase",
                                     "Current Rule",
                                     "Current Test",
                                     "Current Action" };     

    void addGB(Container cont, Component component, int x, int y) {
        // The shared constraints object is reused for every cell. GridBagLayout copies the
        // constraints when a component is added, so changing gridx and gridy afterwards does not
        // move earlier components.
        if (!(cont.getLayout() instanceof GridBagLayout)) {
            cont.setLayout(new GridBagLayout());
        }
        constraints.gridx = x;
        constraints.gridy = y;
        cont.add(component, constraints);
    }

    void clearDescriptors() {
        descriptorList.removeAll();
        currentSelectedDescriptor = null;
    }

    void clearMethods() {
        methodList.removeAll();
        currentSelectedMethod = null;
    }

    /**
     * A new table is created instead of clearing the old one. The panel is emptied, so the shared
     * interval box is removed too until a method is selected again.
     */
    void clearArguments() {
        clearHelp();
        argPanel.removeAll();
        argPanel.repaint();
        currentArgComponents = new Hashtable();
    }

    void clearHelp() {
        helpTextArea.setText("");
    }

    private boolean _showInstances = false;

    /**
     * Called to generate a key for an MicroAgentID.
     *
     * @param id MicroAgentID to get key from
     */
    protected String getKey( MicroAgentID id ) {
        // With showInstances, agents that share a display name are kept apart. For example, name
        // "Agent" with instance "a1" gives the key "Agent:a1". Without it, they collide and only
        // the first one added is kept.
        if ( _showInstances && id.getInstance() != null )
            return id.getDisplayName() + ":" + id.getInstance();
        return id.getDisplayName();
    }
    
    private StatusProgressPanel _statusArea = null;
    
    public StatusProgressPanel getStatusArea() {
        return _statusArea;
    }
    
    /**
     * Class used to hold both the MicroAgentID and the MicroAgentDescriptor
     *
     * MicroAgentID used to invoke or subscribe to methods.
     * MicroAgentDescriptor used to describe methods and arg types.
     */
    class GenericDescriptor {
        
        MicroAgentID _maid;
        MicroAgentDescriptor _mad;
        
        GenericDescriptor( MicroAgentID id, MicroAgentDescriptor mad ) {
            _maid = id;
            _mad = mad;
        }
        
        public MicroAgentID getMicroAgentID() {
            return _maid;
        }
        
        public MicroAgentDescriptor getDescriptor() {
            return _mad;
        }
    }

    // Text field whose text can be extended from an insert pop up menu
    private class InsertableTextField extends JTextField implements FocusListener {
        //hold caret position to select after pop up 
        int insertTextCarect = 0;

        InsertableTextField() {
            addFocusListener(this);
        }
    
        /**
         * The text is inserted at the caret and the caret moves past it. For example, caret 3 plus
         * "${x}" (4 chars) leaves the caret at 7.
         */
        public void insertText(String str) {
            int caretPosition = getCaretPosition();
            this.select(caretPosition, caretPosition);
            this.replaceSelection(str);
            caretPosition = caretPosition + str.length();
            setFocus(caretPosition);
        }

        public void setFocus(int caretPosition) {
            // A negative position puts the caret at the end of the text.
            if (caretPosition < 0) caretPosition =  this.getText().length();
            validate();
            repaint();
            // Focus is requested after the popup closes. focusGained then applies this position
            // once.
            insertTextCarect = caretPosition;
            requestFocus();
            this.getCaret().setVisible(true);
        }

        public void focusGained(FocusEvent e) {
            // A value of -1 means no caret position is pending. The initial value 0 puts the caret
            // at the start on first focus.
            if (insertTextCarect >= 0) {
                select(insertTextCarect, insertTextCarect);
                insertTextCarect = -1;
            }
        }

        public void focusLost(FocusEvent e) {
        }
    }
        
    public class InsertButton extends JButton {

        JPopupMenu popUpMenu;
        MenuItemlistener menuItemListener;
    
        public InsertButton(InsertableTextField itf) {
            super("Insert...");
       
            menuItemListener = new MenuItemlistener(itf);
            setPreferredSize(DisplayDefines.BUTTONSIZE_75);
            setBorder(DisplayDefines.raisedBorder);
            setBackground(Color.lightGray);
            MouseAdapter mouseClickListener = new MouseAdapter() {
                    public void mouseClicked(MouseEvent e) {
                        createPopup(e);
                    }
                };
            addMouseListener(mouseClickListener);
        }

        /**
         * The popup is rebuilt on every click. It lists the test variable names first, then the
         * internal variable menu, then the external variable pattern.
         */
        public void createPopup(MouseEvent e) {
            //note variable insertTextCarect is used to set focus in
            //the text field after a selection from the popup menu

            popUpMenu = new JPopupMenu();
            this.add(popUpMenu);
            //Make list of test parameters
            if (_testVariables != null) {
                for (int i = 0; i < _testVariables.length; i++) {
                    JMenuItem mi = new JMenuItem(_testVariables[i] );
                    mi.setActionCommand( _testVariables[i]);
                    mi.addActionListener(menuItemListener); //get the callback
                    popUpMenu.add(mi);
                } 
                // The separator is added only when test variable names were supplied.
                popUpMenu.addSeparator();
            }
            InternalVariableMenu ivm = new InternalVariableMenu(menuItemListener);
            popUpMenu.add(ivm);
            popUpMenu.addSeparator();
            JMenuItem mi = new JMenuItem(EXTERN_VAR_MENUITEM);
            // The action command is the full pattern, so selectedPopUp inserts it without
            // wrapping.
            mi.setActionCommand(EXTERN_VAR_PATTERN);
            mi.addActionListener(menuItemListener);//get the callback
            popUpMenu.add(mi);   
            popUpMenu.show(this, e.getX(), e.getY());
        }
        
        class MenuItemlistener implements ActionListener {
            InsertableTextField _itf;

            MenuItemlistener(InsertableTextField itf) {
                _itf = itf;
            }

            public void actionPerformed(ActionEvent event) {
                String cmd = event.getActionCommand();                                                             
                selectedPopUp(_itf, cmd);
            }
        }
    }
    
    public void selectedPopUp(InsertableTextField tf, String str) {

        //without an action command do nothing
        if (str == null || str.equals("")) {
            return;
        }

        //wrap plain names into a variable reference
        String insertionStr;
        // Plain names are wrapped as a variable reference. For example, "Foo" becomes "${Foo}",
        // while text already starting with "${" is inserted as it is.
        if (str.startsWith("${")) {
            insertionStr = str; //fully formed
        } else {
            insertionStr = "${"+str+"}";
        }

        tf.insertText(insertionStr);
    }

    public MethodDescriptor findMethodDescriptor(MicroAgentDescriptor mad, String name) {

        MethodDescriptor[] methodDescriptors = mad.getMethodDescriptors();
        MethodDescriptor md = null;
        // Returns the first method with a matching name. It returns null when there is no match or
        // the agent has no method array.
        if (methodDescriptors != null) {
            for ( int i = 0; i < methodDescriptors.length; i++ ) {
                if ( methodDescriptors[i].getName().equals( name ) ) {
                    md = methodDescriptors[i];
                    return md;
                }
            }
        }   
        return md;
    }
}
