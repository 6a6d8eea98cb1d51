/*
 * Keeps a schedule as a bit mask with one bit per calendar unit, where the first "actual size"
 * bits are the real units and bits up to "max size" are extra selector bits that subclasses use.
 * Subclasses supply the default mask, a type name for error text and the test that maps a calendar
 * onto bits; inSchedule(Date) converts a Date in the default time zone and passes it to that test.
 * Masks are edited by index through include and exclude, which reject indexes outside the max
 * size. They are serialized as a string of '1' and '0' characters through toCharArray and setBits.
 */
package COM.TIBCO.hawk.config.rbengine.schedule.impl;

import java.util.BitSet;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public abstract class ScheduleBitSet implements Cloneable
{
    static String CNAME = ScheduleBitSet.class.getName();

    /**
     * Owned by this instance: clone and the copy constructor each give the copy its own BitSet,
     * while the (int, BitSet) constructor keeps the one passed in.
     */
    private BitSet _bsBits;

    ScheduleBitSet(int nBits)
    {
        this(nBits, nBits);
    }

    ScheduleBitSet(int nBits, int msxSize)
    {
        // Both sizes must be set before setDefaults runs, because subclass defaults call include,
        // whose index check reads the max size.
        _actualSize = nBits;
        _maxSize = msxSize;
        _bsBits = new BitSet( nBits );
        setDefaults();
    }

    boolean inSchedule(Date d)
    {
        GregorianCalendar gc = new GregorianCalendar(TimeZone.getDefault());
        gc.setTime(d);
        return inSchedule(gc);
    }

    public void include( int bit )
    {
        checkIndex(bit, true);
        _bsBits.set(bit);
    }

    public void include( int begin, int end )
    {
        checkIndex(begin, true);
        checkIndex(end, true);
        // Both ends are inclusive, so include(1, 5) sets five bits; if begin is greater than end,
        // nothing changes.
        for (int i = begin; i <= end; ++i)
        {
            _bsBits.set(i);
        }
    }

    public void exclude( int bit )
    {
        checkIndex(bit, true);
        _bsBits.clear(bit);
    }

    public void exclude( int begin, int end )
    {
        checkIndex(begin, true);
        checkIndex(end, true);
        for (int i = begin; i <= end; ++i)
        {
            _bsBits.clear(i);
        }
    }

    /**
     * No range check here: BitSet.get returns false for any index past the set's end and throws
     * for a negative index.
     */
    public boolean isIncluded( int iIndex )
    {
        return _bsBits.get(iIndex);
    }

    public void includeAll()
    {
        // Covers the extra selector bits as well as the actual units.
        int iSize = getMaxSize();
        for (int i = 0; i < iSize; ++i)
        {
            _bsBits.set(i);
        }
    }


    public void excludeAll()
    {
        int iSize = getMaxSize();
        for (int i = 0; i < iSize; ++i)
        {
            _bsBits.clear(i);
        }
    }

    /**
     * Runs from the base constructor before any subclass constructor body, so an override may use
     * only static constants and the state set here.
     */
    abstract void setDefaults();

    public boolean equals(Object o)
    {
        // Equality depends only on the bit contents; the sizes and the concrete subclass are not
        // compared.
        if ((o != null) && (o instanceof ScheduleBitSet))
        {
            return _bsBits.equals( ((ScheduleBitSet)o)._bsBits );
        }
        else
            return false;
    }

    protected Object clone() throws CloneNotSupportedException
    {
        ScheduleBitSet clone = (ScheduleBitSet) super.clone();
        clone._actualSize = this._actualSize;
        // Object.clone copies the BitSet reference, so the mask is cloned here to keep the copy's
        // edits separate from the original.
        clone._bsBits =  (BitSet) this._bsBits.clone();
        return clone;
    }

    public String toString()
    {
        return new String( toCharArray() );
    }

    // internal use
    private int _actualSize = 0;
    /**
     * Bit count including any subclass selector bits; it equals the actual size when the
     * constructor is given one size.
     */
    private int _maxSize = 0;

    ScheduleBitSet(ScheduleBitSet scheduleBitSet)
    {
        this(scheduleBitSet.getActualSize(), (BitSet)scheduleBitSet.getBitset().clone() );
        _maxSize = scheduleBitSet.getMaxSize();
    }

    /**
     * Does not call setDefaults and leaves the max size at zero, so callers must set it, as the
     * copy constructor does.
     */
    ScheduleBitSet(int iSize, BitSet bitset)
    {
        _actualSize = iSize;
        _bsBits = bitset;
    }

    abstract boolean inSchedule(GregorianCalendar gc);

    BitSet getBitset()
    {
        return _bsBits;
    }

    int getActualSize()
    {
        return _actualSize;
    }

    int getMaxSize()
    {
        return _maxSize;
    }

    /**
     * Position i becomes set for '1' and clear for any other character; bits past the string's
     * length keep their old values.
     */
    void setBits( char[] bits )
    {
        for (int i = 0; i < bits.length; ++i)
        {
            if (bits[i] == '1')
                _bsBits.set(i);
            else
                _bsBits.clear(i);
        }
    }

    char[] toCharArray()
    {
        int iSize = getMaxSize();
        char[] ca = new char[iSize];
        for (int i = 0; i < iSize; ++i)
        {
            if ( _bsBits.get(i) )
                ca[i] = '1';
            else
                ca[i] = '0';
        }
        return ca;
    }

    /**
     * Number of leading bits that isAllOff inspects; a subclass can raise it to cover its selector
     * bits.
     */
    int getCheckAllOffSize()
    {
        return getActualSize();
    }

    public boolean isAllOn()
    {
        isAllOff();
        int iSize = getActualSize();
        for (int i = 0; i < iSize; ++i)
        {
            if ( !_bsBits.get(i) )
                return false;
        }
        return true;
    }

    public boolean isAllOff()
    {
        int iSize = getCheckAllOffSize();
        for (int i = 0; i < iSize; ++i)
        {
            if ( _bsBits.get(i) )
                return false;
        }
        return true;
    }

    //
    // Sets all bits to opposite state
    void toggle()
    {
        // Only the actual units are flipped; selector bits above them keep their state.
        int iSize = getActualSize();
        for (int i = 0; i < iSize; ++i)
        {
            if ( _bsBits.get(i) )
                _bsBits.clear(i);
            else
                _bsBits.set(i);
        }
    }

    abstract String getType();
    // With allowSpecial the index is checked against the max size
    // (including extra bits), otherwise against the actual size.
    void checkIndex(int index, boolean allowSpecial) throws IllegalArgumentException
    {
        // Example for a 7/12 mask: index 9 passes with allowSpecial and fails without it.
        if (index < 0)
            throw new IllegalArgumentException( "Invalid index for " + getType() + ": " + index);

        if( allowSpecial )
        {
            if (index >= getMaxSize() )
                throw new IllegalArgumentException( "Invalid index for " + getType() + ": " + index);
        }
        else
        {
            if (index >= getActualSize() )
                throw new IllegalArgumentException( "Invalid index for " + getType() + ": " + index);
        }
    }
}
