package COM.TIBCO.hawk.util.arguments;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Command line argument parser.  Supports grouping of properties for multiple instance
 * scenarios and allows for multiple instances of the same property in the argument 
 * string<br>
 * <p><b>Command Line Syntax:</b> <i>-groupProp groupName -propName prop1Value -propName prop2Value</i>
 */
public class ArgumentTable {
  private Hashtable _hashtable = new Hashtable(1);

  private String   groupID;
  private String   defaultGroupName;
  private String   argString = "";
  private String[] argStringArray = null;
  private String[][] _optionsByGroup;
  
  /**
   * Generates an ArgumentTable for the String array that follows the
   * syntax below.<br>
   * {<br>
   *   [-groupPropName alternateGroupName]<br>
   *   [-propertyName propertyValueList] ...<br>
   * }...<br>
   * <p><b>Example:</b><br>
   * { -N <br>
   * {-PA Agent1}<br>
   * {-AutoDownloadDir c:\the IntelliSnaps}<br>
   * {-J c:\TIBCO\hawk\Java14\jre -v 1.4}<br>
   * }
   * <br>
   * 
   *@param args The argument String array to be parsed
   *@param groupID The keyword that is associated with grouping arguments
   *@param defaultGroupName the group name to be used for arguments that are not
   *explicitly grouped.
   */
  public ArgumentTable(String args[], String groupID, String defaultGroupName) throws ArgumentParsingException {
    this.defaultGroupName = defaultGroupName;
    this.groupID = groupID;
    argString = argsToString(args);
    argStringArray = args;
    // setOptionsByGroup reads argStringArray, and parse() relies on groupID and defaultGroupName,
    // so all three are assigned first.
    setOptionsByGroup(); //this must be done before parsing
    parse(args);
  }

  /**
   * Generates an ArgumentTable for the File that follows the
   * syntax below.<br>
   * {<br>
   *   [-groupPropName alternateGroupName]<br>
   *   [-propertyName propertyValueList] ...<br>
   * }...<br>
   * <p><b>Example:</b><br>
   * { -N <br>
   * {-PA Agent1}<br>
   * {-AutoDownloadDir c:\the IntelliSnaps}<br>
   * {-J c:\TIBCO\hawk\Java14\jre -v 1.4}<br>
   * }
   * <br> 
   *@param file The argument file to be parsed
   *@param groupID The keyword that is associated with grouping arguments
   *@param defaultGroupName the group name to be used for arguments that are not
   *explicitly grouped.
   */
  public ArgumentTable(String file, String groupID, String defaultGroupName) throws ArgumentParsingException, FileNotFoundException, IOException {
      this(parseFileArgsNew(file), groupID, defaultGroupName);
  }

  /**
   * Parses an input file as an argument file.
   * <i>NOTE:</i> Inorder to pass filenames with command characters
   * in them they must be quoted. However, this will not parse commented
   * out lines with unmatched quote chars ".
   * NB. This is replaced by a version using simpler tokenizing logic.
   */
  @Deprecated
  private static String[] parseFileArgs(String file) throws FileNotFoundException, IOException {
    FileReader fr = new FileReader(file);
    StreamTokenizer st = new StreamTokenizer(fr);
    st.resetSyntax();
    // Every character starts as a word character; the calls that follow then carve out comments,
    // whitespace and quotes.
    st.wordChars(0,255);
    st.commentChar('#');
    st.whitespaceChars(0,(int) ' ');
    st.eolIsSignificant(false);
    st.quoteChar('"');
    st.quoteChar('\'');

    Vector argv = new Vector();
    while (true) {
      int type = st.nextToken();
      if (type == st.TT_EOF)
        break;
      else if (type == st.TT_EOL)
        continue;
      else if (type == st.TT_WORD) 
        argv.addElement(st.sval);
      else if (type == '"')
        argv.addElement(st.sval);
      else if (type == '\'')
        argv.addElement(st.sval);
      else
        argv.addElement(new String(new char[]{(char) type}));
    }
    fr.close();

    String[] args = new String[argv.size()];
    argv.copyInto(args);
    return args;
  }


  /**
   *
   * Parses an input file for any tokens and returns as an array. 
   * It ignores (doesn't add) the lines which begins with '#' character
   * to overcome the issue when there are un-matching quotes in the file.
   * And also it handles tokens which are enclosed in quotes with white-spaces in it
   *
 */
    private static String[] parseFileArgsNew(String file) throws FileNotFoundException, IOException {
        String[] parsedTokens = null;
        List<String> tokensList = new ArrayList<String>();
        String commentPrefix = "#";
        String whiteSpace = " ";
        BufferedReader br = null;
        // Captures the text between a pair of double quotes, without the quotes.
        Pattern pattern = Pattern.compile("\"([^\"]*)\"");

        try {
            br = new BufferedReader(new FileReader(file));

            String sCurrentLine;

            while ((sCurrentLine = br.readLine()) != null) {
                // Tabs become spaces because the split below only breaks on a single space.
                sCurrentLine = sCurrentLine.replaceAll("\\t", " ");
                if (sCurrentLine.trim().startsWith(commentPrefix)) {
                    // ignore the lines which starts with comment character
                } 
                else {
                    Matcher m = pattern.matcher(sCurrentLine);
                    StringBuffer sb = new StringBuffer();
                    while (m.find()) {
                        String match = m.group(1);
                        // Whitespace inside quotes is replaced by a marker so the split on spaces
                        // keeps the quoted text as one token; for example -d "a b" becomes -d
                        // a@@@@b and then the tokens "-d" and "a b".
                        String quotedToken=match.replaceAll("\\s", "@@@@");
                        m.appendReplacement(sb, Matcher.quoteReplacement("\"" + quotedToken + "\""));
                    }
                    m.appendTail(sb);
                    sCurrentLine = sb.toString();
 
                    // tokenize the line with white-space and copy each token into String array
                    String[] tokensInLine = sCurrentLine.split(whiteSpace);
                    for(String token : tokensInLine) {
                        if(! token.equals("")) {
                            // Both double and single quotes are removed from every token, not just
                            // the outer ones.
                            token = token.trim().replaceAll("[\"']", "");
                            token = token.replaceAll("@@@@",whiteSpace);
                            tokensList.add(token);
                        }
                    }
                }
            }
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
            // The exception is printed and then rethrown, so callers still see the failure.
            throw fnfe;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (br != null)br.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        parsedTokens = tokensList.toArray(new String[tokensList.size()]);
        return parsedTokens;
    } //end of parseFileArgsNew
   
  /**
   * Merges the properties of another ArgumentTable into this one.
   *@param t The ArgumentTable to merge into this one
   */
  public void merge(ArgumentTable t) throws ArgumentParsingException {
    //merge the argument strings
    argString = new String(argString + " " + t.getArgString());
    
    //merge the argument string arrays
    String[] tArray = t.getArgStringArray();
    // The other table's arguments are appended after this one's, keeping both orders.
    String[] newArray = new String[argStringArray.length + tArray.length];
    for(int k = 0; k < newArray.length; k++){
      if(k < argStringArray.length){
          newArray[k] = argStringArray[k];
      }
      else {
        newArray[k] = tArray[k - argStringArray.length];
      }
    }
    argStringArray = newArray;
    
    //merge the _optionsByGroup
    String[][] tByGroup = t.getOptionsByGroup();
    // Group blocks are appended, not merged by name, so a group can appear twice here.
    String[][] newByGroup = new String[_optionsByGroup.length + tByGroup.length][];
    for(int i = 0; i < newByGroup.length; i++){
      if(i < _optionsByGroup.length){
          newByGroup[i] = _optionsByGroup[i];
      }
      else {
          newByGroup[i] = tByGroup[i - _optionsByGroup.length];
      }
    }
    _optionsByGroup = newByGroup;
    
    //merge the ArgumentTable
    Vector propertyValues = new Vector();
    Enumeration group = t.keys();
    // Allocate a new PropertyTable and add the values to it to
    // avoid changing the PropertyTables of ArgumentTable 't'.
    while (group.hasMoreElements()) {
      String currentGroup = (String)group.nextElement();
      PropertyTable pt = t.getPropertyTable(currentGroup);
      // A group with no properties is kept by adding a "use_default" property with an empty value
      // list.
      if (pt.size() == 0) {
        String currentProperty = "use_default";
        addValues(currentGroup, currentProperty, new Vector());
      }
      else {
        Enumeration prop = pt.keys();      
        while (prop.hasMoreElements()) {
          String currentProperty = (String)prop.nextElement();
          String valueTable[][] = pt.getPropertyValueTable(currentProperty);
          for (int i = 0; i < valueTable.length; i++) {
            // The vector is reused; this is fine because addValues copies it into a new array on
            // each call.
            propertyValues.removeAllElements();
            for (int j = 0; j < valueTable[i].length; j++) {
              propertyValues.addElement(valueTable[i][j]);
            }
            addValues(currentGroup,currentProperty,propertyValues);
          }
        }
      }
    }
  }
  
  /**
   *Returns all the group names in the Enumeration.
   */
  public Enumeration keys() {
    return _hashtable.keys();
  }
  
  /**
   *Returns the keyword that is associated with grouping arguments.  
   @see #ArgumentTable
   */
  public String getGroupID() {
    return groupID;
  }
  
  /**
   *Returns the name to be used for arguments that are not explicitly grouped.
   */
  public String getDefaultGroupName() {
    return defaultGroupName;
  }

  public String getArgString() {
    return argString;
  }
  
  public String[] getArgStringArray() {
    return argStringArray;
  }
  
  /**
   * Splits on tokens starting with "-"; each entry is the option name without the dash, followed
   * by its values. For example {-a,1,2,-b} gives {{a,1,2},{b}}. A value that itself starts with
   * "-" is treated as a new option.
   */
  private String[][] parseOptions(String[] args) {
    Vector optionsVector = new Vector(4);
    Vector valuesVector = new Vector(4);
    for (int i = 0; i < args.length; i++) {
      if (args[i].startsWith("-")) {
        if (valuesVector.size() != 0) {
          String[] valuesArray = new String[valuesVector.size()];
          valuesVector.copyInto(valuesArray);
          optionsVector.addElement(valuesArray);
        }
        valuesVector.removeAllElements();
        valuesVector.addElement(args[i].substring(1));
      } else {
        valuesVector.addElement(args[i]);
      }
    }
    if (valuesVector.size() != 0) {
      String[] valuesArray = new String[valuesVector.size()];
      valuesVector.copyInto(valuesArray);
      optionsVector.addElement(valuesArray);
    }
    
    String[][] optionsArray = new String[optionsVector.size()][];
    for (int i = 0; i < optionsArray.length; i++) {
      optionsArray[i] = (String[])optionsVector.elementAt(i);
    }
    return optionsArray;
  }
  
  private void setOptionsByGroup() throws ArgumentParsingException{
    // With no arguments there are no groups, but the array is non-null so merge can read its
    // length.
    if(argStringArray == null || argStringArray.length == 0){
      _optionsByGroup = new String[0][];
      return;
    }
    
    Vector allGroups = new Vector(1);
    Vector groupVector = new Vector(1);
    
    //add the group tag with the default group name if not present
    if(!argStringArray[0].equals("-" + groupID)){
      groupVector.addElement("-" + groupID);
      groupVector.addElement(defaultGroupName);
    }
    
    for(int i = 0; i < argStringArray.length; i++){
      // Each group tag closes the block collected so far and starts a new one that begins with the
      // tag.
      if(argStringArray[i].equals("-" + groupID)){
        if(groupVector.size() != 0){
          String[] groupArray = new String[groupVector.size()];
          groupVector.copyInto(groupArray);
          groupVector.removeAllElements();
          allGroups.addElement(groupArray);
        }
      }
      groupVector.addElement(argStringArray[i]);
    }
    if (groupVector.size() != 0) {
      String[] groupArray = new String[groupVector.size()];
      groupVector.copyInto(groupArray);
      groupVector.removeAllElements();
      allGroups.addElement(groupArray);
    }
    String[][] allGroupsArray = new String[allGroups.size()][];
    allGroups.copyInto(allGroupsArray);
    
    _optionsByGroup = allGroupsArray;
  }
  
  public String[][] getOptionsByGroup(){
    return _optionsByGroup;
  }
  
  private void parse(String args[]) throws ArgumentParsingException{
    if (args == null || args.length == 0) {
      return;
    }
    // Values before the first option would have no property name to belong to.
    if (!args[0].startsWith("-")) {
      throw new ArgumentParsingException("first element of arg array must be a property " + " that starts with \"-\"");
    }
    
    String[][] optionsArray = parseOptions(args);  // Split each property

    // properties belong to the default group until a group property is found
    String currentGroup = defaultGroupName; 
    String currentProperty;
    String[] propertyValues;
    // the default group always exists
    addGroup(defaultGroupName);
    
    for (int i = 0; i < optionsArray.length; i++) {
      // Compared without the dash because parseOptions has already stripped it.
      if (groupID.equals(optionsArray[i][0])) {
        // The group option needs exactly one value, so the entry length is 2 (name plus value).
        if (optionsArray[i].length != 2){
          throw new ArgumentParsingException("group property" + " \"-" +groupID + "\" must have exactly one value, " + "found "+  optionsArray[i].length);
        }
        currentGroup = optionsArray[i][1];
		    // A repeated group name reuses the existing table, so its properties accumulate.
		    addGroup(currentGroup);
      } 
      else {
        currentProperty = optionsArray[i][0];
        propertyValues = new String[optionsArray[i].length - 1];
        System.arraycopy(optionsArray[i],1,propertyValues,0,optionsArray[i].length-1);
        addValues(currentGroup,currentProperty,propertyValues);
      }
    }
  }
  
  //if the group is not already present, add it.
  private void addGroup(String group) {
    PropertyTable currentGroupHash = getPropertyTable(group);
    if (currentGroupHash == null) {
      currentGroupHash = new PropertyTable();
      putPropertyTable(group, currentGroupHash);
    } 
  }
  
  //Overloaded to add Vector values (converts Vector to String[])
  private void addValues(String currentGroup,String currentProperty, Vector propertyValues) throws ArgumentParsingException {
    String[] values = new String[propertyValues.size()];
    propertyValues.copyInto(values);
    addValues(currentGroup,currentProperty,values);
  }
  
  //Adds String[] values to a property in a Hashtable
  //If the group has not been created, it is created.  If the property does not exist
  //it is created, otherwise the new String[] is added to the list.
  private void addValues(String currentGroup,String currentProperty, String[] values) throws ArgumentParsingException {
    // create a Hashtable if one such is not
    PropertyTable currentGroupHash = getPropertyTable(currentGroup);
    if (currentGroupHash == null) {
      currentGroupHash = new PropertyTable();
      putPropertyTable(currentGroup,currentGroupHash);
    } 
    
    String[][] propertyInstanceTable = currentGroupHash.getPropertyValueTable(currentProperty);
    String[][] newInstanceTable;
    
    if(propertyInstanceTable == null){
      newInstanceTable = new String[1][];
    }
    else{
      newInstanceTable = new String[propertyInstanceTable.length + 1][];
      System.arraycopy(propertyInstanceTable,0, newInstanceTable,0,propertyInstanceTable.length);
    }
    // Each occurrence of a property adds one more row, so -p a -p b yields {{a},{b}}.
    newInstanceTable[newInstanceTable.length - 1] = values;
    
    currentGroupHash.putPropertyValueTable(currentProperty, newInstanceTable);
  }
  
  private String argsToString(String[] cmdLine) {
    StringBuffer buf = new StringBuffer();
    for (int j = 0; j < cmdLine.length; j++) {
      if (cmdLine[j] == null)
	buf.append("<null>");
      else if (cmdLine[j].equals(""))
	buf.append("<empty string>");
      else 
	buf.append(cmdLine[j]);
      // Every element, including the last, is followed by a space.
      buf.append(" ");
    }
    return buf.toString();
  }
  
  /**
   * Allows inserting an arbitrary (key,value) pair into the ArgumentTable. 
   * Do not do it, unless you 
   * know what you are doing.
   */
  public Object put(Object key, Object value) {
    //add this so that someone else does not put in arbitrary key values
    if((key instanceof String) && (value instanceof PropertyTable))
      return _hashtable.put(key, value);
    else
      return null;
  }

  public PropertyTable putPropertyTable(String key, PropertyTable value) {
    return (PropertyTable)_hashtable.put(key, value);
  }
  
  public PropertyTable getPropertyTable(String key) {
    return (PropertyTable)_hashtable.get(key);
  }

  // Test all public methods
  public static void main(String args[]) {
    try {
      ArgumentTable argTable;
      // Expects at least one argument; "-file" also needs a file name after it.
      if (args[0].equals("-file")) {
        System.out.println("Parsing file: "+ args[1]);
        argTable = new ArgumentTable(args[1], "M", "Self");
      }
      else
        argTable = new ArgumentTable(args, "M", "Self");

      // Reads a file named "agentconfig" from the working directory.
      ArgumentTable argTable2 = new ArgumentTable("agentconfig", "M", "Self");
      argTable.merge(argTable2);

      String[][]byGroups = argTable.getOptionsByGroup();
      for( int i = 0; i < byGroups.length; i++){
        for( int j = 0; j < byGroups[i].length; j++)
          System.out.print(byGroups[i][j] + " ");
        System.out.println();
      }
      System.out.println("Using groupID \""+argTable.getGroupID()+"\" and default group name \""+argTable.getDefaultGroupName()+"\"\n");    
      System.out.println("Argument String Array: " + argTable.getArgString()+"\n");
      
      Enumeration g = argTable.keys();
      
      while (g.hasMoreElements()) {
        String groupName = (String) g.nextElement();
        System.out.println("Group: " + groupName);

        PropertyTable properties = argTable.getPropertyTable(groupName);
        Enumeration p = properties.keys();
        while (p.hasMoreElements()) {
          String propName = (String) p.nextElement();
          String[][] propTable = properties.getPropertyValueTable(propName);
          System.out.print("\tProp: " + propName + " {");
          for (int i = 0; i < propTable.length; i++) {
            System.out.print("{");
            for (int j = 0; j < propTable[i].length; j++)
              System.out.print(propTable[i][j] + (j<propTable[i].length-1?",":""));
            System.out.print("}" + (i<propTable.length-1?",":""));
          }
          System.out.println("}");
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } 
  }
}
