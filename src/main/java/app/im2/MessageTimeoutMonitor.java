/*
 * Arms a delayed timeout on the main thread for each message the connection produces, and disarms
 * it when the matching acknowledgement arrives. Tasks live in pendingTasks, keyed by the message's
 * unique id. The ack handler looks them up by request id, so the two ids must match for a timeout
 * to be cancelled. The constructor registers this object with the connection as state, ack and
 * produce listener. unregisterListeners detaches it and cancels every pending timeout, and a
 * switch to a failed or idle state also cancels them.
 */
package app.im2;

import com.ximalaya.ting.android.im.core.constants.IMConnectionStatus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import scheduler.MainThreadScheduler;
import listener.ConnectionStateListener;
import log.DebugLog;
import status.ConnectionStatusInfo;
import logrecord.LogRecord;
import message.MessageInfo;
import client.ConnectListener;

public class MessageTimeoutMonitor implements ConnectListener.AckListener, ConnectListener.ProduceListener, ConnectionStateListener {
   /**
    * Maps message unique id to its TimeoutTask. It is a ConcurrentHashMap, so cancelPendingTasks
    * can remove entries while iterating the key set without a ConcurrentModificationException.
    */
   public Map pendingTasks = new ConcurrentHashMap();
   public ConnectListener connection;
   public String clientName;
   /**
    * Starts as IM_IDLE, so a first IM_IDLE state event counts as no change and is ignored.
    */
   public IMConnectionStatus connectionStatus;

   public MessageTimeoutMonitor(ConnectListener connection, String clientName) {
      this.connectionStatus = IMConnectionStatus.IM_IDLE;
      this.clientName = clientName;
      this.connection = connection;
      connection.addStateListener(this);
      this.connection.addAckListener(this);
      this.connection.addProduceListener(this);
   }

   @Override
   public void onMessageAcknowledged(LogRecord message) {
      // Removing rather than reading means an ack cancels a given task at most once. An ack whose
      // id has no pending entry is ignored.
      TimeoutTask task = (TimeoutTask)this.pendingTasks.remove(message.getRequestId());
      if (task != null) {
         MainThreadScheduler.removeCallbacks(task.getTimeoutRunnable());
         DebugLog.debug(this.clientName, "Send Task NotTimeOut, MsgUniqueId=" + message.getRequestId() + ", MsgName=" + message.getMessageName());
      }

   }

   @Override
   public void onMessageProduced(MessageInfo message) {
      TimeoutTask task = new TimeoutTask(message.uniqueId, message.timeoutMillis, this.connection);
      this.pendingTasks.put(message.uniqueId, task);
      // The delay is the message's own timeoutMillis. For example, 5000 runs the task's runnable
      // five seconds later unless an ack removes it first.
      MainThreadScheduler.postDelayed(task.getTimeoutRunnable(), task.getTimeoutMillis());
      DebugLog.debug(this.clientName, "Send Task Produce TimeOut MonitorTask, MsgUniqueId=" + message.uniqueId + ", MsgName=" + message.name);
   }

   public void unregisterListeners() {
      if (this.connection != null) {
         this.connection.removeStateListener(this);
         this.connection.removeAckListener(this);
         this.connection.removeProduceListener(this);
      }

      this.cancelPendingTasks();
   }

   public void clearTasks() {
      this.cancelPendingTasks();
   }

   /**
    * Each entry is removed along with its scheduled runnable. The null check skips keys that an
    * ack removed between the key-set read and the remove.
    */
   private void cancelPendingTasks() {
      for (Object key : this.pendingTasks.keySet()) {
         TimeoutTask task = (TimeoutTask)this.pendingTasks.remove(key);
         if (task != null) {
            MainThreadScheduler.removeCallbacks(task.getTimeoutRunnable());
         }
      }
   }

   @Override
   public void onConnStateChanged(IMConnectionStatus status, ConnectionStatusInfo message, String reason) {
      // Only real transitions are handled, so repeating the current status does nothing.
      if (status != this.connectionStatus) {
         this.connectionStatus = status;
         // Pending timeouts are dropped when the connection's waiting requests fail (a negative code or IM_IDLE)
         if (!this.pendingTasks.isEmpty() && (status.getCode() < 0 || status == IMConnectionStatus.IM_IDLE)) {
            this.cancelPendingTasks();
         }

      }
   }
}
