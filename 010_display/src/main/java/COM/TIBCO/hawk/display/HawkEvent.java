/*
 * Ties one display to a new host collection and to an event manager built on that collection, and
 * creates the message display handler. The console display and the handler are static, so all
 * instances share them. Each constructor call replaces the handler. showConsoleDisplay,
 * addMessageToConsole and getConsoleMsgDisplay each create the console on first use.
 */
package COM.TIBCO.hawk.display;

import COM.TIBCO.hawk.display.msgdisplay.MessageDisplayHandler;

public class HawkEvent {
    static final String CNAME = HawkEvent.class.getName();

    private HawkDisplay            _display;
    private HawkEventManager       _hEvm;
    private HostContainerCollection _hCollection;

    private static ConsoleMessageDisplay _consoleDisplay;
    private static MessageDisplayHandler _msgDisplayHandler;

    public HawkEvent(HawkDisplay disp) {
        _display     = disp;
        _hCollection = new HostContainerCollection ();
        _hEvm        = new HawkEventManager (_hCollection);

        // Replaces the shared handler, so getMsgDisplayHandler returns the one from the latest
        // instance.
        _msgDisplayHandler = new MessageDisplayHandler (this);
    }

    public void showConsoleDisplay()  {
        if (_consoleDisplay == null) {
            _consoleDisplay = new ConsoleMessageDisplay ();
        }
        _consoleDisplay.makeConsoleDisplayVisible ();
    }

    public void addMessageToConsole (String msg)   {
        if (_consoleDisplay == null) {
            _consoleDisplay = new ConsoleMessageDisplay ();
        }
        _consoleDisplay.addMessage (msg);
    }

    public static ConsoleMessageDisplay getConsoleMsgDisplay() {
        if (_consoleDisplay == null)
            _consoleDisplay = new ConsoleMessageDisplay ();
        return _consoleDisplay;
    }

    public HawkEventManager getEventManager() {
        return _hEvm;
    }

    public HawkDisplay getDisplay() {
        return _display;
    }

    public HostContainerCollection getCollection () {
        return _hCollection;
    }

    public static MessageDisplayHandler getMsgDisplayHandler () {
            return _msgDisplayHandler;
    }

    /**
     * Unlike getConsoleMsgDisplay, this never creates the console and returns null until something
     * else has.
     */
    public static ConsoleMessageDisplay getConsoleMessageDisplay() {
        return _consoleDisplay;
    }
}
