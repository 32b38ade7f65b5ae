// Stand-in for the nuts library's exception for events of probability zero.
package nuts.math;

public class MeasureZeroException extends RuntimeException {
  public MeasureZeroException() { }

  public MeasureZeroException(String message) { super(message); }
}
