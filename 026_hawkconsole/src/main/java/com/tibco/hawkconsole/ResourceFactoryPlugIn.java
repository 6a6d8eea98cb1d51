/*
 * Registers icons for the alerts console, microagent descriptors and method descriptors under this
 * plug-in's path, and builds tooltips for microagent descriptors, method descriptors and
 * microagent IDs as caption/value pairs. getIcon serves a size-prefixed alert-console image when
 * an object's text matches a lazily cached localized label, gives console descriptors that lack a
 * runtime class name no icon, and otherwise defers to the base class. A helper turns CR and LF
 * characters into spaces.
 */
package com.tibco.hawkconsole;

import COM.TIBCO.hawk.talon.MethodDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentID;

import com.tibco.administrator.AbstractResourceFactoryPlugIn;
import com.tibco.pof.administrator.model.ConsoleDescriptor;
import com.tibco.wfc.Icon;
import com.tibco.wfc.util.ResourceManager;

public class ResourceFactoryPlugIn extends AbstractResourceFactoryPlugIn
{

	public void init() 
	{
		// Resolving the path through this class's loader makes the image files load relative to
		// this plug-in's own location.
		String path = ResourceManager.getPlugInPath(getClass().getClassLoader());
		
		registerIcon(DomainAlertsConsole.class, path + "/images/DomainAlertsConsole.gif", 32, 26);
		registerIcon(MicroAgentDescriptor.class, path + "/images/HawkMicroAgent.gif", 13, 10);
		registerIcon(MethodDescriptor.class, path + "/images/HawkMethod.gif", 12, 11);
	}
	
	/**
	 * Shared by all instances and filled on the first getIcon call, so that call must happen
	 * before any comparison with it.
	 */
	private static String alertConsole;
    
    /**
     * Yields null for any entity that is not one of the three types checked below.
     */
    public String getLocalToolTip(Object entity, String str)
    {
        if(entity instanceof MicroAgentDescriptor) {
            StringBuffer buf = new StringBuffer();
            addToolTipCaption(buf, PluginLabel.getString("Name.label")); //$NON-NLS-1$
            addToolTipValue(buf, ((MicroAgentDescriptor) entity).getName(), true);
            addToolTipCaption(buf, PluginLabel.getString("Display.Name.label")); //$NON-NLS-1$
            addToolTipValue(buf, ((MicroAgentDescriptor) entity).getDisplayName(), true);
            return buf.toString();
        }
        else if (entity instanceof MethodDescriptor) {
            StringBuffer buf = new StringBuffer();
            addToolTipCaption(buf, PluginLabel.getString("Name.label")); //$NON-NLS-1$
            addToolTipValue(buf, ((MethodDescriptor) entity).getName(), true);
            
            addToolTipCaption(buf, PluginLabel.getString("Impact.label")); //$NON-NLS-1$
            addToolTipValue(buf, PluginHelper.getImpactType((MethodDescriptor) entity), false);
            
            addToolTipCaption(buf, PluginLabel.getString("Type.label")); //$NON-NLS-1$
            addToolTipValue(buf, PluginHelper.getType((MethodDescriptor) entity), true);

            addToolTipCaption(buf, PluginLabel.getString("Timeout.label")); //$NON-NLS-1$
            // Appending an empty string converts the numeric response time to text for the
            // tooltip.
            addToolTipValue(buf, ((MethodDescriptor) entity).getMaxResponseTime()+"", true); //$NON-NLS-1$
            return buf.toString();
        }
        else if (entity instanceof MicroAgentID) {
            StringBuffer buf = new StringBuffer();
            addToolTipCaption(buf, PluginLabel.getString("Name.label")); //$NON-NLS-1$
            addToolTipValue(buf, ((MicroAgentID) entity).getName(), true);
            
            addToolTipCaption(buf, PluginLabel.getString("Instance.label")); //$NON-NLS-1$           
            addToolTipValue(buf, ((MicroAgentID) entity).getInstance()+"", true); //$NON-NLS-1$           
            return buf.toString();
        }
        
        return null;
    }

	public Icon getIcon(Object obj, String str, boolean flag)
	{
	    if (alertConsole == null) 
	        alertConsole = PluginLabel.getString("All.Alerts.Console"); //$NON-NLS-1$
	    
	    String p = ""; //$NON-NLS-1$
	    // A null or empty str gives no prefix, while str "small" gives "small_", so the file
	    // becomes "small_DomainAlertsConsole.gif".
	    if (str == null) {
	        p = ""; //$NON-NLS-1$
	    }
	    else if (!str.equals("")) //$NON-NLS-1$
	        p = str+"_"; //$NON-NLS-1$
		
		String plugInPath = ResourceManager.getPlugInPath(getClass().getClassLoader());
		
		// Matching is done on obj's text, so obj must not be null.
		if (obj.toString().equals(alertConsole)) { 
            return new Icon(plugInPath + "/images/"+p+"DomainAlertsConsole.gif", 32, 26); //$NON-NLS-1$ 
        }
		
		if (obj instanceof ConsoleDescriptor) {
			ConsoleDescriptor consoleDescriptor = (ConsoleDescriptor)obj;
			// A console descriptor without a runtime class name gets no icon instead of the base
			// class default.
			if (consoleDescriptor.getConsoleRuntimeClassName() == null) {
				return null;
			}
		}
		return super.getIcon(obj, str, flag);
	}

    /**
     * This remove CR/LF and replace them with a space.
     * @param in
     * @return string with CR/LF removed.
     */ public String removeCRLF(String in) {
		// If CR or LF isn't in there to begin with. don't waste resources making a copy.
		if (in.indexOf('\n') == -1 && in.indexOf('\r') == -1) {
			// The same instance comes back when nothing needs replacing, and "a\r\nb" becomes "a
			// b" with two spaces because each character is replaced on its own.
			return in;
		}
		// apply above replacements on the string
		String out = in;
		out = out.replace('\r',' ');
		out = out.replace('\n',' ');
		// return the final value of the string
		return( out );
	}
}
