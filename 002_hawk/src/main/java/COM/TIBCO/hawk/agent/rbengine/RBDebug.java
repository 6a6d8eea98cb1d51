/*
 * println discards its argument, so calls to it produce no output.
 */
package COM.TIBCO.hawk.agent.rbengine;

public class RBDebug
{
    public static
    void println(String s) {
        // do nothing
    }
    
}
