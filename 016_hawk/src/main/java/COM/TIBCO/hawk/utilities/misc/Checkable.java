/*
 * Declares one method through which a reflected field's value is read from the implementing
 * object.
 */
package COM.TIBCO.hawk.utilities.misc;

import java.lang.reflect.Field;

public
interface Checkable {
  /**
   * Implementations return fld's value for this object, boxed as Object.
   */
  public Object getFieldValue(Field fld);
}
