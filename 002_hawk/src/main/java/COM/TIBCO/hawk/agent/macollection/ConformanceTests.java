/*
 * Checks that runtime data values match the talon descriptors declaring them, throwing
 * DescriptorConformanceException with a descriptive message at the first mismatch. The composite
 * and tabular overloads first apply the plain type-name check, then hand their element arrays to
 * the array overload. That overload pairs each descriptor with an element by name and checks the
 * element's value with the plain DataDescriptor overload. The method overload compares names, then
 * checks arguments through the same array routine. Setting the shared static bypass flag makes
 * every overload return at once.
 */
package COM.TIBCO.hawk.agent.macollection;

import COM.TIBCO.hawk.talon.CompositeData;
import COM.TIBCO.hawk.talon.CompositeDataDescriptor;
import COM.TIBCO.hawk.talon.DataDescriptor;
import COM.TIBCO.hawk.talon.DataElement;
import COM.TIBCO.hawk.talon.MethodDescriptor;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.talon.TabularData;
import COM.TIBCO.hawk.talon.TabularDataDescriptor;

public class ConformanceTests {

    public static String CNAME = ConformanceTests.class.getName();
    
    /**
     * When true, each conformsTo overload returns immediately, so all checks pass.
     */
    static boolean bypass = false;

    static void conformsTo(DataDescriptor     dd, Object obj )
        throws DescriptorConformanceException {

        if (bypass)
            return;

        // A null value conforms to any plain descriptor; the composite and tabular overloads still
        // reject it afterwards because null fails their instanceof test.
        if (obj == null)
            return;

        // The match is on the exact runtime class name, so a subclass of the declared type fails;
        // for example, type java.lang.Number with an Integer value throws.
        if (obj.getClass().getName().equals(dd.getType()) )
            return;
            
        throw new DescriptorConformanceException(
             "DataDescriptor requires " + dd.getType()
             + ", object is " + obj.getClass().getName() );
    
    }
    
    static void conformsTo(CompositeDataDescriptor cd, Object obj )
        throws DescriptorConformanceException {

        if (bypass)
            return;
        
        // The class-name check runs first; the instanceof test below then guards the cast and
        // catches a null value, which the name check lets through.
        conformsTo( (DataDescriptor) cd, obj );

        if ( !(obj instanceof CompositeData) ) {
            throw new DescriptorConformanceException(
                 "DataDescriptor requires " + cd.getType()
                 + ", object is " + (obj == null ? "null" : obj.getClass().getName()) );
        }
        DataDescriptor[] desc = cd.getElementDescriptors();
        DataElement[] elem = ((CompositeData) obj).getDataElements();
        
        conformsTo( desc, elem );
    }
    
    static void conformsTo(TabularDataDescriptor td, Object obj )
        throws DescriptorConformanceException {

        if (bypass)
            return;

        conformsTo( (DataDescriptor) td, obj);
        
        if ( !( obj instanceof TabularData ) ) {
            throw new DescriptorConformanceException(
                "DataDescriptor requires " + td.getType()
                + ", object is " + (obj == null ? "null" : obj.getClass().getName()) );
        }
        
        TabularData data = (TabularData) obj;

        // Checks for indexes
        String descIndexes[] = td.getIndexNames();
        String dataIndexes[] = data.getIndexNames();
        // Equal counts plus every descriptor name being found below make up the whole index check;
        // the order of names is not compared.
        if (descIndexes.length != dataIndexes.length) {
            throw new DescriptorConformanceException(
               "TabularDataDescriptor requires " 
               + descIndexes.length + " indexes, "
               + "TabularData object has " + dataIndexes.length );
        }
        
        for (int i=0; i<descIndexes.length; i++) {
            boolean found  = false;

            for (int j=0; j<dataIndexes.length; j++) {
                if ( descIndexes[i].equals( dataIndexes[j] ) ) {
                    found = true;
                    break;
                }
            }
            
            if (!found) {
                throw new DescriptorConformanceException(
                    "TabularDataDescriptor requires "
                    + "index \"" +  descIndexes[i] 
                    + "\" which is not present in data" );
            }
        }
         
        // Checks for columns
        String descColumns[] = td.getColumnNames();
        String dataColumns[] = data.getColumnNames();
        if (descColumns.length != dataColumns.length) {
            throw new DescriptorConformanceException(
               "TabularDataDescriptor requires " 
               + descColumns.length + " columns, "
               + "TabularData object has " + dataColumns.length );
        }
        
        for (int i=0; i<descColumns.length; i++) {
            boolean found  = false;

            for (int j=0; j<dataColumns.length; j++) {
                if ( descColumns[i].equals( dataColumns[j] ) ) {
                    found = true;
                    break;
                }
            }
            
            if (!found) {
                throw new DescriptorConformanceException(
                    "TabularDataDescriptor requires "
                    + "column \"" +  descColumns[i] 
                    + "\" which is not present in data" );
            }
        }

        // Checks for elements
        DataDescriptor[] desc = td.getElementDescriptors(); 
        // Each row is checked against the same element descriptors; a table with zero rows passes
        // this step.
        DataElement[][] allData = data.getAllDataElements();
        
        for (int i=0; i<allData.length; i++) {
            conformsTo( desc, allData[i] );
        }
    }
    
    static void conformsTo(MethodDescriptor md, MethodInvocation mi )
        throws DescriptorConformanceException {

        if (bypass)
            return;

        if ( !md.getName().equals( mi.getMethodName() ) ) {
             throw new DescriptorConformanceException(
                 "MethodDescriptor has method name \"" + md.getName()
                 + "\" but MethodInvocation has method name \"" 
                 + mi.getMethodName() + "\"" );
        }
 
        DataDescriptor[] descriptors = md.getArgumentDescriptors();
        DataElement[] args = mi.getArguments();  
        conformsTo( descriptors, args );
    }       

    /**
     * Matches descriptors to elements by name, not position, and checks each non-null element
     * value's class. A null descriptor array accepts a null or empty element array, while a null
     * element array is rejected whenever descriptors is non-null, even if it is empty.
     */
    static void conformsTo(DataDescriptor[] descriptors, DataElement[] elems)
        throws DescriptorConformanceException {

        if (bypass)
            return;

        int i, j;
        
        if (descriptors == null) {
            if (elems == null)
                return;
                
            if (elems.length == 0)
                return;
                
            throw new DescriptorConformanceException(
                "Null" + " DataDescriptor list but non-empty" +
                " DataElement list" );
        }

        if (elems == null) {
            throw new DescriptorConformanceException(
                "Null" + " DataElement list but non-null" +
                " DataDescriptor list" );
        }
            
        // Equal lengths are required before the name search, so an extra element with an unknown
        // name fails here rather than being ignored.
        if (descriptors.length != elems.length) {
            throw new DescriptorConformanceException(
                "Expected " + descriptors.length
                + " data elements but received " + elems.length );
        }

        for (i=0; i<descriptors.length; i++) {

            // Check element by element.
            // It turns out that sometimes elements are not returned in the
            // order found in the descriptor.
            for (j=0; j<elems.length; j++) {

                // Linear search; with duplicate names the first matching element is used.
                if ( descriptors[i].getName().equals( elems[j].getName() ) ) 
                   break;
            }
                
            // j reaching elems.length means the inner loop ended without a break.
            if (j == elems.length) {
                throw new DescriptorConformanceException( 
                    "DataElement " + descriptors[i].getName()
                    + " not found" );
            }
                
            // A null value satisfies its descriptor, so no type check is made.
            if (elems[j].getValue() == null)
                continue;

            // The static type DataDescriptor selects the plain overload at compile time, so a
            // nested composite or tabular value is checked by class name only.
            conformsTo( descriptors[i], elems[j].getValue() );

        }
    }
}
