package COM.TIBCO.hawk.util.release;

/**
 * The <code>Component</code> Interface is the name under which the
 * components of this package register their version information.
 * It is the same type as <code>COM.TIBCO.hawk.utilities.release.Component</code>:
 * the tag, default, key and help constants and <code>getComponentInfo()</code>
 * are inherited from it.
 */
public interface Component extends COM.TIBCO.hawk.utilities.release.Component {
}
