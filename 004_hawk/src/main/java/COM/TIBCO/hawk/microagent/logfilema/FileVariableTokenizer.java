package COM.TIBCO.hawk.microagent.logfilema;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Splits a file name into static text and backquote-delimited variable tokens. For example,
 * "a`x`b" gives "a", "`x`", "b". With no backquote, the whole string is one token.
 */
public class FileVariableTokenizer implements Enumeration {
  public static String     CNAME = FileVariableTokenizer.class.getName();

  private Vector           tokenVector;
  private Enumeration      tokenEnumeration;
  private int              tokensReadCount = 0;
  private String           s;
  public FileVariableTokenizer(String s) {
     this.s = s;
     
     //When no delimiter '`' was passed then there are no tokens,
     //we keep the original file name as the single token

     if (s == null || (s.indexOf("`") == -1)) {
         //no tokens
         tokenVector = null;
         tokenEnumeration = null;
      } 
     else {
        tokenVector = new Vector(3);
        
        int currentPos = 0;
        int i;      // Location of the next '`' found
        int j;      // Location of the next-next '`' found
        
        // Each pass consumes one static run plus one `...` variable, and the scan resumes after
        // the closing backquote. An unmatched opening backquote makes the rest of the string a
        // single final token, backquote included.
        for(currentPos = 0; currentPos < s.length(); currentPos = j + 1) {
          i = s.indexOf("`", currentPos);
          if (i == -1) {
            // No more '`'. Last variable token
            tokenVector.addElement(s.substring(currentPos, s.length()));
            break;
          }
          
          j = s.indexOf("`", i + 1);
          if (j == -1) {
            // No more '`'. Last variable token
            tokenVector.addElement(s.substring(currentPos, s.length()));
            break;
          }
          
          // Adjacent variables such as "`x``y`" produce no empty static token between them.
          if(i > currentPos)
            tokenVector.addElement(s.substring(currentPos, i));  // Copy static string between 2 variables as static token
          
          tokenVector.addElement(s.substring(i, j + 1));      // Copy the variable string as another token
        }
        
        // Setup enumeration
        tokenEnumeration = tokenVector.elements();
    }
  }

  public boolean hasMoreTokens() {
    if (tokenEnumeration == null) {
      // A null or delimiter-free input yields exactly one token, the raw string. For null, that
      // token is null.
      return (tokensReadCount==0);
    } else {
      return tokenEnumeration.hasMoreElements();
    }
  }

  public String nextToken() {
    if (tokenEnumeration == null) {
      if (tokensReadCount>0) {
	throw new NoSuchElementException();
      }
      tokensReadCount++;
      return s;
    } else {
      try {
	String returnString;
	returnString = (String) tokenEnumeration.nextElement();
	tokensReadCount++;
	return returnString;
      } catch (NoSuchElementException nsee) {
	throw nsee;
      }
    }
  }


  public boolean hasMoreElements() {
    return hasMoreTokens();
  }

  public Object nextElement() {
    return nextToken();
  }

  public int countTokens() {
    if (tokenEnumeration == null) {
      // The tokens remaining are the tokens built minus the tokens already read. For example, 3
      // built and 1 read leaves 2.
      return tokensReadCount == 0 ? 1 : 0;
    } else {
      return tokenVector.size() - tokensReadCount;
    }
  }
}
