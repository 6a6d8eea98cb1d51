/*
 * Applies a list of regular expressions to one page of text, one at a time, and turns each match
 * into a map from configured group names to HTML-decoded captured text. A caller must call
 * nextPattern before retrieving tokens, because it selects the next ParserInformation and builds a
 * fresh matcher over the whole page. Each search resumes where the previous match ended, so
 * repeated calls walk forward through the page. That offset is shared across patterns, so a later
 * pattern only searches text after the last match of earlier ones.
 */
package com.tibco.tibrv.config;

import com.tibco.tibrv.config.internal.Debuggable;
import com.tibco.tibrv.config.internal.HtmlCodec;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PageParser extends Debuggable {

  private ParserInformation[] parserInformations = null;
  /**
   * -1 means no pattern is selected yet; nextPattern pre-increments it, so its first call selects
   * index 0.
   */
  private int parserInformationIndex = -1;
  private CharSequence currentPage = null;
  /**
   * Offset where the next search starts; it is moved to each match's end and is not reset by
   * nextPattern.
   */
  private int currentPageIndex = 0;
  private Matcher matcher = null;

  PageParser(CharSequence page, ParserInformation[] parserInformations)
       throws FatalConfigurationException {
    this.parserInformations = parserInformations;
    currentPage = page;
    init();
  }

  private void init() throws FatalConfigurationException {
    parserInformationIndex = -1;
    currentPageIndex = 0;
    matcher = null;
  }

  /**
   * Once every pattern has been used this throws IndexOutOfBoundsException, and the index stays
   * past the end.
   */
  void nextPattern() throws IndexOutOfBoundsException {
    Pattern pattern = null;
    ++parserInformationIndex;
    if (parserInformationIndex >= parserInformations.length)
      throw new IndexOutOfBoundsException();
    pattern = Pattern.compile(parserInformations[parserInformationIndex].
      regularExpression);
    debug("REGEXP:" + parserInformations[parserInformationIndex].
      regularExpression);
    matcher = pattern.matcher(currentPage);
  }

  Map retrieveNextTokens()
      throws FatalConfigurationException, IllegalStateException {
    if (matcher == null)
      throw new IllegalStateException();
    // find(int) resets the matcher and searches from the given offset, so the position saved below
    // decides where scanning resumes.
    if (matcher.find(currentPageIndex)) {
      Map map = new HashMap(matcher.groupCount());
      // Stops at the smaller of the regex's group count and the number of names, so 3 groups with
      // 2 names store 2 entries; groups are read from 1 because group 0 is the whole match.
      for (int i = 0;
           i < matcher.groupCount() &&
           i < parserInformations[parserInformationIndex].groupNames.length; i++) {
        map.put(parserInformations[parserInformationIndex].groupNames[i],
                HtmlCodec.htmlDecode(matcher.group(i + 1)));
        debug("ADDING IN MAP key:" +
              parserInformations[parserInformationIndex].groupNames[i] +
              " value:" + HtmlCodec.htmlDecode(matcher.group(i + 1)));
      }
      currentPageIndex = matcher.end();
      return map;
    }
    debug("NO TOKENS FOUND");
    return null;
  }

  Map[] retrieveAllTokens() throws ConfigurationException {
    Map map = null;
    List list = new LinkedList();
    while ( (map = retrieveNextTokens()) != null) {
      list.add(map);
    }
    // Returns null rather than an empty array when the current pattern has no further matches.
    if (list.size() == 0)
      return null;
    return (Map[]) list.toArray(new HashMap[0]);
  }

  CharSequence getCurrentPage() {
    return currentPage;
  }
}
