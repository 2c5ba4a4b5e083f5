/*
 * Builds a count result either from a request and server name or by parsing line-based input,
 * where SERVER lines are collected until the first FREQ or END line, then FREQ lines until END;
 * serialize writes the server name and a positive frequency back in the same line format.
 */
package itm.nr.search;

import java.io.DataInput;
import java.io.IOException;
import java.io.PrintStream;

public class COUNTResult extends GenericResult
{
	/**
	 * Constructor creates a new COUNTResult
	 */
	public COUNTResult (String inRequest, String inServer)
	{
		super(inRequest, inServer);
	}

	/**
	 * Construct a COUNTResult object from a data input object
	 */
	public COUNTResult (DataInput in) throws IOException{
            super(in);
            String in_string = "";
            // in_string starts empty, so at least one line is read; the FREQ line that ends this
            // loop stays in in_string and is added by the next loop.
            while (! ( ( in_string.startsWith("FREQ")) || (in_string.equals("END")) ) ) {
                in_string = in.readLine();
                // Input ending early returns with only the lines read so far applied.
                if (null == in_string)  return;
                if (in_string.startsWith("SERVER"))
                        addSERVER(in_string);
            }

            while (!in_string.equals("END")) {
                if (in_string.startsWith("FREQ"))
                        addFREQ(in_string);
                in_string = in.readLine();
                if (null == in_string)  return; // end of collection
            }
        }

        @Override
        protected void sort(){
            return;
        }

        @Override
        protected void execSearch(NRSPParser p, DBSearcher s) throws IOException{
            setRequest(p.getRequest());
            s.processRequest(p,this);
        }

        @Override
        protected void rewind(){
            return;
        }

        /**
         * Required for the serialization
         */
        @Override
        public void serialize (PrintStream psOut)
        {
                psOut.println("SERVER " + serverName_);
                // A zero or negative frequency writes no FREQ line.
                if (frequency_ > 0)  psOut.println("FREQ " + frequency_);
        }


}
