/* Stand-in for the messaging library's Java API (com.tibco.tibrv): only the members this project calls. */
package com.tibco.tibrv;

/**
 * Something that gets dispatched from a queue: a listener's message or a timer's tick.
 */
public abstract class TibrvEvent
{
    int			id;
    TibrvQueue		queue;
    Object		closure;
    volatile boolean	destroyed;

    public Object	getClosure()
    {
	return closure;
    }

    public TibrvQueue	getQueue()
    {
	return queue;
    }

    /**
     * Ids start at 1, so an id of 0 means never registered.
     */
    public boolean	isValid()
    {
	return !destroyed && id != 0;
    }

    /**
     * Releasing the id also unsubscribes a listener from its transport.
     */
    public void		destroy()
    {
	destroyed = true;
	TibrvImpl.release(id);
    }

    /**
     * Returns false; a listener returns true.
     */
    public boolean	isListener()
    {
	return false;
    }

    public boolean	isTimer()
    {
	return false;
    }

    abstract void	fire();
}
