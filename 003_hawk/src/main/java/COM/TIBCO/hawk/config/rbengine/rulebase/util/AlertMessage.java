/*
 * Abstract serializable holder for an alert's message text. The constructor rejects a null or
 * empty message, and two alerts are equal when their texts match, whatever their concrete
 * subclass.
 */
package COM.TIBCO.hawk.config.rbengine.rulebase.util;

import java.io.Serializable;

public abstract class AlertMessage implements Serializable
{
    private String msg = null;

    /**
     * Package-private, so only classes in this package can build an alert through this
     * constructor.
     */
    AlertMessage( String msg )
    {
        if( msg == null || msg.equals("") ) {
            throw new IllegalArgumentException( "alert msg string may not be null or empty string" );
        }
        this.msg = msg;
    }

    public String getMessage()
    {
        return this.msg;
    }

    /**
     * indicates whether some other object is "equal to" this one.
     */
    public boolean equals( Object obj )
    {
        if( !( obj instanceof AlertMessage ) ) return false;
        AlertMessage am = ( AlertMessage )obj;
        if( ! msg.equals( am.getMessage() ) ) return false;
        return true;
    }
}
