package itm.nr.parse;

/**
 * Defines codes used by text document parsers.
 * Most of these are control characters and Unicode
 * code points.
 */
public interface Kdoc {

	/**
	 * The NetRaider bullet.  Used in summaries.
	 */
  public static final int OUR_BULLET = 0x8f;

	/*
	 * The NetRaider unbreakable join.
	 * Used in place of an unbreakable join.
	 */
  public static final int OUR_UNBREAKABLE_JOIN = 0x2d;

  /**
	 * The character should be ignored.
	 */
  public static final int IGNORE_CHARACTER = 0x00;
	
	/**
	 * A picture.
	 */
  public static final int PICTURE = 0x01;  
	
	/**
	 * A foot note or end note.
	 */
  public static final int FOOTNOTE_OR_ENDNOTE = 0x02;
	
	/**
	 * An annotation
	 */
  public static final int ANNOTATION = 0x05;
	
	/**
	 * A table separator.
	 * A "cell" in a table.  Text after this is in the next cell.
	 */
  public static final int TABLE_SEPARATOR = 0x07;

	/**
	 * A frame in a word document.
	 */
  public static final int FRAME = 0x08;
	
	/**
	 * A TAB character
	 */
  public static final int TAB = 0x09;
	
	/**
	 * The HARD_RETURN is used by MSWord.  A 0x0b, -or- a line (page)
	 * seperator.
	 */
  public static final int HARD_RETURN = 0x0b;

	/**
	 * Used by MSWord.
	 * Form Feed 
	 */
  public static final int FORM_FEED = 0x0c;

	/**
	 * <P><CODE>PAR_END</CODE> also used by MSWord.
	 * A para end.  0x0d
	 * </P>
	 */
  public static final int PAR_END = 0xd;

	/**
	 * Column Feed for MSWord.
	 */
  public static final int COLUMN_FEED = 0x0e;

	/**
	 * The start of an embedded document.
	 */
  public static final int START_EMBEDDED = 0x13;

	/**
	 * The end of the section to be ignored.
	 */
  public static final int END_IGNORE = 0x14;

	/**
	 * The char that marks the end of an embedded document.
	 */
  public static final int END_EMBEDDED = 0x15;

	/**
	 * Word Unbreakable Join
	 */
  public static final int WORD_UNBREAKABLE_JOIN = 0x1e;

  /**
	 * Word Soft Hyphen
	 */
  public static final int WORD_SOFT_HYPHEN = 0x1f;

  /**
	 * Unicode Copyright Sign
	 */
  public static final int UNICODE_COPYRIGHT_SIGN = 0xa9;

  /**
	 * Unicode Small F with Hook
	 */
  public static final int UNICODE_SMALL_F_HOOK = 0x192;

  /**
	 * Unicode Modifier Letter Circumflex Accent
	 */
  public static final int UNICODE_MODIFIER_CIRCUMFLEX = 0x2c6;

  /**
	 * Unicode Small Tilde
	 */
  public static final int UNICODE_SMALL_TILDE = 0x2dc;

  /**
	 * Unicode Hyphen
	 */
  public static final int UNICODE_HYPHEN = 0x2010;

  /**
	 * Unicode Non-Breaking Hyphen
	 */
  public static final int UNICODE_NON_BREAKING_HYPHEN = 0x2011;

  /**
	 * Unicode Figure Dash
	 */
  public static final int UNICODE_FIGURE_DASH = 0x2012;

  /**
	 * Unicode En Dash
	 */
  public static final int UNICODE_EN_DASH = 0x2013;

  /**
	 * Unicode Em Dash
	 */
  public static final int UNICODE_EM_DASH = 0x2014;

  /**
	 * Unicode Horizontal Bar
	 */
  public static final int UNICODE_HORIZONTAL_BAR = 0x2015;

  /**
	 * Unicode Double Vertical Line
	 */
  public static final int UNICODE_DOUBLE_VERTICAL_LINE = 0x2016;

  /**
	 * Unicode Double Low Line
	 */
  public static final int UNICODE_DOUBLE_LOW_LINE = 0x2017;

  /**
	 * Unicode Left Single Quotation Mark
	 */
  public static final int UNICODE_LEFT_SINGLE_QMARK = 0x2018;

  /**
	 * Unicode Right Single Quotation Mark
	 */
  public static final int UNICODE_RIGHT_SINGLE_QMARK = 0x2019;

  /**
	 * Unicode Single Low-9 Quotation Mark
	 */
  public static final int UNICODE_SINGLE_LOW_9_QMARK = 0x201a;

  /**
	 * Unicode Single High-Reversed-9 Quotation Mark
	 */
  public static final int UNICODE_SINGLE_HIGH_REV_9_QMARK = 0x201b;

  /**
	 * Unicode Left Double Quotation Mark
	 */
  public static final int UNICODE_LEFT_DOUBLE_QMARK = 0x201c;

  /**
	 * Unicode Right Double Quotation Mark
	 */
  public static final int UNICODE_RIGHT_DOUBLE_QMARK = 0x201d;

  /**
	 * Unicode Double Low-9 Quotation Mark
	 */
  public static final int UNICODE_DOUBLE_LOW_9_QMARK = 0x201e;

  /**
	 * Unicode Double High-Reversed-9 Quotation Mark
	 */
  public static final int UNICODE_DOUBLE_HIGH_REV_9_QMARK = 0x201f;

  /**
	 * Unicode Dagger
	 */
  public static final int UNICODE_DAGGER = 0x2020;

  /**
	 * Unicode Double Dagger
	 */
  public static final int UNICODE_DOUBLE_DAGGER = 0x2021;

  /**
	 * Unicode Bullet
	 */
  public static final int UNICODE_BULLET = 0x2022;

  /**
	 * Unicode One Dot Leader
	 */
  public static final int UNICODE_ONE_DOT_LEADER = 0x2024;

  /**
	 * Unicode Ellipsis
	 */
  public static final int UNICODE_ELLIPSIS = 0x2026;

  /**
	 * Unicode Hyphenation Point
	 */
  public static final int UNICODE_HYPHENATION_POINT = 0x2027;

  /**
	 * Unicode Prime
	 */
  public static final int UNICODE_PRIME = 0x2032;

  /**
	 * Unicode Double Prime
	 */
  public static final int UNICODE_DOUBLE_PRIME = 0x2033;

  /**
	 * Unicode Left-Pointing Single Guillemet
	 */
  public static final int UNICODE_SINGLE_LEFT_ANGLE_QMARK = 0x2039;

  /**
	 * Unicode Right-Pointing Single Guillemet
	 */
  public static final int UNICODE_SINGLE_RIGHT_ANGLE_QMARK = 0x203a;

  /**
	 * Unicode Undertie
	 */
  public static final int UNICODE_UNDERTIE = 0x203f;

  /**
	 * Unicode Fraction Slash
	 */
  public static final int UNICODE_FRACTION_SLASH = 0x2044;

  /**
	 * Unicode Euro-Currency Sign
	 */
  public static final int UNICODE_EURO_SIGN = 0x20ac;

  /**
	 * Unicode Diamond
	 */
  public static final int UNICODE_DIAMOND = 0x20df;

  /**
	 * Unicode Trademark Sign
	 */
  public static final int UNICODE_TRADEMARK_SIGN = 0x2122;

  /**
	 * Unicode MINUS SIGN
	 */
  public static final int UNICODE_MINUS_SIGN = 0x2212;

  /**
	 * Unicode Division Slash
	 */
  public static final int UNICODE_DIVISION_SLASH = 0x2215;

  /**
	 * Unicode Black Square
	 */
  public static final int UNICODE_BLACK_SQUARE = 0x25a0;

  /**
	 * Unicode Diamond?
	 */
  public static final int UNICODE_MS_DIAMOND = 0xf075; 
 
  /**
	 * Unicode Undertie?
	 */
  public static final int UNICODE_MS_UNDERTIE = 0xf0a4;

  /**
	 * Unicode Black Square?
	 */
  public static final int UNICODE_MS_BLACK_SQUARE = 0xf0a7;
  
  /**
	 * Unicode Bullet?
	 */
  public static final int UNICODE_MS_BULLET = 0xf0b7;
  
  /**
	 * Unicode Copyright Sign?
	 */
  public static final int UNICODE_MS_COPYRIGHT_SIGN = 0xf0d3;
}
