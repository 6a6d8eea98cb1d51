/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc.modaldialog;

import com.tibco.wfc.MessageBox;
import com.tibco.wfc.ModalDialog;

import java.util.Arrays;
import java.util.List;

/** A dialog showing error messages. */
public class ErrorDialog extends ModalDialog
{
    private final List m_messages;

    public ErrorDialog(String message)
    {
        this(new String[] {message});
    }

    public ErrorDialog(String[] messages)
    {
        this(Arrays.asList(messages));
    }

    public ErrorDialog(List messages)
    {
        m_messages = messages;
        setCaption("Error");
        setDialogContent(new MessageBox(messages));
    }

    public ErrorDialog(Throwable t)
    {
        this(t.getMessage() != null ? t.getMessage() : t.toString());
    }

    public List getMessages()
    {
        return m_messages;
    }
}
