/*
 * Transport-specific operation: getCommandList fills clslist through the given client object.
 */
package COM.TIBCO.hawk.display;

import java.util.Vector;

public interface TransportHelper {
  public void getCommandList(Object client, Vector clslist) throws Exception;
}
