package COM.TIBCO.hawk.util.sort;

import java.util.Vector;

/**
 * BinarySearcher locates the index of requested entry in a 
 * sorted array.
 */
public class BinarySearcher extends Searcher {

    /**
     * Constructs with the comparator to compare the objects
     * @param _cmp comparator
     */
    public BinarySearcher(Comparator _cmp) {
	   super(_cmp);
    }

    /** 
     * Finds the index for <i>obj</i> in the Vector. It should not
     * be used for object arrays of large size as it needs to
     * convert the Vector into array first which would be expensive.
     * @param v Vector to search in. The Vector should be already
     * sorted
     * @param obj to search for
     * @return index of the position
     */
    public int locateIndex(Vector v, Object obj){
	// The Vector is copied into a fresh array sized to its current element count, so the search
	// sees a snapshot taken at this moment.
	Object [] arr = new Object[v.size()];
	v.copyInto(arr);
	return locateIndex(arr, obj);
    }

    /**
     * Finds the index for <i>obj</i> in sorted <i>arr</i> Object array
     * @param arr array of objects
     * @param obj object to locate
     * @return index
     */
    public int locateIndex(Object [] arr, Object obj) {
	/*
	* Binary search the desired object
	*/
	int low = 0;
	int high = arr.length - 1;
	int mid = (low + high)/2;

	while (low <= high) {
	    mid = (low + high)/2;

	   // A negative result moves low up, so the array is expected in the order the comparator
	   // ranks as "greater first"; this matches QuickSorter, which puts elements that compare
	   // greater earlier.
	   int result = cmp.compare(obj,arr[mid]);
	   if (result < 0)
		low = mid + 1;
	   else if (result > 0)
		high = mid - 1;
	    else
		return mid;
	}

	// An empty array has no element to compare against, so the insertion point is 0.
	if (arr.length == 0)
	    return 0;
	int result = cmp.compare(obj,arr[mid]);
	// Returns mid when obj ranks after arr[mid], otherwise mid + 1.
	result = result > 0 ? mid : mid + 1;
	return result;
    }


    /** Searches the sorted array to locate the index of <i>obj</i> 
     * using the comparator provided in the constructor
     */
    public int search(Object [] arr, Object obj) {

	/*
	* Binary search the desired object
	*/
	int low = 0;
	int high = arr.length - 1;
	int mid = (low + high)/2;

	while (low <= high) {
	    mid = (low + high)/2;

	   int result = cmp.compare(obj,arr[mid]);
	   if (result < 0)
		low = mid + 1;
	   else if (result > 0)
		high = mid - 1;
	    else
		return mid;
	}
	// Not found yields -(insertion point + 1), so the result is always negative; an empty array
	// gives -1.
	return -(low + 1);
    }
}
