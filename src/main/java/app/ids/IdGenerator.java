/*
 * Issues increasing long ids from one shared atomic counter that is seeded with the clock at class
 * load.
 */
package app.ids;

import java.util.concurrent.atomic.AtomicLong;

public final class IdGenerator {

  public static final IdGenerator INSTANCE = new IdGenerator();

  public static final AtomicLong sequence = new AtomicLong(System.currentTimeMillis());

  public static final int CAPACITY;

  static {
    CAPACITY = 8;
  }

  public final long nextId() {
    // Adds one atomically, so the first id is the load-time millis plus one.
    return sequence.incrementAndGet();
  }
}
