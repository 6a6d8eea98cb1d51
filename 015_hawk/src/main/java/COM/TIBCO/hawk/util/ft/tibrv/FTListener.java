package COM.TIBCO.hawk.util.ft.tibrv;

import com.tibco.tibrv.TibrvFtMember;

/**
 * Interface for FT Events
 */
public interface FTListener{
  /**
   * Prepare to Activate Call back from Tibrv FT Callback
   * @param member - Tibrv object
   */
  public void FTHawkRvftPrepToActivate(TibrvFtMember member);
  /**
   * Activation Callback receiver
   * @param member - Tibrv object
   */
  public void FTHawkRvftActivate(TibrvFtMember member);
  /**
   * DeActivate Callback receiver
   * @param member - Tibrv object
   */
  public void FTHawkRvftDeactivate(TibrvFtMember member);

}
