/*
 * Turns a command-line style argument array into named groups of properties. A group starts with
 * the option "-" plus groupID, followed by exactly one group name; options before any such group
 * belong to defaultGroupName. Through a PropertyTable, each group maps a property name to a
 * String[][] that holds one row of values per occurrence. The table also keeps the raw arguments
 * as a string, as the array, and as that array cut into per-group rows. The constructor fills
 * these in that order before parse, and merge appends another table's raw data and replays its
 * values.
 */
package COM.TIBCO.hawk.util.arguments;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ArgumentTable
{

   // internal representation stuff
   private  Hashtable        _hashtable    = new Hashtable(1);

   private  String           groupID;
   private  String           defaultGroupName;
   private  String           argString     = "";
   private	String[]	     argStringArray = null;
   /**
    * Raw arguments cut at each group option, with dashes kept; when the array does not start with
    * the group option, a synthetic "-groupID defaultGroupName" prefix heads the first row.
    */
   private  String           _optionsByGroup[][];


   //-----------------------------------------------------
   // Public Constructors
   //-----------------------------------------------------

   /**
    * Constructor.
    */
   public ArgumentTable(String[] args, String groupID, String defaultGroupName)
      throws ArgumentParsingException
   {
      this.defaultGroupName = defaultGroupName;
      this.groupID = groupID;

      // create a string representation of the arguments
      this.argString = argsToString(args);
	  // Must be set before setOptionsByGroup, which reads this field and the two names above.
	  this.argStringArray = args;
      // split the arguments into one array per group
      setOptionsByGroup();

      // parse the arguments
      parse(args);
   }

   /**
    * Constructor for args supplied in a file, with format:
    *
    *	# This is a comment
    *	-op1 val1
    *	-op2 "val2 val3"         // the quotes around the values are required to guarantee
    *	-op3  'val2 val3'        // both values are treated as single token
    *   -op4 "val1" "val2"
    *
    */
   public ArgumentTable(String file, String groupID, String defaultGroupName) throws ArgumentParsingException,java.io.FileNotFoundException,java.io.IOException
   {
      // The file is first tokenized into an argument array, so both constructors share the same
      // parsing path.
      this( parseFileArgs( file ), groupID, defaultGroupName );
   }
 
   private static String[] parseFileArgs( String file )
      throws java.io.FileNotFoundException, java.io.IOException
   {
	  java.io.FileReader fr = new java.io.FileReader(file);
	  java.io.StreamTokenizer st = new java.io.StreamTokenizer( fr );

	  // resetSyntax followed by wordChars makes every character up to 255 part of a word; the
	  // later whitespaceChars call overrides 0 to 32 as separators, so the order of these calls
	  // matters.
	  st.resetSyntax();
	  st.wordChars(0,255);
	  // # starts a comment that runs to the end of the line, even when it follows other text on
	  // that line.
	  st.commentChar('#');
	  st.whitespaceChars(0,32);
	  st.eolIsSignificant(false);
	  // Text between matching quotes becomes one token in sval, without the quotes; for example,
	  // -op2 "val2 val3" yields the tokens -op2 and val2 val3.
	  st.quoteChar('\"');
	  st.quoteChar('\'');

	  java.util.Vector argv = new java.util.Vector();

	  while( true )
	  {
	  	 int type = st.nextToken();
	  	 if( type == st.TT_EOF )
	  	 	break;
	  	 if( type == st.TT_EOL )
	  	 	continue;
	  	 if( type == st.TT_WORD )
	  	 {
	  	 	argv.addElement( st.sval );
	  	 	continue;
	  	 }
	  	 if( type == '\"' )
	  	 {
	  	 	argv.addElement( st.sval );
	  	 	continue;
	  	 }
	  	 if( type == '\'' )
	  	 {
	  	 	argv.addElement( st.sval );
	  	 	continue;
	  	 }
	  	 // any other token is a single ordinary character
	  	 argv.addElement( new String( new char[]{ (char)type } ) );
	  }
	 
	  fr.close();
	  String[] args = new String[ argv.size() ];

	  argv.copyInto( args );

	  return( args );
   }

   /**
    * Appends the other table's argString after a space, and appends its argument array and group
    * rows after this table's own. It then copies each of the other table's property rows into the
    * same group here through addValues, so repeated properties gain rows instead of replacing
    * them. Property order follows the Hashtable enumeration of other.
    */
   public void merge( ArgumentTable other ) throws ArgumentParsingException
   {
	  this.argString = new String( this.argString + " " + other.getArgString() );
	  String[] tArray = other.getArgStringArray();
	  String[] newArray = new String[this.argStringArray.length+tArray.length];
	  for (int k = 0; k < newArray.length; k++) {
		 if (k < this.argStringArray.length) {
			 newArray[k] = this.argStringArray[k];
		 } else {
			 newArray[k] = tArray[k - this.argStringArray.length];
		 }
	  }
	  this.argStringArray = newArray;
	  String[][] tByGroup = other.getOptionsByGroup();
	  String[][] newByGroup = new String[this._optionsByGroup.length+tByGroup.length][];
	  for (int i = 0; i < newByGroup.length;i++) {
		  if (i < this._optionsByGroup.length) {
			  newByGroup[i] = this._optionsByGroup[i];
		  } else {
			  newByGroup[i] = tByGroup[i - this._optionsByGroup.length];
		  }
	  }
	  this._optionsByGroup = newByGroup;

	  Vector propertyValues = new Vector();

	  for( Enumeration group  = other.keys(); group.hasMoreElements(); )
	  {
		 String currentGroup = (String)group.nextElement();

		 PropertyTable pt = other.getPropertyTable( currentGroup );

		 // A group with no properties is still created here, carrying a use_default property with
		 // one empty row.
		 if( pt.size() == 0 )
		 {
			String currentProperty = "use_default";
			addValues( currentGroup, currentProperty, new Vector() );
		 }
		 else
		 {
			for( Enumeration prop = pt.keys(); prop.hasMoreElements(); )
			{
			   String currentProperty = (String)prop.nextElement();
			   String[][] valueTable  = pt.getPropertyValueTable( currentProperty );

			   for( int i = 0; i < valueTable.length; i++ )
			   {
				  // propertyValues is reused for every row; clearing it does not touch stored
				  // rows, because addValues copies it into a new array first.
				  propertyValues.removeAllElements();

				  for( int j = 0; j < valueTable[i].length; j++ )
					 propertyValues.addElement( valueTable[i][j] );

				  addValues( currentGroup, currentProperty, propertyValues );
			   }
			}
		 }
	  }
   }

   //-----------------------------------------------------
   // Public utility methods
   //-----------------------------------------------------

   /**
    * Get all of the hashtable keys
    */
   public Enumeration keys()
   {
      return _hashtable.keys();
   }

   public String getGroupID() {
	   return this.groupID;
   }

   public String getDefaultGroupName() {
	   return this.defaultGroupName;
   }

   public String getArgString() {
      return this.argString;
   }

   public String[] getArgStringArray() {
      return this.argStringArray;
   }

   /**
    * Creates a table of arrays.
    */
   private String[][] parseOptions(String[] args)
   {
      // Each argument starting with "-" opens a new row whose first element is the name without
      // the dash, and the arguments after it are its values; for example, -a 1 2 -b gives
      // {{a,1,2},{b}}. A leading argument without a dash would start a row of values alone, which
      // parse prevents.
      Vector optionsVector = new Vector(4);
      Vector valuesVector  = new Vector(4);

      for (int i = 0; i < args.length; i++)
      {
         if (args[i].startsWith("-"))        // option name
         {
            // Every row begins with its name, so a non-empty vector means a previous row is
            // waiting to be stored.
            if (valuesVector.size() != 0)      // if this is not the first option
            {
               String[] valuesArray = new String[valuesVector.size()];
               valuesVector.copyInto(valuesArray);
               optionsVector.addElement(valuesArray);
            }
            valuesVector.removeAllElements();
            valuesVector.addElement(args[i].substring(1));
         }
         else
         {
            valuesVector.addElement(args[i]);
         }
      }

      // put the last option in the table
      if (valuesVector.size() != 0)
      {
         String[] valuesArray = new String[valuesVector.size()];
         valuesVector.copyInto(valuesArray);
         optionsVector.addElement(valuesArray);
      }

      String[][] optionsArray = new String[optionsVector.size()][];
      for (int i = 0; i < optionsArray.length; i++)
         optionsArray[i] = (String[])optionsVector.elementAt(i);

      return optionsArray;
   }

   /**
    * Get the arguments in the array grouped per group id
    */ 
   private void setOptionsByGroup() throws ArgumentParsingException
   {
      // An absent or empty array yields no rows at all, not even one for the default group.
      if (argStringArray == null || argStringArray.length == 0)
      {
         _optionsByGroup = new String[0][];
         return;
      }

      Vector allGroups = new Vector(1);
      Vector groupVector = new Vector(1);
      // automatically add the default group as first element
      // in case no group id was given on command line
      if (!argStringArray[0].equals("-" + groupID)) {
         groupVector.addElement("-" + groupID);
         groupVector.addElement(defaultGroupName);
      }
      // Example with groupID M and default Self: -x 1 -M g1 -y gives the rows {-M Self -x 1} and
      // {-M g1 -y}. Each -M flushes the row gathered so far, and the size check keeps a leading -M
      // from flushing an empty row.
      for (int i = 0; i < argStringArray.length; i++) {
          // whenever a new group starts, old group might be added to allGroups
          if ( (argStringArray[i].equals("-" + groupID)) && (groupVector.size() != 0) ) {
               String[] groupArray = new String[groupVector.size()];
               groupVector.copyInto(groupArray);
               groupVector.removeAllElements();
               allGroups.addElement(groupArray);
          }
          // add all elements because an option might have multiple values
          groupVector.addElement(argStringArray[i]);

      }
      // put the last group in the table
      if (groupVector.size() != 0)
      {
         String[] groupArray = new String[groupVector.size()];
         groupVector.copyInto(groupArray);
         groupVector.removeAllElements();
         allGroups.addElement(groupArray);
      }

      // add all groups to embedded array
      String[][] allGroupsArray = new String[allGroups.size()][];
      allGroups.copyInto(allGroupsArray);
      _optionsByGroup = allGroupsArray;
   }

   public String[][] getOptionsByGroup()
   {
      return _optionsByGroup;
   }

   /**
    * Process args
    */
   private void parse(String[] args) throws ArgumentParsingException
   {
      // With no arguments the table gets no groups at all, not even the default one, because
      // addGroup below is skipped.
      if (args == null || args.length == 0)
         return;

      // Without this check, parseOptions would build a first row whose name is really a value.
      if( ! args[0].startsWith( "-" ) )
      {
         throw new ArgumentParsingException( "first element of arg array must be a property "
                                             + " that starts with \"-\"" );
      }

      String[][] optionsArray = parseOptions(args);

      String currentGroup = defaultGroupName;
      // The default group is created even when the first option opens another group, so it can be
      // left with no properties.
      addGroup(defaultGroupName);

      for (int i = 0; i < optionsArray.length; i++)
      {
         if (groupID.equals(optionsArray[i][0]))
         {
            // A group row holds the option name plus its value, so its length is 2; with groupID
            // M, -M alone or -M a b throws.
            if (optionsArray[i].length != 2)
            {
               throw new ArgumentParsingException("group property \"-" + groupID +
                                          "\" must have exactly one value, " +
                                          "found " + optionsArray[i].length);
            }
            // Later properties go to this group until the next group option; naming a group again
            // returns to its existing table.
            currentGroup = optionsArray[i][1];
            addGroup(currentGroup);
         }
         else
         {
            String currentProperty = optionsArray[i][0];
            // The values exclude the name and can be empty, so a flag such as -v is stored as a
            // zero-length row.
            String[] propertyValues = new String[optionsArray[i].length - 1];
            System.arraycopy(optionsArray[i], 1, propertyValues, 0, optionsArray[i].length - 1);

            addValues(currentGroup, currentProperty, propertyValues);
         }
      }
   }

   //-----------------------------------------------------
   // Private utility methods
   //-----------------------------------------------------

   /**
    * Add a group to the ArgumentTable.
    */
   private void addGroup(String group)
   {
      // Creates the group only when it is absent, so a repeated group name keeps the properties
      // gathered earlier.
      PropertyTable currentGroupHash = getPropertyTable(group);

      if (currentGroupHash == null)
      {
         currentGroupHash = new PropertyTable();
         putPropertyTable(group, currentGroupHash);
      }
   }

   /**
    * Add values to ArgumentTable.
    */
   private void addValues(String currentGroup, String currentProperty, Vector propertyValues) throws ArgumentParsingException
   {
      // The Vector is copied into a new array, so the caller may reuse or clear it afterwards.
      String[] values = new String[propertyValues.size()];

      propertyValues.copyInto(values);

      addValues( currentGroup, currentProperty, values );
   }

   /**
    * Add values to ArgumentTable.
    */
   private void addValues(String currentGroup, String currentProperty, String[] values) throws ArgumentParsingException
   {
      PropertyTable currentGroupHash = getPropertyTable(currentGroup);

      if (currentGroupHash == null)
      {
         currentGroupHash = new PropertyTable();
         putPropertyTable(currentGroup, currentGroupHash);
      }

      String[][] propertyInstanceTable = currentGroupHash.getPropertyValueTable(currentProperty);

      String[][] newInstanceTable;
      // Each call appends one row by copying into an array one longer; for example, -p a -p b c
      // leaves p as {{a},{b,c}}.
      if (propertyInstanceTable == null)
         newInstanceTable = new String[1][];
      else
      {
         newInstanceTable = new String[propertyInstanceTable.length + 1][];

         System.arraycopy(propertyInstanceTable, 0, newInstanceTable, 0, propertyInstanceTable.length);
      }

      newInstanceTable[newInstanceTable.length - 1] = values;

      currentGroupHash.putPropertyValueTable(currentProperty, newInstanceTable);
   }

   /**
    * Convert String[] to string.
    */
   private String argsToString(String[] cmdLine)
   {
      // Every element, the last included, is followed by a space, and nulls and empty strings get
      // visible markers, so -a and "" become "-a <empty string> ". The array itself must be
      // non-null, since its length is read.
      StringBuffer buf = new StringBuffer();

      for (int j = 0; j < cmdLine.length; j++)
      {
         if (cmdLine[j] == null)
            buf.append("<null>");
         else if (cmdLine[j].equals(""))
            buf.append("<empty string>");
         else
            buf.append(cmdLine[j]);
         buf.append(" ");
      }

      return buf.toString();
   }

   //-----------------------------------------------------
   // Hashtable methods
   //-----------------------------------------------------

   /**
    * Puts a PropertyTable into the table under a String key;
    * other key or value types are ignored.
    */
   public Object put(Object key, Object value)
   {
      // A null result means either that nothing was stored or that the key had no previous table.
      if (key instanceof String && value instanceof PropertyTable)
      {
         return _hashtable.put(key, value);
      }

      return null;
   }

   /**
    * put the value in the table with a cast
    */
   public PropertyTable putPropertyTable(String key, PropertyTable value)
   {
      // Returns the table previously stored under key, or null if there was none.
      return (PropertyTable)_hashtable.put(key, value);
   }

   /**
    * return the value in the table with a cast
    */
   public PropertyTable getPropertyTable(String key)
   {
      return (PropertyTable)_hashtable.get(key);
   }

   //-----------------------------------------------------
   // Test methods
   //-----------------------------------------------------

   static public void main(String args[])
   {
      // Test driver with groupID M and default group Self. -file name reads the arguments from
      // that file; otherwise the command line itself is parsed. A file named agentconfig is always
      // read and merged in. Then the group rows, the names, the argument string and every
      // property's rows are printed. Any failure, including an empty command line, is printed as a
      // stack trace.
      try
      {
    	  ArgumentTable argTable = null;

          // parse args from file
          if( args[0].equals("-file") )
          {
        	  System.out.println( "Parsing file: " + args[1] );
        	  argTable = new ArgumentTable(args[1], "M", "Self");
          }
          else
          {
        	  argTable = new ArgumentTable(args, "M", "Self");
          }

          // Merge in argTable
          ArgumentTable argTable2 = new ArgumentTable("agentconfig", "M", "Self");
          // merge AFTER 'argTable' has crystalized
          argTable.merge( argTable2 );


          String[][] byGroups;
          byGroups = argTable.getOptionsByGroup();
          for (int i = 0; i < byGroups.length; i++) {
              String[] actG = byGroups[i];
              for (int j = 0; j < actG.length; j++) {
                  System.out.print(actG[j] + " ");
              }
              System.out.println();
          }

          System.out.println("Using groupID \"" + argTable.getGroupID() + "\" and default group name \"" + argTable.getDefaultGroupName() + "\"\n");
          System.out.println("Argument String Array: " + argTable.getArgString() + "\n");

    	  for( Enumeration g = argTable.keys(); g.hasMoreElements(); )
    	  {
    		  String groupName = (String)g.nextElement();

    		  System.out.println("Group: " + groupName );

    		  PropertyTable properties = argTable.getPropertyTable( groupName );

                  for( Enumeration p = properties.keys(); p.hasMoreElements(); )
    		  {
    			  String propName = (String)p.nextElement();
    			  String[][] propTable = properties.getPropertyValueTable( propName );

    			  System.out.print("\tProp: " + propName + " {" );

    			  for( int i = 0; i < propTable.length; i++ )
                  {
    				  System.out.print("{");

    				  for( int j = 0; j < propTable[i].length; j++ )
    				  {
    					  // Values in a row are separated by commas with none after the last; rows
    					  // are joined the same way at the end of the outer loop.
    					  System.out.print( propTable[i][j] + (j < propTable[i].length - 1 ? "," : "") );
    				  }

    				  System.out.print("}" + (i < propTable.length - 1 ? "," : "") );
                  }

    			  System.out.println("}");
    		  }
    	  }
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }

}
