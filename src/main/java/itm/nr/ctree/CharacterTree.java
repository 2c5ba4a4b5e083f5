package itm.nr.ctree;

import itm.nr.invert.KInversion;
import itm.nr.util.Compress;
import itm.nr.util.Log;
import itm.nr.util.NRUtilities;
import itm.nr.util.Offset;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

/**
 * Reads a character tree file (".ct") and its accelerator file (".acc"), walking the tree to
 * collect words. An empty word list name means search mode, so the files are opened and the header
 * is read at construction.
 */
public class CharacterTree implements KCharacterTree, KInversion
{
    public CharacterTree (String baseName, String wordListFN) throws IOException
    {
	primaryFile = baseName + ".ct";
	acceleratorFile = baseName + ".acc";
	wordListFileName = wordListFN;

	// the address size for the character tree tells how big the integers
	// are that represent file address pointers
	addr_size = 0;

	// if the word_list_file parameter is set to "" then CharacterTree was built
	// from an index, not a wordlist
	if ( 0 == wordListFileName.length() )
	{
	    buildFlag = false;

	    // Files must be open before the accelerator size, address size and header can be read,
	    // because all three read from the open files.
	    openFilesSearchMode();
	    setAcceleratorFileSize();

	    // READ IN CT HEADER (read from the primary ".ct" tree file)
	    getAddressSize();
	    // Must run after getAddressSize(), which leaves the file pointer at 0; getTreeHeader()
	    // seeks to 0 again anyway.
	    getTreeHeader();
	}
	else
	    // MAKING AN INDEX, NOT A SEARCHER
	    buildFlag = true;

	offset = new Offset();
    }

    /**
     * The files are closed only if they were opened, and close errors are ignored.
     */
    @Override
    protected void finalize()
    {
	if ( null != fp_tree )
	    try
	    {
		fp_tree.close();
	    }
	    catch ( IOException e )
	    {
		/* IGNORE */
	    }

	if ( null != fp_access )
	    try
	    {
		fp_access.close();
	    }
	    catch ( IOException e )
	    {
		/* IGNORE */
	    }
    }

    public void openFilesSearchMode() throws IOException
    {
	try
	{
	    fp_tree = new RandomAccessFile (primaryFile, "r");
	}
	catch (IOException ioe)
	{
	    throw new IOException("openFilesSearchMode(): Unable to open primary input " + primaryFile);
	}

	try
	{
	    fp_access = new RandomAccessFile (acceleratorFile, "r");
	}
	catch (IOException ioe)
	{
	    throw new IOException("openFilesSearchMode(): Unable to open accelerator input " + acceleratorFile);
	}
    }

    public void closeCtree() throws IOException
    {
	try
	{
	    fp_tree.close();
	    fp_access.close();
	}
	catch (IOException ioe)
	{
	    throw new IOException("CT: closeCtree");
	}
    }


    public void setAcceleratorFileSize() throws IOException
    {
	acceleratorFileSize_ = (int)fp_access.length();
    }


    /**
     * Address width grows with the tree file size: up to 65535 bytes gives 2, up to 16777215 gives
     * 3, larger gives 4. The length is cast to int, so files of 2 GB or more do not fit.
     */
    public void getAddressSize() throws IOException
    {
	try
	{
	    int file_size = (int)fp_tree.length();

	    if ( (file_size) > (((4*64)*256*256-1)) )
		// 2^24
		addr_size = 4;
	    else if ( file_size > ((256*256-1)) )
		// 2^16
		addr_size = 3;
	    else
		addr_size = 2;

	    fp_tree.seek(0);
	}
	catch (IOException e)
	{
	    throw new IOException("CT: getAddressSize");
	}
    }


    /**
     * The header is one flag byte whose top two bits must be 3, then a 4-byte big-endian length,
     * then that many bytes of "<id/...>" fields. Example: length 20 gives primary_header_len 25.
     */
    public void getTreeHeader() throws IOException
    {
	byte[] header_buf = new byte[2048];
	int bytes_read;
	short c, header_id;
	int header_length;

	fp_tree.seek(0);

	// check that the file starts with a header
	header_id = (short)fp_tree.readByte();

	// header id occupies the two heighest-order bits of the first byte
	if ( (((header_id & 0xff) >>> 6)) != 3 )
	{
	    throw new IOException("Missing header in character tree!.");
	}

	// next four bytes is a four-byte length of the header
	c = (short)fp_tree.readByte();
	header_length = (((c & 0xff)) << 24);

	c = (short)fp_tree.readByte();
	header_length += (((c & 0xff)) << 16);

	c = (short)fp_tree.readByte();
	header_length += (((c & 0xff)) << 8);

	c = (short)fp_tree.readByte();
	header_length += (((c & 0xff)));

	// read in the header itself
	bytes_read = fp_tree.read(header_buf, 0, header_length);
	// A short read is an error; the length must also not exceed 2048, the size of header_buf.
	if ( bytes_read != header_length )
	    throw new IOException("Input error reading header.");

	// The 5 counts the id byte plus the four length bytes, so this is the offset of the first
	// node.
	primary_header_len = header_length + 5;

	// set flags describing which generic fields were in the header
	remote_vector_addr	= false;
	short_hit_list		= false;
	glo			= false;
	leaf_freq		= false;
	node_offsets		= false;
	numeric_id		= false;
	raw_freq		= false;
	no_leaf_info		= false;

	// standard mode is default
	mode_val		= STANDARD_MODE;

	int	field_id;
	String	header = new String(header_buf, 0, header_length);
	int	pos, eq;

	while ( (pos = header.indexOf('<')) != -1 )
	{
	    // The field id is the text between '<' and the first '/' that follows it; an id that is
	    // not a number throws NumberFormatException.
	    field_id = (int) Integer.parseInt((header.substring(pos+1, header.indexOf('/'))));
	    if ( field_id < 1 || field_id > 16 )
	    {
		throw new IOException("Unrecognizable field in header.");
	    }

	    switch (field_id)
	    {
		case 1 :
		    break;

		case 2 :
		    break;

		case 3 :
		    break;

		case 4 :
		    break;

		case 5 :
		    break;

		case 6 :
		    break;

		case 7 : // have leaf frequency
		    leaf_freq	    = true;
		    break;

		case 8 : // have glo?
		    glo		    = true;
		    break;

		case 9 : // short hit list
		    short_hit_list = true;
		    break;

		case 10 : // inversion mode
		    mode_val = INVERSION_MODE;
		    break;

		case 11 : // tree references vector in remote file
		    remote_vector_addr = true;
		    break;

		case 12 : // tree leaves contain no info
		    no_leaf_info = true;
		    break;

		case 13 : // leaf frequency is raw, not normalized
		    raw_freq = true;
		    break;

		case 14 : // numeric id
		    numeric_id = true;
		    break;

		case 15 : // node offsets
		    node_offsets = true;
		    break;

		// No break here, so control falls into default; the header has already been cut after '='
		// and is cut again after the next '>'.
		case 16 : // span value after '='
		    eq = header.indexOf('=');
		    if ( eq != -1 )
		    {
			header = header.substring(eq+1);
			span = (int) Integer.parseInt((header.substring(0, header.indexOf(">"))));
		    }
		default : ;
	    }

	    // goto next field
	    pos = header.indexOf(">");
	    if ( pos != -1 )
		header = header.substring(pos+1);
	}
    }


    /**
     * A variable-length integer: the count of leading zero bits in the first byte is the number of
     * extra bytes. Example: first byte 0x20 has two leading zeros, so two more bytes follow and 3
     * is returned.
     */
    public int readCompressedInt(byte[] int_buf)
    {
	// get integer bytes
	int i = 0;

	try
	{
	    int_buf[0] = fp_tree.readByte();

	    // leading zero bits of the first byte give the number of extra bytes
	    short bit_check = 0x80;

	    // A first byte of 0 never sets a bit, so the loop runs until index 8; buf_in holds only 5
	    // bytes.
	    for (i = 1; (((short)int_buf[0] & 0xff) & bit_check) == 0; i++, bit_check>>=1)
	    {
		int_buf[i] = fp_tree.readByte();
	    }
	}
	catch (IOException e)
	{
	    Log.log(getClass().getName(), "readCompressedInt(): IOException raised!\n", 1);
	}

	// return number of bytes used for int
	return i;
    }

    /**
     * Same encoding as above, but read from a byte array, with buf_index moved past the bytes
     * used.
     */
    public int readCompressedInt(byte[] int_buf, byte[] buf, Offset buf_index)
    {
	// get integer bytes
	int_buf[0] = buf[buf_index.value++];

	// leading zero bits of the first byte give the number of extra bytes
	short bit_check = 0x80;
	int i;
	for (i = 1; (((short)int_buf[0] & 0xff) & bit_check) == 0; i++, bit_check>>=1)
	    int_buf[i] = buf[buf_index.value++];

	// return number of bytes used for int
	return i;
    }

    /**
     * Collects every word of the subtree at subtreeOffset into words_, each prefixed with rootStr.
     * Offsets inside the header are moved up to the first node.
     */
    public void dumpTree(int subtreeOffset, String rootStr)
	throws IOException, Excptn_NCLLEE
    {
	buf_len = 0;

	// initialize token arrays high and low indexes
	for (int i = 0; i < MAX_TOK_LEN; i++)
	{
	    from[i] = upto[i] = -1;
	}

	// do not include header in the dump, i.e., "subtreeOffset" must be
	// past the front of the file
	if ( subtreeOffset < primary_header_len )
	    subtreeOffset = primary_header_len;

	// position file pointer at the start of the subtree
	fp_tree.seek(subtreeOffset);

	// reset the token being built
	token = "";

	// set the global "rootStr_" so it can be access from the word-list-making
	// routines
	rootStr_ = rootStr;

	// walk the nodes starting at the subtree
	int i = doNode(0);

	// check to see if we've read all the way to the end of the input
	try
	{
	    // One more byte being readable means the walk stopped before the end of the file; only the
	    // log message differs.
	    short uc_tmp = (short)fp_tree.readByte();
	}
	catch (EOFException eofe)
	{
	    Log.log(getClass().getName(), "dumpTree(): EOFException raised.\n", 2);
	    return;
	}

	Log.log(getClass().getName(), "dumpTree(): prefix=" + rootStr_ + "; EOF not reached.\n", 2);
    }

    /**
     * Reads one node and recurses into its children, building the current word in "token". It
     * returns 0 once EOF is hit so every caller unwinds, and otherwise returns bgn_tok_len.
     */
    public int doNode(int bgn_tok_len) throws Excptn_NCLLEE , IOException
    {
	int tok_len = bgn_tok_len;

	// check if we are at the end of the character tree
	short uc_tmp;

	try
	{
	    uc_tmp = (short)fp_tree.readByte();
	}
	catch (EOFException eofe)
	{
	    // return 0 here means to back up, break out, stopping the recursion
	    return 0;
	}

	// strip high-order bits looking for node type flag
	char uc       = (char)(uc_tmp & 0xff);
	// The low 6 bits hold the choice count and the top 2 bits the node type; a count of 0x3f means
	// the real count is in the next byte.
	short uc_choices  = (short)(uc_tmp & 0x3f);

	// if no valid choices on this node, then the next byte has the count
	if ( uc_choices == NODE_MAX_COUNT_ID )
	{
	    uc_choices = (short)((int)fp_tree.readByte() & (0xff));
	}

	// this is what we're looking for when going through the tree
	int choices = (int)((int)uc_choices);
	short type    = (short)(((uc) >> 6));

	if ( type == NODE ) {
	    // split node containing nested subnodes optionally with arcs
	    if ( buf_len + choices > MAX_TOK_LEN*8-2 )	{
		throw new Excptn_NCLLEE();
	    }
	    this.from[tok_len] = buf_len;
	    upto[tok_len] = buf_len + choices - 1;
	    int i;
	    for (i = 0 ; i < choices ; i++) {
		buf[buf_len++] = fp_tree.readByte();
	    }
	    for (i = this.from[tok_len]; i <= upto[tok_len]; i++) {
		int add_on = 0;
		// A 0 choice byte adds no letter, so the child continues the same token length.
		if ( buf[i] != 0 ) {
		    token += (char)(buf[i] & 0xff);
		    add_on = 1;
		}
		if ( doNode(tok_len+add_on) == 0 && buf[i] != 0 ) {
		    return 0;
		}
		token = token.substring(0, tok_len);
	    }
	    // These choices are popped off buf so the parent's entries stay valid.
	    buf_len -= choices;
	    if ( bgn_tok_len > 0 ) {
		token = token.substring(0, bgn_tok_len-1);
	    }
	}
	else if ( type == EXTENSION ) {
	    // extension node
	    int i;
	    for (i = 0 ; i < choices ; i++) {
		token += (char)((int)(fp_tree.readByte()) & 0xff);
		tok_len++;
	    }
	    if ( doNode(tok_len) == 0 ) {
		return 0;
	    }
	    if ( bgn_tok_len > 0 ) {
		token = token.substring(0, bgn_tok_len-1);
	    }
	}
	else if ( type ==  LEAF )  {
	    // leaf node terminates a token
	    if ( insertion_flag != 0 ) {
		// endmarker
		token += '\0';
	    }
	    for (int i = 0 ; i < choices ; i++ ) {
		token += (char)((int)(fp_tree.readByte()) & 0xff);
		tok_len++;
	    }

	    // instantiate a new CTWord
	    ctWord_ = new CTWord();
	    ctWord_.word = rootStr_ + token;

	    // reset flag
	    if ( insertion_flag != 0 )
	    {
		insertion_flag = 0;
	    }

	    if ( mode_val == INVERSION_MODE )  {
		// Inversion mode.
		int link = (int) NRUtilities.fget_long(fp_tree);
		link = (int) NRUtilities.fget_long(fp_tree);
	    }
	    else    {
		if ( raw_freq )  {
		    // raw frequency
		    int freq;
		    readCompressedInt(buf_in);
		    freq = Compress.uncompress_long(buf_in);
		    ctWord_.raw_freq = freq;

		    // address in accelerator file
		    int addr;
		    readCompressedInt(buf_in);
		    addr = Compress.uncompress_long(buf_in);
		    ctWord_.vector_addr = addr;

		    // Words holding '!' are read but not collected.
		    if ( ctWord_.word.indexOf('!') == -1 )
			words_.addElement(ctWord_);
		}
		else if ( glo )  {
		    // skip the glo value
		    int link;
		    readCompressedInt(buf_in);
		    link = Compress.uncompress_long(buf_in);
		}
	    }
	}
	else if ( type == INSERTION )  {
	    // insertion node: read the insertion flag, then continue with the next node
	    readCompressedInt(buf_in);
	    // A non-zero value makes the next leaf append a '\0' before its letters, and the leaf then
	    // clears it.
	    insertion_flag = Compress.uncompress_long(buf_in);
	    if ( doNode(tok_len) == 0 )  {
		return 0;
	    }
	}
	return bgn_tok_len;
    }

    public Vector getWords()
    {
	return words_;
    }

    private FileInputStream in_file = null;


    public boolean buildFlag;

    protected String wordListFileName, primaryFile, acceleratorFile;

    // span value read from the tree header
    protected int span;

    // size in bytes of the file address pointers in the tree, and the
    // length of the tree header
    protected int addr_size;
    protected int primary_header_len;

    // size of the accelerator file
    protected int acceleratorFileSize_;

    // the files that the CharacterTree uses
    protected RandomAccessFile fp_tree, fp_access, fp_tree_dump;

    // buffers for the accelerator file and the character tree
    protected byte[] access, tree;

    protected int acc_len;

    // flags read from the header of the character tree file
    // (it's placed at the very front)
    protected boolean  leaf_freq, glo, short_hit_list, remote_vector_addr;
    protected boolean  no_leaf_info, raw_freq, numeric_id, node_offsets;

    // inversion or standard mode
    public short mode_val;

    // buffer for reading long integers in the file
    protected byte[] buf_in = new byte[5];

    // used in doNode() when sub-dumping
    private byte[] buf = new byte[8*MAX_TOK_LEN];

    private Word nextListWord;

    // used in doNOde() when sub-dumping
    private String token;
    /**
     * from and upto hold the range in buf of the choice letters at each token length, so a token
     * can be at most 511 characters long.
     */
    private int[] from = new int[MAX_TOK_LEN];
    private int[] upto = new int[MAX_TOK_LEN];
    protected int buf_len;
    private int insertion_flag = 0;

    private Offset offset;

    // used by dumpTree() and doNode() to keep track of where we are
    private String rootStr_;

    private CTWord ctWord_;

    // words collected by doNode()
    protected Vector words_ = new Vector();

}// end of CharacterTree class
