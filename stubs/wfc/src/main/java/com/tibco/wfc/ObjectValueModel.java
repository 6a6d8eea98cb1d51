/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc;

public interface ObjectValueModel
{
    public Object getValue();

    public void setValue(Object value);
}
