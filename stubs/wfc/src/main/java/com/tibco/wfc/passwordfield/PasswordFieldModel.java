/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc.passwordfield;

public interface PasswordFieldModel
{
    public boolean isPasswordSet();

    public void setPassword(char[] password) throws Exception;
}
