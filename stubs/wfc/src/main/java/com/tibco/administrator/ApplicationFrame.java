/* Stand-in for the administration server's consoles: only the members this project calls. */
package com.tibco.administrator;

import com.tibco.wfc.AbstractContainer;
import com.tibco.wfc.Component;
import com.tibco.wfc.Frame;

/**
 * The server's window: an ApplicationFrameset whose content is the ConsoleFrameset, which
 * shows one console in a ConsoleFrame.
 */
public class ApplicationFrame extends Frame
{
    private final ApplicationFrameset m_frameset = new ApplicationFrameset();

    public ApplicationFrame()
    {
        setContentPane(m_frameset);
    }

    public ApplicationFrameset getApplicationFrameset()
    {
        return m_frameset;
    }

    public static class ApplicationFrameset extends Frame
    {
        private final ConsoleFrameset m_consoles = new ConsoleFrameset();

        public ApplicationFrameset()
        {
            setContentPane(m_consoles);
        }

        public ConsoleFrameset getConsoleFrameset()
        {
            return m_consoles;
        }

        /** The consoles' selector and the frame of the console shown. */
        public static class ConsoleFrameset extends AbstractContainer
        {
            private final ConsoleSelectorPane m_selector = new ConsoleSelectorPane();
            private ConsoleFrame m_frame;

            public ConsoleFrameset()
            {
                add(m_selector);
            }

            public void showConsole(Console console)
            {
                if (m_frame != null)
                    removeComponent(m_frame);
                m_frame = new ConsoleFrame(m_selector);
                m_frame.setConsole(console);
                add(m_frame);
            }

            public ConsoleFrame getConsoleFrame()
            {
                return m_frame;
            }
        }
    }

    /** The list of consoles the user picks from. */
    public static class ConsoleSelectorPane extends Component
    {
        protected void render(StringBuilder html)
        {
            html.append("<div").append(attributes()).append("></div>");
        }
    }
}
