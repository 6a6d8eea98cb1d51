/*
 * Looks up UI labels in a resource bundle that is loaded once when the class initializes. If the
 * bundle is missing, a single-string lookup falls back to the key itself and a list lookup to an
 * empty array. If loading throws, the bundle stays null for the life of the class and every lookup
 * takes its fallback. List values are split on whitespace, with '~' standing for a space inside an
 * item.
 */
package com.tibco.hawkconfig.adminplugin;

import com.tibco.wfc.util.ResourceManager;

import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This is the wrapper class to get the labels from properties file
 *
 */
public class PlugInLabel 
{
    /**
     * This instance is used only as the argument handed to the resource manager when the bundle is
     * loaded.
     */
    private static PlugInLabel plugInLabel = new PlugInLabel();
    private static String s_emptyStringArray[] = new String[0];
    private static ResourceBundle bundle;

    static 
    {
    	try 
    	{
    	    bundle = ResourceManager.getResourceBundle(plugInLabel, "com.tibco.hawkconfig.adminplugin.HawkConfigResources");
    	}
    	catch(Throwable t) 
    	{
    	    bundle = null;
    	}
    }

    /**
     * getString
     * @param key
     * @return
     */
    public static String getString(String key) 
    {
    	if (bundle == null)
    	{
    		return key;
        }
    	
    	String label = bundle.getString(key);
    	
    	if (label != null)
    	{
    		return label;
        }
    	else
    	{
            return key;
        }
    }

    /**
     * getStringArray
     * @param key
     * @return
     */
    public static String[] getStringArray(String key) 
    {
        if(bundle == null)
        {
            return s_emptyStringArray;
        }
        String strings[] = tokenize(bundle.getString(key));
        if(strings == null)
        {
            return s_emptyStringArray;
        }
        else
        {
            return strings;
        }
    }

    private static String[] tokenize(String input) 
    {
        if(input == null)
        {
            return new String[0];
        }
        Vector vector = new Vector();
        for(StringTokenizer stringtokenizer = new StringTokenizer(input); stringtokenizer.hasMoreTokens();)
        {
            String token = stringtokenizer.nextToken();
            // Example: "Start~Time Stop" yields the two items "Start Time" and "Stop".
            vector.addElement(token.replace('~', ' '));
        }

        String strings[] = new String[vector.size()];
        vector.copyInto(strings);
        return strings;
    }

}
