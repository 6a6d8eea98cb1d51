/*
 * Carries the data of one group operation in package-visible fields filled by the constructor; it
 * has no methods and checks none of its arguments.
 */
package COM.TIBCO.hawk.console.nest.shared;

import COM.TIBCO.hawk.talon.MethodInvocation;

public class GroupOps {
  long[] starts;
  String[] namedns;
  String[] instance;
  MethodInvocation mi;
  String name;
  String displayName;
  long checksum;
  boolean isService;
  int backoff;

  /**
   * Arrays and the MethodInvocation are stored by reference, so later changes made by the caller
   * show through.
   */
  public GroupOps(long[] starts,  String[] namedns, String[] instance,
                  MethodInvocation mi, String name,  String displayName,
                  long checksum, boolean isService, int backoff) {
    this.starts = starts;
    this.namedns = namedns;
    this.instance = instance;
    this.mi = mi;
    this.name = name;
    this.displayName = displayName;
    this.checksum = checksum;
    this.isService = isService;
    this.backoff = backoff;
  }
}
