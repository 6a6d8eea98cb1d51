/*
 * Describes one argument or return parameter: its name, help, type string, sample value, two
 * choice lists, a constant flag, four integer codes and auxiliary data. The integer codes are only
 * stored and returned here, and nothing in this class reads their meaning. Public fields can be
 * assigned directly or through the setters. getFieldValue gives Checkable reflective access to
 * them.
 */
package COM.TIBCO.hawk.ami.loader;

import COM.TIBCO.hawk.utilities.misc.Checkable;

import java.lang.reflect.Field;
import java.util.Vector;

public class AmiParameterDescriptor
    implements Checkable {

    /*--------------------- members --------------------*/

    public String
        name,
        help,
        type;

    public Object
        sampleValue;

    /**
     * The two lists are kept apart, and both are null until they are assigned.
     */
    public Vector
        valueChoices,
        legalValueChoices;

    /**
     * constant reads as false until it is set, and its getter is constant(), not isConstant.
     */
    public boolean
        constant;

    /**
     * All four codes read as 0 until their setters run.
     */
    public int
        typeIndex,
        hawkReturnType,
        appUsageType,
        auxIntValue;

    // Auxiliary data
    public Object
        auxData;

    /*---------------------- methods ---------------------*/

    public String getName() {
        return (name);
    }

    public String getHelp() {
        return (help);
    }

    public String getType() {
        return (type);
    }

    public Object getSampleValue() {
        return (sampleValue);
    }

    public Vector getValueChoices() {
        return (valueChoices);
    }

    public Vector getLegalValueChoices() {
        return (legalValueChoices);
    }

    public boolean constant() {
        return (constant);
    }

    public Object getAuxData() {
        return (auxData);
    }

    public int getTypeIndex() {
        return (typeIndex);
    }

    public int getHawkReturnType() {
        return (hawkReturnType);
    }

    public int getAppUsageType() {
        return (appUsageType);
    }

    public int getAuxIntValue() {
        return (auxIntValue);
    }

    public void setSampleValue(Object sampleValue) {
        this.sampleValue = sampleValue;
    }

    /**
     * The parameter is named type, but it sets typeIndex and leaves the type string unchanged.
     */
    public void setTypeIndex(int type) {
        typeIndex = type;
    }

    public void setHawkReturnType(int type) {
        hawkReturnType = type;
    }

    public void setAppUsageType(int type) {
        appUsageType = type;
    }

    public void setAuxIntValue(int value) {
        auxIntValue = value;
    }

    public void setAuxData(Object auxData) {
        this.auxData = auxData;
    }

    /**
     * A failed read gives "NA" instead of an exception, and an int field such as typeIndex comes
     * back as an Integer.
     */
    public Object getFieldValue(Field field) {
        try {
            return (field.get(this));
        } catch (Throwable e) {
            return (new String("NA"));
        }
    }
}
