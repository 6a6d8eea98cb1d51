package COM.TIBCO.hawk.util.sort;

import java.util.Vector;

/**
 * Sorter is the object used for sorting Objects. 
 * It does not check the validity of the objects and
 * assumes the objects to be sorted as classwise
 * consistent.
 */
public abstract class Sorter {
    /**
     * Null when the no-argument constructor is used; setComparator must be called before sorting,
     * or sort fails.
     */
    protected Comparator cmp;
    /**
     * Constructs with the comparator to compare two objects
     * @param _cmp comparator
     */

    public Sorter(Comparator _cmp){
	cmp = _cmp;
    }
   
    /**
     * no-argument constructor to be used when 
     * comparator is not used.
     */ 
    public Sorter(){

    }
    
    /**
     * This is needed to set the comparator when the comparator object is not known at
     * the time of creation of the object. 
     */
    public void setComparator(Comparator cmp) {this.cmp = cmp;}

    /**
     * Sorts the given array in place as per algorithm and
     * comparator.It should be the base function for all 
     * other versions of sort.
     * @param a the array to be sorted
     */ 
    public abstract void sort(Object[] a);

    /**
     * Returns a copy of the given array in sorted format as
     * per the comparator. It utilizes sort(Object [] a).
     * @param os array of Object to be sorted
     * @return sorted array
     */
    public Object [] sortCopy(Object [] os){
	// Only references are copied; the elements themselves are shared with os.
	Object [] nos = new Object[os.length];
	for(int i=0;i<os.length;i++){
	    nos[i] = os[i];
	}
	sort(nos);
	return nos;
    }
    
    /**
     * Returns the sorted Vector from array. This is same as above
     * but returns a Vector.
     * @param os object to be sorted
     */
    public Vector sortAsVector(Object [] os){
	// Sorts a copy of the caller's array, then clears each slot of that copy as it is moved into
	// the Vector; the caller's array is left as it was.
	os = sortCopy(os);
	Vector v = new Vector();
	for(int i=0;i<os.length;i++){
	    v.addElement(os[i]);
	    os[i] = null;
	}
	return v;
    }

    /**
     * sorts an elements in a vector and returns a sorted Vector.
     * This is logically a wrapper for sortCopy(Object [] os)
     * @param v Vector to be sorted
     * @return sorted Vector
     */
    public Vector sort(Vector v){
	int elements = v.size();
	// The result is a new Vector; v itself keeps its order and contents.
	Object [] sorted = sortCopy(v);
	Vector vec = new Vector(elements);
	for(int i=0;i<elements;i++){
	    vec.addElement(sorted[i]);
	}
	return vec;
    }

    /**
     * Returns a copy of the given array in sorted format as
     * per the comparator. It utilizes sort(Object [] a). This
     * is logically a wrapper to array sort.
     * @param v Vector to be sorted
     * @return sorted Array
     */
    public Object [] sortCopy(Vector v){
	return sortCopy(toArray(v));
    }

    /**
     * converts the Vector to array.
     * @param v Vector to be converted
     * @return array
     */
    protected Object [] toArray(Vector v){
	Object [] os = new Object[v.size()];
	v.copyInto(os);
	return os;
    }

}
