/*
 * Builds, once at class load, a 256-entry byte table that maps each character code 0 to 255 to the
 * byte used in its place for indexing, and exposes it through the static convertChar, which
 * returns a space for any char of 256 or above. The static initializer first reads eight start
 * positions from the file standard.val and places fixed runs of isoLatinTable_ entries at those
 * positions over an all-space table; on any IOException it instead copies isoLatinTable_ whole.
 * All state is static, so the table is fixed once the class is loaded.
 */
package itm.nr.parse;

import java.io.IOException;

/** 
 * A class to implment the character table
 * which is used to map non alpha numeric characters
 * which are not otherwise indexed into something 
 * suiteable for indexing.
 */
public class CharConversionTable 
{

   /**
    * Indexed by character code; it is copied entry for entry when the data file cannot be used,
    * and in the file path it is only the source of the runs taken from indices 97, 48, 38, 39, 45,
    * 46 and 95.
    */
   private static byte[] isoLatinTable_ = 
   { (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)'\n',
     (byte)' ',
     (byte)' ',
     (byte)'\r',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)'&',
     (byte)'\'',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)',',
     (byte)'-',
     (byte)'.',
     (byte)' ',
     (byte)'0',
     (byte)'1',
     (byte)'2',
     (byte)'3',
     (byte)'4',
     (byte)'5',
     (byte)'6',
     (byte)'7',
     (byte)'8',
     (byte)'9',
     (byte)':',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)'a',
     (byte)'b',
     (byte)'c',
     (byte)'d',
     (byte)'e',
     (byte)'f',
     (byte)'g',
     (byte)'h',
     (byte)'i',
     (byte)'j',
     (byte)'k',
     (byte)'l',
     (byte)'m',
     (byte)'n',
     (byte)'o',
     (byte)'p',
     (byte)'q',
     (byte)'r',
     (byte)'s',
     (byte)'t',
     (byte)'u',
     (byte)'v',
     (byte)'w',
     (byte)'x',
     (byte)'y',
     (byte)'z',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)'_',
     (byte)' ',
     (byte)'a',
     (byte)'b',
     (byte)'c',
     (byte)'d',
     (byte)'e',
     (byte)'f',
     (byte)'g',
     (byte)'h',
     (byte)'i',
     (byte)'j',
     (byte)'k',
     (byte)'l',
     (byte)'m',
     (byte)'n',
     (byte)'o',
     (byte)'p',
     (byte)'q',
     (byte)'r',
     (byte)'s',
     (byte)'t',
     (byte)'u',
     (byte)'v',
     (byte)'w',
     (byte)'x',
     (byte)'y',
     (byte)'z',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)' ',
     (byte)'a',
     (byte)'a',
     (byte)'a',
     (byte)'a',
     (byte)'a',
     (byte)'a',
     (byte)'a',
     (byte)'c',
     (byte)'e',
     (byte)'e',
     (byte)'e',
     (byte)'e',
     (byte)'l',
     (byte)'l',
     (byte)'l',
     (byte)'l',
     (byte)'e',
     (byte)'n',
     (byte)'o',
     (byte)'o',
     (byte)'o',
     (byte)'o',
     (byte)'o',
     (byte)' ',
     (byte)'o',
     (byte)'u',
     (byte)'u',
     (byte)'u',
     (byte)'u',
     (byte)'y',
     (byte)'t',
     (byte)'s',
     (byte)'a',
     (byte)'a',
     (byte)'a',
     (byte)'a',
     (byte)'a',
     (byte)'a',
     (byte)'a',
     (byte)'c',
     (byte)'e',
     (byte)'e',
     (byte)'e',
     (byte)'e',
     (byte)'l',
     (byte)'l',
     (byte)'l',
     (byte)'l',
     (byte)'e',
     (byte)'n',
     (byte)'o',
     (byte)'o',
     (byte)'o',
     (byte)'o',
     (byte)'o',
     (byte)' ',
     (byte)'o',
     (byte)'u',
     (byte)'u',
     (byte)'u',
     (byte)'u',
     (byte)'y',
     (byte)'t',
     (byte)'y',
   };

   /**
    * Receives the eight start positions from the data file, one per run: two 26-entry runs, one
    * 10-entry run and five single entries.
    */
   private static byte[] tempArray_ = new byte[8];  // used in initialization

   /**
    * The table convertChar reads; its length of 256 is also the bound convertChar tests before
    * indexing.
    */
   private static byte[] charConversionTable_ = new byte[256];

   /**
    * Set only by the IOException handler; when true, anything the file path wrote is overwritten.
    */
   private static boolean useISOTable_=false;

   /**
    * Stream over standard.val, opened by name relative to the process's working directory.
    */
   private static java.io.FileInputStream fis_ = null;
   private static java.io.DataInputStream dis_ = null;

   static
   {
         // This is useful for indexing non alpha-numeric characters
         // which are not otherwise indexed.
         
         // load the positions of the following characters from a data file:
         // a-z (twice), 0-9, & ' - . _
         // if the file cannot be read, the whole table is taken
         // from the ISO table byte array
         // we assume a particular order on the data file :-(
      try
      {
         // FileNotFoundException is an IOException, so a missing file goes straight to the catch
         // and the full ISO copy.
         fis_ = new java.io.FileInputStream("standard.val");
         dis_ = new java.io.DataInputStream(fis_);
         
			// fill in all chars as space
			
         for( int f = 0; f < 256; f++ )
         {
            // Start from all spaces so every code not covered by a run from the file maps to a
            // space.
            charConversionTable_[f] = (byte)' ';
         }

         // The eight bytes are taken in file order, and that order alone ties tempArray_[0] to the
         // first 26-entry run, [1] to the second, [2] to the 10-entry run and [3] to [7] to the
         // single entries.
         dis_.read(tempArray_,0,8);

         // A byte from the file used directly as the start index of its run in the conversion
         // table; for example a value of 65 makes codes 65 to 90 receive ISO entries 97 to 122.
         int tempArrayCounter = tempArray_[0];
			int ISOTableCounter = 97;

         // Both counters advance together, so 26 consecutive ISO entries land in 26 consecutive
         // table slots.
         for( int f = 0; f < 26; f++ )
         {
            charConversionTable_[tempArrayCounter++] =
				   isoLatinTable_[ISOTableCounter++];
         }

         // The second run reuses the same ISO source range at a different target position, so two
         // separate code ranges map to the same output bytes.
         tempArrayCounter = tempArray_[1];
			ISOTableCounter = 97;

         for( int f = 0; f < 26; f++ )
         {
            charConversionTable_[tempArrayCounter++] =
				   isoLatinTable_[ISOTableCounter++];
         }
			
         tempArrayCounter = tempArray_[2];
			ISOTableCounter = 48;

			for( int f = 0; f < 10; f++ )
         {
            charConversionTable_[tempArrayCounter++] =
				   isoLatinTable_[ISOTableCounter++];
         }

			// Each of the remaining positions receives one entry; the post-increments have no
			// lasting effect because both counters are reset before their next use.
			tempArrayCounter = tempArray_[3];
			ISOTableCounter = 38;

			charConversionTable_[tempArrayCounter++] =
				   isoLatinTable_[ISOTableCounter++];
				
			tempArrayCounter = tempArray_[4];
			ISOTableCounter = 39;

			charConversionTable_[tempArrayCounter++] =
				   isoLatinTable_[ISOTableCounter++];
				
			tempArrayCounter = tempArray_[5];
			ISOTableCounter = 45;

			charConversionTable_[tempArrayCounter++] =
				   isoLatinTable_[ISOTableCounter++];
				
			tempArrayCounter = tempArray_[6];
			ISOTableCounter = 46;

			charConversionTable_[tempArrayCounter++] =
				   isoLatinTable_[ISOTableCounter++];
				
			tempArrayCounter = tempArray_[7];
			ISOTableCounter = 95;

			charConversionTable_[tempArrayCounter++] =
				   isoLatinTable_[ISOTableCounter++];
      }
      catch(IOException e)
      {
          // if the above didn't work, use the ISO table
          useISOTable_ = true;
      }

      // Runs after the try, so a failure partway through reading still ends with all 256 entries
      // taken from the ISO table rather than a mixture.
      if (useISOTable_)
			for( int i = 0; i < 256; i++ )
			{
				 charConversionTable_[i] = isoLatinTable_[i];
			}
   }

   // return the indexing equivalent for this character

   public static char convertChar(char c) { return c < charConversionTable_.length ? (char)charConversionTable_[(int)c] : ' '; }
    
}
