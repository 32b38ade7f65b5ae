// Stand-in for the pepper library's character encodings: the RNA alphabet without gaps.
package pepper;

import java.util.List;

import nuts.util.Indexer;

public class Encodings {
  public static Encodings rnaEncodings() { return new Encodings(); }

  /** A, C, G, U at indices 0..3. */
  public Indexer<Character> nonGapCharactersIndexer() { return new Indexer<Character>(List.of('A', 'C', 'G', 'U')); }
}
