package COM.TIBCO.hawk.util.ft;

import COM.TIBCO.hawk.utilities.command.Command;
import COM.TIBCO.hawk.utilities.trace.Trace;

import java.util.Map;

/**
 * Interface FTProvider. Fault tolerant ( FT ) providers
 * implement this interface in order to be initialized or
 * activated with fault tolerant information set statically
 * or passed in or contained in the command line parameters.
 */
public interface FTProvider
{
   /**
    * Static initialization of FT session.
    * 
    * @param FTGroupName FT group to belong to.
    * @param FTWeight FT weight to request.
    * @param FTSession FT session parameter string.
    * @param eventListener event handler for FT events.
    */
   public void initializeFT(Map map, String FTGroupName, int FTWeight,
                            String FTSession, FTEventListener eventListener);

   /**
    * Interactive initialization of FT session. Extracts values
    * from command line.
    * 
    * @param theCommand The command line parameter data holder.
    * @param eventListener event handler for FT events.
    * @throws Exception if initialization encounters problems.
    */
   public void initializeFT(Command theCommand, Trace trace,
                            FTEventListener eventListener)
                                throws Exception;
}
