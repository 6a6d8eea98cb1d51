/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc;

import com.tibco.wfc.textfield.TextFieldModel;

/**
 * A text input bound to its model; without a model it shows the value it is given.
 */
public class TextField extends Component
{
    private TextFieldModel m_model;
    private String m_text;

    public TextField()
    {
    }

    public TextField(String caption)
    {
        setCaption(caption);
    }

    public TextField(String caption, TextFieldModel model)
    {
        setCaption(caption);
        m_model = model;
    }

    public String getText()
    {
        return m_model != null ? m_model.getText() : m_text;
    }

    public void setText(String text)
    {
        if (m_model != null)
            m_model.setText(text);
        else
            m_text = text;
    }

    public void setValue(String value)
    {
        setText(value);
    }

    public void setValue(Object value)
    {
        setText(value == null ? null : String.valueOf(value));
    }

    /** The user types a value and submits the page. */
    public void enter(String text)
    {
        if (isEnabled())
            setText(text);
    }

    protected void render(StringBuilder html)
    {
        html.append("<input type=\"text\"").append(attributes()).append(" value=\"").append(escape(getText())).append("\">");
    }
}
