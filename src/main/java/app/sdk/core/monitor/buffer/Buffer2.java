/*
 * Mutable text buffer and counter, with one shared instance held by an enum.
 */
package app.sdk.core.monitor.buffer;

public class Buffer2 {
	public int count;
	public StringBuilder text;

	public enum Holder {
		INSTANCE;

		public Buffer2 shared = new Buffer2();
	}
}
