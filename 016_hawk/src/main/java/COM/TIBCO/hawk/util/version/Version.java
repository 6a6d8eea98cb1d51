/*
 * Holds a major, minor and update version triple, read from a colon-separated string or three
 * ints, and written back in the same colon form by toString.
 */
package COM.TIBCO.hawk.util.version;

import java.util.Date;
import java.util.StringTokenizer;

public class Version
{	
	private Integer major;
	private Integer minor;	
	private Integer update;
	private Date builddate;
	
		
	public Version(String versionString)
	{
		if (versionString == null)
		{
			major = new Integer(0);
			minor = new Integer(0);
			update = new Integer(0);
		}
		else
		{
			// Needs at least three colon-separated numbers, e.g. "4:1:2" gives 4, 1 and 2. Fewer
			// tokens throw NoSuchElementException, a non-numeric token throws
			// NumberFormatException, and tokens after the third are ignored.
			StringTokenizer st = new StringTokenizer(versionString, ":");
			major = new Integer(st.nextToken());
			minor = new Integer(st.nextToken());
			update = new Integer(st.nextToken());
		}
	}
	
	public Version(int major, int minor, int update)
	{
		this.major = new Integer(major);
		this.minor = new Integer(minor);
		this.update = new Integer(update);		
	}
		
	public int getMajor()
	{
		return major.intValue() ;
	}

	public int getMinor()
	{
		return minor.intValue() ;
	}	
	public int getUpdate()
	{
		return update.intValue() ;
	}
	
	
	/**
	 * True when the majors match and obj's minor and update are each no greater than this one's;
	 * for example, 2:5:0 against 2:3:9 passes on minor and fails on update, since 9 > 0.
	 */
	public boolean equals(Object obj)
	{
		if(((Version)obj).getMajor() != getMajor())
		{
			return false;
		}
		if(((Version)obj).getMinor() > getMinor())
		{
			return false;
		}
		if(((Version)obj).getUpdate() > getUpdate())
		{
			return false;
		}
		
		return true;
	}


	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(major.toString());
		buffer.append(":");
		buffer.append(minor.toString());
		buffer.append(":");
		buffer.append(update.toString());		
		
		return buffer.toString();
	}

}
