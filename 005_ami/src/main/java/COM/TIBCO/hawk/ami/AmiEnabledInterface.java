package COM.TIBCO.hawk.ami;

/**
 * AmiEnabledInterface
 *
 * Implemented by objects that provide AmiMethods to an AmiSession.
 */
public interface AmiEnabledInterface
{
    /**
     * setSession
     *
     * Sets the session for this AmiEnabled object.
     *
     * @param session The AmiSession object to associate with this object.
     *
     * @throws AmiException if the session cannot be set.
     */
    public void setSession(AmiSession session)  throws AmiException;

    /**
     * getMethods
     *
     * Gets an array of AmiMethods for this AmiEnabled object.
     *
     * @return An array of AmiMethod objects.
     *
     * @throws AmiException if the methods cannot be retrieved.
     */
    public AmiMethodInterface[] getMethods()    throws AmiException;
}
