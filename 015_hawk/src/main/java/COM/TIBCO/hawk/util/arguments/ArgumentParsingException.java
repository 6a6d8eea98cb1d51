package COM.TIBCO.hawk.util.arguments;

/**
 * Thrown by ArgumentTable when a command line or argument file cannot be parsed.
 */
public class ArgumentParsingException extends Exception {

  /**
   * The message is the only detail carried; no cause is attached.
   */
  public ArgumentParsingException(String message) {
    super(message);
  }
}
