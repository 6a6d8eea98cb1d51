package COM.TIBCO.hawk.utilities.exception;

/**
 * MinMaxRange registers a HawkException subclass by its fully qualified
 * name together with the range of error codes it may use.
 */
class MinMaxRange
  {
  /**
   * Fields are package-private and read directly; the constructor stores the bounds as given and
   * checks nothing, including whether min exceeds max.
   */
  String m_name;
  int    m_min;
  int    m_max;

  /**
   * @param name Fully qualified name of the HawkException subclass.
   * @param min  Minimum error code value.
   * @param max  Maximum error code value.
   */
  MinMaxRange(String name, int min, int max)
    {
    m_name = name;
    m_min  = min;
    m_max  = max;
    }
  }
