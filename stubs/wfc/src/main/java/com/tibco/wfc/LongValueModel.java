/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc;

public interface LongValueModel
{
    public Long getValue();

    public void setValue(Long value);
}
