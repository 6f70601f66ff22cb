/*
 * A static facade that starts and binds an event service and forwards calls to it. init stores the
 * application context and connects, and it must run first because every connection step reads that
 * context. Every public method except isConnected calls ensureConnected first, then delegates to
 * the shared EventServiceConnection. A RemoteException is printed and turned into null or false.
 * Connect listeners are held as weak references, and internalListener, which is passed to each new
 * connection, notifies them when the service connects.
 */
package com.solmero.android.drevent;

import android.content.Context;
import android.os.IInterface;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;

import com.solmero.android.drevent.model.Users;
import com.solmero.android.drevent.service.EventService;
import com.solmero.android.drevent.service.EventServiceConnection;
import com.solmero.android.drevent.service.IEventCallback;
import com.solmero.android.drevent.service.StartOptions;
import com.solmero.android.drsocket.service.InternalOnServiceConnectListener;
import com.solmero.android.drsocket.service.OnServiceConnectListener;
import com.solmero.contextinjector.annotations.InjectContext;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The Class DrEvent.
 */
public class DrEvent {
	
    /** The context. */
	static Context context = null;
	
	/**
     * Inits the.
     *
     * @param context the context
     */
    @InjectContext
	public static void init(Context context) {
    	DrEvent.context = context;
    	ensureConnected();
    }
    
    /** The connection. */
    private static EventServiceConnection connection;
    
	/**
	 * Ensure connected.
	 */
	private static void ensureConnected() {
        // A new connection replaces the old one when none exists or the current one is no longer
        // bound, so repeated calls while bound do nothing.
        if(connection == null ? true : !connection.isServiceBound()) {
        	connection = new EventServiceConnection(internalListener);
        	try {
        		// The service is started before it is bound, and binding uses BIND_AUTO_CREATE.
        		// Any exception from either step is printed and swallowed, but the new connection
        		// object stays assigned.
        		ContextCompat.startForegroundService(DrEvent.context, EventService.newIntent(DrEvent.context));
        		DrEvent.context.bindService(EventService.newIntent(DrEvent.context), connection, Context.BIND_AUTO_CREATE);
        	} catch (Exception e) {
				e.printStackTrace();
			}
        }
    }
    
    /**
     * Start.
     *
     * @param options the options
     */
    public static void start (StartOptions options) {
    	ensureConnected();
    	try {
			connection.start(options);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Stop.
     */
    public static void stop() {
    	ensureConnected();
    	try {
			connection.stop();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Adds the callback.
     *
     * @param callback the callback
     */
    public static void addCallback(IEventCallback callback) {
    	ensureConnected();
    	try {
			connection.registerCallback(callback);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Removes the callback.
     *
     * @param callback the callback
     */
    public static void removeCallback(IEventCallback callback) {
    	ensureConnected();
    	try {
			connection.unregisterCallback(callback);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Gets the user.
     *
     * @return the user
     */
    public static Users getUser() {
    	ensureConnected();
    	try {
			return connection.getUser();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	// Reached only after a RemoteException, so callers must treat null as a failed remote
    	// call.
    	return null;
    }
    
    /**
     * Checks if is service ready.
     *
     * @return true, if is service ready
     */
    public static boolean isServiceReady() {
    	ensureConnected();
    	try {
			return connection.isRunning();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	// False here means the remote call failed, not that the service answered "not running".
    	return false;
    }
    
    /**
     * Gets the service token.
     *
     * @return the service token
     */
    public static String getServiceToken() {
    	ensureConnected();
    	try {
			return connection.getAccountName();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	// Null means the remote call failed.
    	return null;
    }

	/**
	 * Checks if is connected.
	 *
	 * @return true, if is connected
	 */
	public static boolean isConnected() {
        // This check never triggers a reconnect, unlike every other public method.
        return connection != null && connection.isServiceBound();
	}

	/** The listeners. */
	private static List<WeakReference<OnServiceConnectListener>> listeners = new ArrayList<>();
	
	/**
	 * Adds the listener.
	 *
	 * @param listener the listener
	 */
	public static void addListener(OnServiceConnectListener listener) {
		ensureConnected();
		// Duplicates are found by reference identity. For example, adding the same listener twice
		// leaves one entry, since the second call finds a match and skips the add.
		boolean isAdded = false;
		for(WeakReference<OnServiceConnectListener> item: listeners) {
			isAdded |= item.get() == listener;
		}
		if(!isAdded) {
			listeners.add(new WeakReference<>(listener));
		}
	}

	/**
	 * Removes the listener.
	 *
	 * @param listener the listener
	 */
	public static void removeListener(OnServiceConnectListener listener) {
		ensureConnected();
		Iterator<WeakReference<OnServiceConnectListener>> iterator = listeners.iterator();
		while(iterator.hasNext()) {
			// Only the first entry pointing to this listener is removed.
			if(iterator.next().get() == listener) {
				iterator.remove();
				break;
			}
		}
	}
	
    /**
     * Internal listener.
     */
    protected static InternalOnServiceConnectListener internalListener = new InternalOnServiceConnectListener() {
		
			/**
			 * On connected.
			 *
			 * @param service the service
			 */
			@Override
		    public void onServiceConnected(IInterface service) {
				for(WeakReference<OnServiceConnectListener> item: listeners) {
					OnServiceConnectListener listener = item.get();
					// Entries whose listener has already been garbage-collected are skipped and
					// stay in the list.
					if(listener != null) {
						listener.onConnected();
					}
				}
			}
	};
}
