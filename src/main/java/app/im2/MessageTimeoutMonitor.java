package app.im2;

import com.ximalaya.ting.android.im.core.constants.IMConnectionStatus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.scheduler.MainThreadScheduler;
import app.network.HttpClient2;
import app.logging.DebugLog;
import app.message.ConnectionStatusInfo;
import app.request.ProducedMessage;
import app.connection.Connection;

/**
 * Schedules one timeout per produced message, keyed by uniqueId, and cancels it when the ack
 * arrives.
 */
public class MessageTimeoutMonitor implements Connection.AckListener, Connection.ProduceListener, HttpClient2 {
   public Map pendingTasks = new ConcurrentHashMap();
   public Connection connection;
   public String clientName;
   public IMConnectionStatus connectionStatus;

   public MessageTimeoutMonitor(Connection connection, String clientName) {
      this.connectionStatus = IMConnectionStatus.IM_IDLE;
      this.clientName = clientName;
      this.connection = connection;
      connection.addStatusListener(this);
      this.connection.addAckListener(this);
      this.connection.addProduceListener(this);
   }

   @Override
   public void onMessageAcknowledged(ConnectionStatusInfo message) {
      // An unknown, repeated or already cleared id returns null here, so that ack is ignored.
      TimeoutTask task = (TimeoutTask)this.pendingTasks.remove(message.uniqueId);
      if (task != null) {
         MainThreadScheduler.cancel(task.getTimeoutRunnable());
         DebugLog.debug(this.clientName, "Send Task NotTimeOut, MsgUniqueId=" + message.uniqueId + ", MsgName=" + message.name);
      }

   }

   @Override
   public void onMessageProduced(ProducedMessage message) {
      TimeoutTask task = new TimeoutTask(message.uniqueId, message.timeoutMillis, this.connection);
      // A repeated uniqueId replaces the map entry. An ack then cancels only the newest task's
      // runnable.
      this.pendingTasks.put(message.uniqueId, task);
      MainThreadScheduler.schedule(task.getTimeoutRunnable(), task.getTimeoutMillis());
      DebugLog.debug(this.clientName, "Send Task Produce TimeOut MonitorTask, MsgUniqueId=" + message.uniqueId + ", MsgName=" + message.name);
   }

   public void unregisterListeners() {
      if (this.connection != null) {
         this.connection.removeStatusListener(this);
         this.connection.removeAckListener(this);
         this.connection.removeProduceListener(this);
      }

      this.pendingTasks.clear();
   }

   public void clearTasks() {
      this.pendingTasks.clear();
   }

   @Override
   public void onStatusChanged(IMConnectionStatus status, ConnectionStatusInfo message, String reason) {
      // Only real transitions are handled, so reporting the same status again does nothing.
      if (status != this.connectionStatus) {
         this.connectionStatus = status;
         // Pending timeouts are dropped once the connection is no longer usable
         if (!this.pendingTasks.isEmpty() && status != IMConnectionStatus.CONNECTED && status != IMConnectionStatus.TESTING) {
            this.pendingTasks.clear();
         }

      }
   }
}
