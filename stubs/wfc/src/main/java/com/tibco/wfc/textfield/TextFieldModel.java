/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc.textfield;

public interface TextFieldModel
{
    public String getText();

    public void setText(String text);
}
