package COM.TIBCO.hawk.security.trusted;

import java.io.Serializable;

/**
 * The serializable class which provides a wrapper to the
 * HsOperation
 */
public class TrustedOperation implements Serializable {

  /* The Serializable class */
  static final long serialVersionUID = 4593467009089806992L;

  // static member
  public static String CNAME = TrustedOperation.class.getName();

  /**
   * Both arrays are stored as given, not copied; pack fills them from the identifier and operation
   * contents.
   */
  public byte[] id;
  public byte[] operation;

  /**
   * @param id the HsIdentifier to wrap
   * @param operation the HsOperation to wrap.
   */
  public TrustedOperation(
      byte[] id
  ,   byte[] operation)
  {
	  this.id = id;
      this.operation = operation;
  }
}
