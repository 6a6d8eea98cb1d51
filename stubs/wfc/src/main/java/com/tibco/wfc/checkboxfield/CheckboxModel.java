/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc.checkboxfield;

public interface CheckboxModel
{
    public boolean isChecked();

    public void setChecked(boolean checked);
}
