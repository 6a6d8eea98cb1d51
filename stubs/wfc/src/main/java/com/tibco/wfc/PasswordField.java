/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc;

import com.tibco.wfc.passwordfield.PasswordFieldModel;

/** A password input: it shows only whether a password is set. */
public class PasswordField extends Component
{
    private final PasswordFieldModel m_model;

    public PasswordField(String caption, PasswordFieldModel model)
    {
        setCaption(caption);
        m_model = model;
    }

    /** The user types a password and submits the page. */
    public void enter(char[] password) throws Exception
    {
        if (isEnabled())
            m_model.setPassword(password);
    }

    protected void render(StringBuilder html)
    {
        html.append("<input type=\"password\"").append(attributes()).append(" value=\"")
            .append(m_model.isPasswordSet() ? "********" : "").append("\">");
    }
}
