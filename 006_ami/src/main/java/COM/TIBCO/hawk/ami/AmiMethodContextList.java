package COM.TIBCO.hawk.ami;

/**
 * A list of method invocation contexts
 */
class AmiMethodContextList
    extends java.util.Vector
{
    /**
     * Each Vector call locks on its own. A walk through elements() is not locked as a whole.
     */
    protected  AmiMethodContextList()
    {
        super();
    }

    protected  AmiMethodContextList(int size)
    {
        super(size);
    }
}
