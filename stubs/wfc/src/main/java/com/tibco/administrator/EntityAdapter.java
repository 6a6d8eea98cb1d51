/* Stand-in for the administration server's consoles: only the members this project calls. */
package com.tibco.administrator;

import com.tibco.pof.authorization.AuthenticationContext;

/**
 * An entity as a detail pane edits it: a mutable clone is edited, applied and stored, or
 * released.
 */
public interface EntityAdapter
{
    public static class EntityException extends Exception
    {
        private static final long serialVersionUID = 1L;

        public EntityException(String message)
        {
            super(message);
        }
    }

    public Object getEntity();

    public String getName();

    public boolean isMutable();

    public boolean isNew();

    public EntityAdapter getMutableClone(AuthenticationContext context) throws EntityException;

    public void apply(AuthenticationContext context) throws EntityException;

    public void store(AuthenticationContext context) throws EntityException;

    public void breakLock(AuthenticationContext context) throws EntityException;

    public void release();

    public void refresh();
}
