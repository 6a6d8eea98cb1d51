/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc;

import com.tibco.wfc.integerfield.IntegerFieldModel;

/** An integer input bound to its model; a value that is no number leaves the model alone. */
public class IntegerField extends Component
{
    private final IntegerFieldModel m_model;

    public IntegerField()
    {
        this(null, new IntegerFieldModel()
        {
            private Integer m_value;

            public Integer getInteger()
            {
                return m_value;
            }

            public void setInteger(Integer value)
            {
                m_value = value;
            }
        });
    }

    public IntegerField(String caption, IntegerFieldModel model)
    {
        setCaption(caption);
        m_model = model;
    }

    /** The user types a value and submits the page. */
    public void enter(String text)
    {
        if (!isEnabled())
            return;
        try
        {
            m_model.setInteger(Integer.valueOf(text.trim()));
        }
        catch (NumberFormatException e)
        {
        }
    }

    protected void render(StringBuilder html)
    {
        Integer value = m_model.getInteger();
        html.append("<input type=\"text\"").append(attributes()).append(" value=\"").append(value == null ? "" : value.toString()).append("\">");
    }
}
