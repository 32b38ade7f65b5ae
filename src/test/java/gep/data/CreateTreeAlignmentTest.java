/*
 * Runs CreateTreeAlignment on the test FASTA with eight taxa, then checks that msa.msf and
 * tree.newick name the same taxa and that all of them are FASTA headers. It then feeds both files
 * to the RNA job through RnaDatasetTest. A request for more taxa than the file holds must fail.
 */
package gep.data;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class CreateTreeAlignmentTest {
  static final String FASTA = "src/test/resources/rna.fasta";

  /**
   * Collects group 1 of every match of regex across the whole file into a sorted set, so
   * duplicates and order don't matter.
   */
  static Set<String> matches(String regex, File f) throws Exception {
    Set<String> names = new TreeSet<>();
    Matcher m = Pattern.compile(regex).matcher(Files.readString(f.toPath()));
    while (m.find()) names.add(m.group(1));
    return names;
  }

  @Test
  public void treeAndAlignmentFeedTheRnaJob() throws Exception {
    File dir = Files.createTempDirectory("cta").toFile();
    CreateTreeAlignment.main(new String[] {"-execDir", dir.getPath(), "-gutellLocation", FASTA, "-nTaxa", "8", "-rand", "1"});
    File msf = new File(dir, "msa.msf"), tree = new File(dir, "tree.newick");
    Set<String> taxa = matches("Name: (\\S+)", msf);
    assertEquals(8, taxa.size());
    assertTrue(matches(">(\\S+)", new File(FASTA)).containsAll(taxa));
    // In Newick, a leaf name follows "(" or "," and ends at ":" before its branch length.
    assertEquals(taxa, matches("[(,]([^(),:;]+):", tree));
    RnaDatasetTest.checkRnaOutputs(RnaDatasetTest.runRna(msf.getPath(), tree.getPath()));
  }

  @Test
  public void tooFewSequences() throws Exception {
    String dir = Files.createTempDirectory("cta").toString();
    // Eleven taxa is more than the FASTA holds, so the error message must say "fewer".
    RuntimeException e = assertThrows(RuntimeException.class, () -> CreateTreeAlignment.main(
        new String[] {"-execDir", dir, "-gutellLocation", FASTA, "-nTaxa", "11"}));
    assertTrue(e.getMessage(), e.getMessage().contains("fewer"));
  }
}
