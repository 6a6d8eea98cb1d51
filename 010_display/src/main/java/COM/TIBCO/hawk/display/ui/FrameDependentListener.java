package COM.TIBCO.hawk.display.ui;

/**
 * The interface for adding a listener for a frame dependent handler.
 */
public interface FrameDependentListener
{
    /**
     * States for transitions.
     */
    public static final int ANY    = 0;
    /**
     * The non-zero states are distinct bits (1, 2, 4, 8), so they can be combined; ANY is 0.
     */
    public static final int BACK   = 1;
    public static final int NEXT   = 2;
    public static final int CANCEL = 4;
    public static final int FINAL  = 8;

    /**
     * Called when a dependent, "dependent" on this for it's state
     * has changed.
     * @param obj The object that is causing the dependency.  Generally may be null.
     * @param state The transition state
     */
    public void onDependentChanged(Object obj, int state);

    /**
     * Called when a dependent needs refresh.
     */
    public void onDependentNeedRefresh();
}
