package COM.TIBCO.hawk.config.rbengine;

import COM.TIBCO.hawk.config.ComponentVersion;
import COM.TIBCO.hawk.util.xml.XmlElementNode;
import COM.TIBCO.hawk.util.xml.XmlWriter;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Node;

/**
 * Encapsulation of the attributes belonging
 * to all HawkProject classes.
 *
 */
public abstract class RBEConfigObjectAttributes implements Cloneable {
	/**
	 * Classname for logging
	 */
	static String CNAME = RBEConfigObjectAttributes.class.getName();

	/**
	 * The author of object
	 */
	private String _author;

	/**
	 * The date and time when the object ws last modified
	 */
	private String _lastModification;

	/**
	 * A comment about the object
	 */
  private String _comment;

  /**
   * Defualt Constructor, which also sets the attributes
   * of the time this object was created.
   */
  protected RBEConfigObjectAttributes() {
    // Author and modification both start as the same creation stamp, so a new object records who
    // created it and where.
    _author = constructChangedStamp();
    _lastModification = constructChangedStamp();
    _comment = "";
  }

  /**
   * Construct from an XML file
   * @param node DOM containing attributes
   * @throws RBEConfigObjectException if error reading from XML representation
   */
  protected RBEConfigObjectAttributes(XmlElementNode node) throws
      RBEConfigObjectException {
    // The subclass fields are not yet assigned when this runs, so any overridden readAttributes
    // must not depend on them.
    fromXML(node);
  }

  /**
   * Set the author of the rule
   *
   * @param name name of the author
   */
  public void setAuthor(String name) {
    _author = name;
  }

  /**
   * Set the date and time when the rule was last modified
   *
   * @param timeStamp date and time of the last edit
   */
  public void setLastModification(String timeStamp) {
    _lastModification = timeStamp;
  }

  /**
   * Set a comment about the rule
   *
   * @param name comment
   */
  public void setComment(String name) {
    _comment = name;
  }

  /**
   * Retrieve the author of the rule
   *
   * @return author's name
   */
  public String getAuthor() {
    return _author;
  }

  /**
   * Retrieve the date and time when the rule was last modified
   *
   * @return date and time of the last modification
   */
  public String getLastModification() {
    return _lastModification;
  }

  /**
   * Retrieve the comment about the rule
   *
   * @return rule's comment
   */
  public String getComment() {
    return _comment;
  }

  /**
   * Retrieve cloned object
   *
   * @return clones object
   */
  public Object clone() throws CloneNotSupportedException {

    // super.clone already copies the fields; copy re-applies them through the setters, so
    // subclasses that override a setter see it called on the clone.
    RBEConfigObjectAttributes clone =
        (RBEConfigObjectAttributes) super.clone();
    clone.copy(this);
    return clone;

  }

  /**
   * Constructs a stamp of the current time on the current host
   * with the current user name.
   *
   * @return the user name, host name and address (if known) and the current time
   */
  public static String constructChangedStamp() {
		// get local data
		//
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm EE, MMM d, yyyy");
		String nowDateTime = formatter.format(new Date());
		String userName = System.getProperty("user.name");
		String stamp;
		try {
			// Host lookup can fail without a network name; the stamp then leaves out the host part
			// instead of failing.
			InetAddress hostInetInfo = InetAddress.getLocalHost();
			stamp =
				userName +
				" on host " +
				hostInetInfo.getHostName() +
				"(" +
				hostInetInfo.getHostAddress() +
				") at " +
				nowDateTime;
		} catch (UnknownHostException uhe) {
			stamp = userName + " at " + nowDateTime;
		}
		return stamp;
	}

	/**
	 * Returns the node value. A quoted empty string is
	 * recognized as an empty value.
	 * 
	 * @param node
	 * @return the value of the first child, or null if there is none
	 */
	protected String getNodeValue(Node node) {
		// Get first child of the passed node 
		Node childNode = node.getFirstChild();
		
		// the node (e.g. <Custom> </Custom>) is empty, return null
		if (childNode == null)
			return null;

		// else return child node's value
		String value = childNode.getNodeValue();
		// A value of two double-quote characters stands for an explicit empty string, so writers
		// can tell it from a missing value.
		if (value != null && value.equals("\"\""))
			value = "";
		return value; 		
	}
	
	/**
	 * Copies data from another object
	 *
	 * @param toCopy object to copy data from.
   */
	protected void copy(RBEConfigObjectAttributes toCopy) {
		setAuthor(toCopy.getAuthor());
		setLastModification(toCopy.getLastModification());
		setComment(toCopy.getComment());
	}
	// output XML
	protected void writeAttributes(XmlWriter out) throws IOException,
        RBEConfigObjectException {
		// write common attributes
		out.writeNodeValue("Author", _author, true);
		out.writeNodeValue("LastModification", _lastModification, true);
		out.writeNodeValue("Comment", _comment, true);
	}
	protected void readAttributes(XmlElementNode node) throws
        RBEConfigObjectException {
		// read common attributes
		_author = node.getStringByTagName("Author");
		// Missing tags leave these fields null or empty; fromXML then falls back to older
		// lower-case tags and defaults.
		_lastModification = node.getStringByTagName("LastModification");
		_comment = node.getStringByTagName("Comment");
	}
	/**
	 * output to XML
	 * 
	 * @param out writer for XML output
	 * @exception IOException
	 * @exception RBEConfigObjectException
	 */
	protected void toXML(XmlWriter out) throws IOException,
        RBEConfigObjectException {

    // Store the version of the project file
    ComponentVersion eCompVer = new ComponentVersion();
    // Keeps the part of the version text before the first 'V', dropping the character just before
    // it. If there is no 'V', indexOf gives -1 and substring(0, -2) throws.
    String version = eCompVer.getVersion().
        substring(0, eCompVer.getVersion().indexOf('V')-1);
    out.writeNodeValue("Version", version, false);

    // write attributes to a properties section
    out.writeStartTag("Properties");
    writeAttributes(out);
    out.writeEndTag("Properties");
  }
  /** read from an XmlElementNode containing the XML properties
   * @param documentNode Node containing the properties  XML data
   * @throws RBEConfigObjectException if error reading the properties
   */
  protected void fromXML(XmlElementNode documentNode) throws
      RBEConfigObjectException {
    // look for new-style properties
    Node node = documentNode.getElementByTagName("Properties");
    // Without a Properties element the new-style read is skipped, and only the lower-case tags
    // below supply values.
    if (node != null) {
      readAttributes( (XmlElementNode) node);

    }
    // look for older-style, lower case properties
    if (_author == null || _author.length() == 0) {
      _author = documentNode.getStringByTagName("author");
    }
    if (_lastModification == null || _lastModification.length() == 0) {
      _lastModification = documentNode.getStringByTagName("lastModification");
    }
    if (_comment == null || _comment.length() == 0) {
      _comment = documentNode.getStringByTagName("comment");
    }
    // got here without having some required values
    if (_lastModification == null || _lastModification.length() == 0) {
      // A missing timestamp becomes a fresh stamp of this host and user, so loading the same file
      // twice can yield different values.
      _lastModification = constructChangedStamp();
    }
    if (_author == null || _author.length() == 0) {
      // A missing author takes the modification stamp, which already holds a user name.
      _author = _lastModification;
    }
    // An empty comment is kept; only null is replaced, so the comment is never null after reading.
    if (_comment == null) {
      _comment = "";   // make sure they are not null even if not specified
    }
  }
}
