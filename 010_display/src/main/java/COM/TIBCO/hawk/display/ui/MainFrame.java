package COM.TIBCO.hawk.display.ui;

/**
 * The display's main window. It stays visible until the display exits.
 */
public class MainFrame extends TopLevelFrame
{
	static final String CNAME = MainFrame.class.getName();

	public MainFrame()
	{
		super();
		setAlwaysVisible(true);
	}
}
