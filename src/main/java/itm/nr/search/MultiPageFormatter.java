package itm.nr.search;

import itm.nr.util.Log;
import itm.nr.util.ServerPriorities;

/**
 * Use to format a multiple page document. It starts sequentially and may start
 * later than the caller.
 */
public class MultiPageFormatter extends Thread {

  public MultiPageFormatter(HTMLPager hp){
    hp_ = hp;
    // Priority is set before start so the thread runs with it from the outset.
    setPriority(ServerPriorities.MultiPageFormatter);
    // Starts in the constructor, so the page build may begin before the caller continues.
    start();
  }

  public void run(){
    try {
      hp_.createPage(false);
    } catch (Exception e){
      Log.log(getClass().getName(),e,"Unable to format multiple pages");
    }
  }

  private HTMLPager hp_;
}
