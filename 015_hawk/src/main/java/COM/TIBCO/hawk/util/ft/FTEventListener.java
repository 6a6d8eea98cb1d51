package COM.TIBCO.hawk.util.ft;

/**
 * Interface FTEventListener. The event handler of class
 * should implement this interface in order to
 * process fault tolerance activation,
 * de-activation and the prepare-to-activation
 * warnings.
 */
public interface FTEventListener
{
   /**
    * Early warning, delivered before activate.
    */
   public void prepareToActivate( );

   public void activate( );

   /**
    * Called when this member must stop acting as active.
    */
   public void deActivate( );
}
