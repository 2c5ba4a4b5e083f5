package itm.nr.util;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
	This class provides methods for quick manipulation of large
	directory listings.  It works on files listed in a text
	file, one per line, and keeps them in alphabetical order.
*/
public class FileList
{
	/**
	 * Constructor.  Initialize list_
	 */
	public FileList()
	{
		list_ = new Vector(500,500);
	}

	/**
	 * Constructor.  Read filenames from the provided file
	 * @param String name of text file to read from
	 * @exception IOException
	 */
	public FileList(String fromFile) throws IOException
	{
		list_ = new Vector(500,500);
		DataInputStream dis = null;
		dis = new DataInputStream(new FileInputStream(fromFile));
		String s;
		while (true)
		{
			s = null;
			try
			{
				s = dis.readLine();
			}
			catch(IOException ioe)
			{
				Log.log(className(), ioe, "Reading from file");
				break;
			}
			if (s == null)
				// EOF
				break;
			// Keep the list sorted: insert in place unless it goes at the end
			int vsize = list_.size();
			// Appending is the fast path when the input is already sorted. Otherwise a binary
			// search finds the insert position, which comes before any equal entries.
			if ((vsize != 0) &&
				(list_.lastElement()).toString().compareTo(s.toString()) >= 0)
				list_.insertElementAt(s, indexToInsert(list_, s, 0, vsize-1));
			else // it fits easily at the end
				list_.addElement(s);
		}
		try
		{
			if (dis != null)
				dis.close();
		}
		catch(IOException ioe){}
	}

	/**
	 * Save file list to text file
	 * @param String name of text file to write to
	 * @exception IOException if file could not be created
	 */
	public void save(String toFile) throws IOException
	{
		// An existing file is deleted first. A read-only file, or one that cannot be deleted,
		// raises IOException before any writing is done.
		File f = new File(toFile);
		if (f.exists())
		{
			if (!f.canWrite())
			{
				throw new IOException();
			}
			else
			{
				if (!f.delete())
					throw new IOException();
			}
		}

		PrintStream ps = new PrintStream(new FileOutputStream(f));
		if (list_.size() > 0)
		{
			for (int i=0; i<list_.size(); i++)
				ps.println(list_.elementAt(i).toString());
		}
		ps.close();
	}

	/**
	   Compare this list to another list
	   @param FileList other list
	   @return FileList array of three objects.  [0] = <this> - <other>
	   [1] = intersection of <this> and <other>, and [2] = <other>-
	   <this>.  If one list is empty, the other list itself is
	   returned in its slot.
	*/
	public FileList[] compareTo(FileList fl)
	{
		// This is a merge walk that needs both lists sorted. A line present in both lists is
		// recorded once per matching pair.
		FileList[] result = new FileList[3];
		for (int i=0; i<3; i++)
			result[i] = new FileList();
		int lastidx1 = list_.size()-1;
		int lastidx2 = fl.list_.size()-1;
		if (lastidx1 < 0)
		{
			// The returned slot is the other list object itself, not a copy, so later changes to
			// it show up in the result.
			result[2] = fl;
			return result;
		}
		if (lastidx2 < 0)
		{
			result[0] = this;
			return result;
		}
		int i1 = 0;
		int i2 = 0;
		String s1;
		String s2;
		int rcomp;
		while ((i1 <= lastidx1) && (i2 <= lastidx2))
		{
			s1 = list_.elementAt(i1).toString();
			s2 = fl.list_.elementAt(i2).toString();
			rcomp = s1.compareTo(s2);
			if (rcomp < 0)
				// s1 is only in this list
				result[0].list_.addElement(list_.elementAt(i1++));
			else if (rcomp > 0)
				// s2 is only in the other list
				result[2].list_.addElement(fl.list_.elementAt(i2++));
			else
			{
				// We have one entry that's in both. Only add once to
				// duplicates vector and inc both vectors' indices
				result[1].list_.addElement(list_.elementAt(i1++));
				i2++;
			}
		}
		if (i1 > lastidx1)
			// s2 is last to use up
		{
			while (i2 <= lastidx2)
				// add to difference2
				result[2].list_.addElement(fl.list_.elementAt(i2++));
		}
		else
			// s1 is last to use up
		{
			while (i1 <= lastidx1)
				// add to difference1
				result[0].list_.addElement(list_.elementAt(i1++));
		}
		return result;
	}

	/**
	 * Get name of this class (for debugging)
	 * @return String class name
	 */
	private String className()
	{
		return "FileList";
	}

	/**
	 * Quick recursive method to find the index into a vector
	 * where an object needs to be inserted to maintain sort alphabetically
	 * @param Vector vector to look through
	 * @param Object o (calls toString()) object to insert
	 * @param int low low index for search
	 * @param int high high index for search
	 */
	private static int indexToInsert(Vector v, Object o, int low, int high)
	{
		// The search range is inclusive. When the new item is larger than every element, the
		// result is high, which is the last index, not past it. The caller handles that case by
		// appending.
		if (low == high)
			return low;
		int middle = (low+high) / 2;
		if ((v.elementAt(middle).toString()).compareTo(o.toString()) < 0)
			return indexToInsert(v, o, middle+1, high);
		else
			return indexToInsert(v, o, low, middle);
	}

	public Vector list_; /// where we store the files
}
