/*
 * bind counts a pending call and starts one binding for the first caller, and the connection's
 * callbacks store or clear the service binder under the same lock. The static accessors hand the
 * lock, counter, logger, context, connection, binder and bound flag to other code, which releases
 * the calls and unbinds. Their setters take no lock themselves, so callers must hold it.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

/**
 * Binds one service for all pending calls; an UnbindTask releases each call and unbinds after the
 * last one. The state is read and changed under getLock().
 */
public final class ServiceConnectionManager {
    private final Context context;
    private final Intent intent;
    private final Object lock = new Object();
    /**
     * Counts calls made through bind and not yet released; it grows even when the service is
     * already bound.
     */
    private final AtomicInteger pendingCalls = new AtomicInteger();
    private final Logger logger = Logger.getLogger("ServiceConnectionManager");
    private ServiceConnection serviceConnection;
    private IBinder service;
    /**
     * True only when bindService accepted the binding, so after a refused binding the next bind
     * tries again.
     */
    private boolean bound;

    public ServiceConnectionManager(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    /**
     * Counts one more pending call and binds the service unless it is bound already.
     */
    public final void bind() {
        synchronized (lock) {
            pendingCalls.incrementAndGet();
            if (bound) {
                // The call is counted before this return, so each bind needs a matching release,
                // bound or not.
                return;
            }
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                    synchronized (lock) {
                        // The binder arrives asynchronously, so until this runs the service reads
                        // as null even while bound is true.
                        service = binder;
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    synchronized (lock) {
                        service = null;
                    }
                }
            };
            // A new connection object is made for each attempt, so a failed attempt leaves nothing
            // of the old one in use.
            bound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public static Object getLock(ServiceConnectionManager m) {
        return m.lock;
    }

    public static AtomicInteger getPendingCalls(ServiceConnectionManager m) {
        return m.pendingCalls;
    }

    public static Logger getLogger(ServiceConnectionManager m) {
        return m.logger;
    }

    public static IBinder getService(ServiceConnectionManager m) {
        return m.service;
    }

    public static void setService(ServiceConnectionManager m, IBinder service) {
        m.service = service;
    }

    public static Context getContext(ServiceConnectionManager m) {
        return m.context;
    }

    public static ServiceConnection getServiceConnection(ServiceConnectionManager m) {
        return m.serviceConnection;
    }

    public static void setServiceConnection(ServiceConnectionManager m, ServiceConnection connection) {
        m.serviceConnection = connection;
    }

    public static void setBound(ServiceConnectionManager m, boolean bound) {
        m.bound = bound;
    }

    /**
     * Wakes the threads waiting on the lock for a release. Called with the lock held.
     */
    public static void notifyReleased(ServiceConnectionManager m) {
        // notifyAll needs the lock's monitor; called without it, it throws
        // IllegalMonitorStateException.
        m.lock.notifyAll();
    }
}
