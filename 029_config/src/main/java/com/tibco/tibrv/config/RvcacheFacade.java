/*
 * Drives the cache component through its request/response pages: each method builds a map of named
 * form values, hands it with a page identifier to the parent's request handler, and reads the
 * returned PageParser pattern by pattern through retrieveNextTokens. Read methods turn the token
 * maps into value objects (cached subjects and fields, network and fault tolerance settings),
 * while write methods pass the response to checkForErrors, which turns error sections into
 * ConfigurationException. Every write path logs a failure through debug before rethrowing it.
 * printXml combines the read methods into one XML element describing state, connection, fault
 * tolerance and cached subjects.
 */
package com.tibco.tibrv.config;

import com.tibco.tibrv.config.internal.Debuggable;
import com.tibco.tibrv.config.internal.HtmlCodec;
import com.tibco.tibrv.config.internal.RegexpWrapper;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This class acts as a facade for the RVCache component. It provides methods to
 * control and monitor RVCache.
 */
final class RvcacheFacade extends Debuggable {

  // The DaemonFacade parent.
  DaemonFacade parent;

  /**
   * The constructor.
   */
  RvcacheFacade(DaemonFacade parent) {
    // The parent supplies both the request handler used for every page and the component version
    // that selects the subject-information page.
    this.parent = parent;
  }

  // --------------------------------------------------------------------------
  // Monitoring
  // --------------------------------------------------------------------------

  boolean isRunning() throws ConfigurationException {
    // Read-only query with no form values; the first token set of the first pattern carries the
    // state.
    PageParser parser = parent.requestHandler.submitRequest("Get State", null);
    // First pattern.
    parser.nextPattern();
    Map map = parser.retrieveNextTokens();
    // An empty response is treated as a protocol failure rather than as "not running".
    if (map == null)
      throw new FatalConfigurationException(
          "The answer from the component is not valid.");
    // Only the exact value "running" counts as running; "idle" or any other text gives false.
    return (map.get("state").equals("running"));
  }

  /**
   * Returns the list of subjects for which there is cache content.
   */
  CachedSubject[] getCachedSubjects() throws ConfigurationException {
    // Issues one request for the subject list and then one further request per subject, so a cache
    // holding N subjects costs N + 1 round trips.
    PageParser parser = parent.requestHandler.submitRequest(
        "Subject Configuration", null);
    Map map;
    List list = new LinkedList();
    // First pattern.
    parser.nextPattern();
    // Each token set of the first pattern describes one subject; the loop ends when the parser
    // yields null.
    while ((map = parser.retrieveNextTokens()) != null) {
      String subject = (String) map.get("subject");
      try {
        // Subjects arrive URL-encoded, so "a%2Eb" becomes "a.b"; if UTF-8 were unsupported the raw
        // value is kept.
        subject = URLDecoder.decode(subject, "UTF-8");
      } catch (UnsupportedEncodingException e) {
        // Do nothing.
      }
      // Get specific information about this subject.
      PageParser pageParser;
      Map parameters = new HashMap();
      // The decoded subject, not the encoded one, is sent back as the SUBJECT value of the detail
      // request.
      parameters.put("SUBJECT", subject);
      // We use a different pageID for rvcache 8.x.
      if (parent.getComponentInformation().getVersion().startsWith("8."))
        pageParser = parent.requestHandler.submitRequest(
            "Subject Cache Information 2", parameters);
      else
        pageParser = parent.requestHandler.submitRequest(
            "Subject Cache Information 1", parameters);
      // Once again, we call the parser.
      pageParser.nextPattern();
      // The detail page holds two patterns: the first gives the counters and storage method, the
      // second repeats once per cached field.
      Map subjectInfo = pageParser.retrieveNextTokens();
      if (subjectInfo == null)
        throw new FatalConfigurationException(
            "The answer from the component is not valid.");
      // Field rows are collected until the second pattern runs out; a subject with no fields ends
      // up with an empty array.
      pageParser.nextPattern();
      List fields = new LinkedList();
      while ((map = pageParser.retrieveNextTokens()) != null) {
        fields.add(new CachedField((String) map.get("fieldName"),// name
            (String) map.get("fieldId"), // id
            (String) map.get("dataType"), // type
            (String) map.get("value")// value
        ));
      }
      // Get and check integers.
      int size;
      // Each counter must be present and parse as an int, otherwise the whole listing fails; for
      // example "12" becomes 12, while "12kB" or a missing entry throws.
      if (subjectInfo.get("messageSize") == null)
        throw new FatalConfigurationException(
            "The answer from the component is not valid.");
      try {
        size = Integer.parseInt((String) subjectInfo.get("messageSize"));
      } catch (NumberFormatException e) {
        throw new FatalConfigurationException(
            "The answer from the component is not valid.");
      }
      int nbUpdatesApplied;
      if (subjectInfo.get("updatesApplied") == null)
        throw new FatalConfigurationException(
            "The answer from the component is not valid.");
      try {
        nbUpdatesApplied = Integer.parseInt((String) subjectInfo
            .get("updatesApplied"));
      } catch (NumberFormatException e) {
        throw new FatalConfigurationException(
            "The answer from the component is not valid.");
      }
      int nbInitialValuesServed;
      if (subjectInfo.get("initialValuesServed") == null)
        throw new FatalConfigurationException(
            "The answer from the component is not valid.");
      try {
        nbInitialValuesServed = Integer.parseInt((String) subjectInfo
            .get("initialValuesServed"));
      } catch (NumberFormatException e) {
        throw new FatalConfigurationException(
            "The answer from the component is not valid.");
      }
      // storageMethod becomes 0 for exactly "replace" and 1 for any other value, matching the 0/1
      // test in printXmlConfiguration.
      list.add(new CachedSubject(// subject
          subject,
          // storageMethod: 0 for replace, 1 for merge
          (((String) subjectInfo.get("storageMethod")).equals("replace")) ? 0
              : 1,
          // messageSize
          size,
          // nbUpdatesApplied
          nbUpdatesApplied,
          // nbInitialValuesServed
          nbInitialValuesServed,
          // cached fields
          (CachedField[]) fields.toArray(new CachedField[0])));
    }
    // An empty subject list yields a zero-length array, never null.
    return (CachedSubject[]) list.toArray(new CachedSubject[0]);
  }

  // --------------------------------------------------------------------------
  // Configuration
  // --------------------------------------------------------------------------

  /**
   * Returns the network parameters.
   */
  RvcacheNetworkParams getNetworkParams() throws ConfigurationException {
    // Missing entries stay null in params, so a response without tokens gives an object whose
    // three values are all null.
    PageParser parser = parent.requestHandler.submitRequest(
        "Connection Configuration", null);
    // Slots in order: 0 service, 1 network, 2 daemon, matching the constructor arguments.
    String[] params = new String[3];
    // First pattern.
    parser.nextPattern();
    Map map = parser.retrieveNextTokens();
    if (map != null) {
      if (map.get("service") != null) // service.
        params[0] = (String) map.get("service");
      if (map.get("network") != null) // network.
        params[1] = (String) map.get("network");
      if (map.get("daemon") != null) // daemon.
        params[2] = (String) map.get("daemon");
    }
    return new RvcacheNetworkParams(params[0], params[1], params[2]);
  }

  /**
   * Returns the fault tolerance parameters.
   */
  FaultToleranceParams getFaultToleranceParams() throws ConfigurationException {
    PageParser parser = parent.requestHandler.submitRequest(
        "Fault Tolerance Configuration", null);
    // These six slots are not read; the values go straight from the map into the constructor.
    String[] params = new String[6];
    // First pattern.
    parser.nextPattern();
    Map map = parser.retrieveNextTokens();
    FaultToleranceParams parameters = null;
    // The presence of any "enabled" token, whatever its value, is what marks fault tolerance as
    // on.
    if ((map != null) && (map.get("enabled") != null)) {
      parameters = new FaultToleranceParams(true, (String) map.get("service"), // service.
          (String) map.get("network"), // network.
          (String) map.get("group"), // group.
          (String) map.get("weight"), // weight.
          (String) map.get("heartbeat"), // heartbeat.
          (String) map.get("activation") // activation.
      );
    }
    // Null means fault tolerance is off or the page had no tokens; callers must check for it.
    return parameters;
  }

  // --------------------------------------------------------------------------
  // State management.
  // --------------------------------------------------------------------------

  /**
   * Changes the state of RVCache. If RVCache is already in this state, this
   * method doesn't change anything.
   */
  void changeState(int desiredState) throws ConfigurationException {
    // Reads the live state first so the toggle below is only sent when needed, because
    // changeState() flips the state rather than setting it.
    boolean currentState = isRunning();
    // Running maps to 1 and idle to 0; desiredState 1 on a running cache does nothing, while any
    // value other than 0 or 1 always differs and therefore always toggles.
    if ((currentState ? 1 : 0) != desiredState)
      changeState();
  }

  /**
   * Toggles the state with a single "Change state" submission; calling it twice returns the
   * component to where it began.
   */
  void changeState() throws ConfigurationException {
    Map parameters = new HashMap();
    parameters.put("submit", "Change state");
    PageParser parser;
    try {
      parser = parent.requestHandler.submitRequest("Change State", parameters);
      checkForErrors(parser);
    } catch (ConfigurationException e) {
      debug(e);
      throw e;
    }
  }

  // --------------------------------------------------------------------------
  // Configuration.
  // --------------------------------------------------------------------------

  void setNetworkParams(int service, String network, String daemon)
      throws ConfigurationException {
    Map parameters = new HashMap();
    // -1 means "leave blank" and is sent as an empty string; 7500 is sent as "7500".
    parameters.put("Service",
        ((service == -1) ? "" : String
            .valueOf(service)));
    parameters.put("Network", ((network == null) ? "" : network));
    parameters.put("Daemon", ((daemon == null) ? "" : daemon));
    parameters.put("request_type", "Submit");
    PageParser parser;
    try {
      parser = parent.requestHandler.submitRequest("Configure Connection",
          parameters);
      checkForErrors(parser);
    } catch (ConfigurationException e) {
      debug(e);
      throw e;
    }
  }

  /**
   * Uses the same -1 and null sentinels as setNetworkParams; for the doubles only exactly -1.0
   * blanks the field, and 2.5 is sent as "2.5".
   */
  void setFaultToleranceParams(int service, String network, String group,
      int weight, double hrtBt, double actvtn) throws ConfigurationException {
    Map parameters = new HashMap();
    parameters.put("Service",
        ((service == -1) ? "" : String
            .valueOf(service)));
    parameters.put("Network", ((network == null) ? "" : network));
    parameters.put("Group", ((group == null) ? "" : group));
    parameters.put("Weight",
        ((weight == -1) ? "" : String
            .valueOf(weight)));
    parameters
        .put("Heartbeat",
            ((hrtBt == -1.0) ? "" : String
                .valueOf(hrtBt)));
    parameters.put("Activation", ((actvtn == -1.0) ? ""
        : String.valueOf(actvtn)));
    // This entry is what separates enabling from disableFaultTolerance, which posts the same page
    // without it.
    parameters.put("Enable Fault Tolerance", "true");
    parameters.put("request_type", "Submit");
    PageParser parser;
    try {
      parser = parent.requestHandler.submitRequest(
          "Configure Fault Tolerance", parameters);
      checkForErrors(parser);
    } catch (ConfigurationException e) {
      debug(e);
      throw e;
    }
  }

  /**
   * Posts the fault tolerance page with every field empty and without the "Enable Fault Tolerance"
   * entry that setFaultToleranceParams adds.
   */
  void disableFaultTolerance() throws ConfigurationException {
    Map parameters = new HashMap();
    parameters.put("Service", (""));
    parameters.put("Network", (""));
    parameters.put("Group", (""));
    parameters.put("Weight", (""));
    parameters.put("Heartbeat", (""));
    parameters.put("Activation", (""));
    parameters.put("request_type", "Submit");

    PageParser parser;
    try {
      parser = parent.requestHandler.submitRequest(
          "Configure Fault Tolerance", parameters);
      checkForErrors(parser);
    } catch (ConfigurationException e) {
      debug(e);
      throw e;
    }
  }

  /**
   * The single and array variants for replace and merge all funnel into addSubjects, with the
   * boolean choosing the mode.
   */
  void addSubjectReplace(String replace) throws ConfigurationException {
    addSubjects(new String[] { replace }, true);
  }

  void addSubjectsReplace(String[] replace) throws ConfigurationException {
    addSubjects(replace, true);
    return;
  }

  void addSubjectMerge(String merge) throws ConfigurationException {
	  addSubjects(new String[] { merge }, false);
  }

  void addSubjectsMerge(String[] merge) throws ConfigurationException {
    addSubjects(merge, false);
    return;
  }

  void removeSubject(String remove) throws ConfigurationException {
    removeSubjects(new String[] { remove });
  }

  /**
   * Unlike addSubjects, every subject goes in one request, as a String array under the "Remove"
   * key.
   */
  void removeSubjects(String[] remove) throws ConfigurationException {
    Map parameters = new HashMap();
    parameters.put("request_type","Remove Marked Items");
    parameters.put("Remove", remove);
    PageParser parser;
    try {
      parser = parent.requestHandler.submitRequest("Remove Subject",
          parameters);
      checkForErrors(parser);
    } catch (ConfigurationException e) {
      debug(e);
      throw e;
    }
  }

  /**
   * Sends one request per subject, so an empty array sends nothing.
   */
  void addSubjects(String[] subjects, boolean useReplace)
      throws ConfigurationException {
    String replaceOrMerge;

    replaceOrMerge = (useReplace) ? "replace" : "merge";
    for (int i = 0; i < subjects.length; ++i) {
      Map parameters = new HashMap();
      // The mode name itself is the form key and "Add" its value, so replace mode posts
      // replace=Add.
      parameters.put(replaceOrMerge, "Add");
      parameters.put("Subject", subjects[i]);
      PageParser parser;
      try {
        parser = parent.requestHandler.submitRequest("Configure Subject",
            parameters);
        // A failure stops the loop at that subject; subjects earlier in the array have already
        // been added.
        checkForErrors(parser);
      } catch (ConfigurationException e) {
        debug(e);
        throw e;
      }
    }
    return;
  }

  /**
   * This method parses the returned HTML page and looks for errors.
   */
  static void checkForErrors(PageParser parser) throws ConfigurationException {
    // Reads two patterns in order and must be called on a fresh parser, because each nextPattern
    // call advances it.
    Map tokens;
    parser.nextPattern();
    // A match in the first pattern is tolerated when its title is exactly "Information"; any other
    // title, including a missing one, becomes an exception.
    if ((tokens = parser.retrieveNextTokens()) != null) {
      String errorText = "";
      // Markup is stripped from the message, so "<b>Bad</b> subject" becomes "Bad subject".
      if (tokens.get("errorText") != null)
        errorText = RegexpWrapper.replaceAll((String) tokens.get("errorText"),
            "<[^>]+>", "");
      if (!"Information".equals((String) tokens.get("errorTitle")))
        throw new ConfigurationException((String) tokens.get("errorTitle")
            + ": " + errorText);
    }
    // Next pattern.
    parser.nextPattern();
    // Any match in the second pattern is an error regardless of its title.
    if ((tokens = parser.retrieveNextTokens()) != null) {
      String errorText = "";
      if (tokens.get("errorText") != null)
        errorText = RegexpWrapper.replaceAll((String) tokens.get("errorText"),
            "<[^>]+>", "");
      throw new ConfigurationException((String) tokens.get("errorTitle") + ": "
          + errorText);
    }
  }

  // --------------------------------------------------------------------------
  // XML processing
  // --------------------------------------------------------------------------

  private void printXmlState(PrintWriter out) throws ConfigurationException {
    // State mode writes only this fixed empty element and makes no request.
    out.print("<rvcache />");
  }

  private void printXmlConfiguration(PrintWriter out)
      throws ConfigurationException {
    // The whole element is built in memory and printed at the end, so a failing query leaves
    // nothing partly written to out.
    StringBuffer sb = new StringBuffer();
    // Get a state.
    boolean isRunning = isRunning();
    // Both attributes carry the current state, so replaying this configuration keeps the cache in
    // its present state.
    sb.append("<rvcache-parameters in-state=\"");
    sb.append((isRunning ? "running" : "idle"));
    sb.append("\" out-state=\"");
    sb.append((isRunning ? "running" : "idle"));
    sb.append("\">");

    // Get network parameters.
    RvcacheNetworkParams parameters = getNetworkParams();
    // The connection element is written only when the parameter map holds exactly three entries.
    if ((parameters != null) && (parameters.getAsMap().size() == 3)) {
      sb.append("<connection-parameters service=\"");
      sb.append(parameters.getService());
      sb.append("\" network=\"");
      sb.append(parameters.getNetwork());
      sb.append("\" daemon=\"");
      sb.append(parameters.getDaemon());
      sb.append("\" />");
    }

    // Get fault tolerance parameters.
    FaultToleranceParams ftParam = getFaultToleranceParams();
    // A null result from getFaultToleranceParams omits the fault tolerance element entirely.
    if (ftParam != null) {
      sb.append("<fault-tolerance service=\"");
      sb.append(ftParam.getService());
      sb.append("\" network=\"");
      sb.append(ftParam.getNetwork());
      sb.append("\" group=\"");
      sb.append(ftParam.getGroup());
      sb.append("\" weight=\"");
      sb.append(ftParam.getWeight());
      sb.append("\" heartbeat=\"");
      sb.append(ftParam.getHeartbeat());
      sb.append("\" activation=\"");
      sb.append(ftParam.getActivation());
      sb.append("\"/>");
    }

    // Get cached subjects.
    CachedSubject subjects[] = getCachedSubjects();
    // Each cached subject triggers its own detail request inside getCachedSubjects, so this step
    // dominates the cost of the export.
    int nb = ((subjects != null) ? subjects.length : 0);
    for (int i = 0; i < nb; ++i) {
      sb.append("<last-value-cache mode=\"");
      sb.append((subjects[i].getStorageMethod() == 0) ? "replace"
          : "merge");
      sb.append("\" subject=\"");
      // Subjects are HTML-encoded so characters such as quotes cannot break the attribute.
      sb.append(HtmlCodec.htmlEncode(subjects[i].getSubject()));
      sb.append("\" />");
    }
    sb.append("</rvcache-parameters>");
    out.print(sb);
  }

  /**
   * true writes the full configuration element; false writes only the short state element.
   */
  void printXml(PrintWriter out, boolean configuration)
      throws ConfigurationException {
    if (configuration)
      printXmlConfiguration(out);
    else
      printXmlState(out);
  }
}
