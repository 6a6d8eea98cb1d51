package com.tibco.tibrv.config;

/**
 * Describes a page of the component: the HTTP method (1 GET, 2 POST), its URL, an optional query
 * template with V[name] placeholders and the patterns that read the answer.
 */
class PageProperty {

  int method;
  String url;
  String queryTemplate;
  ParserInformation[] parserInformation;

  PageProperty(String method, String url, String queryTemplate,
               ParserInformation[] parserInformation) throws FatalConfigurationException {
    try {
      // Trimmed: " 2 " gives 2 (POST). A value other than 1 or 2 is not rejected here, and a null
      // method is not caught.
      this.method = Integer.parseInt(method.trim());
    }
    catch (NumberFormatException ex) {
      throw new FatalConfigurationException("Bad configuration file");
    }
    this.url = url;
    this.queryTemplate = queryTemplate;
    this.parserInformation = parserInformation;
  }
}
