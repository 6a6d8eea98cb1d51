package COM.TIBCO.hawk.util.sort;

/**
 * Searcher is the object used for searching objects through
 * sorted arrays.
 */
public abstract class Searcher {
    /**
     * The Comparator object passed.
     */
     protected Comparator cmp;
     /**
      * Package-private constructor, so only classes in this package can extend Searcher.
      */
     Searcher(Comparator _cmp){
	cmp = _cmp;
     }
     /**
      * Searches a sorted array to locate the index of obj using 
      * the comparator object passed in the constructor.
      * @param arr sorted array of objects
      * @param obj object to searched for
      * @return index where the obj is present in arr
      */
    public abstract int search(Object [] arr, Object obj);

}
