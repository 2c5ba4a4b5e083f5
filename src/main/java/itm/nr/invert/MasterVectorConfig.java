package itm.nr.invert;

/**
 * Configures the number of files that a Invert process can handle a given time.
 *
 */
public class MasterVectorConfig {

/** Maximum number of files handled by one Invert process. */
public static int MAX_NUMBER_OF_FILES(){
   // Cap on requested files; a builder trims any excess to this count.
   return 987;
}
}
