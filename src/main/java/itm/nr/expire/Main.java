/*
 * Prints one of two messages; ExpireTwo runs only when ExpireOne reports not expired.
 */
package itm.nr.expire;

public class Main
{
  public static void main (String[] args)
  {
    if (ExpireOne.expired () || ExpireTwo.expired ())
    {
      System.out.println ("\nYou better buy a new UltraLite!");
    }
    else
    {
      System.out.println ("\nEnjoy your UltraLite!");
    }
  }
}
