/*
 * Checked exception with an optional message and no added state.
 */
package itm.nr.search;

public class LogicException extends Exception {
  
  public LogicException(){
    super();
  }
  public LogicException(String message){
    super(message);
  }
}
