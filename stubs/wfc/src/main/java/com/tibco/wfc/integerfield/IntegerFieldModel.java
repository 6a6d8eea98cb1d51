/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc.integerfield;

public interface IntegerFieldModel
{
    public Integer getInteger();

    public void setInteger(Integer value);
}
