package COM.TIBCO.hawk.util.sort;

/**
 * Implementation of quick sort algorithm.
 */
public class QuickSorter extends Sorter {

	/**
	 * use this constructor if you are not going to pass a custom comparator.
	 */
	public QuickSorter() {
		super();
	}
	/**
	 * use this constructor if you are going to use a custom comparator to
	 * sort your data.
	 */
	public QuickSorter( Comparator cmp ) {
		super(cmp);
	}

	/**
	 * Recursively sort the range left..right of the array.
	 */
	private void sort(Object[] array, int left, int right) {
		Object x = null;
		int i=0, j=0, comparecount = 0;

		if (left < right) {
			// The middle element is the pivot, and it is held by value for the whole partition
			// pass.
			x = array[(left+right)/2];
			i = left-1;
			j = right+1;

			// The comparator's sign is inverted here, so the array ends up ordered from the
			// greatest to the smallest element.
			while(true) {
				while(cmp.compare(array[++i],x) > 0) comparecount++;
				while(cmp.compare(array[--j],x) < 0) comparecount++;
				// Pointers that meet or cross mark the end of the partition. Elements at indexes i
				// and above are not greater than the pivot, and those at j and below are not
				// smaller.
				if (i>=j) break;	//stop once the pointers have crossed.
				// equal elements are not swapped.
				if (cmp.compare(array[i], array[j]) != 0) {
					Object t = array[i];
					array[i] = array[j];
					array[j] = t ;
				}
			}
			// The two ranges can overlap by one element when i equals j. Recursion depth grows
			// with the number of unbalanced splits.
			sort(array, left, i-1);
			sort(array, j+1, right);
		}
	}

	/**
	 * sort the input in place.
	 */
	public void sort(Object[] array) {
		// An empty array gives a right bound of -1, so nothing is done. A null array throws
		// NullPointerException.
		sort(array, 0, array.length-1);
	}

	/**
	 * Recursively sort the range left..right of the array.
	 */
	private void sort(int[] array, int left, int right) {
		int x = 0, i=0, j=0, comparecount = 0;

		if (left < right) {
			// Unlike the Object version, this sorts ascending by the natural int order and uses no
			// comparator.
			x = array[(left+right)/2];
			i = left-1;
			j = right+1;

			while(true) {
				while(array[++i] < x) comparecount++;
				while(array[--j] > x) comparecount++;
				if (i>=j) break;	//stop once the pointers have crossed.
				// equal elements are not swapped.
				if (array[i] != array[j]) {
					int t = array[i];
					array[i] = array[j];
					array[j] = t ;
				}
			}
			sort(array, left, i-1);
			sort(array, j+1, right);
		}
	}

	/**
	 * sort the input in place.
	 */
	public void sort(int[] array) {
		// Same bounds behaviour as the Object overload: empty is a no-op and null throws.
		sort(array, 0, array.length-1);
	}


}
