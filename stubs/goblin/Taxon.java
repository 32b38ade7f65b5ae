// Stand-in for the goblin library's taxon: a named node of a tree (a species or an
// internal node), equal by name.
package goblin;

public class Taxon {
  private final String name;

  public Taxon(String name) { this.name = name; }

  @Override public boolean equals(Object o) { return o instanceof Taxon && ((Taxon) o).name.equals(name); }

  @Override public int hashCode() { return name.hashCode(); }

  @Override public String toString() { return name; }
}
