/*
 * Holds one search result: a matched word with its raw frequency and vector address, filled by
 * getWordInfo.
 */
package itm.nr.ctree;

public class CTWord {
    public String word = null;
    public int raw_freq = 0;
    public int vector_addr = 0;

    public void showCTWord() {
        System.out.println(word + " " + raw_freq + " " + vector_addr);
    }
    public String getWord() { return word; }
    public int getFrequency() { return raw_freq; }
    public int getVectorAddress() { return vector_addr; }
}
