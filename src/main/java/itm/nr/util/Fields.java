package itm.nr.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Maps upper-cased field names to field numbers stored as decimal strings, plus the "exclusive"
 * flag stored as "T" or "F".
 */
public class Fields extends Properties
{
	/**
	 * Constructor.
	 * @param String file name of fields database
	 */
	public Fields(String fileName)
	{
		fileName_ = fileName;
		// If the file cannot be read, the table stays empty apart from exclusive=F, and numbering
		// starts at 39.
		try
		{
				FileInputStream inFile_ = new FileInputStream(fileName);
				load(inFile_);
				inFile_.close();

			String exc = (String) get(EXCLUSIVE);
			if (exc == null)
				// If not specified, then default to false
				setExclusive(false);
			else
				exclusiveProp_ = exc.equals("T");

			// Find the last field number we have
			// Don't increment the maxVal if the value is "exclusive"
			Enumeration fieldNumbers = elements();
			int maxVal = 1;
			int val = -1;
			String obj;
			while (fieldNumbers.hasMoreElements())
			{
				obj = (String) fieldNumbers.nextElement();
				// This skips the T/F value of the exclusive flag, so it is not parsed as a field
				// number.
				if (obj.equals("T") || obj.equals("F"))
					continue;
				try
				{
					val = Integer.parseInt(obj);
				}
				catch (NumberFormatException nfe)
				{
					Log.log(getClass().getName(),
						"Unrecognizable field number in fields file " + fileName + ": " + obj,
						1);
					continue;
				}
				if (val > maxVal)
					maxVal = val;
			}

			// Now check to see if need to modify nextID_
			if (maxVal >= nextID_)
				nextID_ = maxVal + 1;
		}
		catch (IOException ioe)
		{
			setExclusive(false);
		}
	}

	/**
	 * Constructor.
	 * @param String file name of fields database
	 * @param boolean if false, do not probe beyond default names
	 */
	public Fields(String fileName, boolean exclusiveProp)
	{
		this(fileName);
		setExclusive(exclusiveProp);
	}

	/**
	 * Constructor.
	 */
	public Fields()
	{
		setExclusive(false);
	}

	/**
	 * If something's not there, add it
	 * @return the fieldNumber corresponding to fieldName
	 */
	public byte fieldNumber(String fieldName)
	{
		// Names are matched case-insensitively by upper-casing them.
		String fieldNameLocal = fieldName.toUpperCase();
		if (!containsKey(fieldNameLocal))
		{
			// In exclusive mode an unknown name is not added and maps to field 1.
			if (exclusiveProp_)
			{
				// Just use as the default name
				return 1;
			}
			else
			{
				put(fieldNameLocal, new Integer(nextID_).toString());
				nextID_++;
			}
		}

		String stringValue = (String) get(fieldNameLocal);
		// The cast keeps only the low 8 bits, so numbers above 127 wrap to negative values, for
		// example 200 becomes -56.
		return (byte) Integer.parseInt(stringValue);
	}

	/**
	 * Save properties to file
	 * @exception IOException
	 */
	public void saveFields() throws IOException
	{
		if (fileName_ == null)
			throw new IOException();
		// Names are cleaned before writing, so "=", ":" and whitespace cannot break the key=value
		// file format.
		fieldNamesCheck();
		FileOutputStream outFile_ = new FileOutputStream(fileName_);
		save(outFile_, "");
		outFile_.close();
	}

	/**
	 * Save properties to file
	 * @exception IOException
	 */
	public void saveFields(String fileName) throws IOException
	{
		fileName_ = fileName;
		saveFields();
	}

	/**
	 * Set exclusive property
	 * @param boolean new value
	 */
	public void setExclusive(boolean propertyValue)
	{
		exclusiveProp_ = propertyValue;
		// The value is stored in the table so that it is written out with the fields.
		remove(EXCLUSIVE);
		put(EXCLUSIVE, exclusiveProp_ ? "T" : "F");
	}

	/**
	 * Get exclusive property
	 * @return boolean true if exclusive
	 */
	public boolean isExclusive()
	{
		return exclusiveProp_;
	}

	/**
	 * Make sure all the field names are valid
	 */
	public void fieldNamesCheck()
	{
		// nextID_ is a good estimate of how many names there will be
		// Keep track of the next suffix to try for each conflicting name
		Hashtable keepTrack = new Hashtable(nextID_);
		// This loop adds and removes keys while enumerating the table, so which renamed keys get
		// visited again depends on the Hashtable's enumeration.
		Enumeration e = propertyNames();
		String name;
		while (e.hasMoreElements())
		{
			name = (String) e.nextElement();
			String validName = validateName(name);
			if (!validName.equals(name))
				// Name was changed
			{
				if (!containsKey(validName))
					// No conflicts so far
				{
					String value = (String) get(name);
					remove(name);
					put(validName, value);
					Log.log(getClass().getName(), "The field name \""
						+ name + "\" has been changed to \""
						+ validName + "\"", 2);
				}
				else
					// Conflict.  Need to create new field for name.
				{
					String value = (String) get(name);
					remove(name);
					String suffix;
					int intSuffix;
					Integer n;
					if (!keepTrack.containsKey(validName))
						// Haven't already created a name for this one
					{
						intSuffix = 2;
					}
					else
					{
						n = (Integer) keepTrack.get(validName);
						intSuffix = n;
						keepTrack.remove(validName);
					}

					suffix = Integer.toString(intSuffix);
					while (containsKey(validName + suffix))
					{
						intSuffix++;
						suffix = Integer.toString(intSuffix);
					}
					put(validName + suffix, value);
					Log.log(getClass().getName(), "The field name \""
						+ name + "\" has been changed to \""
						+ validName + suffix + "\"", 2);
					keepTrack.put(validName, new Integer(intSuffix+1));
				}
			}
			name = null;
			validName = null;
		}
	}

	/**
	 * This method finds invalid characters and strips them out
	 * @param String fieldName name to check
	 * @return String name with the invalid characters removed
	 */
	private String validateName(String fieldName)
	{
		int nameLength = fieldName.length();
		StringBuffer nameBuffer = new StringBuffer(nameLength + 1);
		char ch;
		for (int i=0; i<nameLength; i++)
		{
			ch = fieldName.charAt(i);
			if (invalidChars.indexOf(ch) == -1)
			{
				try
				{
					nameBuffer.append(ch);
				}
				catch(Exception ioe)
				{
					// oops.  Remove this character.
				}
			}
		}
		return nameBuffer.toString();
	}

	private int nextID_ = 39;  ///< Next field number to hand out
	private String fileName_;  ///< Name of the fields file
	private boolean exclusiveProp_;  ///< This names property says whether we will be exclusive (true) or inclusive (false)
	private static final String EXCLUSIVE = "exclusive";  ///< Property name
	private static final String invalidChars = "=: \t\n\r";  ///< Characters to remove from field names
}
