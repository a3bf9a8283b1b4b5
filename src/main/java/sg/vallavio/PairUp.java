package sg.vallavio;

import rx.functions.Func2;

/**
 * Combiner that pairs its two arguments, in order, into a Tuple2.
 */
public class PairUp<A, B> implements Func2<A, B, Tuple2<A, B>> {
	@Override
	public Tuple2<A, B> call(A a, B b) {
		return new Tuple2<A, B>(a, b);
	}
}
