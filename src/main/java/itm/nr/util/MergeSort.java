package itm.nr.util;

/**
   A class for sorting arrays of objects.<br><br>
   
   To use this class to sort an array, do the following:<br>
   <ol>
   <li>Create a class which implements the Comparator interface.<br>
   <li>Create an instance of the MergeSort class.<br>
   <li>Set the sorting method to use either my internal cmptr_ or a user defined class.<br>
   <li>Call the sort() method.<br>
   </ol><br><br>
   
   The following code snippet sorts an array of strings using the internal comparator:<br>
   <pre>
   String n[] = {"test1","test2","test3"};
   MergeSort mSort = new MergeSort();
   mSort.sort(n);
   </pre>
   
*/
public class MergeSort {

	/** Default constructor will use internal comparator (strCmptr_). */
	public MergeSort(){
		this(strCmptr_);
	}
	
	public MergeSort(Comparator cmptr){
		cmptr_ = cmptr;
	}

	/** Set comparator class to be used to sort array elements. */ 
	public synchronized void setComparator(Comparator cmptr){
		cmptr_ = cmptr;
	}
		
	/**
	  *  Merge sorts array.
	  */
	public synchronized void sort(Object[] list){
		// Null and single-element arrays are returned untouched.
		if( list != null &&
			 list.length > 1 ){  // do nothing without at least two items
			int size = list.length;
			// temp and source are held as fields across the recursion; sort and setComparator are
			// synchronized so concurrent calls cannot share them.
			temp = new Object[size];
			source = list;
			mergeSort(0,size-1);
			temp = null;  // dispose of temporary array
			source = null;
		}
		return;
	}
	
	/**
	  *  Recursive merging sort algorithm.
	  */
	private void mergeSort(int first, int last){
		if( first != last ){  // at least two elements
			// For first=0 and last=4, middle is 2, giving halves 0..2 and 3..4.
			int middle = (first + last) / 2;
			mergeSort(first,middle);      // sort the first half
			mergeSort(middle + 1,last);   // sort the last half
			merge(first,middle,last);    // merge temp
		}
		return;
	}
	
	/**
	  *  Merge two list elements.
	  */
	private void merge(int first, int middle, int last){
		int index = first;        // index into temporary array
		int a = first;            // index into sublist A
		int b = middle + 1;       // index into sublist B
		
		// merge the two sorted arrays into temp as long as the index's
		// stay in range
		while( a <= middle &&
				b <= last ){
				  // B is taken only when strictly smaller, so equal elements keep A first and the
				  // sort is stable.
				  if( cmptr_.compare(source[b],source[a]) < 0 ){
					  temp[index++] = source[b++];
				  }
				  else{
					  temp[index++] = source[a++];
				  }
		}
		
		// now one of the sublists has all been moved into temp; finish
		// copying from the other list
		if( a <= middle ){  // still A entries left
			while( a <= middle ){
				temp[index++] = source[a++];
			} 
		} 
		else { // still B values left
			while( b <= last ){
				temp[index++] = source[b++];
			} 
		}
		
		// move back into list
		for( index=first; index<=last; index++ ){
			// Only the range first..last is copied back; entries of temp outside it are stale.
			source[index] = temp[index];
		} 

		return;
	} 
	
	private Object temp[];      // a storage structure for the sorted data
	private Object source[];    // the list given to be sorted
	private Comparator cmptr_;  // The comparator object currently used to sort.

	private static final Comparator strCmptr_ = new StringComparator();
	
}
