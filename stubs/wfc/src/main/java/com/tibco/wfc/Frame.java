/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc;

import com.tibco.wfc.modaldialog.ModalContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * A browser frame: it shows its content pane, and over it the dialogs opened in it, the last
 * one on top.
 */
public class Frame extends AbstractContainer implements ModalContainer
{
    private final List m_dialogs = new ArrayList();
    private final List m_windows = new ArrayList();
    private Component m_contentPane;

    public Component getContentPane()
    {
        return m_contentPane;
    }

    public void setContentPane(Component contentPane)
    {
        if (m_contentPane != null)
            removeComponent(m_contentPane);
        m_contentPane = contentPane;
        add(contentPane);
    }

    public void openModalDialog(ModalDialog dialog)
    {
        dialog.setParentComponent(this);
        m_dialogs.add(dialog);
    }

    public void closeModalDialog(ModalDialog dialog)
    {
        m_dialogs.remove(dialog);
    }

    /** The dialog on top, or null. */
    public ModalDialog getModalDialog()
    {
        return m_dialogs.isEmpty() ? null : (ModalDialog)m_dialogs.get(m_dialogs.size() - 1);
    }

    /** Opens the frame in a new browser window. */
    public void openNewWindow(Frame frame, String name, String features)
    {
        m_windows.add(frame);
    }

    public List getOpenedWindows()
    {
        return m_windows;
    }

    public Component findComponentById(String id)
    {
        ModalDialog top = getModalDialog();
        return top != null ? top.findComponentById(id) : super.findComponentById(id);
    }

    protected void render(StringBuilder html)
    {
        html.append("<div class=\"frame\"").append(attributes()).append(">");
        if (getCaption() != null)
            html.append("<h2>").append(escape(getCaption())).append("</h2>");
        if (m_contentPane != null)
            html.append(m_contentPane.toHtml());
        for (int i = 0; i < m_dialogs.size(); i++)
            html.append(((Component)m_dialogs.get(i)).toHtml());
        html.append("</div>");
    }
}
