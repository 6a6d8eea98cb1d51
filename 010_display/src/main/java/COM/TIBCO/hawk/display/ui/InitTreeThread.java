package COM.TIBCO.hawk.display.ui;

import javax.swing.JTree;
import javax.swing.SwingUtilities;

/**
 * Builds the directory chooser's tree away from the event thread, then hands it to the chooser.
 */
public class InitTreeThread extends Thread
{
	static final String CNAME = InitTreeThread.class.getName();

	private DirectoryChooser _chooser;

	public InitTreeThread(DirectoryChooser chooser)
	{
		super("InitTreeThread");
		_chooser = chooser;
		// Daemon, so a long directory listing does not keep the JVM running after exit.
		setDaemon(true);
	}

	public void run()
	{
		final JTree tree = _chooser.prepareFilesTree();
		// The tree is handed over on the event thread, where Swing components must be changed.
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				_chooser.setTree(tree);
			}
		});
	}
}
