package COM.TIBCO.hawk.ami;

import java.util.Vector;

/**
 * AmiMethodContextList class
 *
 * An AmiMethodContextList contains AmiMethodContexts
 * associated with invocations whose information is
 * asynchronously returned to the AmiClient.
 *
 * @see AmiSession
 * @see AmiMethodContext
 */
public class AmiMethodContextList extends Vector {

    /**
     * Constructor
     *
     * The default constructor for the AmiMethodContextList.
     *
     */
    public AmiMethodContextList()
    {
    }

    /**
     * Constructor
     *
     * A constructor for the AmiMethodContextList that allows
     * specification of the initial number of elements the list
     * can hold.
     *
     * @param iSize The initial number of elements of this Vector.
     */
    protected AmiMethodContextList(int iSize)
    {
        // Sets the initial capacity, not the size. The list starts empty and still grows past
        // iSize.
        super(iSize);
    }
}
