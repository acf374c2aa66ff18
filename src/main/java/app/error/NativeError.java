/*
 * Error subtype reported with event type "nativeErr" when constructed.
 */
package app.error;

public class NativeError extends BaseError {
	public NativeError(String message) {
		super(message);
	}
}
