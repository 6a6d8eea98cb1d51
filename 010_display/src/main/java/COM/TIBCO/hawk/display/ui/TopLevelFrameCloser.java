package COM.TIBCO.hawk.display.ui;

/**
 * Interface for handling operations which need
 * to be performed when a frame is closed.
 *
 */
public interface TopLevelFrameCloser {
  
  /**
   * Action to perform when the frame is closed.
   */
  public void onClosing();
  
}
