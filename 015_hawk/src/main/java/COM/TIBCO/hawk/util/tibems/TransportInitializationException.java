/*
 * Wraps a failure to create a JMS transport and records as its cause the deepest error it can
 * reach: a TibrvException's internal error, or the result of a getLinkedException method when the
 * cause has one, falling back to the cause itself.
 */
package COM.TIBCO.hawk.util.tibems;

import com.tibco.tibrv.TibrvException;

import java.lang.reflect.Method;

/**
 * Exception while creating the TibrvTransport
 */
public class TransportInitializationException extends java.lang.Exception {
    static final long serialVersionUID = 8239784152118610684L;

    TransportInitializationException(String msg) {
        super(msg);
    }

    TransportInitializationException(String msg, java.lang.Throwable cause) {
        super(msg);
        if (cause == null)
            return;
        Throwable lowerCause = null;
        if (cause instanceof TibrvException)
            lowerCause = ((TibrvException) cause).internal;
        else
            try {
                // getMethod throws when the method does not exist; the catch absorbs that and the
                // original cause is used instead.
                Method m = cause.getClass().getMethod("getLinkedException", null);
                if (m != null)
                    lowerCause = (Throwable) m.invoke(cause, (Object[]) null);
            } catch (Throwable e) {
                //ignore
            }
        if (lowerCause == null)
            lowerCause = cause;
        // initCause is called by reflection, and any failure here leaves the exception without a
        // cause.
        try {
            Method m = this.getClass().getMethod("initCause", Throwable.class);
            if (m != null)
                m.invoke(this, lowerCause);
        } catch (Throwable e) {
            //ignore
        }
    }
}
