package COM.TIBCO.hawk.console.hawkeye;

/**
 * Implemented by console applications that run inside a display and use its
 * shared console, instead of being started through main().
 */
public interface SharedConsoleApp
{
    /**
     * Called once, in place of main(), to start the application.
     *
     * @param console the shared console of the display
     * @param args the arguments configured for the application
     */
    public void initSharedConsoleApp(TIBHawkSharedConsole console, String[] args);
}
