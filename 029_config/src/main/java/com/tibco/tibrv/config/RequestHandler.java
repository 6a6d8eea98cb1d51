/*
 * Drives the HTTP exchange with a component through a single shared HttpClient. init reads the
 * page-parser properties: a detection URL, a regex that extracts the component name, separators,
 * and entries that map component names to a type code and a properties file. getComponentType
 * fetches the detection page, identifies the component, loads that component's page definitions
 * and probes for HTTPS. submitRequest builds a URL and a request body from those definitions,
 * sends the request and returns a PageParser over the response. Because pagePropertiesMap starts
 * empty, submitRequest finds no page until getComponentType has succeeded.
 */
package com.tibco.tibrv.config;

import com.tibco.tibrv.config.internal.Debuggable;
import com.tibco.tibrv.config.internal.RegexpWrapper;
import com.tibco.tibrv.config.internal.UrlEncoderWrapper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.PasswordAuthentication;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

class RequestHandler extends Debuggable {

  private static final String REDIRECTION_ELEMENT = "Redirection Element";
  private static final String COMPONENT_TYPE = "Component Type";
  private static final String URL = "URL";
  private static final String TEST_HTTPS_PRESENCE_URL = "Test Https Presence URL";
  private static final String LEVEL1_SEPARATOR = "Level1 Separator";
  private static final String LEVEL2_SEPARATOR = "Level2 Separator";

  HttpClient httpClient = null;

  /**
   * Maps the component name extracted from the detection page to its ComponentProperty, which
   * holds the type code and the properties file name.
   */
  private Map componentPropertiesMap = new HashMap();
  /**
   * Maps a page name to its PageProperty; only loadComponentPropertiesFile fills it.
   */
  private Map pagePropertiesMap = new HashMap();

  private String level1Separator = null;
  private String level2Separator = null;

  private String regularExpression = null;
  private String url = null;
  private String testHttpsPresenceUrl = null;

  boolean debug = false;

  RequestHandler(String userAgent) throws FatalConfigurationException {
    httpClient = new HttpClient(userAgent);
    init();
  }

  /**
   * Keys named by the constants configure this handler, and any other key is read as a component
   * entry. Redirection Element and Level2 Separator are optional; the other four keys must be
   * present.
   */
  void init() throws  FatalConfigurationException {
    Properties props = new Properties();
    try {
      props.load(ParameterBase.getPageParserPropertiesFile());
      Enumeration enum0 = props.propertyNames();
      String k = null;
      String v = null;
      while (enum0.hasMoreElements()) {
        k = (String) enum0.nextElement();
        v = props.getProperty(k);
        if (k.equals(REDIRECTION_ELEMENT)) {
          httpClient.setRefreshRegularExpression(v);
          continue;
        }
        if (k.equals(COMPONENT_TYPE)) {
          regularExpression = v;
          continue;
        }
        if (k.equals(URL)) {
          url = v;
          continue;
        }
        if (k.equals(LEVEL1_SEPARATOR)) {
          level1Separator = v;
          continue;
        }
        if (k.equals(LEVEL2_SEPARATOR)) {
          level2Separator = v;
          continue;
        }
        if (k.equals(TEST_HTTPS_PRESENCE_URL)) {
          testHttpsPresenceUrl = v;
          continue;
        }

        // any other key describes a component as "type;propertiesFilename"
        String[] values = RegexpWrapper.split(v, ";");
        if (values == null || values.length != 2) {
          throw new FatalConfigurationException(
              "Bad configuration file");
        }
        ComponentProperty componentProperty = new ComponentProperty();
        componentProperty.propertiesFilename = values[1];

        try {
          componentProperty.type = Integer.parseInt(values[0]);
        }
        catch (NumberFormatException ex) {
          throw new FatalConfigurationException(
              "Bad configuration file");
        }
        componentPropertiesMap.put(k, componentProperty);
      }
      // Checked after the loop, so the keys may appear in the file in any order.
      if (regularExpression == null ||
          url == null ||
          level1Separator == null ||
          testHttpsPresenceUrl==null) {
        throw new FatalConfigurationException(
            "Bad configuration file");
      }
    }
    catch (IOException ex3) {
      throw new FatalConfigurationException(ex3.getClass().getName()+": "+ex3.getMessage());
    }
  }

  /**
   * Each value splits on level1Separator into a header followed by pairs of a regex and its group
   * names, which split on level2Separator. The header also splits on level2Separator into two or
   * three fields for PageProperty, the third being optional.
   */
  private void loadComponentPropertiesFile(String filename) throws
      FatalConfigurationException {
    Properties props = new Properties();
    String[] values = null;
    try {
      props.load(ParameterBase.locatePropertiesFile(filename));
      Enumeration enum0 = props.propertyNames();
      String k = null;
      String v = null;
      while (enum0.hasMoreElements()) {
        k = (String) enum0.nextElement();
        v = props.getProperty(k);
        values = RegexpWrapper.split(v,level1Separator);
        debug("[RequestHandler] Reading component properties file.");
        // Entries with only a header, or with an odd number of fields after it, are skipped. For
        // example, header|r1|n1|r2|n2 has 5 fields, giving (5-1)/2 = 2 parsers at indices 1/2=0
        // and 3/2=1.
        if (values.length <= 1) continue;
        if ((values.length - 1) % 2 != 0) continue;
        ParserInformation[] parserInformations = new ParserInformation[
            (values.length - 1) / 2];
        for (int i = 1; i < values.length; i += 2) {
          parserInformations[i / 2] =
              new ParserInformation(values[i],
                                    RegexpWrapper.split(values[i + 1],
              level2Separator));
        }
        String[] aux = RegexpWrapper.split(values[0],level2Separator);
        debug("[RequestHandler] "+aux[0]+" "+aux[1]+" "+(aux.length==3 ? aux[2]:null));

        pagePropertiesMap.put(k,
                              new PageProperty(
            aux[0],
            aux[1],
            aux.length == 3 ? aux[2] : null,
            parserInformations));
      }
    }
    catch (IOException ex3) {
      throw new FatalConfigurationException(
          "Cannot load component properties: " + ex3.getMessage());
    }
  }

  /**
   * Fetches the detection URL with method code 1 and no body, and extracts a "component" group
   * using the configured regex. It looks that name up, loads the component's page definitions,
   * then probes for HTTPS and returns the entry's type code.
   */
  int getComponentType() throws FatalConfigurationException {
    StringBuffer firstPage = httpClient.submitRequest(url,1,null);
    if (firstPage == null) {
      throw new FatalConfigurationException(
          "The answer from the component is not the expected answer.");
    }
    ParserInformation parserInformation = new ParserInformation(regularExpression,
        new String[] {
        "component"});
    PageParser bp = new PageParser(firstPage,
                                   new ParserInformation[] {parserInformation});
    bp.nextPattern();
    Map map = bp.retrieveNextTokens();

    // Only the first match counts; a regex with no capturing group yields an empty map and is
    // rejected here.
    if (map == null || map.size() != 1) {
      throw new FatalConfigurationException(
          "The answer from the component is not valid.");
    }

    ComponentProperty componentProperty = (ComponentProperty) componentPropertiesMap.get(map.
        get("component"));
    if (componentProperty == null) {
      throw new FatalConfigurationException(
          "The component is a valid Rendezvous component but it is not supported.");
    }
    // Page definitions are loaded before the HTTPS probe, so they stay loaded even if the probe
    // throws.
    loadComponentPropertiesFile(componentProperty.propertiesFilename);
    // test Https presence
    httpClient.testHttpsPresence(testHttpsPresenceUrl);
    return componentProperty.type;
  }

  /**
   * Joins name=value pairs with &, URL-encoding both names and values, in the map's iteration
   * order. A String gives one pair, while List and String[] values give one pair per element, so
   * {a=[1,2]} gives "a=1&a=2". Other value types and pairs whose encoding fails are skipped, and
   * the separator starts empty so the body has no leading &.
   */
  String buildPostQuery(Map queryArguments) throws FatalConfigurationException {
    if (queryArguments == null) {
      return "";
    }
    StringBuffer urlBuffer = new StringBuffer();

    String limit = "";
    for (Iterator iter = queryArguments.keySet().iterator(); iter.hasNext(); ) {
      String name = (String) iter.next();
      Object obj = queryArguments.get(name);
      if (obj instanceof String) {
        try {
          urlBuffer.append(limit).append(UrlEncoderWrapper.encode(name)).append(
              "=").
              append(UrlEncoderWrapper.encode( (String) obj));
          if (limit.length() == 0) {
            limit = "&";
          }
        }
        catch (UnsupportedEncodingException ex1) {
        }
      }
      else if (obj instanceof List) {
        for (Iterator it2 = ( (List) obj).iterator(); it2.hasNext(); ) {
          try {
            urlBuffer.append(limit).append(UrlEncoderWrapper.encode(name)).append(
                "=").
                append(UrlEncoderWrapper.encode( (String) it2.next()));
            if (limit.length() == 0) {
              limit = "&";
            }
          }
          catch (UnsupportedEncodingException ex2) {
          }
        } // endfor
      }
      else if (obj instanceof String[]) {
        String[] value = (String[]) obj;
        for (int i = 0; i < value.length; i++) {
          try {
            urlBuffer.append(limit).append(UrlEncoderWrapper.encode(name)).append(
                "=").
                append(UrlEncoderWrapper.encode(value[i]));
            if (limit.length() == 0) {
              limit = "&";
            }
          }
          catch (UnsupportedEncodingException ex3) {
          }
        }
      }
    } // endfor

    return urlBuffer.toString();
  }

  PageParser submitRequest(String page, Map queryArguments) throws
      FatalConfigurationException {
    PageProperty pageProperty = (PageProperty) pagePropertiesMap.get(page);
    debug("Calling "+page+" with "+queryArguments);
    if (pageProperty == null)
      throw new FatalConfigurationException(
          "This software package is corrupted, files are missing or not valid.");
    String fullUrl = pageProperty.url;

    // createQueryString removes the arguments it uses from queryArguments, so the body built below
    // only carries arguments that the template did not consume.
    if(pageProperty.queryTemplate!=null) {
      String processedQuery = null;
      if(queryArguments!=null && queryArguments.size()>0) {
        processedQuery = QueryStringFactory.createQueryString(pageProperty.queryTemplate,queryArguments);
      } else {
        processedQuery = QueryStringFactory.cleanQueryString(pageProperty.queryTemplate);
        // A template made only of placeholders reduces to an empty string, and then no "?" is
        // appended.
        if(processedQuery==null || processedQuery.length()==0){
          processedQuery=null;
        }
      }
      if(processedQuery!=null) {
        fullUrl = fullUrl+"?"+processedQuery;
      }
    }

    // A null argument map gives an empty body.
    StringBuffer sb = httpClient.submitRequest(fullUrl, pageProperty.method,this.buildPostQuery(queryArguments));
    if (sb == null)
      throw new FatalConfigurationException(
        "The answer from the component is not the expected answer.");

    // This check runs after the response arrives, so a page with no parsers still sends its
    // request before failing.
    if (pageProperty.parserInformation == null ||
        pageProperty.parserInformation.length == 0)
      throw new FatalConfigurationException(
          "This software package is corrupted, files are missing or not valid.");

    return new PageParser(sb, pageProperty.parserInformation);
  }
  /**
   * Hands the credentials to the HttpClient that every request of this handler uses.
   */
  void useCredentials(PasswordAuthentication pa) {
    httpClient.useCredentials(pa);
  }

}
