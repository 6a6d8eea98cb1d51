package COM.TIBCO.hawk.ami;

import java.util.Vector;

/**
 * AMI Method List.
 * This is a list of methods that AmiServer
 * exposes to Ami Clients.
 */
public class AmiMethodList extends Vector
{
	/**
	 * Only subclasses or classes in this package can create a method list.
	 */
	protected AmiMethodList() {}
	protected AmiMethodList(int size) { super(size); }
}
