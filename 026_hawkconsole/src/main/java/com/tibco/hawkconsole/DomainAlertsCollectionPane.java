/*
 * Builds the administrator pane that lists alerts for the whole domain. The constructor adds an
 * auto-refresh control, then either adds a tear-off button (normal window) or removes the access
 * button (torn-off window). It then shows a PluginLogViewer over a PluginAlertLog inside a
 * section, and any exception during setup replaces that viewer with a message box. Tearing off
 * opens a new ConsoleFrame whose DomainAlertsConsole is created with true, so the pane built there
 * gets isTearOff true and no further tear-off button.
 */
package com.tibco.hawkconsole;

import com.tibco.administrator.AbstractEntityCollectionPane;
import com.tibco.administrator.AutoRefreshButtonEnabler;
import com.tibco.administrator.Console;
import com.tibco.administrator.ConsoleFrame;
import com.tibco.wfc.Button;
import com.tibco.wfc.Component;
import com.tibco.wfc.HelpContext;
import com.tibco.wfc.Icon;
import com.tibco.wfc.MessageBox;
import com.tibco.wfc.Section;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Collection pane viewer for domain alert log.
 */
public class DomainAlertsCollectionPane extends AbstractEntityCollectionPane
{
    /**
     * Creates a new collection pane for viewing domain alerts on a particular agent.
     *
     * @param console The parent console.
     * @param isTearOff A flag indicating whether a tear-off button is needed.
     */
    public DomainAlertsCollectionPane(Console console, boolean isTearOff)
    {
        super(console);

        this.setCaption(PluginLabel.getString("AlertsCollectionPane.label"));

        this.setHelpContext(new HelpContext("com.tibco.hawkconsole.DomainAlertsConsole"));

        try
        {
            this.add(new AutoRefreshButtonEnabler());
            if(!isTearOff)
            {
                Button tearOffButton = new Button();
                // The icon is 10 by 11 pixels and serves as both of the button's icons.
                Icon icon = new Icon(PluginConsole.getResourcePath() + "/images/tear_off.gif", 10, 11);
                tearOffButton.setIcons(icon, icon);
                tearOffButton.setCaption("");
                tearOffButton.addActionListener(new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            onTearOff();
                        }
                    });
                tearOffButton.setName("TearOffButton");
                this.add(tearOffButton);    
            }
            else
            {
                // Only removed when the pane actually holds a component named "AccessButton".
                Component securityButton = this.getComponentByName("AccessButton");
                if (securityButton != null)
                {
                    this.removeComponent(securityButton);
                }
            }
            
            // m_log is still null on this first call, so a new log is created over the alert
            // manager.
            m_log = getDomainAlertLog();

            PluginLogViewer alertLogViewer = new PluginLogViewer(m_log);
            Section alertsSection = new Section(PluginLabel.getString("AlertsCollectionPane.label"), alertLogViewer);
            this.setCollectionViewer(alertsSection);
        }
        catch (Exception e)
        {
            this.setCollectionViewer(new MessageBox(e));
        }
    }

    /**
     * Creates a new log when there is none, or when the existing one has lost its alert manager;
     * otherwise it reuses the existing log.
     */
    private PluginAlertLog getDomainAlertLog() throws Exception
    {
        // Obtain an alert log.
        if (m_log == null)
        {
            m_log = new PluginAlertLog(PluginConsole.getAlertManager());
        }
        else if (m_log.getAlertManager() == null)
        {
            m_log = new PluginAlertLog(PluginConsole.getAlertManager());
        }

        return m_log;
    }

    private void onTearOff()
    {
        ConsoleFrame frame = new ConsoleFrame(((ConsoleFrame)getParentFrame()).getConsoleSelectorPane());
        DomainAlertsConsole console = new DomainAlertsConsole(true);
        frame.setCaption(console.getName());
        // The torn-off console is initialized with this console's descriptor and parent, so it
        // shows the same domain alerts.
        console.init(getConsole().getConsoleDescriptor(), getConsole().getParent());
        frame.setConsole(console);
        // The new window opens at 640 by 480 pixels, resizable, with scroll bars and a status bar.
        getParentFrame().openNewWindow(frame,frame.getId(),  "resizable=yes,width=640,height=480,status=yes,scrollbars=yes");
    }
    
    private PluginAlertLog m_log;
}
