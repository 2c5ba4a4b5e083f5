/*
 * Holds one word read from the character tree with its count and frequency; printEntry prints the
 * three fields separated by spaces.
 */
package itm.nr.tree;

public class Entry {

    public String word;

    public int count;

    public int frequency;

    public Entry() {
        word = null;
        count = 0;
        frequency = 0;
    }

    public int getCount() {
        return count;
    }

    public int getFrequency() {
        return frequency;
    }

    public String getWord() {
        return word;
    }

    public void printEntry() {
        System.out.println(new StringBuffer(String.valueOf(word)).append(" ").append(count).append(" ").append(frequency).toString());
    }
}
