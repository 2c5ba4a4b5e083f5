/*
 * Reads the whole PDF from the URL into memory and has PDFBox extract each page's text. It keeps
 * both the per-page strings and their concatenation. open must run first, because it fills pages_,
 * text_ and title_, which the other methods read. breakIntoRecords emits records whose
 * sectionOffset_ is later passed back to setSectionLocation to choose that text, and getToken then
 * walks the chosen section word by word.
 */
package itm.nr.pdf;

import itm.nr.parse.GenericParser;
import itm.nr.parse.RecordList;
import itm.nr.util.DocContents;
import itm.nr.util.Record;

import java.io.IOException;
import java.net.ProtocolException;
import java.net.URL;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

/**
 * Parser for PDF documents; PDFBox extracts the text of each page. A section is the whole
 * text (offset 0) or, with PDF paging (record definition 4), page N (offset N).
 */
public class PDFParser extends GenericParser
{
	public void open(URL url) throws ProtocolException, IOException
	{
		super.open(url);
		// The byte array is sized from getDocumentSize() and filled one readByte() call at a time,
		// so the whole document is in memory before PDFBox parses it.
		byte[] bytes = new byte[doc_.getDocumentSize()];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) doc_.readByte();
		PDDocument pdf = Loader.loadPDF(bytes);
		try
		{
			PDFTextStripper stripper = new PDFTextStripper();
			pages_ = new String[pdf.getNumberOfPages()];
			StringBuffer all = new StringBuffer();
			for (int i = 0; i < pages_.length; i++)
			{
				// PDFBox page numbers start at 1, so array index i is page i + 1.
				stripper.setStartPage(i + 1);
				stripper.setEndPage(i + 1);
				pages_[i] = stripper.getText(pdf);
				all.append(pages_[i]);
			}
			text_ = all.toString();
			title_ = pdf.getDocumentInformation().getTitle();
		}
		finally
		{
			pdf.close();
		}
		// The initial section is the whole text.
		setSectionLocation(0, text_.length());
	}

	public boolean setSectionLocation(int startOffset, int size) throws IOException
	{
		// Offset 0, or any offset beyond the page count, selects the whole text; offset N from 1
		// to the page count selects page N. size is ignored, and the method returns false.
		section_ = (startOffset > 0 && startOffset <= pages_.length) ? pages_[startOffset - 1] : text_;
		position_ = 0;
		return false;
	}

	/**
	 * The next word of the section, at most 62 characters; empty at its end.
	 */
	public StringBuffer getToken() throws IOException
	{
		token_.setLength(0);
		while (position_ < section_.length() && Character.isWhitespace(section_.charAt(position_)))
			position_++;
		while (position_ < section_.length() && !Character.isWhitespace(section_.charAt(position_)))
		{
			// Characters past the 62nd are not appended, but position_ still advances, so the rest
			// of a long word is dropped rather than returned as the next token.
			if (token_.length() < 62)
				token_.append(section_.charAt(position_));
			position_++;
		}
		return token_;
	}

	public void breakIntoRecords(int recordDefinition, RecordList rl) throws IOException
	{
		// Any definition other than 4 gives a single record at offset 0 covering the whole text.
		if (recordDefinition != 4)
		{
			addRecord(rl, 0, text_);
			return;
		}
		for (int i = 0; i < pages_.length; i++)
			addRecord(rl, i + 1, pages_[i]);
	}

	private void addRecord(RecordList rl, int offset, String text)
	{
		Record r = new Record();
		r.sectionOffset_ = offset;
		r.size = text.length();
		rl.addRecord(r);
	}

	public DocContents getContents() throws IOException
	{
		myDocContents_.clear();
		if (title_ != null)
			myDocContents_.setTitle(title_);
		// Line breaks become spaces before trimming; the result is then cut to contentLength_
		// characters.
		String summary = text_.replace('\n', ' ').replace('\r', ' ').trim();
		myDocContents_.setContents(summary.length() > contentLength_
				? summary.substring(0, contentLength_) : summary);
		return myDocContents_;
	}

	private String[] pages_ = new String[0];
	private String text_ = "";
	private String section_ = "";
	private String title_;
}
