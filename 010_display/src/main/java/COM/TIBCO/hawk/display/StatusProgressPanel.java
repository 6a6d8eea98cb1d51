/*
 * Status strip with a read-only text area on the left and a progress bar that animates while work
 * runs. startProgressBar starts a LoadThread that steps the bar through 0 to 30, one step per 100
 * ms wait, wrapping around. stopProgressBar sets shouldStop, drops the thread reference and
 * notifies lock to cut the wait short. The thread checks both shouldStop and whether loadThread
 * still refers to it, so a stopped thread exits even after a new one has started.
 * updateImmediately chooses between painting at once and queuing a repaint.
 */
package COM.TIBCO.hawk.display;

import COM.TIBCO.hawk.display.ui.StatusBar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;

public class StatusProgressPanel
    extends JPanel
    implements StatusBar {
  static final String CNAME = StatusProgressPanel.class.getName();
  private JProgressBar progressBar;
  private JTextArea statusArea;
  /**
   * Only one animating thread runs at a time: startProgressBar does nothing while this is
   * non-null.
   */
  private LoadThread loadThread = null;
  private boolean shouldStop;
  private boolean updateImmediately = false;
  /**
   * Guards the stop flag and is the monitor the thread waits on between steps.
   */
  private Object lock = new Object();

  public StatusProgressPanel(int statusAreaWidth, int progressBarWidth) {
    setLayout(new BorderLayout());
    setBackground(Color.lightGray);

    statusArea = new JTextArea(null, 0, 0);
    statusArea.setMargin(new Insets(5, 5, 5, 5));
    statusArea.setBorder(DisplayDefines.lightLoweredBorder);
    statusArea.setBackground(Color.lightGray);
    statusArea.setPreferredSize(new Dimension(statusAreaWidth, 20));
    statusArea.setFont(new Font("SansSerif", Font.BOLD, 12));
    statusArea.setEditable(false);

    progressBar = new JProgressBar();
    progressBar.setPreferredSize(new Dimension(progressBarWidth, 20));
    progressBar.setBorder(DisplayDefines.lightLoweredBorder);
    progressBar.setBackground(Color.lightGray);
    progressBar.setMinimum(0);
    progressBar.setMaximum(30);
    progressBar.setValue(0);

    add("West", statusArea);
    add(Box.createHorizontalStrut(25));
    add("Center", progressBar);
  }

  public void startProgressBar(boolean auto) {
    if (loadThread == null) {
      // Bounds are moved to 0,0 because the paint calls take rectangles in the component's own
      // coordinates.
      Rectangle r = statusArea.getBounds();
      r.x = 0;
      r.y = 0;
      if (updateImmediately) {
        statusArea.paintImmediately(r);
      }
      else {
        statusArea.doLayout();
      }
      r = progressBar.getBounds();
      r.x = 0;
      r.y = 0;
      if (updateImmediately) {
        progressBar.paintImmediately(r);
      }
      else {
        progressBar.repaint(r);
      }
      loadThread = new LoadThread();
      shouldStop = false;
      loadThread.start();
    }
  }

  public void startProgressBar() {
    startProgressBar(true);
  }

  /**
   * The reference is cleared and the lock notified, so a thread blocked in wait wakes and sees the
   * flag at once instead of after up to 100 ms.
   */
  public void stopProgressBar() {
    synchronized (lock) {
      shouldStop = true;
      loadThread = null;
      lock.notify();
    }
    writeText("");
  }

  public void incrementProgressBar() {
    progressBar.setValue(progressBar.getValue() + 1);
  }

  public void writeText(String text) {
    statusArea.setText(text);
  }

  public void setUpdateImmediately(boolean immediately) {
    updateImmediately = immediately;
  }

  class LoadThread
      extends Thread {
    public void run() {
      progressBar.setValue(0);
      progressBar.setMinimum(0);
      progressBar.setMaximum(30);

      while (!shouldStop && loadThread == this) {
        progressBar.setValue(progressBar.getValue() + 1);
        Rectangle r;
        r = progressBar.getBounds();
        r.x = 0;
        r.y = 0;
        if (updateImmediately) {
          progressBar.paintImmediately(r);
        }
        else {
          progressBar.repaint(r);
        }

// Sleep for a bit.
        synchronized (lock) {
          // Checked again under the lock, so a stop that arrived after the loop test is not missed
          // before waiting.
          if (shouldStop || loadThread != this) {
            break;
          }
          try {
            lock.wait(100);
          }
          catch (InterruptedException ie) {
          }
        }
        // Wraps after 30 steps, so one sweep takes roughly 3 seconds.
        if (progressBar.getValue() >= progressBar.getMaximum()) {
          progressBar.setValue(0);
        }
      }
      progressBar.setValue(0);
      // Clearing this, if it still refers to this thread, lets the next startProgressBar call create
      // a new thread.
      if (loadThread == this) {
        loadThread = null;
      }
    }
  }
}
