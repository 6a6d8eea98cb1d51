package COM.TIBCO.hawk.display.ui;

import javax.swing.AbstractAction;

/** 
*   Define a way to enables or disables) an action independently
*   of its subclass
* 
*/
public abstract class CommandAction extends AbstractAction 
{
    /** Class name */
    static final String CNAME = CommandAction.class.getName();

    /**
    *   Create an action named by the given command; it starts enabled
    *   unless isAllowDisabled() returns true
    */
    public CommandAction(String cmd) {
        super(cmd);
        // Subclasses that allow disabling start out disabled. This constructor calls the
        // overridable isAllowDisabled() before the subclass fields are set.
        Boolean newBoolean = new Boolean(!isAllowDisabled());
        putValue("Enabled" , newBoolean);
    }

    /**
    *  Put a boolean value to command action state
    */
    public void setEnabled(boolean newValue) {
        super.setEnabled(newValue);
        Boolean newBoolean = new Boolean(newValue);
        putValue("Enabled" , newBoolean);
        // The old value is read after putValue, so it equals the new one and listeners see no
        // change from this call; the change event comes from super.setEnabled.
        firePropertyChange("Enabled" , getValue("Enabled") ,newBoolean);
    }

    /**
    *  Return the stored command action state; false if none is set
    */
    public boolean isEnabled() {
        // Enabled state is read from the "Enabled" key rather than the superclass flag. A missing
        // key counts as disabled.
        Boolean boolValue = (Boolean) getValue("Enabled");
        if (boolValue == null) {
            return false ; 
        } else {
            return boolValue.booleanValue();
        }
    }

    /**
    *   return true to allow disable a command action
    *  @return  true to allow disable a command action; false
    *   otherwise
    */
    public boolean isAllowDisabled() {
        return false;
    }

    /**
    *  update an action state and invoked setEnabled method
    *  @param  b  Boolean value to be set for that command action
    */
    public void updateState(boolean b) {
        setEnabled(b);
    }
}
