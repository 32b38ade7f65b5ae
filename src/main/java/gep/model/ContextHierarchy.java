package gep.model;

/**
 * For SplitContext the chain goes from level 0 to level 1, then TOP, then null.
 */
public interface ContextHierarchy<C> {
/**
 * The coarser context of c, or null past the top.
 */
public C backoff(C c);
}
