/*
 * Holds one user-defined trace level: its numeric code, a user string, a display label and help
 * text. The equals method takes a TraceUserCode and compares codes only, so it overloads rather
 * than overrides Object.equals, and hash-based collections or calls through an Object reference do
 * not use it.
 */
package COM.TIBCO.hawk.utilities.trace;

class TraceUserCode
{
	//-------------------------------------------------------------------------------------------
	// Instance Variables
	//-------------------------------------------------------------------------------------------
        protected int    code;
        protected String user;
        protected String label;
        protected String help;

	//-------------------------------------------------------------------------------------------
	// Constructors
	//-------------------------------------------------------------------------------------------

        protected TraceUserCode(int c, String u, String h)
        {
            code  = c;
            user  = u;
	    // Without a separate label, the user string doubles as the label.
	    label = u; 
            help  = h;
        }

        protected TraceUserCode(int c, String u, String l, String h)
        {
            code  = c;
            user  = u;
	    label = l; 
            help  = h;
        }
 
	//-------------------------------------------------------------------------------------------
	// Methods
	//-------------------------------------------------------------------------------------------

        protected boolean equals(TraceUserCode u)
        { return code == u.code; }

        protected int getCode()
        { return code; }

        protected String getUser()
        { return user; }
}
