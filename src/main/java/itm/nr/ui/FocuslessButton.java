package itm.nr.ui;

import java.awt.Button;

/**
 * Class <B>FocuslessButton</B> extends the standard
 * Java class <B>Button</B> so that the button cannot
 * receive focus through focus traversal.
 *
 * @see  java.awt.Button
 */

//====================================
// class FocuslessButton
//====================================
class FocuslessButton extends Button
{

  //----------------------------
  // FocuslessButton(String label)
  // constructor
  //
  // String label - used as label for the FocuslessButton object
  //----------------------------
  FocuslessButton(String label)
  {
    super(label);
  }


  //----------------------------
  // public boolean isFocusTraversable()
  //
  // does not allow focus of the object
  //----------------------------
  public boolean isFocusTraversable()
  {
    return false;
  }
}
