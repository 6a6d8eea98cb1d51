package com.tibco.tibrv.config;

/**
 * Holds information about RVCache. This information includes the state,
 * the fault tolerance state, the cache mode and the merge mode.
 */
public class RvcacheInformation extends ComponentInformation {
	
  public static final int	FAULT_TOLERANCE_DISABLED	= 0;
  public static final int	FAULT_TOLERANCE_ENABLED	= 1;
  public static final int STORE = 0;
  public static final int MEMORY_ONLY = 1;
  public static final int SHALLOW = 0;
  public static final int DEEP = 1;

  private static final String STATE = "state";
  private static final String FAULT_TOLERANCE_STATE = "faultToleranceState";
  private static final String CACHE_MODE = "cacheMode";
  private static final String MERGE_MODE = "mergeMode";
  
  RvcacheInformation(
      String version,
      String name,
      String description,
      String createdBy,
      String startTime,
      String release,
      String state,
      String faultToleranceState,
      String cacheMode,
      String mergeMode)
  {
    super(
    	version,
    	name,
    	description,
    	createdBy,
    	startTime,
    	release,
    	null,
    	null,
    	null);
    // The keys are read back by the getters below, which would throw a NullPointerException if a
    // key were missing; all four are always put here.
    try {
      // Only the exact text "running" gives 1; null or any other text gives 0.
      tube.put(STATE,
          new Integer(("running".equals(state))
              ? 1 : 0));
      tube.put(FAULT_TOLERANCE_STATE, 
      		new Integer((faultToleranceState != null
      				&& faultToleranceState.startsWith("enabled") 
      						? FAULT_TOLERANCE_ENABLED : FAULT_TOLERANCE_DISABLED)));
      // If is store then 0 else memory only
      tube.put(CACHE_MODE,
      		new Integer(("memory only".equals(cacheMode)
      						? MEMORY_ONLY : STORE)));
      // If shallow 0 else deep
      tube.put(MERGE_MODE,
      		new Integer(("deep".equals(mergeMode)
      				? DEEP : SHALLOW)));
    }
    catch (NumberFormatException e) {
      // Do nothing
    }
  }

  /**
   * Returns 1 if RVCache is running, 0 otherwise.
   */
  public int getState()
  {
    return ((Integer) tube.get(STATE)).intValue();
  }

  
  
  /**
   * Returns 1 if Fault Tolerance is enabled, 0 if Fault Tolerance is
   * 	disabled
   */
  public int getFaultToleranceState()
  {
    return ((Integer) tube.get(FAULT_TOLERANCE_STATE)).intValue();
  }
  
  
  /**
   * Returns 1 if Cache Mode is memory only, 0 if Cache Mode is store
   */
  public int getCacheMode()
  {
    return ((Integer) tube.get(CACHE_MODE)).intValue();
  }
  
  
  /**
   * Returns 1 if Merge Mode is deep, 0 if Merge mode is shallow
   */
  public int getMergeMode()
  {
    return ((Integer) tube.get(MERGE_MODE)).intValue();
  }

  
}
