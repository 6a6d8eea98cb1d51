package COM.TIBCO.hawk.utilities.exception;

/**
 * HawkException is a base class for all Hawk Exception classes.
 *
 * Each Hawk Exception subclass MUST be registered by adding
 * an entry to the array of MinMaxRange objects that specifies
 * the following three elements:
 *   1. Fully qualified name of Hawk Exception subclass (String).
 *   2. Minimum error code value (int)
 *   3. Maximum error code value (int)
 */
public class HawkException extends Exception
  {
  /**
   * Ranges must not overlap, because the constructor accepts a code if it falls in either the
   * caller's own range or the first range.
   */
  protected static MinMaxRange[] m_minMax =
    {
      new MinMaxRange("COM.TIBCO.hawk.utilities.exception.HawkException",             1,1000),
      new MinMaxRange("COM.TIBCO.hawk.utilities.trace.TraceException",                1001,2000),
      new MinMaxRange("COM.TIBCO.hawk.utilities.resources.ResourceException",         2001,3000),
      new MinMaxRange("COM.TIBCO.hawk.utilities.command.CommandException",            3001,4000),
      new MinMaxRange("COM.TIBCO.hawk.publisher.PublisherException",                  4001,5000),    
      new MinMaxRange("COM.TIBCO.hawk.ami.AmiException",                              5001,6000),
      new MinMaxRange("COM.TIBCO.hawk.ami.loader.AmiLoaderException",                 6001,7000), 
      new  MinMaxRange("COM.TIBCO.hawk.dbhma.DBHmaException",                         7001,8000), 
      new  MinMaxRange("COM.TIBCO.hawk.rvhma.RVHmaException",                         8001,9000),   
      new  MinMaxRange("COM.TIBCO.hawk.snmp.SnmpException",                           9001,10000),
      new  MinMaxRange("COM.TIBCO.hawk.snmp.mibbrowser.HMBException",                10001,11000),
      new  MinMaxRange("COM.TIBCO.hawk.snmp.xml.SnmpXmlException",                  11001,12000),         
    };
  
  private int m_code;
  private String m_message;
  
  /**
   * Construct new HawkException with error code and message.
   * @param  code  Error code associated with this exception.
   * @param  message Message associated with this exception.
   */
  public HawkException(int code, String message)
    {
    super(message);
    
    // First determine if exception is registered
    Class   cClass   = this.getClass();
    // Names are compared exactly against the registered ones, so a subclass that is not listed is
    // treated as unregistered even if its parent is listed.
    String  cName    = cClass.getName();
    MinMaxRange minMax = null;

    // Find min/max range for this Exception
    minMax = _findMinMaxRange();
    
    // If minMax not found, then cName not registered
    if( minMax == null)
    {
      // Codes 1 and 2 lie in the base range and mark a bad registration or a bad code; in either
      // case the caller's code and message are replaced.
      m_code = 1;
      m_message = "Unknown (unregistered) HawkException subclass[" + cName + "]";
    }      
    // Check to see that user error is within range assigned
    else if(     ((code >= HawkException.m_minMax[0].m_min) && (code <= HawkException.m_minMax[0].m_max))
              || ((code >= minMax.m_min)                    && (code <= minMax.m_max))
           )
    {
      m_code = code;
      m_message = message;
    }
    else
    {
      // The Throwable message set by super still holds the caller's text, but getMessage returns
      // this replacement.
      m_code = 2;
      m_message = "HawkException error code out of range";
    }
    }
  
  /**
   * Copy constructor.
   * Constructs a duplicate instance of "hawkException" initialized at the time of construction.
   * 
   * @param hawkException
   */
  public HawkException(HawkException hawkException)
    {
    // The copy constructor does not call super with the message, so the Throwable's own detail
    // message is null; getMessage still returns the copied m_message.
    m_code    = hawkException.m_code;
    m_message = hawkException.m_message;
    }

  /**
   * Return error code associated with exception.
   */
  public int getCode()
    {
    return m_code;
    }
    
  /**
   * Return message associated with exception.
   */
  public String getMessage()
    {
    return m_message;
    }

  /** 
   * Return min value in allowable range for error code.
   * @return int min value in allowed range.
   */
  public final int getMin()
    {
    // Returns -1 when the class is not registered.
    int min = -1;
    MinMaxRange minMax = _findMinMaxRange();
    if( minMax != null)
      min = minMax.m_min;
    return min;
    }
    
  /**
   * Return max value in allowable range for error code.
   * @return int max value in allowed range.
   */
  public final int getMax()
    {
    // Returns -1 when the class is not registered.
    int max = -1;
    MinMaxRange minMax = _findMinMaxRange();
    if( minMax != null)
      max = minMax.m_max;
    return max;
    }

  /***
   * Private utility function to find min/max range
   * for specified Hawk Exception subclass instance.
   */
  private MinMaxRange _findMinMaxRange()
    {
    Class   cClass      = this.getClass();
    String  cName       = cClass.getName();
    MinMaxRange minMax  = null;

    // Find min/max range for this Exception
    for(int i = 0; i < HawkException.m_minMax.length; i++)
    {
      // The first entry whose name matches wins.
      if( cName.equals( HawkException.m_minMax[i].m_name) )
      {
        minMax = HawkException.m_minMax[i];
        break;
      }
    }
    return minMax;
    }
  }
