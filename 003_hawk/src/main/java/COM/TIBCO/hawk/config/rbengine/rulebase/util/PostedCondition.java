/*
 * Serializable named condition. The constructor rejects a null or empty name, equals compares only
 * the names, and toString wraps the name as PostedCondition{name}.
 */
package COM.TIBCO.hawk.config.rbengine.rulebase.util;

import java.io.Serializable;

/**
 * Posted Condition
 *
 */
public class PostedCondition implements Serializable
{
    private String name;

    public PostedCondition( String name )
    {
        if( name == null || name.equals("") ) {
            throw new IllegalArgumentException( "posted condition name may not be null or empty string" );
        }
        this.name = name;
    }

    public String getName()
    {
        return this.name;
    }

    public boolean equals( Object obj )
    {
        if( !( obj instanceof PostedCondition ) ) return false;
        PostedCondition pc = ( PostedCondition )obj;
        // The constructor guarantees both names are non-null, so this call cannot throw and
        // compares the texts directly.
        if( ! name.equals( pc.getName() ) ) return false;
        return true;
    }

    public String toString()
    {
        return "PostedCondition{" + name + "}";
    }
}
