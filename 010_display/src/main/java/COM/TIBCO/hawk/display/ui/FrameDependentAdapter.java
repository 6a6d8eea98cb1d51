package COM.TIBCO.hawk.display.ui;

import java.util.Vector;

/**
 * A base class for all frame dependent handlers.
 */
public abstract class FrameDependentAdapter extends BasicListEditor
{
    /**
     * Written on each selection change but never read in this class.
     */
    private Object      selectedObject = null;
    private FrameDependentListener    _frameDependentListener;

    public FrameDependentAdapter(String borderTitle, Vector elem, boolean advance)
    {
       super(borderTitle, elem, advance);
    }

    /**
     * Perform the new operation and return the new object.  This should also
     * add it to the base list as applicable.
     * @return Object New object created, may be null.
     */
    public Object onNew()
    {
       // The default creates nothing; subclasses override this to add objects.
       return null;
    }

    /**
     * Perform the edit function.  Return true if the object has been appropriately
     * edited and should change state.
     */
    public boolean onEdit(Object object)
    {
       return true;
    }

    /**
     * Remove an object.  Return true if object should change state.  The specific
     * object removed will already have been removed from the list.
     */
    public boolean onRemove(Object object)
    {
       return true;
    }

    /** 
     * Return the object desired by a copy operation.  In general, the object
     * passed in will be cloned and returned.  This should NOT add the returned
     * object to the list.
     */
    public Object onCopy(Object object)
    {
       // The default returns the same instance, not a copy.
       return object;
    }

    /** 
     * Update the list elements from the given object.
     */
    public abstract void updateListElements(Object objs);

    /**
     * On selection changed view.
     */
    public boolean onSelectionChanged(Object object)
    {
       selectedObject = object;
       // Every selection is reported to the single listener as a NEXT transition.
       if (_frameDependentListener != null)
       {
           _frameDependentListener.onDependentChanged(object, FrameDependentListener.NEXT);
       }
       return true;
    }

    /**
     * Is new enabled?
     */
    public boolean isNewEnabled()
    {
       return true;
    }

    /**
     * Is edit enabled?
     */
    public boolean isEditEnabled()
    {
       return true;
    }

    /**
     * Is remove enabled?
     */
    public boolean isRemoveEnabled()
    {
       return true;
    }

    /**
     * Is copy enabled?
     */
    public boolean isCopyEnabled()
    {
       return true;
    }

    /**
     * Set the dependent listener for changes to obj.
     */
    public void addDependentListener(FrameDependentListener l)
    {
       // Only one listener is kept; a later call replaces the earlier one.
       _frameDependentListener = l;
    }
}
