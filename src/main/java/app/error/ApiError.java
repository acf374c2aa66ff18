/*
 * Error subtype that passes a null message, so its tracking event carries an empty "msg".
 */
package app.error;

public class ApiError extends BaseError {
	protected ApiError() {
		super(null);
	}
}
