package COM.TIBCO.hawk.talon;

import java.io.Serializable;

/**
 * The MethodDescriptor contains information describing an method that may be
 * invoked in a Talon object or of a Java object remotely via the hawk framework.
 * <p>
 * Method descriptor instances are immutable.
 *
 */

public class MethodDescriptor
  implements Serializable
{
  static final long serialVersionUID = 7903681258082889950L;

  private String name;
  private String desc;
  private DataDescriptor ret;
  private DataDescriptor[] args;
  /**
   * Lazily built sorted argument copy, transient so it is rebuilt after deserialization.
   */
  private transient DataDescriptor[] sortedArgs=null;
  private boolean async;
  private int impact;
  private int maxTime;

  /**
   * The integer indicating the impact code for methods which provide only
   * information about an object and do not alter it in any way (value=0)
   */
  public static final int IMPACT_INFO=0;
  /**
   * The integer indicating the impact code for methods which alter the
   * state of an object but provide no information (value=1)
   */
  public static final int IMPACT_ACTION=1;
  /**
   * The integer indicating the impact code for methods which provide
   * information about an object and alter its state (value=2)
   */
  public static final int IMPACT_ACTION_INFO=2;

  /**
   * Create an instance of a method descriptor.
   * <P>The maximum response time specified must be greater than zero.
   * If the return value descriptor is null, this method is advertised by
   * the Agent as having no return value.
   * @param name the name of the method
   * @param desc a short description of the method (what is described by the method?)
   * @param ret a descriptor of the return value, or null if the method is
   * advertised as having no return value.
   * @param args an array of the argument descriptors, or null if the method is
   * advertised as having no arguments.
   * @param async the false if this method must be performed synchronously
   * with respect to the method caller. If true, makes it asynchronous (events).
   * @param impact the integer value which forms the basis of an indication as to
   * the level of risk incurred when a method is invoked in production systems
   * and the capabilities of the method. The allowable values are:
   * <UL><LI>IMPACT_INFO: A method that provides only read access to data with
   * no side effects.
   * <LI>IMPACT_ACTION: A method that alters the state of the MBean or MXBean
   * such as changing the value of an attribute.  The method returns no value.
   * <LI>IMPACT_ACTION_INFO: A method that still provides read access to data
   * provides information about the system, and also has some effect on the operation
   * of the system.
   * </UL>
   * @param maxTime the the maximum amount of time in seconds allowable for the
   * agent to handle a cmd message for this method (ie. it can take up to
   * maxTime seconds for a agent to receive and handle a message
   * before the caller responds with a timeout exception for
   * the method). This value must be greater than zero.
   * @throws IllegalArgumentException if the method is specified as an asynchronous
   * method but the return type is null, if the requested max time is not
   * greater than zero, if the list of argument descriptors contains null
   * elements or duplicate descriptor names if the impact value is not one of the
   * defined constants, if the impact is specified as IMPACT_INFO or
   * IMPACT_ACTION_INFO but the method advertised as having no return value.
   */
  public MethodDescriptor(
			  String name,
			  String desc,
			  DataDescriptor ret,
			  DataDescriptor[] args,
			  boolean async,
			  int impact,
			  int maxTime
			  )
  {
    if(name==null||name.equals(""))
      throw new IllegalArgumentException("method name cannot be null or empty string");
    this.name=name;
    this.desc=desc;
    this.ret=ret;
    
     // maxTime is in seconds and must be positive; toString multiplies it by 1000, e.g. 30 shows
     // as 30000 ms.
     if(maxTime<=0)
        throw new IllegalArgumentException("maxTime must be greater than zero");
    this.maxTime=maxTime;
    
    // An empty argument array is stored as null, so getArgumentDescriptors returns null for both
    // no and empty arguments.
    if(args==null||args.length==0)
      this.args=null;
    else{
      for(int i=0;i<args.length;i++){
	if(args[i]==null)
	  throw new IllegalArgumentException("argument descriptor array \"args\" contains null element, method "+name);
	// The inner loop also checks for nulls, so a null at a later index is caught before its name
	// is read.
	for(int j=i+1;j<args.length;j++){
	  if(args[j]==null)
	    throw new IllegalArgumentException("argument descriptor array \"args\" contains null element, method "+name);
	  if(args[i].getName().equals(args[j].getName()))
	    throw new IllegalArgumentException("duplicate argument name: "+args[i].getName());
	}
      }
      // Arguments are copied so the caller cannot change the descriptor afterwards, keeping it
      // immutable.
      this.args=new DataDescriptor[args.length];
      System.arraycopy(args,0,this.args,0,args.length);
    }

    // An asynchronous method must declare a return value, since results are delivered to the
    // caller as events.
    if(ret==null){
      if(async)
	throw new IllegalArgumentException("Only methods that specify a return value may be asynchronous, method "+name);
    }

    this.async=async;

    if(!(impact==IMPACT_INFO||impact==IMPACT_ACTION||impact==IMPACT_ACTION_INFO))
      throw new IllegalArgumentException("impact must be one of MethodDescriptor.IMPACT_INFO, MethodDescriptor.IMPACT_ACTION, or MethodDescriptor.IMPACT_ACTION_INFO, method "+name);

    // Info and action-info methods report information, so they must have a return descriptor;
    // IMPACT_ACTION alone may return nothing.
    if((impact==IMPACT_INFO||impact==IMPACT_ACTION_INFO)&&ret==null)
      throw new IllegalArgumentException("Methods with impact MethodDescriptor.IMPACT_INFO or MethodDescriptor.IMPACT_ACTION_INFO must specify a return value., method "+name);
    this.impact=impact;
  }

  /**
   * Returns the name of the method represented by this descriptor
   * @return name
   */
  public String getName(){
    return name;
  }

  /**
   * Returns a human readable English description of this method
   * @return description of method
   */
  public String getDescription(){
    return desc;
  }

  /**
   * Returns a description of the return value,  or null if the method has no return value.
   * @return descriptor which describes return value
   */
  public DataDescriptor getReturnDescriptor(){
    return ret;
  }

  /**
   * Get a list of descriptors each defining the type of an argument required by this method.
   * If the method takes no arguments, the returned value is null.
   * @return an array of the argument descriptors, null if the method has no arguments.
   */
  public DataDescriptor[] getArgumentDescriptors(){
    // Returns a copy, so callers cannot alter the stored arguments; null still means no arguments.
    if(args==null) return null;
    DataDescriptor[] d=new DataDescriptor[args.length];
    System.arraycopy(args,0,d,0,d.length);
    return d;
  }

  /**
   * Is the method  asynchronous or synchronous?
   * @return true if an asynchronous method and false if a synchronous method
   */
  public boolean isAsync(){
    return async;
  }

  /**
   * Returns a value indicating the level of risk incurred when this
   * method is invoked in a production system. The allowable values are:
   * <UL><LI>IMPACT_INFO: A method that provides only read access to data with
   * no side effects.
   * <LI>IMPACT_ACTION: A method that alters the state of the MBean or MXBean
   * such as changing the value of an attribute.  The method returns no value.
   * <LI>IMPACT_ACTION_INFO: A method that still provides read access to data
   * provides information about the system, and also has some effect on the operation
   * of the system.
   * </UL>
   * @return an integer value equal to one of the valid method impact values
   */
  public int getImpact(){
    return impact;
  }

  /**
   * Returns the maximum allowable time in seconds that an agent can
   * take handle a cmd request for this method.
   * @return the maximum response time
   */
  public int getMaxResponseTime(){
    return maxTime;
  }

  /**
   * Helper method to determine if this method descriptor describes a method
   * that only involves arguments and/or return values of open data types.
   * @return true if all argument and return type descriptors are of open types,
   * false if this method describes a method that involves arguments and/or return
   * values of a type that is not open.
   */
  public boolean isOpenMethod(){
    // A method is open only if its return and every argument are open; no return or no arguments
    // count as open.
    if(ret!=null&&!(ret.isOpenData()))
      return false;
    if(args!=null)
      for(int i=0;i<args.length;i++)
	if(!(args[i].isOpenData()))
	  return false;
    return true;
  }

  /**
   * Receives notification that another object wants to test whether it is equal to this one.
   *
   * @param obj the object which wants to test itself for equality with this one
   * @return true if the object is equal to this one, false otherwise
   */
  public boolean equals(Object obj)
  {
    if(!(obj instanceof MethodDescriptor)) return false;
    MethodDescriptor d=(MethodDescriptor)obj;

    if(!name.equals(d.name)) return false;

    if(desc!=null){
      if(!desc.equals(d.desc)) return false;
    }else{
      if(d.desc!=null) return false;
    }

    if(ret!=null){
      if(!(ret.equals(d.ret)))
	return false;
    }else{
      if(d.ret!=null)
	return false;
    }

    // maxTime is not compared, so descriptors differing only in timeout are equal.
    if(async!=d.async) return false;
    if(impact!=d.impact) return false;

    if(args==null&&d.args!=null) return false;
    if(args!=null&&d.args==null) return false;
    if(args!=null&&d.args!=null){
      if(args.length!=d.args.length)
	return false;
      // Arguments are compared in sorted order, so argument order does not affect equality.
      DataDescriptor[] thisSorted=getSortedArgs();
      DataDescriptor[] thatSorted=d.getSortedArgs();
      for(int i=0; i<thisSorted.length; i++){
	if(! (thisSorted[i].equals(thatSorted[i])))
	  return false;
      }
    }

    return true;
  }

  /**
   * Returns a hash code consistent with equals.
   * @return hash code of this descriptor
   */
  public int hashCode()
  {
    int h=name.hashCode();
    h=31*h+(desc==null?0:desc.hashCode());
    h=31*h+(async?1:0);
    h=31*h+impact;
    return h;
  }

  /**
   * Returns a string representation of the object
   * @return string representation of MethodDescriptor
   */
  public String toString(){
    StringBuffer sb=new StringBuffer();
    sb.append("MethodDescriptor{");
    sb.append("name="+name);
    // Timeout is shown only for synchronous methods, in milliseconds derived from seconds.
    if(!isAsync()){
	//add in timeout details for synchronous methods
	sb.append(", Timeout(millisecs)="+getMaxResponseTime()*1000);//converts from secs to millisecs
    }
    sb.append(", isOpen="+isOpenMethod());
    sb.append(", description="+desc);
    sb.append(", returns="+(ret==null?"none":ret.toString()));
    sb.append(", arguments=[");
    if(args==null)
      sb.append("none]");
    else{
      for(int i=0;i<args.length;i++)
	sb.append(args[i].toString()+
		  (i==args.length-1?"]":", "));
    }
    sb.append(", async="+async);
    sb.append(", impact="+impactToString(impact));
    sb.append("}");
    return sb.toString();
  }

    /**
     * This method provides a easier to read format.
     * @param indent an indent for each line of the output
     */
  public String toFormattedString(String indent){
      String i;
      if(indent == null) i = "";
      else i = indent;
      StringBuffer buf = new StringBuffer();
      buf.append(i+"Method: " + getName() + "\n\n");
      if(!isAsync()){
	  //add in timeout details for synchronous methods
	  buf.append(i+"Timeout(millisecs): " + getMaxResponseTime()*1000 + "\n\n");//converts from secs to millisecs
      }
      String description = getDescription();
      if(description == null || description.equals("")) description = "None";
      buf.append(i+"Description: " + description + "\n\n");
      buf.append(i+"Type: " + (isOpenMethod()?"Open":"Proprietary") 
		 + ", " + (isAsync()?"Asynchronous":"Synchronous")
		 + ", " + impactToString(impact) + "\n\n");
      DataDescriptor[] inputParams = getArgumentDescriptors();
      buf.append(i + "\tArguments: ");
      if(inputParams == null || inputParams.length == 0)
          buf.append("None\n");
      else{
          buf.append("\n");
          for(int j = 0; j < inputParams.length; j++)
              buf.append(inputParams[j].toFormattedString(i + "\t\t") + "\n\n");
      }
      buf.append("\n");
      DataDescriptor returnParam= getReturnDescriptor();
      buf.append(i + "\tReturns: ");
      if(returnParam == null) buf.append("None\n");
      else {
          buf.append("\n");
          buf.append(returnParam.toFormattedString(i + "\t\t") + "\n\n");
      }
      buf.append("\n");
      return buf.toString();
  }


  /**
   * Methods to support checksum for comparison of Talon objects
   */
  String checksumString(){
    StringBuffer sb=new StringBuffer();
    sb.append('\0'); //null separator
    sb.append('\0');
    sb.append("method");
    sb.append('\0'); //null separator
    sb.append('\0');
    sb.append(name);
    sb.append('\0'); //null separator
    // Name, async, impact, return and sorted arguments make up the checksum; description and
    // maxTime are left out.
    sb.append(async);
    sb.append('\0'); //null separator
    sb.append(impact);
    sb.append('\0'); //null separator
    sb.append("ret");
    // The "ret" and "args" markers are written even when empty, so a missing return and missing
    // arguments still leave distinct positions.
    if(ret!=null){
      sb.append(ret.checksumString());
    }
    sb.append('\0'); //null separator
    sb.append("args");
    if(args!=null){
      DataDescriptor[] thisSorted=getSortedArgs();
      for(int i=0; i<thisSorted.length; i++){
	sb.append(thisSorted[i].checksumString());
      }
    }
    sb.append('\0'); //null separator
    return sb.toString();
  }

  private DataDescriptor[] getSortedArgs(){
    if(sortedArgs!=null) return sortedArgs;
    // Called only when args is non-null; every caller checks this first, as an empty list is
    // stored as null.
    sortedArgs=new DataDescriptor[args.length];
    System.arraycopy(args,0,sortedArgs,0,args.length);
    TalonUtil.sort(sortedArgs);
    return sortedArgs;
  }

  private String impactToString(int impact){
    switch(impact){
    // Cases match the IMPACT constant values 0, 1 and 2; any other value, which the constructor
    // forbids, prints as UNKNOWN.
    case IMPACT_INFO:
      return "IMPACT_INFO";
    case IMPACT_ACTION:
      return "IMPACT_ACTION";
    case IMPACT_ACTION_INFO:
      return "IMPACT_ACTION_INFO";
    default:
      return "UNKNOWN";
    }
  }
}
