package itm.nr.ctree;

import java.io.File;
import java.io.IOException;

public class CTSFactory implements KCharacterTree {
  /**
   * This method is a factory constructor for the CTSearcher. If the file size is below 10K it will
   * return a searcher that keeps all the ct in memory. Otherwise it will only load some parts of
   * the file lazily.
   *
   * @param baseName to use
   * @return a searcher for the character tree
   * @throws IOException
   */
  public static CTSearcher getCTSearcher(String baseName) throws IOException {

    // The choice is based on the size of the .ct file alone; a missing file has length 0 and takes
    // the in-memory path.
    File ctFile = new File(baseName + ".ct");
    if (ctFile.length() <= 10000)
      return new CTMemorySearcher(baseName);
    else
      return new CTFileSearcher(baseName);
  }

  /**
   * Returns a searcher that keeps the whole character tree in memory.
   *
   * @param baseName base name for CT files
   */
  public static CTSearcher getInMemCTSearcher(String baseName) throws IOException {
    // Loads the whole tree whatever the file size, so memory use grows with the .ct file.
    return new CTMemorySearcher(baseName);
  }
}
