/*
 * Opens properties files by name and lazily reads a global index file that names two other
 * properties files, one for configuration loading and one for page parsing. loadOnce fills static
 * fields on its first successful run and sets a flag, so later calls return at once. Both getters
 * call it before they resolve their file name. Lookup tries a file on disk, then a resource
 * relative to this class, then a resource from the system class loader.
 */
package com.tibco.tibrv.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

public class ParameterBase {

  private static final String GLOBAL_PROPERTIES_FILENAME = "global.dmp";
  /**
   * Set only after the global file has been read; an IOException leaves it false, so the next call
   * tries again.
   */
  private static boolean LOADED = false;
  private static String CONFIGURATION_LOADER_PROPERTIES_FILENAME = null;

  private static String PAGE_PARSER_PROPERTIES_FILENAME = null;

  public static void loadOnce() throws FatalConfigurationException {
    if (LOADED)
      return;
    Properties props = new Properties();

    try {
      props.load(locatePropertiesFile(GLOBAL_PROPERTIES_FILENAME));
      String key = null;
      String value = null;
      Enumeration enum0 = props.propertyNames();
      while (enum0.hasMoreElements()) {
        key = (String) enum0.nextElement();
        value = props.getProperty(key);

        // Keys other than these two are ignored, and a missing key leaves its field null.
        if (key.equals("ConfigurationLoader Properties"))
          CONFIGURATION_LOADER_PROPERTIES_FILENAME = value;

        if (key.equals("PageParser Properties"))
          PAGE_PARSER_PROPERTIES_FILENAME = value;
      }
      LOADED = true;

      return;

    }
    catch (IOException ex) {
      throw new FatalConfigurationException(
          "This software package is corrupted, files are missing or not valid.");
    }
  }

  public static InputStream locatePropertiesFile(String filename)
      throws FatalConfigurationException {
    InputStream in = null;
    File f = new File(filename);

    // A file on disk takes precedence over a resource of the same name; a relative name is
    // resolved against the working directory.
    if (f.exists()) { // first try
      try {
        in = new FileInputStream(f);
      }
      catch (FileNotFoundException ex) {
        throw new FatalConfigurationException(
            "This software package is corrupted, files are missing or not valid.");
      }
    }
    else { // second try
      in = ParameterBase.class.getResourceAsStream(filename);
      // Returns null when none of the three lookups finds the name.
      if (in == null) {
        in = ClassLoader.getSystemResourceAsStream(filename); // third try
      }
    }
    return in;
  }

  public static InputStream getConfigurationLoaderPropertiesFile() throws
      FatalConfigurationException {
    // Reads the global index file first, so the file name is known before the lookup.
    loadOnce();
    return locatePropertiesFile(CONFIGURATION_LOADER_PROPERTIES_FILENAME);
  }

  public static InputStream getPageParserPropertiesFile() throws
      FatalConfigurationException {
    loadOnce();
    return locatePropertiesFile(PAGE_PARSER_PROPERTIES_FILENAME);
   }
}
