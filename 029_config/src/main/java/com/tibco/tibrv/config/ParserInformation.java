package com.tibco.tibrv.config;

/**
 * One pattern of a page and the names given to its groups, in group order.
 */
class ParserInformation {

  String regularExpression;
  String[] groupNames;

  /**
   * Arrays are kept as given, not copied.
   */
  ParserInformation(String regularExpression, String[] groupNames) {
    this.regularExpression = regularExpression;
    this.groupNames = groupNames;
  }
}
