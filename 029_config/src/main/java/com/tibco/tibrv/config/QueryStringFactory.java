/*
 * Builds a URL query string from a template by replacing each V[name] placeholder with the value
 * of that name from an argument map, or by stripping every placeholder when there are no
 * arguments. Values are URL-encoded unless the name starts with NE_.
 */
package com.tibco.tibrv.config;

import com.tibco.tibrv.config.internal.RegexpWrapper;
import com.tibco.tibrv.config.internal.UrlEncoderWrapper;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class QueryStringFactory {

  /**
   * Removes every V[word] placeholder and keeps the text around it; for example "a=V[x]&b=1"
   * becomes "a=&b=1".
   */
  static String cleanQueryString(String queryTemplate) throws FatalConfigurationException {
    String result = null;
    result = RegexpWrapper.replaceAll(queryTemplate,"V\\[(\\w+)\\]", "");
    return result;
  }

  /**
   * Copies the template text between matches into the result and appends each value in place of
   * its placeholder; for example "q=V[NE_q]" with NE_q="a&b" gives "q=a&b" without encoding.
   */
  static String createQueryString(String queryTemplate, Map queryArguments) throws
      FatalConfigurationException {
    StringBuffer result = new StringBuffer();
    Pattern pattern = null;
    Matcher matcher = null;
    pattern = Pattern.compile("V\\[(\\w+)\\]");
    matcher = pattern.matcher(queryTemplate);
    int k=1;
    int idxStart = 0;
    String argName = null;
    Object argValue = null;
    while (matcher.find()) {
      argName = matcher.group(1);
      argValue = null;
      // each argument is consumed from the map
      if (argName == null || (argValue = queryArguments.remove(argName)) == null ||
          (!(argValue instanceof java.lang.String))) {
        throw new FatalConfigurationException(
            "Cannot create query string: bad template or parameters",
            "Key [" + argName + "]");
      }
      try {
        // arguments prefixed with NE_ are inserted without URL encoding
        if (argName.startsWith("NE_"))
          result.append(queryTemplate.substring(idxStart, matcher.start())).
          append( (String) argValue);
        else
          result.append(queryTemplate.substring(idxStart, matcher.start())).
          append(UrlEncoderWrapper.encode( (String) argValue));
        idxStart = matcher.end();
      }
      catch (UnsupportedEncodingException ex) {
        idxStart = matcher.end();
      }
    }
    // Appends the text after the last placeholder, or the whole template if it has none.
    result.append(queryTemplate.substring(idxStart));
    return result.toString();
  }
}
