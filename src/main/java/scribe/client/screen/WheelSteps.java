package scribe.client.screen;

/**
 * Копит дробную прокрутку колеса мыши и отдаёт её целыми шагами.
 */
public final class WheelSteps {

	private double rest;

	/** Сколько целых шагов набралось; знак обратный {@code amount}, дробный остаток копится до
	 *  следующего вызова. */
	public int take(double amount) {
		this.rest -= amount;
		// The cast truncates toward zero: -1.5 gives -1 with -0.5 left over.
		int steps = (int) this.rest;
		this.rest -= steps;
		return steps;
	}
}
