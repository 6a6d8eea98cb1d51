/*
 * Checked exception that carries an integer code alongside its message and an optional cause.
 */
package COM.TIBCO.hawk.agent.msghma;

public class MsgHmaException extends Exception
{
  private int m_code;

  public MsgHmaException(int code, String error)
  {
    super(error);
    m_code = code;
  }

  public MsgHmaException(int code, String error, Throwable cause)
  {
    super(error);
    m_code = code;
    // The cause is set with initCause after the message-only super call.
    initCause(cause);
  }

  public int getCode()
  {
    return m_code;
  }
}
