/*
 * Holds a labelled interval on the time axis, from a non-negative left end to a right end no
 * smaller, carrying contents of any type. The two-argument static helpers read a pair of
 * consecutive events and first pass the earlier event's right end and the later event's left start
 * to MathUtils.checkClose. They then take the bounds from the later event but the contents from
 * the earlier one.
 */
package gep.timeseries;

import nuts.util.MathUtils;

public class Event<S> {
    public final double _right;
    public final double _left;
    public final S _contents;

    public Event(double left, double right, S contents) {
        // Left 2 with right 1 is rejected, as is left -0.5; an infinite right end still passes.
        if (right < left || left < 0 || Double.isNaN(left) || Double.isNaN(right)) {
            throw new RuntimeException();
        }
        _left = left;
        _right = right;

        _contents = contents;
    }

    public double right() {
        return _right;
    }

    public double delta() {
        return _right - _left;
    }

    @Override
    public String toString() {
        return "[" + _left + "," + _right + "," + _contents + "]";
    }

    public static <S> double left(Event<S> prev, Event<S> next) {
        MathUtils.checkClose(prev._right, next._left);
        return next._left;
    }

    public static <S> double right(Event<S> prev, Event<S> next) {
        MathUtils.checkClose(prev._right, next._left);
        return next._right;
    }

    public static <S> S contents(Event<S> prev, Event<S> next) {
        MathUtils.checkClose(prev._right, next._left);
        return prev._contents;
    }

    public static <S> S contents(Event<S> event) {
        return event._contents;
    }
}
