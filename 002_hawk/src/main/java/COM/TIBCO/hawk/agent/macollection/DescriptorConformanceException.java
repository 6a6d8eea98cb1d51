/*
 * Checked exception raised by the conformance checks, its message naming the mismatch between
 * descriptor and data.
 */
package COM.TIBCO.hawk.agent.macollection;

public class DescriptorConformanceException extends Exception {

    public static String CNAME = DescriptorConformanceException.class.getName();
    
    public DescriptorConformanceException(String msg) {
        super( msg );
    }
        
    public DescriptorConformanceException() {
        super();
    }
}
