/*
 * Context hierarchy over SplitContext that hands each backoff step to the context itself.
 */
package gep.model;

public class SplitHierarchy implements ContextHierarchy<SplitContext> {
public SplitContext backoff(SplitContext c) { return c.backoff(); }
}
