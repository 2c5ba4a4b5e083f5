package itm.nr.parse;

/**
 *  character entity class to map between technical
 *  character notation and there ascii equivalent.
 */
public class CharacterEntity
{
	/**
	 * Pairs an entity name with the single character it stands for.
	 */
	String entity = null;
	char numValue = ' ';
	
  public CharacterEntity() {}
  
  public CharacterEntity( String myString, char asciiValue )
  {
  	entity = myString;
  	numValue = asciiValue;
  }
}
