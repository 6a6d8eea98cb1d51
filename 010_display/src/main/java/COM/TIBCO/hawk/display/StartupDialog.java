/*
 * Shows a centered startup window while the display initializes: a status label above a progress
 * bar, with a wait cursor. The constructor builds and shows the frame at once. Callers then report
 * progress through setStep and call close when done. Closing the window instead goes through
 * onClosing to terminate, which disposes the frame and ends the display with status 0.
 */
package COM.TIBCO.hawk.display;

import COM.TIBCO.hawk.display.ui.TopLevelFrame;
import COM.TIBCO.hawk.display.ui.TopLevelFrameCloser;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class StartupDialog
    extends JPanel
    implements TopLevelFrameCloser {
  static final String CNAME = StartupDialog.class.getName();
  private HawkDisplay display;
  private TopLevelFrame frame;
  private JLabel progressLabel;
  private JProgressBar progressBar;

  StartupDialog(HawkDisplay display, int maxSteps) {
    this.display = display;
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

    Dimension d = new Dimension(525, 20);
    progressLabel = new JLabel("TIBCO Hawk Display initializing, please wait...");
    progressLabel.setAlignmentX(.5f);
    progressLabel.setMaximumSize(d);
    progressLabel.setPreferredSize(d);
    add(progressLabel);
    add(Box.createRigidArea(new Dimension(1, 20)));

    progressBar = new JProgressBar();
    progressLabel.setLabelFor(progressBar);
    progressBar.setAlignmentX(.5f);
    progressBar.setMinimum(0);
    progressBar.setMaximum(maxSteps);
    progressBar.setValue(0);
    add(progressBar);

    frame = new TopLevelFrame("TIBCO Hawk Display Startup ...", this);
    frame.getContentPane().add(this, BorderLayout.CENTER);
    frame.setSize(525, 200);
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // Centers the 525 by 200 frame; on a 1920 by 1080 screen it lands at 698, 440.
    frame.setLocation(screenSize.width / 2 - 525 / 2,
                      screenSize.height / 2 - 200 / 2);
    frame.show();
    frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  }

  public void onClosing() {
    terminate();
  }

  public Insets getInsets() {
    return new Insets(40, 30, 20, 30);
  }

  /**
   * step is treated as zero-based: step 0 sets the bar to 1 of maxSteps, so the last step,
   * maxSteps - 1, fills it.
   */
  public void setStep(String title, int step) {
    progressLabel.setText(title);
    progressBar.setValue(++step);
  }

  public void close() {
    frame.dispose();
  }

  public void terminate() {
    close();
    display.terminate(0);
  }

}
