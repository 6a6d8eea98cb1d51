/* Stand-in for the administration server's UI framework: only the members this project calls. */
package com.tibco.wfc;

import com.tibco.wfc.modaldialog.ModalContainer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A dialog over a page: its content and the OK, Cancel and Close buttons it offers
 * (setAvailableButtons: 1 OK, 2 Cancel, 4 Close; OK and Cancel by default). OK runs onOk,
 * which tells the OK listeners and closes the dialog; Cancel runs onCancel and Close close.
 */
public class ModalDialog extends AbstractContainer
{
    public static final int OK = 1;
    public static final int CANCEL = 2;
    public static final int CLOSE = 4;

    /** Holds the dialogs opened from components that are shown in no frame. */
    private static final Frame s_desktop = new Frame();

    private final DefaultContainer m_content = new DefaultContainer(1);
    private final List m_okListeners = new ArrayList();
    private final Button m_okButton = new Button("OK");
    private final Button m_cancelButton = new Button("Cancel");
    private final Button m_closeButton = new Button("Close");
    private Component m_dialogContent;
    private Object m_entityForIcon;
    private ModalContainer m_container;

    public ModalDialog()
    {
        super.add(m_content);
        super.add(m_okButton);
        super.add(m_cancelButton);
        super.add(m_closeButton);
        setAvailableButtons(OK | CANCEL);
        m_okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onOk();
            }
        });
        m_cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onCancel();
            }
        });
        m_closeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                close();
            }
        });
    }

    public ModalDialog(Component content)
    {
        this();
        setDialogContent(content);
    }

    public ModalDialog(String caption, Component content)
    {
        this(content);
        setCaption(caption);
    }

    public ModalDialog(String caption, String message)
    {
        this(caption, new MessageBox(message));
    }

    /**
     * The modal container the component is shown in; a dialog opened there has the component
     * for its parent.
     */
    public static ModalContainer findModalContainer(Component component)
    {
        Component c = component;
        while (c != null && !(c instanceof ModalContainer))
            c = c.getParentComponent();
        return openedBy(c != null ? (ModalContainer)c : s_desktop, component);
    }

    private static ModalContainer openedBy(final ModalContainer container, final Component opener)
    {
        return new ModalContainer()
        {
            public void openModalDialog(ModalDialog dialog)
            {
                container.openModalDialog(dialog);
                dialog.m_container = container;
                dialog.setParentComponent(opener);
            }

            public void closeModalDialog(ModalDialog dialog)
            {
                container.closeModalDialog(dialog);
            }
        };
    }

    /** The dialog on top of the components shown in no frame, or null. */
    public static ModalDialog getDesktopDialog()
    {
        return s_desktop.getModalDialog();
    }

    /** The container the dialog is open in; a dialog opened there has this one for its parent. */
    public ModalContainer getModalContainer()
    {
        return m_container != null ? openedBy(m_container, this) : findModalContainer(this);
    }

    public void setDialogContent(Component content)
    {
        if (m_dialogContent != null)
            m_content.removeComponent(m_dialogContent);
        m_dialogContent = content;
        m_content.add(content);
    }

    public Component getDialogContent()
    {
        return m_dialogContent;
    }

    public void add(Component component)
    {
        m_content.add(component);
    }

    /** Adds a component to the dialog itself, beside its content. */
    public void superAdd(Component component)
    {
        super.add(component);
    }

    public void setAvailableButtons(int buttons)
    {
        m_okButton.setVisible((buttons & OK) != 0);
        m_cancelButton.setVisible((buttons & CANCEL) != 0);
        m_closeButton.setVisible((buttons & CLOSE) != 0);
    }

    public Button getOkButton()
    {
        return m_okButton;
    }

    public Button getCancelButton()
    {
        return m_cancelButton;
    }

    public Button getCloseButton()
    {
        return m_closeButton;
    }

    public void addOkActionListener(ActionListener listener)
    {
        m_okListeners.add(listener);
    }

    /** The object whose icon the dialog's title shows. */
    public void setEntityForIcon(Object entity)
    {
        m_entityForIcon = entity;
    }

    protected void onOk()
    {
        ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "OK");
        for (Iterator i = new ArrayList(m_okListeners).iterator(); i.hasNext();)
            ((ActionListener)i.next()).actionPerformed(e);
        close();
    }

    protected void onCancel()
    {
        close();
    }

    public void close()
    {
        getModalContainer().closeModalDialog(this);
    }

    protected void render(StringBuilder html)
    {
        html.append("<div class=\"dialog\"").append(attributes()).append(">");
        if (getCaption() != null)
            html.append("<h3>").append(escape(getCaption())).append("</h3>");
        renderComponents(html);
        html.append("</div>");
    }
}
