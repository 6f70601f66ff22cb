/*
 * Runs a bound service that keeps one event connection alive for its clients. A caller passes
 * StartOptions through the IEvent binder, and the service then chains HTTP calls (public IP
 * lookup, an optional JWT fetch, the connector URL, customer initialize) before it opens or reuses
 * a DrSocket connection. Once the socket connects, sendRegister sends a register packet. Seeing
 * that packet go out cancels a 10 s timeout and starts reportOnline, which marks the service
 * connected, tells IEventCallback clients about the user and pulls offline messages. Incoming
 * packets of six listed types are acked over HTTP and passed to the IEventListeners registered for
 * that type, and failures go to scheduleRetry, which restarts the chain up to 10 times.
 */
package com.solmero.android.drevent.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Pair;

import com.solmero.android.drevent.R;
import com.solmero.android.drevent.model.Event;
import com.solmero.android.drevent.model.Users;
import com.solmero.android.drevent.settings.SettingEntries;
import com.solmero.android.drevent.socket.packet.PacketFactory;
import com.solmero.android.drevent.socket.packet.down.OperationMessageBody;
import com.solmero.android.drevent.socket.packet.up.RegisterBody;
import com.solmero.android.drevent.utils.TimeUtils;
import com.solmero.android.drevent.webservice.api.ApiFactory;
import com.solmero.android.drevent.webservice.api.EventApi;
import com.solmero.android.drevent.webservice.response.AuthJwtResponse;
import com.solmero.android.drevent.webservice.response.CustomerOnlineResponse;
import com.solmero.android.drevent.webservice.response.EventMessageResponse;
import com.solmero.android.drevent.webservice.response.IpAddressInfoResponse;
import com.solmero.android.drevent.webservice.response.ResponseWrapper;
import com.solmero.android.drsocket.DrSocket;
import com.solmero.android.drsocket.ISocketCallback;
import com.solmero.android.drsocket.ISocketPacketCallback;
import com.solmero.android.drsocket.service.OnServiceConnectListener;
import com.solmero.android.drsocket.socket.packet.Events;
import com.solmero.android.drsocket.socket.packet.Packet;
import com.solmero.android.drsocket.utils.HandlerUtils;
import com.solmero.android.drsocket.utils.Logger;

import io.reactivex.Flowable;
import io.reactivex.FlowableSubscriber;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class EventService extends Service implements OnServiceConnectListener {
	/**
	 * Stores whether the previous connect ran signed; connect compares it with the new options to
	 * decide whether to clear the cookie jar.
	 */
	public static final SettingEntries.BooleanSettingEntry lastConnectSignedSetting = new SettingEntries
		.BooleanSettingEntry(R.string.preference_last_connect_is_signed);

	static {
		// Runs when the class loads, so the "iq" event is mapped to OperationMessageBody before
		// any instance subscribes to it.
		Events.registerEvent("iq", OperationMessageBody.class);
	}

	/**
	 * Socket lifecycle hooks, registered in handleCustomerInitialized and removed in resetState
	 * and onDestroy. onConnected only sends the register packet; connected is set later, by
	 * reportOnline.
	 */
	private ISocketCallback.Stub socketCallback = new ISocketCallback.Stub() {
		@Override
		public void onConnected() throws RemoteException {
			Logger.logInfo("EventService", "Socket连接成功");
			sendRegister();
		}

		@Override
		public void onError(int type, String message) throws RemoteException {
			notifyError("Socket连接出错:" + message);
			// Cleared before scheduleRetry because its guard refuses to restart while connected is
			// true.
			connected = false;
			scheduleRetry();
		}

		@Override
		public void onStateChanged(boolean manual) throws RemoteException {
			connected = false;
			// Only a state change with manual == false triggers a retry; an explicit
			// disconnect does not.
			if (!manual) {
				scheduleRetry();
			}
		}

		@Override
		public void onDisconnected() throws RemoteException {
			// A plain disconnect only clears the flag and schedules no retry.
			connected = false;
		}
	};

	/**
	 * Receives packets from both the "regist" and "iq" subscriptions.
	 */
	private ISocketPacketCallback.Stub socketPacketCallback = new ISocketPacketCallback.Stub() {
		@Override
		public void onPacketReceived(Packet packet) throws RemoteException {
            if (packet.getBody() instanceof OperationMessageBody) {
            	OperationMessageBody body = (OperationMessageBody) packet.getBody();
            	String eventType = body.getType();
            	// Only these six event types are acked and dispatched; any other
            	// OperationMessageBody is ignored and gets no ack.
            	if ("L_E_COUPON".equals(eventType)
					|| "L_E_S_L".equals(eventType)
					|| "L_E_FORUM".equals(eventType)
					|| "L_E_M_B".equals(eventType)
					|| "L_E_IM".equals(eventType)
					|| "L_E__TASK".equals(eventType)) {
            		// ackMessages returns without a request when currentUser is null, but the
            		// event is still dispatched.
            		ackMessages(Collections.singletonList(body.getMessageId()));
            		notifyEvent(eventType);
				}
			}
		}

		@Override
		public void onPacketSent(Packet packet) throws RemoteException {
            // The register phase ends when the register packet is seen going out: the pending
            // timeout is cancelled and the online report begins.
            if (packet.getBody() instanceof RegisterBody) {
            	HandlerUtils.mainHandler.removeCallbacks(registerTimeoutTask);
            	reportOnline();
			}
		}
	};

	/**
	 * Fires 10 s after sendRegister unless onPacketSent sees the RegisterBody or resetState comes
	 * first.
	 */
	private Runnable registerTimeoutTask = new Runnable() {
		@Override
		public void run() {
			Logger.logWarning("EventService", "发送注册包超时");
			notifyError("发送注册包超时");
			scheduleRetry();
		}
	};

	public static Intent newIntent(Context context) {
		return new Intent(context, EventService.class);
	}

	/**
	 * Binder returned by onBind; its methods forward to the private lifecycle methods or return
	 * the current session fields.
	 */
	private IEvent.Stub eventBinder = new IEvent.Stub() {
		@Override
		public void start(StartOptions options) throws RemoteException {
			// Ignored while a start is pending or connected, so a second start with new options
			// has no effect; setStartOptions is the way to switch options.
			startConnection(options);
		}

		@Override
		public void stop() throws RemoteException {
			// Full reset: options and retry counter are cleared too, so neither the network
			// receiver nor scheduleRetry reconnects afterwards.
			resetState(true);
		}

		@Override
		public void setStartOptions(StartOptions options) throws RemoteException {
			// A null argument restarts with the options already held.
			restart(options);
		}

		@Override
		public void registerCallback(IEventCallback eventCallback) throws
			RemoteException {
			callbacks.register(eventCallback);
		}

		@Override
		public void unregisterCallback(IEventCallback eventCallback) throws
			RemoteException {
			callbacks.unregister(eventCallback);
		}

		@Override
		public void addListener(String eventType, IEventListener listener) throws RemoteException {
			// Creates the per-type list on first registration; lists stay in the map and are only
			// killed in onDestroy.
			RemoteCallbackList<IEventListener> listeners = listenersByType.get(eventType);
			if (listeners == null) {
				listeners = new RemoteCallbackList<>();
				listenersByType.put(eventType, listeners);
			}
			listeners.register(listener);
		}

		@Override
		public void removeListener(String eventType, IEventListener listener) throws RemoteException {
			RemoteCallbackList<IEventListener> listeners = listenersByType.get(eventType);
			if (listeners != null) {
				listeners.unregister(listener);
			}
		}

		@Override
		public StartOptions getStartOptions() throws RemoteException {
			return startOptions;
		}

		@Override
		public String getSessionId() throws RemoteException {
			// Holds the JWT from connect: empty when unsigned or when the JWT call fails, null
			// after resetState.
			return authJwt;
		}

		@Override
		public String getDeviceId() throws RemoteException {
			// Returns the connector URL stored by connect.
			return connectorUrl;
		}

		@Override
		public String getAccountName() throws RemoteException {
			// Returns the public IP string stored by connect, empty when the lookup fails or
			// reports a nonzero code.
			return ipAddress;
		}

		@Override
		public Users getUser() throws RemoteException {
			return currentUser;
		}

		@Override
		public boolean isRunning() throws RemoteException {
			// True only from a successful online report until the next disconnect, error or reset.
			return connected;
		}
	};

	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
			// getActiveNetworkInfo returns null when no network is active, which the check below
			// handles.
			NetworkInfo network = manager.getActiveNetworkInfo();
			if (network != null && network.isConnected() && !connected && startOptions != null) {
				// A regained network resets the retry budget, so reconnection gets all 10 attempts
				// again. A connection that is up, or one never started, is left alone.
				retryCount = 0;
				scheduleRetry();
			}
		}
	};

	/**
	 * Clients here receive error messages and user updates; RemoteCallbackList drops a client once
	 * its process dies.
	 */
	private RemoteCallbackList<IEventCallback> callbacks = new RemoteCallbackList<>();
	/**
	 * Listener lists keyed by event type, matched by exact string against live packet types and
	 * offline message types.
	 */
	private ConcurrentHashMap<String, RemoteCallbackList<IEventListener>> listenersByType =
		new ConcurrentHashMap<>();
	/**
	 * Set by startConnection and cleared by resetState; together with connected it blocks a second
	 * start.
	 */
	private boolean started;
	private boolean connected;
	/**
	 * Counts restarts made by scheduleRetry; zeroed after a successful online report, a regained
	 * network or a full reset.
	 */
	private int retryCount;

	private StartOptions startOptions;

	private String authJwt;
	private String connectorUrl;
	private String ipAddress;
	private Users currentUser;

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return eventBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		// On Android O and later the service runs in the foreground; the channel is created first
		// because the notification is built against its id.
		if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
			createNotificationChannel();
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this, EventService.class.getName());
			builder.setContentText(getString(R.string.drevent_service_description));
			builder.setContentTitle(getString(R.string.drevent_service_name));
			startForeground(1221, builder.build());
		}
	}

	@RequiresApi(Build.VERSION_CODES.O)
	private void createNotificationChannel() {
		// The channel id is the class name, matching the builder in onCreate; IMPORTANCE_NONE
		// keeps the notification out of the shade.
		NotificationChannel channel =
			new NotificationChannel(EventService.class.getName(), getString(R.string.drevent_channel_name),
				NotificationManager.IMPORTANCE_NONE);
		channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
		NotificationManager service = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		service.createNotificationChannel(channel);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Socket hooks and the connect listener are removed before state is reset, then every
		// listener list and the callback list are killed so no further client calls are made.
		DrSocket.unregisterCallback(socketCallback);
		DrSocket.removeServiceConnectListener(this);
		resetState(true);
		for (RemoteCallbackList<IEventListener> listeners : listenersByType.values()) {
			listeners.kill();
		}
		callbacks.kill();
	}

	/**
	 * Shared by start and restart: it records the options and adds this service as DrSocket's
	 * connect listener, so connect runs now if DrSocket's service is already bound, or later
	 * through onConnected.
	 */
	private void startConnection(StartOptions startOptions) {
		if (started || connected) {
			return;
		}
		// Stored before the null check, so a null argument leaves startOptions null and throws
		// before started is set.
		this.startOptions = startOptions;
		if (this.startOptions == null) {
			throw new IllegalArgumentException("必须提供一个" + StartOptions.class.getSimpleName());
		}
		started = true;
		DrSocket.addServiceConnectListener(this);
		onConnected();
	}

	/**
	 * Drops socket subscriptions, a pending register timeout and session fields. With clearOptions
	 * false, options and retryCount survive, which restart and scheduleRetry depend on.
	 */
	private void resetState(boolean clearOptions) {
		// The register timeout is removed first so a late firing cannot reach scheduleRetry after
		// the reset.
		HandlerUtils.mainHandler.removeCallbacks(registerTimeoutTask);
		DrSocket.unregisterCallback(socketCallback);
		DrSocket.unsubscribe("regist", socketPacketCallback);
		DrSocket.unsubscribe("iq", socketPacketCallback);
		DrSocket.disconnect();
		currentUser = null;
		ipAddress = null;
		connectorUrl = null;
		authJwt = null;
		started = false;
		connected = false;
		if (clearOptions) {
			startOptions = null;
			retryCount = 0;
		}
	}

	/**
	 * Used by setStartOptions and scheduleRetry; the partial reset keeps retryCount, so repeated
	 * retries keep counting toward the limit of 10.
	 */
	private void restart(StartOptions options) {
		resetState(false);
		startConnection(options == null ? this.startOptions : options);
	}

	/**
	 * Posting to the main handler makes every broadcast run on the main thread one at a time, as
	 * RemoteCallbackList does not allow overlapping beginBroadcast calls.
	 */
	private void notifyError(final String message) {
		HandlerUtils.mainHandler.post(new Runnable() {
			@Override
			public void run() {
				broadcastError(message);
			}
		});
	}

	private void broadcastError(String message) {
		// beginBroadcast takes a snapshot of the callbacks and must be paired with
		// finishBroadcast, so each RemoteException is caught per item to keep the loop going.
		int count = callbacks.beginBroadcast();
		for (int i = 0; i < count; i++) {
			IEventCallback callback = callbacks.getBroadcastItem(i);
			try {
				callback.onMessage(message);
				Logger.logInfo("EventService", callback.toString() + "通知事件连接失败成功");
			} catch (RemoteException e) {
                e.printStackTrace();
                Logger.logWarning("EventService", callback.toString() + "通知事件连接失败失败" + e.getMessage());
            }
        }
		callbacks.finishBroadcast();
	}

	private void notifyEvent(final String eventType) {
		HandlerUtils.mainHandler.post(new Runnable() {
			@Override
			public void run() {
				dispatchEvent(eventType);
			}
		});
	}

	/**
	 * An event type with no registered list is dropped without notice.
	 */
	private void dispatchEvent(String eventType) {
		// The Event carries only its type; message id and payload are not passed on.
		Event event = new Event();
		event.setType(eventType);
		RemoteCallbackList<IEventListener> listeners = listenersByType.get(eventType);
		if (listeners != null) {
			int count = listeners.beginBroadcast();
			for (int i = 0; i < count; i++) {
				IEventListener listener = listeners.getBroadcastItem(i);
				try {
					listener.onEvent(event);
					Logger.logInfo("EventService", listener.toString() + "通知事件成功");
				} catch (RemoteException e) {
					e.printStackTrace();
					Logger.logWarning("EventService", listener.toString() + "通知事件失败" + e.getMessage());
				}
			}
			listeners.finishBroadcast();
		}
	}

	private void notifyUserConnected(final Users user) {
		HandlerUtils.mainHandler.post(new Runnable() {
			@Override
			public void run() {
				broadcastUserConnected(user);
			}
		});
	}

	private void broadcastUserConnected(Users user) {
		int count = callbacks.beginBroadcast();
		for (int i = 0; i < count; i++) {
			IEventCallback callback = callbacks.getBroadcastItem(i);
			try {
				callback.onUserUpdated(user);
				Logger.logInfo("EventService", callback.toString() + "通知事件连接成功成功");
			} catch (RemoteException e) {
                e.printStackTrace();
                Logger.logWarning("EventService", callback.toString() + "通知事件连接成功失败" + e.getMessage());
            }
        }
		callbacks.finishBroadcast();
	}

	/**
	 * Acks a batch of message ids for the current user over HTTP; does nothing for null or empty
	 * ids or before currentUser exists, and the reply and errors are not acted on.
	 */
	private void ackMessages(List<Long> messageIds) {
		if (messageIds == null || messageIds.size() == 0 || currentUser == null) {
			return;
		}
		EventApi api = ApiFactory.getEventApi(EventService.this);
		api
			.ack(currentUser.getId(), messageIds)
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new Subscriber<ResponseWrapper<Void>>() {
				@Override
				public void onSubscribe(Subscription s) {
					s.request(20L);
				}

				@Override
				public void onNext(ResponseWrapper<Void> voidResponseWrapper) {
					handleAck(voidResponseWrapper);
				}

				protected void handleAck(ResponseWrapper<Void> voidResponseWrapper) {

				}

				@Override
				public void onError(Throwable t) {

				}

				@Override
				public void onComplete() {

				}
			});
	}

	/**
	 * Runs the HTTP steps that come before the socket: the IP lookup and, when signed, a JWT fetch
	 * fill ipAddress and authJwt, then the connector URL is fetched and the customer initialized,
	 * with the user id arriving in handleCustomerInitialized.
	 */
	private void connect() {
		if (startOptions == null) {
			return;
		}
		final EventApi api = ApiFactory.getEventApi(this);
		// A failed lookup and a nonzero code both yield an empty string, so the chain goes on
		// without an IP.
		Flowable<String> ipAddress = ApiFactory.getTaobaoApi()
			.getIpAddress()
			.map(new Function<IpAddressInfoResponse, String>() {
				@Override
				public String apply(IpAddressInfoResponse response) throws Exception {
					if (response.getCode() == 0) {
						return response.getData().getIp();
					}
					return "";
				}
			})
			.onErrorReturnItem("");
		Flowable<Pair<String, String>> ipAndJwt;
		// Switching between signed and unsigned since the last connect clears stored cookies, so
		// cookies from the other mode are not sent.
		if (lastConnectSignedSetting.getSavedValue(this) !=
			startOptions.isSigned()) {
			ApiFactory
				.getCookieJar(this)
				.clear();
		}
		lastConnectSignedSetting.setSavedValue(this, startOptions.isSigned());
		if (startOptions.isSigned()) {
			Flowable<String> jwt = ApiFactory.getAuthApi()
				.getJwt()
				.map(new Function<AuthJwtResponse, String>() {
					@Override
					public String apply(AuthJwtResponse authJwtResponse) throws Exception {
						if ("success".equalsIgnoreCase(authJwtResponse.getResult())) {
							return authJwtResponse.getContent().getAuthenticationJwt();
						}
						// Unlike a thrown error, which only yields an empty JWT, a non-success
						// result downgrades these options to unsigned, so the next connect clears
						// cookies, saves unsigned and skips the JWT call.
						startOptions.setSigned(false);
						return "";
					}
				})
				.onErrorReturnItem("");
			// zip pairs one item from each side; both sides turn errors into an empty string, so a
			// pair is still emitted.
			ipAndJwt = Flowable
				.zip(ipAddress, jwt, new BiFunction<String, String, Pair<String, String>>() {
					@Override
					public Pair<String, String> apply(String ip, String jwt) throws Exception {
						return Pair.create(ip, jwt);
					}
				});
		} else {
			ipAndJwt = ipAddress.map(new Function<String, Pair<String, String>>() {
				@Override
				public Pair<String, String> apply(String ip) throws Exception {
					return Pair.create(ip, "");
				}
			});
		}
		ipAndJwt.flatMap(new Function<Pair<String, String>, Publisher<ResponseWrapper<String>>>() {
			@Override
			public Publisher<ResponseWrapper<String>> apply(Pair<String, String> pair) throws Exception {
				// Set before the connector call so the next step can read authJwt.
				authJwt = pair.second;
				EventService.this.ipAddress = pair.first;
				return api.connector();
			}
		})
			.flatMap(new Function<ResponseWrapper<String>, Publisher<ResponseWrapper<Long>>>() {
				@Override
				public Publisher<ResponseWrapper<Long>> apply(ResponseWrapper<String> wrapper) throws Exception {
					connectorUrl = wrapper.getData();
					// An empty JWT (unsigned, failed or errored) picks the customerInitialize
					// overload that sends no JWT.
					return TextUtils.isEmpty(authJwt) ?
						api.customerInitialize(startOptions.getTenantId()) :
						api.customerInitialize(startOptions.getTenantId(), authJwt);
				}
			})
			.observeOn(AndroidSchedulers.mainThread())
			.onBackpressureBuffer()
			.subscribeOn(Schedulers.io())
			.subscribe(new FlowableSubscriber<ResponseWrapper<Long>>() {
				@Override
				public void onSubscribe(Subscription s) {
					s.request(20L);
				}

				@Override
				public void onNext(ResponseWrapper<Long> longResponseWrapper) {
					handleCustomerInitialized(longResponseWrapper);
				}

				// Runs on the main thread because of observeOn above.
				protected void handleCustomerInitialized(ResponseWrapper<Long> longResponseWrapper) {
					// A null connector URL or a missing user id ends this attempt and schedules a
					// retry.
					if (connectorUrl == null || longResponseWrapper == null || longResponseWrapper.getData() == null) {
						notifyError("获取连接数据不正常，Connector或者用户id为空");
						scheduleRetry();
						return;
					}
					// Created before any socket hook is registered, because sendRegister,
					// ackMessages and reportOnline all return early while currentUser is null.
					currentUser = new Users();
					currentUser.setId(longResponseWrapper.getData());
					currentUser.setType("CUSTOMER");
					// Hooks are registered only once the user id exists; resetState removes them
					// on every restart.
					DrSocket.registerCallback(socketCallback);
					DrSocket.subscribe("regist", socketPacketCallback);
					DrSocket.subscribe("iq", socketPacketCallback);
					if (connectorUrl != null) {
						// When DrSocket.getClientId() equals the connector URL no new connection
						// is opened; otherwise any live connection is dropped and the URL is
						// connected, and onConnected then sends the register packet.
						if (connectorUrl.equals(DrSocket.getClientId())) {
							// 只发registerPacket
							sendRegister();
						} else {
							if (DrSocket.isConnected()) {
								DrSocket.disconnect();
							}
							DrSocket.connect(connectorUrl);
						}
					} else {
						Logger.logWarning("EventService", "获取长链接url为空");
						scheduleRetry();
					}
				}

				@Override
				public void onError(Throwable t) {
					Logger.logWarning("EventService", "准备连接数据失败:" + t.getMessage());
					notifyError("准备连接数据失败:" + t.getMessage());
					scheduleRetry();
				}

				@Override
				public void onComplete() {

				}
			});
	}

	/**
	 * Sends the register packet with tenant id and user id, then arms the 10 s timeout that
	 * onPacketSent cancels when the packet goes out.
	 */
	private void sendRegister() {
		if (currentUser == null) {
			return;
		}
		DrSocket.send(PacketFactory.createRegisterPacket(startOptions.getTenantId(), currentUser
			.getId(), "CUSTOMER"));
		HandlerUtils.mainHandler.postDelayed(registerTimeoutTask, 10 * 1000);
	}

	/**
	 * Marks the customer online; the reply replaces the user id with its customer id, sets the
	 * base time from the server time and builds a nickname, so customer id 42 gives Customer42.
	 */
	private void reportOnline() {
		if (currentUser == null) {
			return;
		}
		ApiFactory
			.getEventApi(this)
			.customerOnline()
			.flatMap(new Function<ResponseWrapper<CustomerOnlineResponse>, Publisher<Users>>() {
				@Override
				public Publisher<Users> apply(ResponseWrapper<CustomerOnlineResponse> wrapper) throws Exception {
					currentUser.setId(wrapper.getData().getCustomerId());
					currentUser.setType("CUSTOMER");
					TimeUtils.setBaseTime(wrapper.getData().getServerTime());
					currentUser.setNickname(String.format("Customer%d", wrapper.getData().getCustomerId()));
					return Flowable.just(currentUser);
				}
			})
			.observeOn(AndroidSchedulers.mainThread())
			.subscribeOn(Schedulers.io())
			.subscribe(new FlowableSubscriber<Users>() {
				@Override
				public void onSubscribe(Subscription s) {
					s.request(20L);
				}

				@Override
				public void onNext(Users users) {
					handleOnline(users);
				}

				protected void handleOnline(Users user) {
					// The only place connected becomes true and retryCount returns to 0, so
					// retries count failures since the last online report.
					connected = true;
					retryCount = 0;
					notifyUserConnected(user);
					fetchOfflineMessages();
				}

				@Override
				public void onError(Throwable t) {
					Logger.logWarning("EventService", "客户上线失败:" + t.getMessage());
					notifyError("客户上线失败:" + t.getMessage());
					scheduleRetry();
				}

				@Override
				public void onComplete() {

				}
			});
	}

	/**
	 * Pulls offline event messages, dispatches each by type and acks all their ids in one call.
	 */
	private void fetchOfflineMessages() {
		if (currentUser == null) {
			return;
		}
		ApiFactory.getEventApi(this)
			.offlineEventMessages(currentUser.getId())
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new Subscriber<ResponseWrapper<Set<EventMessageResponse>>>() {
				@Override
				public void onSubscribe(Subscription s) {
					s.request(20L);
				}

				@Override
				public void onNext(ResponseWrapper<Set<EventMessageResponse>> setResponseWrapper) {
					handleOfflineMessages(setResponseWrapper);
				}

				protected void handleOfflineMessages(ResponseWrapper<Set<EventMessageResponse>>
														 setResponseWrapper) {
					if (setResponseWrapper.getData() != null) {
						List<Long> messageIds = new ArrayList<>();
						for (EventMessageResponse response : setResponseWrapper.getData()) {
							// Offline messages are dispatched by any type, without the six-type
							// filter used for live packets.
							notifyEvent(response.getType());
							messageIds.add(response.getId());
						}
						// An empty set still reaches ackMessages, which returns without a request.
						ackMessages(messageIds);
					}
				}

				@Override
				public void onError(Throwable t) {

				}

				@Override
				public void onComplete() {

				}
			});
	}

	/**
	 * Called by DrSocket as the connect listener and directly by startConnection; connect runs
	 * only once DrSocket's service is bound.
	 */
	@Override
	public void onConnected() {
		if (DrSocket.isServiceBound()) {
			connect();
		}
	}

	/**
	 * Restarts while fewer than 10 retries have run, the service is not connected and options
	 * exist; in any other case it posts an error and resets but keeps options. Example: after the
	 * tenth retry retryCount is 10, so the next failure stops here until the network receiver
	 * zeroes the count.
	 */
	private void scheduleRetry() {
		if (retryCount < 10 && (!connected) && startOptions != null) {
			retryCount++;
			Logger.logInfo("EventService", "正在尝试重新连接，第" + retryCount + "次");
			restart(startOptions);
		} else {
			notifyError("达到最大重试次数");
			resetState(false);
		}
	}
}
