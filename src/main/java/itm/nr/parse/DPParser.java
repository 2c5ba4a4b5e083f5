package itm.nr.parse;

import itm.nr.util.DocContents;
import itm.nr.util.Record;

import java.io.IOException;

/**
 * Fake parser for the document preprocessor
 */
public class DPParser extends GenericParser 
{
  /**
   * Number of records breakIntoRecords creates, with section offsets 1 to FAKE_PAGES.
   */
  private static final int FAKE_PAGES = 4;
  private static final int FAKE_TOKENS=5;// "This is page number and an int"
  private int page_=1; // current page starts at one
  private int tokenPtr_ = 0; // just increments 0 to max as it is a trivial parser

  @Override
  public StringBuffer getToken() throws IOException 
  {
    // Every section yields "This is page number" and then page_, followed by empty tokens. The
    // returned buffer is cleared on the next call.
    ++tokenPtr_;
    token_.setLength( 0 );
    switch( tokenPtr_ ) 
    {
      case 1:
        token_.append( "This" );
        break;
      case 2:
        token_.append( "is" );
        break;
      case 3:
        token_.append( "page" );
        break;
      case 4:
        token_.append( "number" );
        break;
      case 5:
        Integer ival = new Integer( page_ );
        token_.append( ival.toString() );
        break;
      default:
        break; // everything else -- return empty string
    }
    return token_;
  }
  
  /**
   * recordDefinition is ignored.
   */
  @Override
  public void breakIntoRecords( int recordDefinition, RecordList records )
    throws IOException 
  {
    // make some fake records
    for( int i=1; i<=FAKE_PAGES; ++i ) 
    {
      Record r = new Record();
      r.sectionOffset_ = i;
      records.addRecord( r );
    }
  }
  
  @Override
  public DocContents getContents() throws IOException 
  { 
     return new DocContents(); 
  }

  @Override
  public boolean setSectionLocation( int startOffset, int size ) 
     throws IOException 
  { 
    // Resetting tokenPtr_ restarts the token sequence for each section.
    page_ = startOffset; 
    tokenPtr_ = 0;
    return true;
  }
}
