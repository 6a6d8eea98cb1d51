package COM.TIBCO.hawk.util.sort;

/**
 * A sorting agent that implements quick sort algorithm.
 * The principle of quicksort is: 
 * Lets say you want to sort a deck of cards. First you 
 * choose one card at random (remember it or note the 
 * position) and split the rest into 2 piles. 
 * The first pile has all cards smaller than the 
 * chosen card and the second has all larger than the 
 * chosen one. Now you shuffle the piles independently 
 * from each other and repeat the whole procedure as for 
 * the first deck until all decks are small enough 
 * (i.e. there is only one card left).   
 */
 public class QuickSorter extends Sorter {
     /**
      * Constructs with the comparator that compares two
      * objects
      * @param cmp comparator
      */
     public QuickSorter(Comparator cmp) {
         super(cmp);
     }

     /**
      * Constructs with no comparator.
      */
     public QuickSorter(){
	 super();
     }

     private void sort(Object[] a, int left, int right) {
	 Object c = null;
	 int i=0,j=0;
	 int comparecount=0;
	 if ( left < right) {
	     // The middle element is the pivot; it is held in c, so later swaps that move it do not
	     // change the value compared against.
	     c = a[ (left + right) / 2];
	     i = left - 1;
	     j = right + 1;
	     while( true) {
		 // The scans move elements that compare greater than the pivot to the left, so with an
		 // ascending comparator the result ends up in descending order.
		 while( cmp.compare(a[++i],c) > 0)
		     comparecount++;
		 // Each scan stops at an element equal to the pivot, which keeps both scans inside
		 // left..right.
		 while( cmp.compare(a[--j],c) < 0)
		     comparecount++;
		 if ( i < j) {
		     // Equal elements are not swapped, but i and j still advance on the next scan.
		     if(cmp.compare(a[i],a[j]) != 0){
			 Object temp = a[i];
			 a[i] = a[j];
			 a[j] = temp;
		     }
		 } else
		     break;
	     }
	     sort( a, left, i-1);
	     sort( a, j + 1, right);
	 }
     }

     /**
      * Sorts the objects in ascending or descending order 
      * as specified in comparator.
      * @param a array of Object to sort
      */ 
     public void sort( Object[] a) {
         // An empty array gives right = -1, so left < right fails and nothing is done.
         sort( a, 0, a.length - 1);
     }


    private void sort(int[] a, int left, int right) {
	 int c = 0;
	 int i=0,j=0;
	 int comparecount=0;
	 if ( left < right) {
	     c = a[ (left + right) / 2];
	     i = left - 1;
	     j = right + 1;
	     while( true) {
		 // Unlike the Object version, this sorts smallest first, with no comparator involved.
		 while( a[++i] < c)
		     comparecount++;
		 while( a[--j] > c)
		     comparecount++;
		 if ( i < j) {
		     if(a[i] != a[j]){
			 int temp = a[i];
			 a[i] = a[j];
			 a[j] = temp;
		     }
		 } else
		     break;
	     }
	     sort( a, left, i-1);
	     sort( a, j + 1, right);
	 }
     }

    /**
     * Sorts the int primitive array in ascending order.
     * @param a the array of numbers to be sorted. invokes 
     * <code>sort(a,0,a.length-1)</code>.
     */
    public void sort( int[] a) {
	sort( a, 0, a.length - 1);
    }

}
