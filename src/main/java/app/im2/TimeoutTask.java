/*
 * Holds one message's timeout delay and connection, and wraps them in a Runnable that calls the
 * connection's onTimeout with the stored startTime value. The monitor posts and later removes this
 * same Runnable instance, so getTimeoutRunnable must keep returning the object built in the
 * constructor.
 */
package app.im2;

import client.ConnectListener;

public class TimeoutTask {
   public Runnable timeoutRunnable;
   public long timeoutMillis;
   public long startTime;
   public ConnectListener connection;

   public TimeoutTask(long startTime, long timeoutMillis, ConnectListener connection) {
      this.startTime = startTime;
      this.timeoutMillis = timeoutMillis;
      this.connection = connection;
      this.timeoutRunnable = new Runnable() {
         @Override
         public void run() {
            TimeoutTask.getConnection(TimeoutTask.this).onTimeout(TimeoutTask.getStartTime(TimeoutTask.this));
         }
      };
   }

   public static long getStartTime(TimeoutTask task) {
      return task.startTime;
   }

   public static ConnectListener getConnection(TimeoutTask task) {
      return task.connection;
   }

   public Runnable getTimeoutRunnable() {
      return this.timeoutRunnable;
   }

   public long getTimeoutMillis() {
      return this.timeoutMillis;
   }
}
