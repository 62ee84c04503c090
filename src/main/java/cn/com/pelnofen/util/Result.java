/*
 * Immutable holder that pairs a status code with an optional payload and two extra numbers.
 */
package cn.com.pelnofen.util;

public final class Result {
	public final int error;
	public final Object data;
	public final int arg1;
	public final double arg2;

	public Result(int error, Object data) {
		this.error = error;
		this.data = data;
		// The short form leaves arg1 at zero and arg2 at 0.0.
		this.arg1 = 0;
		this.arg2 = 0.0d;
	}

	public Result(int error, int arg1, double arg2, Object data) {
		this.error = error;
		this.data = data;
		this.arg1 = arg1;
		this.arg2 = arg2;
	}
}
