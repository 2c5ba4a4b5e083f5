package itm.nr.invert;

import itm.nr.ctree.CTBuilder;
import itm.nr.ctree.StopWordListReader;
import itm.nr.ctree.WordListReader;
import itm.nr.parse.HTMLAnalyzer;
import itm.nr.parse.TextParser;
import itm.nr.parse.XMLAnalyzer;
import itm.nr.util.Fields;
import itm.nr.util.dummyProgressMonitor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Test helper: builds an index over small documents with the builder classes in their
 * sequence (MasterVectorBuilder, PathAnalyzer, VectorBuilder, CTBuilder), and the db.inf of
 * a searchable database, listed in the database catalog.
 */
public class IndexFixture {

	/**
	 * Writes each text into dir/docN.txt and indexes them into db (index.*, db.inf); the
	 * first document is split into records at blank lines, the others are one record each.
	 */
	public static File textIndex(File dir, String db, String[] texts) throws Exception {
		File docs = new File(dir, "docs");
		docs.mkdirs();
		String[] lines = new String[texts.length];
		for (int i = 0; i < texts.length; i++) {
			File f = new File(docs, "doc" + i + ".txt");
			write(f, texts[i]);
			// Type 2 marks a text file. Record definition 1 splits doc0 at blank lines, and 3
			// keeps a document as one record.
			lines[i] = f.toURI().toURL() + " 2 " + (i == 0 ? 1 : 3) + " x";
		}
		return build(dir, db, lines, null);
	}

	/**
	 * Indexes the documents of the list lines ("URL type recordDefinition x") into
	 * dir/database/db, with the fields of its Fields.lst if there is one, and adds it to
	 * dir/database/db.cat; stopWords, if given, is the base name of a stop-word tree.
	 */
	public static File build(File dir, String db, String[] docLines, String stopWords) throws Exception {
		File dbDir = new File(dir, "database" + File.separator + db);
		dbDir.mkdirs();
		// Ends in the separator, so the file names below are appended directly.
		String p = dbDir.getPath() + File.separator;
		StringBuffer list = new StringBuffer();
		for (int i = 0; i < docLines.length; i++)
			list.append(docLines[i]).append('\n');
		write(new File(p + "docs.lst"), list.toString());

		// Entries.usr files are found through the catalog's inverting index, which this
		// fixture does not register: the parsers skip them, as they do when searching.
		TextParser.initSearchParse();
		HTMLAnalyzer.initSearchParse();
		XMLAnalyzer.initSearchParse();
		dummyProgressMonitor pm = new dummyProgressMonitor();
		// Stop words are filtered only when a tree is given.
		PathAnalyzer pa = new PathAnalyzer(p, stopWords, pm, stopWords != null);
		DocumentList docList = new DocumentList(p + "docs.lst");
		MasterVectorBuilder mvb = new MasterVectorBuilder(p + "paths", p + "urls.tmp", docList.getListSize());
		// Without Fields.lst the database is built without fields, and db.inf says FIELD_STATUS=F.
		Fields fields = new File(p + "Fields.lst").exists() ? new Fields(p + "Fields.lst") : null;
		mvb.build(docList, 2, pm, KInversion.BUILD_MV, fields, pa);
		mvb.finish(p + "index");
		mvb.createValidURLList(p + "urls.tmp", p + "urls.srt", p);
		// n is the number of distinct words, the count CTBuilder takes (wordTree passes
		// terms.length there).
		int n = pa.finish(p + "WordList.dat");

		VectorBuilder vb = new VectorBuilder(p + "paths", p + "WordList.dat", p);
		// index.idx is the file mvb.finish wrote for the base "index".
		vb.useFile(p + "index.idx");
		PrintStream out = new PrintStream(new FileOutputStream(p + "index.wl"));
		while (vb.getWord()) {
			vb.clearLevels();
			vb.buildTreeLevels();
			// Taken before buildVectors, so it is where this word's vector starts. The line reads
			// "word" total offset, the format CTBuilder reads.
			int off = vb.getVectorOffset();
			vb.buildVectors(0);
			out.print("\"" + vb.getLastWord() + "\" " + vb.getTotal() + " " + off + "\n");
		}
		vb.close();
		out.close();
		// index.wl must be closed first so all its lines are on disk.
		new CTBuilder(p + "index", p + "index.wl", new WordListReader(p + "index.wl", true), 5, n, pm).build((short) 1);

		write(new File(p + "db.inf"), "STATE=4\nFIELD_STATUS=" + (fields != null ? 'T' : 'F') + "\nUPDATE_VERSION=0\nSEARCHERS_MIN=1\n"
				+ "SEARCHERS_MAX=2\nSEARCHERS_MIN_WAIT_MS=250\nSEARCHERS_MAX_WAIT_MS=5000\n");
		// Opened for appending: each build adds a line, so building the same db twice in one dir
		// lists it twice.
		FileOutputStream cat = new FileOutputStream(new File(dir, "database" + File.separator + "db.cat"), true);
		cat.write((db + "=database/" + db + "\n").getBytes("ISO-8859-1"));
		cat.close();
		return dbDir;
	}

	/** Builds the character tree base.ct/.acc over the ascending terms, as CTBuilder reads them. */
	public static void wordTree(String base, String[] terms) throws Exception {
		StringBuffer list = new StringBuffer();
		for (int i = 0; i < terms.length; i++)
			list.append('"').append(terms[i]).append("\" 1 ").append(i).append('\n');
		write(new File(base + ".wl"), list.toString());
		new CTBuilder(base, base + ".wl", new StopWordListReader(base + ".wl", false), 5, terms.length,
				new dummyProgressMonitor()).build((short) 1);
	}

	public static void write(File f, String text) throws IOException {
		FileOutputStream out = new FileOutputStream(f);
		// One byte per character. Characters above U+00FF become '?'.
		out.write(text.getBytes("ISO-8859-1"));
		out.close();
	}
}
