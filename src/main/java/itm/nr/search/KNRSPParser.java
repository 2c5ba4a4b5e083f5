package itm.nr.search;

/**
 *  Contains some abstract definitions for implementing the network protocol
 */
public interface KNRSPParser {

  /**
   * Protocol version tag exchanged on the wire; changing it affects compatibility with peers.
   */
  public final static String VERSION="NRSP/1.0";

  /**
   * the FIND/GET word of NRSP
   */
  public final static String FIND="FIND";
  
  /**
   * LIST section/tag
   */
  public final static String LIST="LIST";

  /**
   * COUNT/HITCOUNT word of NRSP
   */
  public final static String COUNT="COUNT";

  /**
   * the FUZZY word of NRSP
   */
  public final static String FUZZY="FUZZY";

  /**
   * the RAW word of NRSP
   */
  public final static String RAW="RAW";

  /**
   * the LOCAL word of NRSP
   */
  public final static String LOCAL="LOCAL";

  /**
   * the CASCADE word of NRSP
   */
  public final static String CASCADE="CASCADE";

  /**
   * the CONVERTED_LOCAL word of NRSP
   */
  public final static String CLOCAL="CONVERTED_LOCAL";

  /**
   * the USERFIELDS word of NRSP
   */
  public final static String USERFIELDS="USERFIELDS";
 
  /**
   * the QUERY word of NRSP
   */
  public final static String QUERY="QUERY";


}
