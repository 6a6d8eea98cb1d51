/*
 * Declares status text output and start, stop and increment operations for a progress bar.
 */
package COM.TIBCO.hawk.display.ui;

public interface StatusBar
{
  public void writeText(String message);
  public void startProgressBar(boolean determinent);
  public void stopProgressBar();
  public void incrementProgressBar();
}
