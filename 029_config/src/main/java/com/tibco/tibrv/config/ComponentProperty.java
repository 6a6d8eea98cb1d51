package com.tibco.tibrv.config;

/**
 * The daemon type of a component name and the properties file describing its pages.
 */
class ComponentProperty {

  /**
   * Filled field by field; nothing is checked on construction.
   */
  int type;
  String propertiesFilename;
}
