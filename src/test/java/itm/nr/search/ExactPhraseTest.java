package itm.nr.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import itm.nr.catalog.NRIndex;
import itm.nr.invert.IndexFixture;
import itm.nr.parse.HTMLAnalyzer;
import itm.nr.parse.RecordList;
import itm.nr.parse.TextParser;
import itm.nr.parse.XMLAnalyzer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The exact-phrase check of a hit (ExactPhrase over parse.Parser), for each document type. */
public class ExactPhraseTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static NRIndex db;

	@BeforeClass
	public static void database() throws Exception {
		IndexFixture.write(tmp.newFile("db.inf"), "FIELD_STATUS=F\n");
		db = new NRIndex(tmp.getRoot().getPath(), false);
		// as Searcher does before an exact-phrase FIND
		HTMLAnalyzer.initSearchParse();
		TextParser.initSearchParse();
		XMLAnalyzer.initSearchParse();
	}

	/** The document saved as name, listed as the builder lists it: "URL type recordDefinition x". */
	static RecordList listed(byte[] doc, String name, int type, int recordDefinition) throws Exception {
		File f = new File(tmp.getRoot(), name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(doc);
		out.close();
		RecordList rl = new RecordList();
		String line = f.toURI().toURL() + " " + type + " " + recordDefinition + " x\n";
		rl.input(new DataInputStream(new ByteArrayInputStream(line.getBytes("ISO-8859-1"))));
		return rl;
	}

	static boolean found(String phrase, RecordList rl) throws Exception {
		return new ExactPhrase(phrase, phrase.split(" ").length, db, 50000).isPhraseInDoc(rl);
	}

	static void check(String text, String name, int type) throws Exception {
		check(text.getBytes("ISO-8859-1"), name, type);
	}

	static void check(byte[] doc, String name, int type) throws Exception {
		assertTrue(name, found("quick brown fox", listed(doc, name, type, 3)));
		assertFalse(name, found("quick red fox", listed(doc, name, type, 3)));
	}

	@Test
	public void html() throws Exception {
		check("<html><head><title>T</title></head><body><p>The quick <b>brown</b> fox jumps.</p><!-- quick red fox --></body></html>", "a.html", 1);
	}

	@Test
	public void text() throws Exception {
		check("The quick brown fox jumps over the lazy dog.\n", "a.txt", 2);
	}

	@Test
	public void xml() throws Exception {
		check("<?xml version=\"1.0\"?><doc><p>The quick brown fox</p><!-- quick red fox --></doc>\n", "a.xml", 10);
	}

	@Test
	public void postscript() throws Exception {
		check("%!PS\n/Times findfont 12 scalefont setfont\n72 700 moveto (The quick brown fox) show\nshowpage\n", "a.ps", 3);
	}

	@Test
	public void mail() throws Exception {
		check("From a@b.example Mon Jan  6 10:00:00 2003\nSubject: one\n\nThe quick red dog.\n"
				+ "From c@d.example Mon Jan  6 11:00:00 2003\nSubject: two\n\nThe quick brown fox jumps.\n", "a.mbox", 7);
	}

	@Test
	public void quickStream() throws Exception {
		check("The quick brown fox jumps.\n", "a.qs", 8);
	}

	@Test
	public void capitalisedWord() throws Exception {
		// the indexer lower-cases each token, and so does the check
		String text = "A router forwards packets to the next hop.\nLost packets are resent by the sender.\n";
		assertTrue(found("lost packets are", listed(text.getBytes("ISO-8859-1"), "r2.txt", 2, 3)));
		assertFalse(found("lost packets to", listed(text.getBytes("ISO-8859-1"), "r2.txt", 2, 3)));
	}

	@Test
	public void phraseRightAfterItsOwnWords() throws Exception {
		// a mismatch restarts the match at the words just read
		String page = "<html><head><title>Switches</title></head><body>Switches forward frames.</body></html>";
		assertTrue(found("switches forward frames", listed(page.getBytes("ISO-8859-1"), "s1.html", 1, 3)));
		String text = "to the end of the end of the world\n";
		assertTrue(found("the end of the world", listed(text.getBytes("ISO-8859-1"), "w.txt", 2, 3)));
	}

	/** An OLE2 compound file holding the named streams. */
	static byte[] ole(String[] names, byte[][] streams) throws Exception {
		POIFSFileSystem fs = new POIFSFileSystem();
		for (int i = 0; i < names.length; i++)
			fs.createDocument(new ByteArrayInputStream(streams[i]), names[i]);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		fs.writeFilesystem(out);
		return out.toByteArray();
	}

	static void putInt(byte[] b, int at, int value) {
		for (int i = 0; i < 4; i++)
			b[at + i] = (byte) (value >> (8 * i));
	}

	static final String TEXT = "The quick brown fox jumps.";

	@Test
	public void word() throws Exception {
		// Word 97: the FIB of the WordDocument stream points at the piece table in 1Table,
		// whose one piece is the 8-bit text at offset 2048 of WordDocument
		byte[] word = new byte[4608];
		word[0] = (byte) 0xEC;
		word[1] = (byte) 0xA5;
		word[2] = (byte) 193;
		word[0xB] = 0x02;
		putInt(word, 76, TEXT.length());
		putInt(word, 422, 21);
		System.arraycopy(TEXT.getBytes("ISO-8859-1"), 0, word, 2048, TEXT.length());
		byte[] table = new byte[21];
		table[0] = 2;
		putInt(table, 1, 16);
		putInt(table, 9, TEXT.length());
		putInt(table, 15, 0x40000000 | 4096);
		check(ole(new String[] { "WordDocument", "1Table" }, new byte[][] { word, table }), "a.doc", 9);
	}

	@Test
	public void excel() throws Exception {
		// a workbook stream under 4096 bytes lives in the small-block stream
		byte[] book = ("\u0009\u0008 " + TEXT + " ").getBytes("ISO-8859-1");
		check(ole(new String[] { "Workbook" }, new byte[][] { book }), "a.xls", 11);
	}

	@Test
	public void powerPoint() throws Exception {
		// one TextBytesAtom (record type 4008) in a small PowerPoint Document stream
		byte[] atom = new byte[8 + TEXT.length()];
		atom[2] = (byte) 0xA8;
		atom[3] = 0x0F;
		putInt(atom, 4, TEXT.length());
		System.arraycopy(TEXT.getBytes("ISO-8859-1"), 0, atom, 8, TEXT.length());
		check(ole(new String[] { "PowerPoint Document" }, new byte[][] { atom }), "a.ppt", 13);
	}

	@Test
	public void pdf() throws Exception {
		PDDocument pdf = new PDDocument();
		String[] pages = { "The quick red dog.", TEXT };
		for (int i = 0; i < pages.length; i++) {
			PDPage page = new PDPage();
			pdf.addPage(page);
			PDPageContentStream text = new PDPageContentStream(pdf, page);
			text.beginText();
			text.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
			text.newLineAtOffset(72, 700);
			text.showText(pages[i]);
			text.endText();
			text.close();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		pdf.save(out);
		pdf.close();
		check(out.toByteArray(), "a.pdf", 6);
		// with PDF paging (record definition 4) each page is a record
		RecordList paged = listed(out.toByteArray(), "a.pdf", 6, 4);
		assertTrue(found("quick brown fox", paged));
		assertEquals(2, paged.getListSize());
	}
}
