/*
 * Picks and creates the fault-tolerance provider for the configured transport. One factory is
 * created lazily and shared through getInstance. Each newProvider reads the transport setting from
 * a Map or a Command, falling back to the Rendezvous value when it is absent. It then maps that
 * value to a provider class name and creates the class by reflection.
 */
package COM.TIBCO.hawk.util.ft;

import COM.TIBCO.hawk.utilities.command.Command;
import COM.TIBCO.hawk.utilities.misc.HawkConstants;

import java.util.Map;

/**
 * Class FTProviderFactory. Provides a factory to
 * create the correct type and syntactical elements
 * for a given FT implementation, currently done by
 * recognizing the supported product.
 */
public class FTProviderFactory
{
   /**
    * Set on the first call to getInstance; the method is synchronized, so concurrent first calls
    * still end up sharing one instance.
    */
   private static FTProviderFactory instance;
   public synchronized static FTProviderFactory getInstance( )
   {
      if ( instance == null )
      {
         instance = new FTProviderFactory( );
      }
      return instance;
   }

   /**
    * Private, so getInstance is the only way to obtain a factory.
    */
   private FTProviderFactory( ){ }

   /**
    * For example, a map with no transport entry selects the Rendezvous value and returns a new
    * RVFTProvider; an unrecognised value throws RuntimeException naming it.
    */
   public FTProvider newProvider( Map map )
   throws Exception
   {
      FTProvider provider = null;
      String clsNm = null;
      // default to "tibrv" if no hawk_transport specified
      String transport = map.get( HawkConstants.HAWK_TRANSPORT ) == null ? HawkConstants.HAWK_TRANSPORT_TIBRV : (String)map.get( HawkConstants.HAWK_TRANSPORT );
      // String.equals is exact and case-sensitive, so a value differing only in case falls through
      // to the exception branch.
      if ( transport.equals( HawkConstants.HAWK_TRANSPORT_TIBRV ) )
      {
         clsNm = "COM.TIBCO.hawk.util.ft.tibrv.RVFTProvider";
      }
      else if ( transport.equals( HawkConstants.HAWK_TRANSPORT_TIBAS ) )
      {
         clsNm = "com.tibco.hawk.as.kit.ft.ASFTProvider";
      }
      else
      {
         throw new RuntimeException( "Cannot create FTProvider: hawk_transport not recognized: " + transport );
      }
      if ( clsNm != null )
      {
         // Class.forName throws if the named class cannot be loaded, and the cast fails if the
         // class does not implement FTProvider.
         Class clz = Class.forName( clsNm );
         provider = (FTProvider)clz.newInstance( );
         return provider;
      }
      return null;
   }

   /**
    * Works like the Map version but reads the transport from the parsed Command, and maps the
    * TIBAS transport to a class in the COM.TIBCO.hawk.util.ft.tibas package.
    */
   public FTProvider newProvider( Command theCommand )
   throws Exception
   {
      FTProvider provider = null;
      String clsNm = null;
      // default to "tibrv" if no hawk_transport specified
      String transport = theCommand.get( HawkConstants.HAWK_TRANSPORT ) == null ? HawkConstants.HAWK_TRANSPORT_TIBRV : (String)theCommand.get( HawkConstants.HAWK_TRANSPORT );
      if ( transport.equals( HawkConstants.HAWK_TRANSPORT_TIBRV ) )
      {
         clsNm = "COM.TIBCO.hawk.util.ft.tibrv.RVFTProvider";
      }
      else if ( transport.equals( HawkConstants.HAWK_TRANSPORT_TIBAS ) )
      {
         clsNm = "COM.TIBCO.hawk.util.ft.tibas.ASFTProvider";
      }
      else
      {
         throw new RuntimeException( "Cannot create FTProvider: hawk_transport not recognized: " + transport );
      }
      if ( clsNm != null )
      {
         Class clz = Class.forName( clsNm );
         // newInstance calls the no-argument constructor, so each provider class named here must
         // have one that is accessible.
         provider = (FTProvider)clz.newInstance( );
         return provider;
      }
      return null;
   }

}
