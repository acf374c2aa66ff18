/*
 * Error subtype reported with event type "jErr" when constructed.
 */
package app.error;

public class JavaError extends BaseError {
	public JavaError(String message) {
		super(message);
	}
}
