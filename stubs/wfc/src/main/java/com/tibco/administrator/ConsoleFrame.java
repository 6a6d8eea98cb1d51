/* Stand-in for the administration server's consoles: only the members this project calls. */
package com.tibco.administrator;

import com.tibco.wfc.Component;
import com.tibco.wfc.Frame;

/** The frame showing a console's content pane. */
public class ConsoleFrame extends Frame
{
    private final Component m_consoleSelectorPane;
    private Console m_console;

    public ConsoleFrame(Component consoleSelectorPane)
    {
        m_consoleSelectorPane = consoleSelectorPane;
    }

    public Component getConsoleSelectorPane()
    {
        return m_consoleSelectorPane;
    }

    public void setConsole(Console console)
    {
        m_console = console;
        setCaption(console.getName());
        if (console instanceof AbstractConsole)
            setContentPane(((AbstractConsole)console).getContentPane());
    }

    public Console getConsole()
    {
        return m_console;
    }
}
