/*
 * Interface that maps each context C to a double hyperparameter value.
 */
package gep.model;

public interface HyperParamProvider<C> {
public double getHyperParam(C c);
}
