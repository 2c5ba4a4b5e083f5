/*
 * Holds the text of one SuperList row and the two colours used to paint it, which SuperList swaps
 * when the row is selected.
 */
package itm.nr.gui;

import java.awt.Color;

public class SuperListItem {

    String string;

    Color foreground;

    Color background;

    public SuperListItem(String string, Color foreground, Color background) {
        this.string = string;
        this.foreground = foreground;
        this.background = background;
    }

    public String getString() {
        return string;
    }

    public Color getForeground() {
        return foreground;
    }

    public Color getBackground() {
        return background;
    }
}
