/*
 * Loads the plugin's resource bundle once when the class loads. If loading fails, lookups still
 * work: getString returns the key itself, and getStringArray returns an empty array.
 */
package com.tibco.hawkconsole;

import com.tibco.wfc.util.ResourceManager;

import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

public class PluginLabel {

   /**
    * Used only as the owner object in the bundle lookup.
    */
   private static PluginLabel pluginLabel = new PluginLabel();
   private static String[] emptyStringArray = new String[0];
   private static ResourceBundle bundle;
   static {
      try {
         // Catching Throwable keeps a loading failure from breaking class initialization; bundle
         // then stays null.
         bundle = ResourceManager.getResourceBundle(pluginLabel, "com.tibco.hawkconsole.HawkResources");
      }
      catch (Throwable t) {
         bundle = null;
      }
   }

   public static String getString(String key) {
      if (bundle == null) {
         return key;
      }
      String bundleLabel = bundle.getString(key);
      if (bundleLabel != null)
         return bundleLabel;
      return key;
   }

   /**
    * Splits the bundle value at whitespace; '~' in a token is replaced with a space.
    */
   public static String[] getStringArray(String key) {
      if (bundle == null) {
         return emptyStringArray;
      }
      // For example, the value "Last~Hour Day" gives {"Last Hour", "Day"}.
      String[] array = tokenize(bundle.getString(key));
      if (array == null)
         return emptyStringArray;
      return array;
   }

   private static String[] tokenize(String input) {
      // A null value gives an empty array rather than null.
      if (input == null)
         return new String[0];
      Vector tokens = new Vector();
      StringTokenizer tokenizer = new StringTokenizer(input);
      while (tokenizer.hasMoreTokens()) {
         String token = tokenizer.nextToken();
         tokens.addElement(token.replace('~', ' '));
      }
      String[] strings = new String[tokens.size()];
      tokens.copyInto(strings);
      return strings;
   }
}
