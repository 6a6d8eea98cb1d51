/*
 * Reads plug-in microagent descriptor files ending in ".hma" from one directory and turns each
 * into a record of a class name, an argument list and classpath entries. getHmaConfigs checks the
 * directory, lists and sorts the matching files, opens each with a FileReader and hands it to
 * fromXML. fromXML pulls the classname, arg and path elements out of the parsed XML and trims
 * them. Files that cannot be read, or that fail with an I/O or SAX error, are logged and skipped,
 * so the rest keep their filename order in the result.
 */
package COM.TIBCO.hawk.agent.maloader;

import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;
import COM.TIBCO.hawk.util.xml.XmlElementNode;
import COM.TIBCO.hawk.util.xml.XmlReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class HmaConfig
{
  /**
   * Passed as the source name in every Log call of this class.
   */
  public static String CNAME = HmaConfig.class.getName();

  /**
   * When built by getHmaConfigs this holds the file's absolute path.
   */
  private String   _filename;
  private String   _classname;
  /**
   * fromXML always sets this and _classpath to an array, empty when the element is absent, so
   * callers can read length without a null check.
   */
  private String[] _args;
  private String[] _classpath;


  String getClassName()
  {
    return _classname;
  }

  String getFileName()
  {
    return _filename;
  }

  String[] getArguments()
  {
    return _args;
  }

  /**
   * Returns the internal array itself, so callers that rewrite entries change this config;
   * MALoader does so when it resolves simple names.
   */
  String[] getClassPath()
  {
    return _classpath;
  }


  private HmaConfig(String filename,
		    String classname,
		    String[] args,
		    String[] classpath)
  {
    _filename = filename;
    _classname = classname;
    _args = args;
    _classpath = classpath;
  }


  /**
   * For args {"a","b"} this yields "args:{a, b}": the ", " separator is dropped after the last
   * element, and a null array prints as "null".
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer("filename:" + _filename +
				       ", classname:" + _classname +
				       ", args:");
    if (_args == null) {
      sb.append("null");
    } else {
      sb.append("{");
      for (int i=0; i<_args.length; i++)
	sb.append(_args[i] + ((i == (_args.length-1)) ? "" : ", "));
      sb.append("}");
    }

    sb.append(", classpath:");
    if (_classpath == null) {
      sb.append("null");
    } else {
      sb.append("{");
      for (int i=0; i<_classpath.length; i++)
	sb.append(_classpath[i] + ((i == (_classpath.length-1)) ? "" : ", "));
      sb.append("}");
    }

    return sb.toString();
  }


  /**
   * Returns null when XmlReader yields no document; otherwise builds a config even if classname is
   * missing, leaving that check to the caller.
   */
  private static HmaConfig fromXML(Reader reader, String filename)
    throws IOException, SAXException
  {
    XmlElementNode document = XmlReader.getXmlElement(reader);
    if (document == null) return null;

    // Empty defaults stand in when the arguments or classpath element is absent.
    String[] args = new String[0];
    String[] path = new String[0];
    String classname = document.getStringByTagName("classname");

    XmlElementNode arguments = document.getElementByTagName("arguments");
    if (arguments != null) {
      NodeList arglist = arguments.getElementsByTagName("arg");
      args = new String[arglist.getLength()];
      for (int i=0; i < args.length; i++) {
	// The cast assumes every matched node is an XmlElementNode.
	XmlElementNode argsNode = (XmlElementNode) arglist.item(i);
	args[i] = argsNode.getValue();
      }
    }

    XmlElementNode classpath = document.getElementByTagName("classpath");
    if (classpath != null) {
      NodeList pathlist = classpath.getElementsByTagName("path");
      path = new String[pathlist.getLength()];
      for (int i=0; i < path.length; i++) {
	XmlElementNode pathNode = (XmlElementNode) pathlist.item(i);
	path[i] = pathNode.getValue();
      }
    }

    // trim whitespace
    if (classname != null)
      classname = classname.trim();
    // Entries and classname are trimmed only when non-null, since getValue results are
    // null-checked here.
    for (int i=0; i<args.length; i++)
      if (args[i] != null)
        args[i] = args[i].trim();
    for (int i=0; i<path.length; i++)
      if (path[i] != null)
        path[i] = path[i].trim();

    return new HmaConfig(filename, classname, args, path);
  }


  /**
   * Stores filename exactly as given, unlike getHmaConfigs, which passes an absolute path.
   */
  private static HmaConfig fromXML(String filename)
    throws FileNotFoundException, IOException, SAXException
  {
    return fromXML(new FileReader(filename), filename);
  }


  /**
   * Returns null for a null name, a missing or unreadable directory, or a failed listing;
   * otherwise returns an array that may be empty.
   */
  static HmaConfig[] getHmaConfigs(String hma_dir_name) {

    if (hma_dir_name == null) return null;

    Log.info(CNAME, MsgId.MSG_ID_01, "Checking Plug-in MicroAgent directory: " + hma_dir_name);

    // Verify Plug-in MicroAgent directory exists and is readable
    File hma_dir = new File(hma_dir_name);
    if (! hma_dir.isDirectory()) {
      Log.error(CNAME, MsgId.MSG_ID_02, "Specified Plug-in MicroAgent directory does not exist: "
                + hma_dir_name);
      return null;
    }
    if (! hma_dir.canRead()) {
      Log.error(CNAME, MsgId.MSG_ID_03, "Specified Plug-in MicroAgent directory cannot be read, check permissions: "
		 + hma_dir_name);
      return null;
    }

    // Get all *.hma files in directory
    File[] hma_files = hma_dir.listFiles(new FilenameFilter() {
      public boolean accept(File dir, String name) {
        // A case-sensitive suffix match, so "a.HMA" is not picked up.
        return name.endsWith(".hma");
      }
    });
    // File.listFiles returns null when the directory cannot be listed.
    if (hma_files == null) {
      Log.error(CNAME, MsgId.MSG_ID_04, "An I/O error has occurred while processing Plug-in MicroAgent directory: "
		 + hma_dir_name);
      return null;
    }

    // sort hma files before processing
    Collections.sort(Arrays.asList(hma_files));

    HmaConfig hmaConfig = null;
    FileReader reader = null;

    // accumulate valid configs by filename sort order
    Vector hmaConfigs = new Vector();

    // Process each hma_file
    for (int i=0; i<hma_files.length; i++) {

      Log.info(CNAME, MsgId.MSG_ID_05, "Processing MicroAgent Plug-in configuration: " + hma_files[i]);

      if (! hma_files[i].canRead()) {
        Log.error(CNAME, MsgId.MSG_ID_06, "Unable to read file: " + hma_files[i]);
        continue;
      }

      // Catches entries such as a directory named "x.hma" that pass the name filter.
      if (! hma_files[i].isFile()) {
        Log.error(CNAME, MsgId.MSG_ID_07, "Not a file: " + hma_files[i]);
        continue;
      }
      try {
        reader = new FileReader(hma_files[i]);
      } catch (FileNotFoundException e) {
        Log.error(CNAME, MsgId.MSG_ID_08, "Error processing file " + hma_files[i] +
		   ": " + e.getMessage());
	continue;
      }

      try {
        // Any other exception, such as a bad cast inside fromXML, is not caught here and ends the
        // whole scan.
        hmaConfig = HmaConfig.fromXML(reader, hma_files[i].getAbsolutePath());
        hmaConfigs.add(hmaConfig);
      } catch (IOException ioe) {
        Log.error(CNAME, MsgId.MSG_ID_09, "Error processing file " + hma_files[i] +
		   ": " + ioe);
	continue;
      } catch (SAXException saxe) {
        Log.error(CNAME, MsgId.MSG_ID_10, "Error processing file " + hma_files[i] +
		   ": " + saxe);
	continue;
      }
    }

    HmaConfig[] allConfigs = new HmaConfig[hmaConfigs.size()];
    hmaConfigs.toArray(allConfigs);
    return allConfigs;
  }


  public static void main (String[] args)
  {
    // Expects the directory as the first argument; with no arguments this throws
    // ArrayIndexOutOfBoundsException.
    HmaConfig[] configs = HmaConfig.getHmaConfigs(args[0]);
    if (configs != null)
      for (int i=0; i<configs.length; i++)
	System.out.println(configs[i]);
  }
}
