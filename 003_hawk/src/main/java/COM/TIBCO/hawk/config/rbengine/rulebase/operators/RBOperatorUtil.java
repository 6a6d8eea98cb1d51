/*
 * Helpers for the numeric operators. getWidest picks the type in which to compute from an operand
 * array, and toBigIntegers converts the operands when that type is BIGINTEGER.
 */
package COM.TIBCO.hawk.config.rbengine.rulebase.operators;

import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorException;

import java.math.BigInteger;

class RBOperatorUtil{
  
  static final int LONG = 1;
  static final int FLOAT = 2;
  static final int DOUBLE = 3;
  static final int BIGINTEGER = 4;
  static final int INTEGER = 0;
  
  static int getWidest(Object[] n) throws OperatorException{
    if(n == null){
      throw new OperatorException("Operand list is null");
    }
    
    int widest = INTEGER;
    
    // Two Integers return INTEGER at once, skipping the Number checks in the loop.
    if(n.length == 2 && n[0] instanceof Integer && n[1] instanceof Integer){
      return widest;
    }
    
    for(int i = 0; i < n.length; i++){
      if(!(n[i] instanceof Number)){
        throw new OperatorException("Operand at position "+i+" is not of type Number");
      }
      
      // BigInteger and Double end the scan, so order matters: Double then BigInteger gives DOUBLE,
      // and BigInteger then Double gives BIGINTEGER. Float outranks Long, and Byte or Short leave
      // the result at INTEGER.
      if(n[i] instanceof java.math.BigInteger){
        widest = BIGINTEGER;
        break;
      }
      else if(n[i] instanceof Double){
        widest = DOUBLE;
        break;
      }
      else if(widest < FLOAT && n[i] instanceof Float){
        widest = FLOAT;
      }
      else if(widest < LONG && n[i] instanceof Long){
        widest = LONG;
      }
    }
    return widest;
  }
  
  static BigInteger[] toBigIntegers(Object[] n) throws OperatorException{
    BigInteger[] bi = new BigInteger[n.length];
    for(int i = 0; i < n.length; i++){
      if(!(n[i] instanceof Number)){
        throw new OperatorException("Operand at position "+i+" is not of type Number");
      }
      
      if(n[i] instanceof java.math.BigInteger){
        bi[i] = (BigInteger)n[i];
      }
      else{
        // Other Numbers pass through longValue, so fractions are dropped: Double 2.7 becomes 2.
        bi[i] = new BigInteger(String.valueOf(((Number)n[i]).longValue()));
      }
    }
    return bi;
  }
  
  public static void main(String[] args){
    try{
      // Prints 2 (FLOAT) for this mix and 1 (LONG) for the next line.
      System.out.println(getWidest(new Object[] {new Integer(0), new Byte((byte)0), new Long(0), new Float(0)}));
      System.out.println(getWidest(new Object[] {new Integer(0), new Long(0)}));
    }catch(Exception e){e.printStackTrace();}
  }
}
