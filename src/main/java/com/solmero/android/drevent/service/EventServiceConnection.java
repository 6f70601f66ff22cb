/*
 * Wraps the IEvent binder received on connection and forwards each IEvent call to it. Every call
 * checks isServiceBound first: before the binder arrives, commands are dropped and getters return
 * null or false.
 */
package com.solmero.android.drevent.service;

import android.content.ComponentName;
import android.os.IBinder;
import android.os.RemoteException;

import com.solmero.android.drevent.model.Users;
import com.solmero.android.drsocket.service.BaseServiceConnection;
import com.solmero.android.drsocket.service.InternalOnServiceConnectListener;

public class EventServiceConnection extends BaseServiceConnection<IEvent> implements IEvent {
	public EventServiceConnection(
		InternalOnServiceConnectListener connectListener) {
		super(connectListener);
	}

	@Override
	public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
		// Assigned before the base implementation runs, so anything it triggers already finds the
		// service set.
		service = IEvent.Stub.asInterface(iBinder);
		super.onServiceConnected(componentName, iBinder);
	}

	@Override
	public void start(StartOptions startOptions) throws RemoteException {
		// Before binding, start is dropped rather than queued, so callers must wait for the
		// connection.
		if (isServiceBound()) {
			service.start(startOptions);
		}
	}

	@Override
	public void stop() throws RemoteException {
		if (isServiceBound()) {
			service.stop();
		}
	}

	@Override
	public void setStartOptions(StartOptions options) throws RemoteException {
		if (isServiceBound()) {
			service.setStartOptions(options);
		}
	}

	@Override
	public void registerCallback(IEventCallback eventCallback) throws RemoteException {
		if (isServiceBound()) {
			service.registerCallback(eventCallback);
		}
	}

	@Override
	public void unregisterCallback(IEventCallback eventCallback) throws RemoteException {
		if (isServiceBound()) {
			service.unregisterCallback(eventCallback);
		}
	}

	@Override
	public void addListener(String eventType, IEventListener listener) throws RemoteException {
		if (isServiceBound()) {
			service.addListener(eventType, listener);
		}
	}

	@Override
	public void removeListener(String eventType, IEventListener listener) throws RemoteException {
		if (isServiceBound()) {
			service.removeListener(eventType, listener);
		}
	}

	@Override
	public StartOptions getStartOptions() throws RemoteException {
		if (isServiceBound()) {
			return service.getStartOptions();
		}
		// Null here means not bound, which a caller cannot tell apart from a service that holds no
		// options.
		return null;
	}

	@Override
	public String getSessionId() throws RemoteException {
		if (isServiceBound()) {
			return service.getSessionId();
		}
		return null;
	}

	@Override
	public String getDeviceId() throws RemoteException {
		if (isServiceBound()) {
			return service.getDeviceId();
		}
		return null;
	}

	@Override
	public String getAccountName() throws RemoteException {
		if (isServiceBound()) {
			return service.getAccountName();
		}
		return null;
	}

	@Override
	public Users getUser() throws RemoteException {
		if (isServiceBound()) {
			return service.getUser();
		}
		return null;
	}

	@Override
	public boolean isRunning() throws RemoteException {
		if (isServiceBound()) {
			return service.isRunning();
		}
		// False both when unbound and when the service is not running.
		return false;
	}

	@Override
	public boolean isServiceBound() {
		// Depends only on service having been set in onServiceConnected.
		return service != null;
	}

	@Override
	public IBinder asBinder() {
		// This wrapper has no binder of its own; the remote binder is held in service.
		return null;
	}
}
