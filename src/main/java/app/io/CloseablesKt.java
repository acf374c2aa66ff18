/*
 * Closes a resource after a block has run; a failure from close either propagates or is attached
 * as suppressed to the block's own exception.
 */
package app.io;

import kotlin.ExceptionsKt;

public abstract class CloseablesKt {
  public static final void closeFinally(AutoCloseable closeable, Throwable cause) {
    try {
      if (closeable != null) {
        if (cause == null) {
          closeable.close();
          return;
        }
        try {
          closeable.close();
          return;
        } catch (Throwable closeException) {
          // When a cause is pending, the close failure is attached to it instead of being thrown,
          // so the original exception stays the one callers see.
          ExceptionsKt.addSuppressed(cause, closeException);
          return;
        }
      }
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  // Rethrows any throwable without declaring it as checked.
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
