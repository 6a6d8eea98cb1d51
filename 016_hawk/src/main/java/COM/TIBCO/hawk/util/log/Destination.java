/*
 * Integer codes that Log.setDestination switches on to pick System.out, System.err or a rotating
 * file.
 */
package COM.TIBCO.hawk.util.log;

/**
 * Constants providing logging destinations.
 */

public interface Destination
{

    public static final int CONSOLE = 0;

    public static final int STDOUT = 1;

    public static final int STDERR = 2;

    public static final int LOGFILE = 3;
}
