package COM.TIBCO.hawk.config.rbengine.schedule;

import COM.TIBCO.hawk.config.rbengine.RBEConfigObject;
import COM.TIBCO.hawk.config.rbengine.RBEConfigObjectException;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;
import COM.TIBCO.hawk.util.xml.XmlElementNode;
import COM.TIBCO.hawk.util.xml.XmlReader;
import COM.TIBCO.hawk.util.xml.XmlWriter;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.CRC32;

import org.w3c.dom.NodeList;

/**
 * The schedules of the rulebase engine: named schedules and the named
 * period groups they may refer to. Schedules and period groups are
 * kept by name and written sorted by name.
 */
public class Schedules implements RBEConfigObject, Cloneable
{
    /**
     * Class name used as the source of log messages.
     */
    static String CNAME = Schedules.class.getName();

    /**
     * The default file extension for schedules
     */
    public final static String FILE_EXTENSION = ".hsf";
    /**
     * schedules name -- default
     */
    public static String SchedulesName = "schedules";
    /**
     * Built once at class load from SchedulesName.
     */
    public static String SchedulesFileName = SchedulesName + FILE_EXTENSION;

    private String _name;
    private Attributes _attributes;
    private Hashtable _schedules;
    private Hashtable _periodGroups;

    public
    Schedules()
    {
        // Default name; fromXML replaces it only when the document has a Name element.
        _name = SchedulesName;
        _attributes = new Attributes();
        _schedules = new Hashtable();
        _periodGroups = new Hashtable();
    }

    /**
     * Construct the schedules, reading them from the XML document.
     *
     * @param reader the reader with the XML document of the HSF file
     * @throws ScheduleException any exception reading from the stream
     */
    public
    Schedules( Reader reader )
    throws ScheduleException
    {
        // Runs first so that both tables exist before fromXML fills them.
        this();
        try {
            XmlElementNode node = XmlReader.getXmlElement( reader );
            // A null element means the reader gave no parsable document.
            if( node == null ) {
                throw new ScheduleException( "Could not parse schedules xml" );
            }
            fromXML( node );
        }
        catch( ScheduleException se ) {
            // Rethrown as is, so a ScheduleException is not wrapped a second time.
            throw se;
        }
        catch( Exception e ) {
            throw new ScheduleException( e );
        }
    }

    public String
    getName()
    {
        return _name;
    }

    public String
    getFileExtension()
    {
        return FILE_EXTENSION;
    }

    public Attributes
    getAttributes()
    {
        return _attributes;
    }

    /**
     * Set the attributes; a copy is stored.
     */
    public void
    setAttributes( Attributes attributes )
    {
        try {
            _attributes = (Attributes) attributes.clone();
        }
        catch( CloneNotSupportedException e ) {}
    }

    //
    // Schedules
    //

    /**
     * Returns the schedules sorted by name.
     */
    public Schedule[]
    getSchedules()
    {
        Schedule[] schedules = new Schedule[_schedules.size()];
        // Sorted by the String natural order of the names, so upper-case names come before
        // lower-case ones.
        sort( _schedules, schedules );
        return schedules;
    }

    /**
     * Replaces all schedules with the given ones.
     */
    public void
    setSchedules( Schedule[] schedules )
    {
        // A new table drops every earlier schedule. If two given schedules share a name, the later
        // one stays.
        _schedules = new Hashtable();
        for( int i = 0; i < schedules.length; i++ ) {
            addSchedule( schedules[i] );
        }
    }

    /**
     * Adds a schedule, replacing one of the same name.
     */
    public void
    addSchedule( Schedule schedule )
    {
        _schedules.put( schedule.getName(), schedule );
        // Passes this object so the schedule resolves its period group references against these
        // groups. Null names mean nothing is being renamed.
        schedule.updateReferences( this, null, null );
    }

    public void
    removeSchedule( String name )
    {
        _schedules.remove( name );
    }

    /**
     * Returns the name of a schedule that uses the named period group, or
     * null if none does.
     */
    public String
    getScheduleUsingPeriodGroup( String name )
    {
        // Searched in name order, so when several schedules use the group, the first by name is
        // returned.
        Schedule[] schedules = getSchedules();
        for( int i = 0; i < schedules.length; i++ ) {
            if( schedules[i].usesPeriodGroup( name ) ) return schedules[i].getName();
        }
        return null;
    }

    //
    // Period groups
    //

    /**
     * Returns the period groups sorted by name.
     */
    public PeriodGroup[]
    getPeriodGroups()
    {
        PeriodGroup[] periodGroups = new PeriodGroup[_periodGroups.size()];
        sort( _periodGroups, periodGroups );
        return periodGroups;
    }

    /**
     * Replaces all period groups with the given ones.
     */
    public void
    setPeriodGroups( PeriodGroup[] periodGroups )
    {
        _periodGroups = new Hashtable();
        for( int i = 0; i < periodGroups.length; i++ ) {
            _periodGroups.put( periodGroups[i].getName(), periodGroups[i] );
        }
        // Every schedule is refreshed, because the groups it refers to may have been replaced.
        updateReferences( null, null );
    }

    public PeriodGroup
    getPeriodGroup( String name )
    {
        return (PeriodGroup) _periodGroups.get( name );
    }

    /**
     * Adds a period group, replacing one of the same name.
     */
    public void
    addPeriodGroup( PeriodGroup periodGroup )
    {
        _periodGroups.put( periodGroup.getName(), periodGroup );
        // A group that replaces one of the same name is picked up by every schedule that refers to
        // that name.
        updateReferences( null, null );
    }

    public void
    removePeriodGroup( PeriodGroup periodGroup )
    {
        _periodGroups.remove( periodGroup.getName() );
        // Schedules that still name the removed group are refreshed here.
        // getScheduleUsingPeriodGroup finds them beforehand.
        updateReferences( null, null );
    }

    /**
     * Renames a period group and the references to it.
     */
    public void
    renamePeriodGroup( String oldName, String newName )
    {
        // An unknown oldName still renames the references in the schedules. A group already named
        // newName is replaced by the put below.
        PeriodGroup periodGroup = (PeriodGroup) _periodGroups.remove( oldName );
        if( periodGroup != null ) {
            // The name is set before the put so the key and the group's own name agree.
            periodGroup.setName( newName );
            _periodGroups.put( newName, periodGroup );
        }
        updateReferences( oldName, newName );
    }

    private void
    updateReferences( String oldName, String newName )
    {
        for( Enumeration e = _schedules.elements(); e.hasMoreElements(); ) {
            ((Schedule)e.nextElement()).updateReferences( this, oldName, newName );
        }
    }

    //
    // Checksum, equality and copies
    //

    /**
     * Get the checksum of the schedules; the attributes (change stamps)
     * are left out.
     */
    public long
    getChecksum()
    {
        CRC32 checksumCRC = new CRC32();
        // The bytes are in the platform default charset.
        checksumCRC.update( checksumXML().getBytes() );
        return checksumCRC.getValue();
    }

    /**
     * Same layout as toXML but without the attributes, so change stamps never alter the checksum.
     */
    String
    checksumXML()
    {
        try {
            StringWriter sw = new StringWriter();
            XmlWriter out = new XmlWriter( sw );
            out.writeStartTag( "Schedules" );
            out.writeNodeValue( "Name", _name, true );
            bodyToXML( out );
            out.writeEndTag( "Schedules" );
            out.flush();
            return sw.toString();
        }
        catch( IOException e ) {
            return "";
        }
    }

    /**
     * Schedules are equal when their checksums are.
     */
    public boolean
    equals( Object obj )
    {
        if( !( obj instanceof Schedules ) ) return false;
        // Compares checksums only, so attributes play no part in equality.
        return getChecksum() == ((Schedules) obj).getChecksum();
    }

    /**
     * Returns a deep copy of the schedules.
     */
    public Object
    clone()
    throws CloneNotSupportedException
    {
        // super.clone shares the tables. Each one is replaced below so the copy shares no table
        // with this object.
        Schedules clone = (Schedules) super.clone();
        clone._attributes = (Attributes) _attributes.clone();
        // Groups are copied before the schedules, so addSchedule binds the copied schedules to the
        // copied groups and not to this object's groups.
        clone._periodGroups = new Hashtable();
        for( Enumeration e = _periodGroups.elements(); e.hasMoreElements(); ) {
            PeriodGroup pg = (PeriodGroup)((PeriodGroup) e.nextElement()).clone();
            clone._periodGroups.put( pg.getName(), pg );
        }
        clone._schedules = new Hashtable();
        for( Enumeration e = _schedules.elements(); e.hasMoreElements(); ) {
            clone.addSchedule( (Schedule)((Schedule) e.nextElement()).clone() );
        }
        return clone;
    }

    //
    // XML
    //

    public void
    toXML( Writer writer )
    throws RBEConfigObjectException
    {
        try {
            XmlWriter out;
            // The Object casts let this compile whatever the type relation between Writer and
            // XmlWriter is. An XmlWriter passed in is used directly rather than wrapped.
            if( (Object) writer instanceof XmlWriter ) {
                out = (XmlWriter) (Object) writer;
            } else {
                out = new XmlWriter( writer );
            }
            toXML( out );
        }
        catch( IOException e ) {
            Log.error( CNAME, MsgId.MSG_ID_01, "Schedules::toXML() - Unable to write to output stream.\n" +
                       " Exception: " + e );
            // Logged, then passed on wrapped in a ScheduleException.
            throw new ScheduleException( e );
        }
    }

    protected void
    toXML( XmlWriter out )
    throws IOException, RBEConfigObjectException
    {
        out.writeStartTag( "Schedules" );
        out.writeNodeValue( "Name", _name, true );
        // Attributes are written only here, not in checksumXML.
        _attributes.toXML( out );
        bodyToXML( out );
        out.writeEndTag( "Schedules" );
        out.flush();
    }

    private void
    bodyToXML( XmlWriter out )
    throws IOException
    {
        PeriodGroup[] periodGroups = getPeriodGroups();
        out.writeStartTag( "periodGroups" );
        for( int i = 0; i < periodGroups.length; i++ ) {
            periodGroups[i].toXML( out );
        }
        out.writeEndTag( "periodGroups" );

        Schedule[] schedules = getSchedules();
        out.writeStartTag( "scheduleList" );
        for( int i = 0; i < schedules.length; i++ ) {
            schedules[i].toXML( out );
        }
        out.writeEndTag( "scheduleList" );
    }

    void
    fromXML( XmlElementNode node )
    throws RBEConfigObjectException
    {
        // Name is optional.
        String name = node.getStringByTagName( "Name" );
        if( name != null ) _name = name;
        _attributes = new Attributes( node );

        // Groups are loaded before schedules so that addSchedule can resolve the schedules'
        // references to them. Elements are found by tag name, so their order in the document does
        // not matter.
        XmlElementNode list = node.getElementByTagName( "periodGroups" );
        if( list != null ) {
            NodeList items = list.getElementsByTagName( "periodGroup" );
            for( int i = 0; i < items.getLength(); i++ ) {
                PeriodGroup pg = new PeriodGroup( (XmlElementNode) items.item( i ) );
                // Of two groups with the same name, the later one stays.
                _periodGroups.put( pg.getName(), pg );
            }
        }
        list = node.getElementByTagName( "scheduleList" );
        if( list != null ) {
            NodeList items = list.getElementsByTagName( "schedule" );
            for( int i = 0; i < items.getLength(); i++ ) {
                addSchedule( new Schedule( (XmlElementNode) items.item( i ) ) );
            }
        }
    }

    /**
     * Fills the array with the table's values in name order.
     */
    private static void
    sort( Hashtable table, Object[] sorted )
    {
        // The array must hold at least table.size() entries. Keys are Strings, so they sort by
        // natural order.
        Object[] keys = table.keySet().toArray();
        java.util.Arrays.sort( keys );
        for( int i = 0; i < keys.length; i++ ) {
            sorted[i] = table.get( keys[i] );
        }
    }
}
