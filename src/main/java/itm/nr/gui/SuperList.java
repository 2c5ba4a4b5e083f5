/*
 * Draws a scrollable list of coloured text rows on an AWT Canvas and lets the user pick one row
 * with the mouse. The list tracks a single selected index and the index of the top visible row.
 * Each paint recomputes the row height from the font and the number of whole rows from the
 * component height. handleEvent treats a MARGIN-wide strip on the right edge as scroll controls
 * that call makeVisible. A click anywhere else becomes a selection and is passed on as a
 * LIST_SELECT event.
 */
package itm.nr.gui;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.util.Vector;

public class SuperList extends Canvas {

    Vector items = new Vector();

    /**
     * Number of whole rows that fit in the component, set only through measure from paint, so it
     * stays 0 until the first paint.
     */
    int rows = 0;

    /**
     * -1 means no row is selected; getSelectedItem returns null in that case.
     */
    int selected = -1;

    /**
     * Index of the item drawn in the top row; paint, calcItem and the scroll arrows all count from
     * it.
     */
    int visibleIndex = 0;

    public SuperList() {
        setBackground(Color.white);
    }

    public int countItems() {
        return items.size();
    }

    public SuperListItem getItem(int index) {
        return (itm.nr.gui.SuperListItem) items.elementAt(index);
    }

    public synchronized void addItem(SuperListItem item) {
        items.addElement(item);
        repaint();
    }

    public void clear() {
        items = new Vector();
        selected = -1;
        visibleIndex = 0;
        repaint();
    }

    public int getSelectedIndex() {
        return selected;
    }

    public synchronized SuperListItem getSelectedItem() {
        int index = getSelectedIndex();
        return index < 0 ? null : getItem(index);
    }

    public synchronized void select(int index) {
        // The index is not range-checked; callers pass a valid index or -1.
        selected = index;
        repaint();
    }

    public int getRows() {
        return rows;
    }

    public int getVisibleIndex() {
        return visibleIndex;
    }

    /**
     * Clamps the top index so the last page stays full. With 10 items and 4 rows, index 8 becomes
     * 6. With more rows than items, the index goes negative and is then raised to 0.
     */
    public void makeVisible(int index) {
        visibleIndex = index;
        if (visibleIndex + getRows() >= countItems()) {
            visibleIndex = countItems() - getRows();
        }
        if (visibleIndex < 0) {
            visibleIndex = 0;
        }
        repaint();
    }

    /**
     * A non-positive row height or a negative height gives 0 rows instead of dividing by zero. For
     * example, height 100 with h 14 gives 7 rows.
     */
    private void measure(int height, int h) {
        if (h > 0 && height >= 0) {
            rows = height / h;
        } else {
            rows = 0;
        }
    }

    private int MARGIN = 20;

    /**
     * Row height in pixels; calcItem uses whatever value the last paint left here.
     */
    private int h = 20;

    /**
     * Maps a click's y to an item index, for example y 45 with h 14 and top index 3 gives 3 + 3 =
     * 6. The result is not bounded above; handleEvent checks it against countItems.
     */
    private int calcItem(int y) {
        return y / h + getVisibleIndex();
    }

    public void paint(Graphics g) {
        if (null == g) {
            return;
        }
        Dimension d = size();
        int x = 1;
        int y = 1;
        int w = d.width - MARGIN - 2;
        // The row height is the font size plus two pixels of padding.
        h = getFont().getSize() + 2;
        measure(d.height, h);
        g.setColor(Color.black);
        g.drawRect(0, 0, d.width - 1, d.height - 1);
        // The up-arrow corner is drawn only when rows are scrolled off the top.
        if (getVisibleIndex() > 0) {
            g.setColor(Color.white);
            g.fillRect(d.width - MARGIN, 0, MARGIN, MARGIN);
            g.setColor(Color.black);
            g.drawLine(d.width - MARGIN - 1, 0, d.width - 1, MARGIN);
            g.drawLine(d.width - MARGIN - 1, 0, d.width - MARGIN - 1, MARGIN);
            g.drawLine(d.width - 1, MARGIN, d.width - MARGIN - 1, MARGIN);
        }
        // The down-arrow corner is drawn only when more items remain than the visible rows can
        // show.
        if (getRows() < countItems() - getVisibleIndex()) {
            g.setColor(Color.white);
            g.fillRect(d.width - MARGIN, d.height - MARGIN, MARGIN, MARGIN);
            g.setColor(Color.black);
            g.drawLine(d.width - 1, d.height - MARGIN - 1, d.width - MARGIN - 1, d.height - 1);
            g.drawLine(d.width - MARGIN - 1, d.height - MARGIN - 1, d.width - MARGIN - 1, d.height - 1);
            g.drawLine(d.width - 1, d.height - MARGIN - 1, d.width - MARGIN - 1, d.height - MARGIN - 1);
        }
        for (int i = getVisibleIndex(); i < getVisibleIndex() + getRows() && i < countItems(); i++) {
            SuperListItem item = getItem(i);
            // The selected row swaps the item's foreground and background colours.
            if (getSelectedIndex() != i) {
                g.setColor(item.getBackground());
            } else {
                g.setColor(item.getForeground());
            }
            g.fillRect(x, y, w, h);
            if (getSelectedIndex() != i) {
                g.setColor(item.getForeground());
            } else {
                g.setColor(item.getBackground());
            }
            // Text is drawn on a baseline one pixel above the row's bottom edge.
            g.drawString(item.getString(), x, y + h - 1);
            y += h;
        }
    }

    public boolean handleEvent(Event evt) {
        Dimension d = size();
        if (evt.id == Event.MOUSE_DOWN) {
            // Inside the right strip, the top MARGIN pages up, the next MARGIN scrolls one row up,
            // and the bottom two bands mirror this downwards. Clicks between the bands do nothing
            // but are still consumed.
            if (d.width - MARGIN <= evt.x && evt.x < d.width) {
                if (0 <= evt.y && evt.y < MARGIN) {
                    makeVisible(getVisibleIndex() - getRows());
                } else if (MARGIN <= evt.y && evt.y < MARGIN * 2) {
                    makeVisible(getVisibleIndex() - 1);
                } else if (d.height - MARGIN * 2 <= evt.y && evt.y < d.height - MARGIN) {
                    makeVisible(getVisibleIndex() + 1);
                } else if (d.height - MARGIN <= evt.y && evt.y < d.height) {
                    makeVisible(getVisibleIndex() + getRows());
                }
                return true;
            } else {
                // The event is rewritten to LIST_SELECT even when the click lands below the last
                // item and the selection is unchanged.
                int index = calcItem(evt.y);
                if (index < countItems()) {
                    select(index);
                }
                evt.id = Event.LIST_SELECT;
                evt.target = this;
            }
        }
        return super.handleEvent(evt);
    }
}
