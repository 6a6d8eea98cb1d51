/*
 * Holds one trace category: an integer code plus user name, display label and help text. Identity
 * is decided by the code alone.
 */
package COM.TIBCO.hawk.utilities.trace;

class TraceUserCode 
{

    /**
     * With no separate label given, the user string doubles as the label.
     */
    protected
    TraceUserCode(int c,
		  String u,
		  String h)
    {
	code = c;
	user = u;
	label = u;
	help = h;
    }

    protected 
    TraceUserCode(int c,
		  String u,
		  String l,
		  String h)
    {
	code = c;
	user = u;
	label = l;
	help = h;
    }

    /**
     * Compares only code, so entries with equal codes but different text count as equal.
     */
    protected
    boolean equals(TraceUserCode userCode)
    {
	if (code == userCode.code)
	    return(true);
	else
	    return(false);
    }

    protected
    int getCode()
    {
	return(code);
    }

    protected
    String getUser()
    {
	return(user);
    }

    protected
    int code;

    protected
    String user;

    protected
    String label;

    protected
    String help;

}
