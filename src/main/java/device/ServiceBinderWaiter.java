/*
 * A ServiceConnection that puts the connected binder into a one-slot blocking queue, so a thread
 * waiting on binderQueue can take it. put blocks while the slot is full, so a second connection
 * waits until the first binder has been taken.
 */
package device;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 等待服务绑定: hands the bound service's binder to the waiting thread.
 */
public final class ServiceBinderWaiter implements ServiceConnection {
    public boolean retrieved = false;
    public final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        try {
            binderQueue.put(service);
        } catch (InterruptedException ignored) {
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
