/*
 * Encodes non-negative ints into a big-endian, variable-length form of one to five bytes, and
 * decodes it from byte arrays, RandomAccessFiles, DataInputs and BufferedInputStreams. The leading
 * bits of the first byte give the length: 1xxxxxxx holds 7 bits, 01xxxxxx 14, 001xxxxx 21 and
 * 0001xxxx 28, and the marker 0x0f is followed by four full bytes. compress_long and
 * getCompressedIntSize share the same thresholds, and every decoder reads the prefix the same way.
 * readCompressedInt copies one encoded value out of a larger buffer without decoding it.
 */
package itm.nr.util;

import java.io.BufferedInputStream;
import java.io.DataInput;
import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class Compress {
    
     /**
      * Writes the encoding of long_in into c_long and returns its byte count. c_long needs at
      * least five entries because all five are cleared first, which also leaves unused trailing
      * bytes zero so that compareCompress can match encodings. A negative input returns 0 and
      * leaves the buffer all zero.
      */
     public static int compress_long (int long_in, byte [] c_long) {
         
         int [] local = new int [4];
         
         for(int i=0; i<5; i++) c_long[i] = 0;
         
         if(long_in < 0) return 0;

         // local holds the four bytes of long_in, most significant in local[0]; each byte is
         // extracted only once the value is known to need it.
         local[3] = (long_in & 0xff);
         
         if (long_in < 128) {
             c_long[0] = (byte) (0x80 | local[3]);
             return 1;
         }
         
         local[2] = (long_in & 0xff00) >>> 8;
         
         // Example: 300 is 0x012C, so c_long[1] gets 0x2C and c_long[0] gets 0x40|0x01 = 0x41.
         // Below 16384 the high byte is at most 0x3f, so it never collides with the 0x40 marker.
         if (long_in < 16384) {
             c_long[1] = (byte) local[3];
             c_long[0] = (byte) (0x40 | local[2]);
             return 2;
         }
         
         local[1] = (long_in & 0xff0000) >>> 16;
         
         if (long_in < 2097152) {
             c_long[2] = (byte) local[3];
             c_long[1] = (byte) local[2];
             c_long[0] = (byte) (0x20 | local[1]);
             return 3;
         }
         
         local[0] = (long_in & 0xff000000) >>> 24;
         
         if (long_in < 268435456) {
             c_long[3] = (byte) local[3];
             c_long[2] = (byte) local[2];
             c_long[1] = (byte) local[1];
             c_long[0] = (byte) (0x10 | local[0]);
             return 4;
         }
         
         // Values of 2^28 and above take the 0x0f marker plus all four bytes; since the input is
         // non-negative, c_long[1] is at most 0x7f.
         c_long[4] = (byte) local[3];
         c_long[3] = (byte) local[2];
         c_long[2] = (byte) local[1];
         c_long[1] = (byte) local[0];
         c_long[0] = 0x0f;
         return 5;    
     } 
     
     /**
      * Returns the byte count compress_long would produce, using the same limits, so callers can
      * size or skip encodings without writing them; returns 0 for negatives.
      */
     public static int getCompressedIntSize(int long_in) {
         if(long_in < 0) return 0;
         if (long_in < 128) {
            return 1;
         } else if (long_in < 16384) {
            return 2;
         } else if (long_in < 2097152) {
            return 3;
         } else if (long_in < 268435456) {
            return 4;
         } else {
             return 5;
         }
     }

     /**
      * Decodes the encoding at the start of buf_in1 into long_out.value and returns its byte
      * count. It returns 0 and leaves long_out untouched when the first byte is 0x00 to 0x0e,
      * which carry no valid prefix. All five entries are read whatever the length, so buf_in1
      * needs at least five.
      */
     public static int uncompress_long (Offset long_out, byte [] buf_in1) {
         
         short [] buf_in = new short [5];
         
         // Widening a byte sign-extends it, so masking with 0xff turns byte -65 back into 0xBF
         // before it is shifted.
         for(int i=0; i<5; i++) {
             buf_in[i] = (short)buf_in1[i];
             buf_in[i] &= 0x00ff;
         }
                 
         // tst is the high nibble: 8 to 15 means the top bit is set, 4 to 7 the 01 prefix, 2 or 3
         // the 001 prefix and 1 the 0001 prefix; a 0 nibble is valid only as the 0x0f marker.
         // Decoding 0x41 0x2C gives tst 4, and (0x41&0x3f)<<8 | 0x2C = 300.
         int tst = (buf_in[0] & 0x00f0) >>> 4;
      
         if (tst > 7) {
             long_out.value = (buf_in[0] & 0x7f);
             return 1;
         
         } else if (tst > 3) {
             long_out.value = ((buf_in[0] & 0x3f) << 8) 
                      | buf_in[1];
             return 2;
              
         } else if (tst > 1) {
              long_out.value = ((buf_in[0] & 0x1f) << 16)
                      | (buf_in[1] << 8)
                      | buf_in[2];         
              return 3;
              
          } else if (tst == 1) {
              long_out.value = ((buf_in[0] & 0x0f) << 24)
                      | (buf_in[1] << 16)
                      | (buf_in[2] << 8) 
                      | buf_in[3];
              return 4;
              
          } else if (buf_in[0] == 0x0f) {
              long_out.value = (buf_in[1] << 24)
                      | (buf_in[2] << 16)
                      | (buf_in[3] << 8) 
                      | buf_in[4];                   
              return 5;             
          } else {
              return 0;
          }
     }   

     /**
      * Does the same decoding as the Offset form but returns the value itself, with -1 for an
      * invalid first byte. Valid results are never negative, so -1 is distinguishable, but the
      * caller does not learn the length.
      */
     public static int uncompress_long(byte [] buf_in1) {
         
         short [] buf_in = new short [5];
         
         for(int i=0; i<5; i++) {
             buf_in[i] = (short)buf_in1[i];
             buf_in[i] &= 0x00ff;
         }
                 
         int tst = (buf_in[0] & 0x00f0) >>> 4;
         if (tst > 7) {
             return (buf_in[0] & 0x7f);
         } else if (tst > 3) {
             return ((buf_in[0] & 0x3f) << 8) | (buf_in[1]);
         } else if (tst > 1) {
             return ((buf_in[0] & 0x1f) << 16)
                     | (buf_in[1] << 8)
                     | (buf_in[2]);         
         } else if (tst == 1) {
             return(((buf_in[0] & 0x0f) << 24)
                     |(buf_in[1] << 16)
                     |(buf_in[2] << 8) 
                     | buf_in[3]);             
         } else if (buf_in[0] == 0x0f) {
             return((buf_in[1] << 24)
                     |(buf_in[2] << 16)
                     |(buf_in[3] << 8) 
                     | buf_in[4]);             
         } else {
             return -1;
         }
     }   

     /**
      * Reads only as many bytes as the prefix requires, leaving the file pointer just past the
      * value; readByte throws EOFException if the file ends mid-value. An invalid prefix returns 0
      * after one byte has been consumed.
      */
     public static int uncompress_long (Offset long_out, RandomAccessFile is) 
     throws IOException {
         
         short [] buf_in = new short [5];
         
         buf_in[0] = (short) is.readByte();
         buf_in[0] &= 0x00ff;
         
         int tst = (buf_in[0] & 0x00f0) >>> 4;
      
         if (tst > 7) {
             long_out.value = (buf_in[0] & 0x7f);
             return 1;
         
         } else if (tst > 3) {
             buf_in[1] = (short) is.readByte();
             buf_in[1] &= 0x00ff;          
             long_out.value = ((buf_in[0] & 0x3f) << 8)
                     | buf_in[1];
             return 2;
              
         } else if (tst > 1) {
             buf_in[1] = (short) is.readByte();
             buf_in[1] &= 0x00ff; 
             buf_in[2] = (short) is.readByte();
             buf_in[2] &= 0x00ff;         
             long_out.value = ((buf_in[0] & 0x1f) << 16)
                      | (buf_in[1] << 8)
                      | buf_in[2];          
             return 3;
  
          } else if (tst == 1) {
              buf_in[1] = (short) is.readByte();
              buf_in[1] &= 0x00ff; 
              buf_in[2] = (short) is.readByte();
              buf_in[2] &= 0x00ff; 
              buf_in[3] = (short) is.readByte();
              buf_in[3] &= 0x00ff;
              long_out.value = ((buf_in[0] & 0x0f) << 24)
                      | (buf_in[1] << 16)
                      | (buf_in[2] << 8) 
                      | buf_in[3];      
              return 4;
              
          } else if (buf_in[0] == 0x0f) {
              buf_in[1] = (short) is.readByte();
              buf_in[1] &= 0x00ff; 
              buf_in[2] = (short) is.readByte();
              buf_in[2] &= 0x00ff; 
              buf_in[3] = (short) is.readByte();
              buf_in[3] &= 0x00ff;
              buf_in[4] = (short) is.readByte();
              buf_in[4] &= 0x00ff;
              
              long_out.value = (buf_in[1] << 24)
                      | (buf_in[2] << 16)
                      | (buf_in[3] << 8) 
                      | buf_in[4];                   
              return 5;  
              
          } else {
              return 0;
          }
     }
     
     /**
      * Stream form that returns the value, or -1 for an invalid prefix after one byte has been
      * consumed.
      */
     public static int uncompress_long (DataInput is) 
     throws IOException {
         
         short [] buf_in = new short [5];
         
         buf_in[0] = (short) is.readByte();
         buf_in[0] &= 0x00ff;
         
         int tst = (buf_in[0] & 0x00f0) >>> 4;
      
         if (tst > 7) {
             return (buf_in[0] & 0x7f);
         
         } else if (tst > 3) {
                buf_in[1] = (short) is.readByte();
                buf_in[1] &= 0x00ff;          
                return ((buf_in[0] & 0x3f) << 8)
                     | buf_in[1];
              
         } else if (tst > 1) {
                buf_in[1] = (short) is.readByte();
                buf_in[1] &= 0x00ff; 
                buf_in[2] = (short) is.readByte();
                buf_in[2] &= 0x00ff;         
                return((buf_in[0] & 0x1f) << 16)
                      | (buf_in[1] << 8)
                      | buf_in[2];         
  
          } else if (tst == 1) {
                buf_in[1] = (short) is.readByte();
                buf_in[1] &= 0x00ff; 
                buf_in[2] = (short) is.readByte();
                buf_in[2] &= 0x00ff; 
                buf_in[3] = (short) is.readByte();
                buf_in[3] &= 0x00ff;              
                return((buf_in[0] & 0x0f) << 24)
                      | (buf_in[1] << 16)
                      | (buf_in[2] << 8) 
                      | buf_in[3];             
              
          } else if (buf_in[0] == 0x0f) {
              buf_in[1] = (short) is.readByte();
              buf_in[1] &= 0x00ff; 
              buf_in[2] = (short) is.readByte();
              buf_in[2] &= 0x00ff; 
              buf_in[3] = (short) is.readByte();
              buf_in[3] &= 0x00ff;
              buf_in[4] = (short) is.readByte();
              buf_in[4] &= 0x00ff;         
              return (buf_in[1] << 24)
                      | (buf_in[2] << 16)
                      | (buf_in[3] << 8) 
                      | buf_in[4];          
          } else {
              return -1;
          }
     }  

     public static int uncompress_long (Offset long_out, BufferedInputStream is) 
     throws IOException {
         
         short [] buf_in = new short [5];
         
         buf_in[0] = (short) is.read();
         // read() returns -1 at end of stream, and the short keeps that -1 until masking, so only
         // an empty stream raises EOFException here. The later reads are masked without this
         // check.
         if (buf_in[0] == -1) throw new EOFException();
         buf_in[0] &= 0x00ff;
         
         int tst = (buf_in[0] & 0x00f0) >>> 4;
      
         if (tst > 7) {
             long_out.value = (buf_in[0] & 0x7f);
             return 1;
         
         } else if (tst > 3) {
             buf_in[1] = (short) is.read();
             buf_in[1] &= 0x00ff;          
             long_out.value = ((buf_in[0] & 0x3f) << 8)
                     | buf_in[1];
             return 2;
              
         } else if (tst > 1) {
             buf_in[1] = (short) is.read();
             buf_in[1] &= 0x00ff; 
             buf_in[2] = (short) is.read();
             buf_in[2] &= 0x00ff;         
             long_out.value = ((buf_in[0] & 0x1f) << 16)
                      | (buf_in[1] << 8)
                      | buf_in[2];          
             return 3;
  
          } else if (tst == 1) {
              buf_in[1] = (short) is.read();
              buf_in[1] &= 0x00ff; 
              buf_in[2] = (short) is.read();
              buf_in[2] &= 0x00ff; 
              buf_in[3] = (short) is.read();
              buf_in[3] &= 0x00ff;
              long_out.value = ((buf_in[0] & 0x0f) << 24)
                      | (buf_in[1] << 16)
                      | (buf_in[2] << 8) 
                      | buf_in[3];      
              return 4;
              
          } else if (buf_in[0] == 0x0f) {
              buf_in[1] = (short) is.read();
              buf_in[1] &= 0x00ff; 
              buf_in[2] = (short) is.read();
              buf_in[2] &= 0x00ff; 
              buf_in[3] = (short) is.read();
              buf_in[3] &= 0x00ff;
              buf_in[4] = (short) is.read();
              buf_in[4] &= 0x00ff;
              
              long_out.value = (buf_in[1] << 24)
                      | (buf_in[2] << 16)
                      | (buf_in[3] << 8) 
                      | buf_in[4];                   
              return 5;  
              
          } else {
              return 0;
          }
     }       
     
     /**
      * Copies one encoded integer unchanged from buf at buf_index into int_buf, advances buf_index
      * past it and returns its length. For each clear bit above the first set bit of the lead
      * byte, one more byte is copied. For 0x41, bit 128 is clear, so one byte is copied, and bit
      * 64 ends the loop, giving 2; for the 0x0f marker four bytes are copied, giving 5.
      */
     public static int readCompressedInt(byte[] int_buf, byte[] buf, Offset buf_index ){
         int_buf[0] = buf[buf_index.value++];
         int i = 1; //int_buf position
         short bit_check = 128;
         
         try {
             for (;
                 (int_buf[0] & bit_check) == 0;
                 int_buf[i++] = buf[buf_index.value++]) 
             {
                 bit_check >>>= 1;
             }
         } catch(ArrayIndexOutOfBoundsException e) {
             Log.log("Compress", "Error read Compress Integer" + e, 1);
             throw e;
         }
 
         return i;
     };
     
      /**
       * Compares the first five bytes of two encodings, so both arrays need five entries; equal
       * values match because compress_long zeroes the trailing bytes.
       */
      public static boolean compareCompress(byte[] buf1, byte[] buf2){
          for(int i=0;i<5;i++)
             if (buf1[i] != buf2[i]) return false;
         return true; 
     };     
}
