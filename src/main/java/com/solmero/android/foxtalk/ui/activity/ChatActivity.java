/*
 * Runs a customer-service chat screen on top of an event service (DrEvent) and a socket service
 * (DrSocket). Once the event service is connected and the socket service is bound, connectServices
 * subscribes the "msg", "iq" and "regist" packet callbacks. When the local user is known,
 * createImChat asks the web API for a session. A successful session sets chatId and the assignee,
 * loads recent history through the message filters, enables sending and acknowledges the newest
 * item. Incoming "iq" operation packets change the queue state and the assignee, or insert system,
 * rating and transfer items. Incoming chat messages and confirmations of locally sent messages all
 * go through addOrUpdateMessage. The sendEnabled flag gates the input, pull-to-refresh and every
 * send.
 */
package com.solmero.android.foxtalk.ui.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.annotation.AnyThread;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.solmero.android.drevent.DrEvent;
import com.solmero.android.drevent.model.Attachment;
import com.solmero.android.drevent.model.Message;
import com.solmero.android.drevent.model.Users;
import com.solmero.android.drevent.service.IEventCallback;
import com.solmero.android.drevent.socket.packet.down.OperationMessageBody;
import com.solmero.android.drevent.socket.packet.up.RegisterBody;
import com.solmero.android.drevent.utils.TimeUtils;
import com.solmero.android.drsocket.DrSocket;
import com.solmero.android.drsocket.ISocketCallback;
import com.solmero.android.drsocket.ISocketPacketCallback;
import com.solmero.android.drsocket.service.OnServiceConnectListener;
import com.solmero.android.drsocket.socket.packet.Events;
import com.solmero.android.drsocket.socket.packet.Packet;
import com.solmero.android.drsocket.socket.persister.Persisters;
import com.solmero.android.drsocket.utils.ConnectionConfigs;
import com.solmero.android.drsocket.utils.HandlerUtils;
import com.solmero.android.drsocket.utils.Logger;
import com.solmero.android.foxtalk.ChatService;
import com.solmero.android.foxtalk.LaunchOptions;
import com.solmero.android.foxtalk.R;
import com.solmero.android.foxtalk.callback.OnMessageOperationListener;
import com.solmero.android.foxtalk.callback.OnOperationListener;
import com.solmero.android.foxtalk.database.table.Attachments;
import com.solmero.android.foxtalk.database.table.Conversations;
import com.solmero.android.foxtalk.database.table.Messages;
import com.solmero.android.foxtalk.model.EstimateMessage;
import com.solmero.android.foxtalk.model.Image;
import com.solmero.android.foxtalk.model.SystemMessage;
import com.solmero.android.foxtalk.model.Text;
import com.solmero.android.foxtalk.model.TransferMessage;
import com.solmero.android.foxtalk.persister.MessagePacketPersister;
import com.solmero.android.foxtalk.persister.OperationMessagePacketPersister;
import com.solmero.android.foxtalk.socket.packet.down.MessageBody;
import com.solmero.android.foxtalk.ui.adapter.MessageAdapter;
import com.solmero.android.foxtalk.ui.dialog.ConsultantDialog;
import com.solmero.android.foxtalk.ui.dialog.ExitConfirmDialog;
import com.solmero.android.foxtalk.ui.fragment.ChatInputFragment;
import com.solmero.android.foxtalk.ui.fragment.ResendMessageConfirmDialogFragment;
import com.solmero.android.foxtalk.ui.listener.SoftKeyboardChangedListener;
import com.solmero.android.foxtalk.ui.widget.RefreshLayout;
import com.solmero.android.foxtalk.util.EmployeeTypeMapper;
import com.solmero.android.foxtalk.util.MessageChecker;
import com.solmero.android.foxtalk.util.MessageUtils;
import com.solmero.android.foxtalk.util.ToastUtils;
import com.solmero.android.foxtalk.util.UnreadMessageCountUtils;
import com.solmero.android.foxtalk.util.messagefilter.DuplicateMessageFilter;
import com.solmero.android.foxtalk.util.messagefilter.MessageFilter;
import com.solmero.android.foxtalk.util.task.TaskFragment;
import com.solmero.android.foxtalk.webservice.ApiFactory;
import com.solmero.android.foxtalk.webservice.ChatApi;
import com.solmero.android.foxtalk.webservice.ResponseWrapper;
import com.solmero.android.foxtalk.webservice.request.CreateSessionRequest;
import com.solmero.android.foxtalk.webservice.request.GetEmployeesRequest;
import com.solmero.android.foxtalk.webservice.request.TransferRequest;
import com.solmero.android.foxtalk.webservice.response.CreateImChatResponse;
import com.solmero.android.foxtalk.webservice.response.EmployeeResponse;
import com.solmero.android.foxtalk.webservice.response.HistoryMessageResponse;
import com.solmero.widget.refresh.LenderRefreshLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import skin.support.app.SkinCompatActivity;

/**
 * Receives most of the screen's callbacks itself: service binding, long-press copy and delete,
 * cancelling a transfer, composing, resend confirmation and pull refresh. All of them share the
 * mutable session fields below and run against the same adapter list.
 */
public class ChatActivity
    extends SkinCompatActivity
        implements View.OnClickListener,
        OnServiceConnectListener,
        OnMessageOperationListener,
        OnOperationListener,
        ChatInputFragment.OnComposeMessageListener,
        ResendMessageConfirmDialogFragment.OnResendMessageConfirmListener,
        LenderRefreshLayout.OnRefreshListener {

  static {
    // Runs once when the class loads, before any instance exists, so the persisters and body
    // classes for each packet type are in place before subscription. The same three type keys are
    // subscribed in connectServices and unsubscribed in onDestroy.
    Persisters.register("msg", MessagePacketPersister.class);
    Persisters.register("iq", OperationMessagePacketPersister.class);
    Events.registerEvent("msg", MessageBody.class);
    Events.registerEvent("iq", OperationMessageBody.class);
    Events.registerEvent("regist", RegisterBody.class);
  }

  public static Intent createIntent(Context context, LaunchOptions launchOptions) {
    return createIntent(context, ChatActivity.class, launchOptions);
  }

  /**
   * Accepts a subclass so it can be launched with the same extra. Null options are rejected here
   * because onContentChanged reads "launch_param" back and throws if it is absent.
   */
  public static Intent createIntent(Context context, Class<? extends ChatActivity> clazz,
      LaunchOptions launchOptions) {
    if (launchOptions == null) {
      throw new RuntimeException("LaunchOptions must not be null !");
    }
    Intent intent = new Intent(context, clazz);
    intent.putExtra("launch_param", launchOptions);
    return intent;
  }

  private MessageAdapter messageAdapter;
  private ChatInputFragment inputFragment;

  /**
   * Holds the server chat id used for sending, acks, transfers and ratings. It is 0 until a
   * session response, a NEW_SESSION packet or a previous chat id sets it.
   */
  private long chatId;
  /**
   * Holds the current agent. It is null until a session or transfer replaces it with a new Users
   * object, and it is passed as the receiver of each outgoing message.
   */
  private Users assignee;
  private ChatApi chatApi;
  /**
   * Stays null until the event service reports the user. The ack check in packetCallback treats a
   * null value as the message's own sender, so no ack is sent then.
   */
  private Users localUser;
  Conversations conversation;
  /**
   * Is true while the customer waits in the queue. onBackPressed asks for confirmation in that
   * state, and only a NEW_SESSION packet clears it.
   */
  private boolean queued;
  private ClipboardManager clipboardManager;

  // Views
  Toolbar toolbar;
  TextView titleView;
  RecyclerView recyclerView;
  RefreshLayout refreshLayout;
  LottieAnimationView progressView;
  View errorView;
  TextView reconnectButton;
  TextView recreateSessionButton;
  ImageButton closeButton;

  private SoftKeyboardChangedListener keyboardListener;

  /**
   * Starts true, but onCreate, connectServices and the error states turn it off until a session
   * exists.
   */
  private boolean sendEnabled = true;

  private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      // A negative dy means the list is scrolling toward older messages at the top, so the open
      // input panels are collapsed to give the list more room.
      if (dy < 0 && inputFragment != null) {
        inputFragment.collapseInputs();
      }
    }
  };

  private LaunchOptions launchOptions;

  protected LaunchOptions.OnMenuClickListener menuClickListener;

  /**
   * applyFilters runs these in insertion order over each history batch. onContentChanged adds the
   * only filter, a duplicate filter built on the adapter's live item list.
   */
  private List<MessageFilter> messageFilters = new ArrayList<>();
  /**
   * onUserUpdated is the point where the event service hands over the local user. From there the
   * adapter learns which messages are outgoing and session creation starts. Any onMessage call is
   * treated as a connection error, whatever its text.
   */
  private IEventCallback.Stub eventCallback = new IEventCallback.Stub() {
    @Override
    public void onUserUpdated(Users user) throws RemoteException {
      Logger.logInfo("ChatActivity", "Event连接成功");
      localUser = user;
      messageAdapter.setCurrentUserId(user.getId());
      showConnected();
      createImChat();
    }

    @Override
    public void onMessage(String msg) throws RemoteException {
      showStatus(0, R.string.foxtalk_notification_connect_error);
      showConnectError();
    }
  };
  /**
   * Maps the socket lifecycle onto the three UI states. A disconnect shows progress and the
   * reconnecting status while input is off. An error or a state change shows the error banner with
   * the reconnect button.
   */
  private ISocketCallback.Stub socketCallback = new ISocketCallback.Stub() {
    @Override
    public void onConnected() throws RemoteException {
      showConnected();
    }

    @Override
    public void onError(int code, String message) throws RemoteException {
      showStatus(0, R.string.foxtalk_notification_connect_error);
      showConnectError();
    }

    @Override
    public void onStateChanged(boolean up) throws RemoteException {
      showStatus(0, R.string.foxtalk_notification_disconnected);
      showConnectError();
    }

    @Override
    public void onDisconnected() throws RemoteException {
      setSendEnabled(false);
      showProgress(true);
      showStatus(0, R.string.foxtalk_notification_reconnecting);
    }
  };
  /**
   * Dispatches on the packet body class: operation bodies drive session state, and MessageBody
   * carries chat content. Packets of other body types are ignored.
   */
  private ISocketPacketCallback.Stub packetCallback = new ISocketPacketCallback.Stub() {
    @Override
    public void onPacketReceived(Packet packet) throws RemoteException {
      if (packet.getBody() instanceof OperationMessageBody) {
        OperationMessageBody operationMessage = (OperationMessageBody) packet.getBody();
        Map<String, String> data = operationMessage.getData();
        switch (((OperationMessageBody) packet.getBody()).getType()) {
          // The data map must hold chatId and assignee as decimal strings, or Long.parseLong
          // throws NumberFormatException. This is the only packet that ends queueing and
          // re-enables sending.
          case "NEW_SESSION":
            if (data != null) {
              chatId = Long.parseLong(data.get("chatId"));
              queued = false;
              Map<String, String> extraData = operationMessage.getExtraData();
              assignee = new Users();
              if (extraData != null) {
                assignee.setType(extraData.get("employeeType"));
              }
              assignee.setId(Long.parseLong(data.get("assignee")));
              assignee.setNickname(data.get("assigneeName"));
              assignee.setOnline(true);
              updateAssigneeStatus();
              setTitle(R.string.foxtalk_title_default);
              setSendEnabled(true);
              showProgress(false);
            }
            break;
          // The queue flag is set even when data is missing. For example, a remainingWaitNum of
          // "3" formats foxtalk_service_in_queue with 3 in the title.
          case "CUSTOMER_WAIT_INFO":
            queued = true;
            if (data != null) {
              String wait = data.get("remainingWaitNum");
              Logger.logInfo("ChatActivity", "排队人数:" + wait);
              int number = Integer.parseInt(wait);
              setTitle(getString(R.string.foxtalk_service_in_queue, number));
            }
            break;
          // All three termination types add the server's text as a system item and then show the
          // recreate prompt, which disables sending until the user starts a new session.
          case "EMPLOYEE_TERMINATE":
          case "CUSTOMER_NO_RESPONSE_TERMINATE":
          case "EMPLOYEE_NO_RESPONSE_TERMINATE":
            addOrUpdateMessage(
                new SystemMessage(operationMessage.getChatId(), localUser, operationMessage
                    .getSendTime(), operationMessage.getContent(), operationMessage.getMessageId()));
            showRecreatePrompt();
            break;
          // Unlike NEW_SESSION, chatId is kept. If data is null, the new assignee keeps its
          // default id and no nickname, but it is still shown as online.
          case "TRANSFER_SESSION":
            SystemMessage systemMessage = new SystemMessage(operationMessage.getChatId(), localUser,
                operationMessage.getSendTime(), operationMessage.getContent(),
                operationMessage
                    .getMessageId());
            addOrUpdateMessage(systemMessage);
            Map<String, String> extraData = operationMessage.getExtraData();
            assignee = new Users();
            if (data != null) {
              assignee.setId(Long.parseLong(data.get("assignee")));
              assignee.setNickname(data.get("assigneeName"));
            }
            if (extraData != null) {
              assignee.setType(extraData.get("employeeType"));
            }
            assignee.setOnline(true);
            updateAssigneeStatus();
            break;
          case "SYSTEM_NOTIFY_MSG":
            systemMessage = new SystemMessage(operationMessage.getChatId(), localUser,
                operationMessage.getSendTime(), operationMessage.getContent(),
                operationMessage
                    .getMessageId());
            addOrUpdateMessage(systemMessage);
            break;
          // Ties the rating item to the current chatId, turns input off and opens the rating
          // screen with request code 4096.
          case "CUSTOMER_EVALUATE":
            EstimateMessage estimateMessage = new EstimateMessage(localUser, operationMessage
                .getSendTime(),
                getString(R.string.foxtalk_estimate_employee), operationMessage.getMessageId());
            estimateMessage.setChatId(chatId);
            addOrUpdateMessage(estimateMessage);
            setSendEnabled(false);
            startActivityForResult(
                RateActivity.createIntent(ChatActivity.this, estimateMessage.getChatId()),
                4096);
            break;

          case "REQUEST_TRANSFER_SESSION":
            // The position is sampled before the item is inserted, because adding it raises the
            // item count and the bottom check would then fail.
            boolean atBottom = isAtBottom();
            TransferMessage transferMessage = new TransferMessage(localUser, operationMessage
                .getSendTime(), getString(R.string.foxtalk_waiter_busy_need_transfer),
                operationMessage.getMessageId());
            transferMessage.setChatId(chatId);
            addOrUpdateMessage(transferMessage);
            if (atBottom) {
              recyclerView.smoothScrollToPosition(messageAdapter.getItemCount());
            }
            break;

          default:
            break;
        }
      } else if (packet.getBody() instanceof MessageBody) {
        final MessageBody messageBody = (MessageBody) packet.getBody();
        // Looks up the sender's employee record before showing the message so it carries the
        // employee type. On failure the message is still shown, just without the mapped type.
        TaskFragment.execute(ChatActivity.this,
            chatApi.getEmployees(
                new GetEmployeesRequest(Collections.singleton(messageBody.getFrom().getId()))),
            new TaskFragment.OnTaskCompleteListener<ResponseWrapper<List<EmployeeResponse>>>() {
              @Override
              public void onTaskComplete(
                  ResponseWrapper<List<EmployeeResponse>> responseWrapper) {
                // Only the first employee returned is mapped onto the sender.
                if (responseWrapper.data != null &&
                    responseWrapper.data != null && !responseWrapper.data.isEmpty()) {
                  EmployeeTypeMapper.mapType(responseWrapper.data.get(0), messageBody.getFrom());
                }
                addOrUpdateMessage(messageBody);
                long from = messageBody.getFrom().getId();
                // Acks only messages from someone other than the local user. For example, with
                // local user 7 and sender 12 an ack is sent with the message's send time. While
                // localUser is null, both ids are equal and nothing is sent.
                long employeeId = localUser == null ? from : localUser.getId();
                if (messageBody.getFrom().getId() != employeeId) {
                  sendAck(messageBody.getSendTime());
                }
              }
            },
            new TaskFragment.OnTaskErrorListener() {
              @Override
              public void onTaskError(Throwable throwable) {
                // Mirrors the success path without type mapping, so a failed lookup never drops
                // the message.
                addOrUpdateMessage(messageBody);
                long from = messageBody.getFrom().getId();
                long employeeId = localUser == null ? from : localUser.getId();
                if (messageBody.getFrom().getId() != employeeId) {
                  sendAck(messageBody.getSendTime());
                }
              }
            },
            false);
      }
    }

    @Override
    public void onPacketSent(Packet packet) throws RemoteException {

    }
  };

  /**
   * Shows the banner with the reconnect button, stops progress and disables sending.
   */
  private void showConnectError() {
    errorView.setVisibility(View.VISIBLE);
    reconnectButton.setVisibility(View.VISIBLE);
    recreateSessionButton.setVisibility(View.GONE);
    showProgress(false);
    setSendEnabled(false);
  }

  /**
   * Hides the banner and both buttons and re-enables sending.
   */
  private void showConnected() {
    errorView.setVisibility(View.GONE);
    reconnectButton.setVisibility(View.GONE);
    recreateSessionButton.setVisibility(View.GONE);
    showProgress(false);
    setSendEnabled(true);
  }

  /**
   * Shows the banner with the new-session button instead of reconnect, for sessions the server has
   * ended.
   */
  private void showRecreatePrompt() {
    errorView.setVisibility(View.VISIBLE);
    recreateSessionButton.setVisibility(View.VISIBLE);
    reconnectButton.setVisibility(View.GONE);
    showProgress(false);
    setSendEnabled(false);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // setContentView triggers onContentChanged, so the views, adapter, chatApi and launchOptions
    // all exist before the services are initialized and the listeners below can call back.
    setContentView(R.layout.foxtalk_activity_chat);

    DrSocket.init(this);
    DrEvent.init(this);
    // Registers this activity as a binding listener on both services. Both registrations are
    // removed in onDestroy.
    DrSocket.addServiceConnectListener(this);
    DrEvent.addListener(this);

    showProgress(true);
    // This connects only when DrEvent is connected and the DrSocket service is bound. Otherwise
    // the listeners added above call onConnected again once each service is bound.
    onConnected();
  }

  @Override
  public void onContentChanged() {
    super.onContentChanged();
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    titleView = (TextView) findViewById(R.id.title);
    recyclerView = (RecyclerView) findViewById(R.id.list);
    refreshLayout = (RefreshLayout) findViewById(R.id.pull);
    progressView = (LottieAnimationView) findViewById(R.id.progress);
    errorView = findViewById(R.id.error);
    reconnectButton = (TextView) findViewById(R.id.reconnect);
    recreateSessionButton = (TextView) findViewById(R.id.recreateSession);
    closeButton = (ImageButton) findViewById(R.id.close);

    reconnectButton.setOnClickListener(this);
    recreateSessionButton.setOnClickListener(this);
    closeButton.setOnClickListener(this);

    // Scrolls to the last item whenever the keyboard opens or closes so the newest message stays
    // visible. The listener is released in onDestroy.
    keyboardListener = new SoftKeyboardChangedListener(this);
    keyboardListener.setKeyBoardListener(new SoftKeyboardChangedListener.KeyBoardListener() {
      @Override
      public void onKeyBoardChanged(boolean visible, int chatHeight) {
        recyclerView.scrollToPosition(messageAdapter.getItemCount() - 1);
      }
    });

    // The key must match the one used in createIntent. A missing extra aborts the activity at
    // start.
    launchOptions = getIntent().getParcelableExtra("launch_param");
    if (launchOptions == null) {
      throw new RuntimeException("获取启动参数失败!");
    }

    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      // Clears the default title because titleView inside the toolbar shows the connection and
      // agent status instead.
      actionBar.setTitle("");
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setDisplayShowHomeEnabled(true);
    }

    showStatus(0, R.string.foxtalk_joining);
    clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
    recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,
        false));
    messageAdapter = new MessageAdapter(this, this, this, getSupportFragmentManager());

    // Must come after the adapter is built, since the filter keeps a reference to the adapter's
    // item list and checks new batches against whatever it holds when filtering.
    messageFilters.add(new DuplicateMessageFilter(messageAdapter.getItems()));

    recyclerView.setAdapter(messageAdapter);

    // The base URL comes from whichever connection config is current when the screen is created.
    chatApi = ApiFactory.createService(this,
        ConnectionConfigs.getCurrentConfig().getImBaseUrl(),
        ChatApi.class);
    // The chat input fragment is declared in the layout under R.id.chatInput, and the cast assumes
    // that type. It reports composed text and images back through addTextMessage and
    // addImageMessage.
    inputFragment = (ChatInputFragment) getSupportFragmentManager()
        .findFragmentById
            (R.id.chatInput);
    inputFragment.setComposeMessageListener(this);
    recyclerView.addOnScrollListener(scrollListener);
    refreshLayout.setOnRefreshListener(this);
  }

  public void showStatus(@DrawableRes int resId, @StringRes int statusText) {
    // Resolves the string resource and delegates. A drawable id of 0 means no icon to the left of
    // the title.
    setStatusText(resId, getString(statusText));
  }

  public void setStatusText(@DrawableRes int resId, String statusText) {
    titleView.setText(statusText);
    titleView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    getMenuInflater().inflate(R.menu.foxtalk_menu_consultant, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The toolbar's up arrow goes through onBackPressed, so the queue exit confirmation applies to
    // it too.
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
      return true;
    }
    return handleMenuItem(item);
  }

  /**
   * A listener set through setMenuClickListener replaces the default consultant dialog. Other
   * items return false, so onOptionsItemSelected reports them as unhandled.
   */
  public boolean handleMenuItem(MenuItem item) {
    if (item.getItemId() == R.id.foxtalk_menu_dial) {
      if (menuClickListener != null) {
        menuClickListener.onMenuClick(this);
        return true;
      }
      ConsultantDialog dialog = new ConsultantDialog();
      dialog.show(getSupportFragmentManager(), "ChatActivity");
      return true;
    }
    return false;
  }

  /**
   * This removes every item whose send status is not 0. iterator.remove avoids
   * ConcurrentModificationException during the loop, and no notify call is made here.
   */
  private void removeUnsentMessages() {
    if (messageAdapter.getItems() != null) {
      for (Iterator<Message> iterator = messageAdapter.getItems().iterator(); iterator.hasNext(); ) {
        Message messageItem = iterator.next();
        // Status 0 is what addOrUpdateMessage sets when the server confirms a sent message.
        // Anything else, such as the 2 set after a failed send, is dropped before reconnecting.
        if (messageItem.getSendStatus() != 0) {
          iterator.remove();
        }
      }
    }
  }

  @Override
  public void onDestroy() {
    // Removes every callback, subscription and listener added in onCreate and connectServices, and
    // resumes the unread counting that createImChat paused.
    super.onDestroy();
    DrEvent.removeCallback(eventCallback);
    DrSocket.unregisterCallback(socketCallback);
    DrSocket.unsubscribe("msg", packetCallback);
    DrSocket.unsubscribe("iq", packetCallback);
    DrSocket.unsubscribe("regist", packetCallback);
    DrSocket.removeServiceConnectListener(this);
    DrEvent.removeListener(this);
    keyboardListener.release();
    UnreadMessageCountUtils.resumeCounting();
  }

  @Override
  public void addTextMessage(final Text text) {
    // Does nothing while sending is disabled. Otherwise the item is shown right away and the
    // network call runs afterwards.
    if (isSendEnabled()) {

      final Messages message = Messages.create(0,
          text instanceof Attachments ? (Attachments) text
              : Attachments.createFromAttachment(text),
          TimeUtils.getCurrentTime(), localUser, assignee, "NORMAL", 1,
          conversation);

      messageAdapter.addMessage(message);
      recyclerView.smoothScrollToPosition(messageAdapter.getItemCount() - 1);

      TaskFragment.execute(this,
          ChatService.sendTextMessage(this, message, chatId),
          new TaskFragment.OnTaskCompleteListener<Messages>() {
            @Override
            public void onTaskComplete(Messages messages) {
              // The sent item is confirmed later when the server echo arrives with the same uuid,
              // and MessageChecker schedules a follow-up check on its status.
              messageAdapter.notifyDataSetChanged();
              new MessageChecker(messages, messageAdapter).scheduleCheck();
            }
          },
          new TaskFragment.OnTaskErrorListener() {
            @Override
            public void onTaskError(Throwable throwable) {
              // Status 2 keeps the failed item visible so it can be resent, while reconnecting
              // removes it.
              message.setSendStatus(2);
              messageAdapter.notifyDataSetChanged();
              throwable.printStackTrace();
              Logger.logWarning("ChatActivity", "发送聊天消息失败:"+throwable.getMessage());
            }
          },
          false);
    }
  }

  @Override
  public void addImageMessage(final Image imageMessage) {
    // Follows the same optimistic flow as addTextMessage, with the image sent through
    // ChatService.sendImageMessage.
    if (isSendEnabled()) {
      final Messages message = Messages.create(0,
          imageMessage instanceof Attachments ? (Attachments) imageMessage
              : Attachments.createFromAttachment(imageMessage),
          TimeUtils.getCurrentTime(), localUser, assignee, "NORMAL", 1,
          conversation);

      messageAdapter.addMessage(message);
      recyclerView.smoothScrollToPosition(messageAdapter.getItemCount() - 1);
      TaskFragment.execute(this,
          ChatService.sendImageMessage(this, message, chatId),
          new TaskFragment.OnTaskCompleteListener<Messages>() {
            @Override
            public void onTaskComplete(Messages messages) {
              messageAdapter.notifyDataSetChanged();
              new MessageChecker(messages, messageAdapter).scheduleCheck();
            }
          },
          new TaskFragment.OnTaskErrorListener() {
            @Override
            public void onTaskError(Throwable throwable) {
              message.setSendStatus(2);
              messageAdapter.notifyDataSetChanged();
              throwable.printStackTrace();
              Logger.logWarning("ChatActivity", "发送聊天消息失败" + throwable.getMessage());
            }
          },
          false);
    }
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    // The back key first closes any open input panel. Normal back handling, including the queue
    // confirmation, runs only when nothing was collapsed.
    if (KeyEvent.KEYCODE_BACK == keyCode && inputFragment.collapseInputs()) {
      return true;
    }
    return super.onKeyUp(keyCode, event);
  }

  /**
   * Requests messages sent before the given time, filters them, and prepends them at index 0. The
   * refresh spinner is stopped on both success and failure.
   */
  private void fetchHistory(long lastMsgSendTime, boolean loading) {
    TaskFragment.execute(this,
        ChatService.getHistoryMessagesBefore(this, lastMsgSendTime),
        new TaskFragment.OnTaskCompleteListener<ResponseWrapper<HistoryMessageResponse>>() {
          @Override
          public void onTaskComplete(ResponseWrapper<HistoryMessageResponse> responseWrapper) {
            if (responseWrapper.data != null) {
              messageAdapter.addItems(0, applyFilters(responseWrapper.data.getMessages()));
            }
            refreshLayout.finishRefresh();
          }
        },
        new TaskFragment.OnTaskErrorListener() {
          @Override
          public void onTaskError(Throwable throwable) {
            refreshLayout.finishRefresh();
          }
        },
        loading);
  }

  @Override
  public void onMessageCopy(Message message) {
    Attachment attachment = message.getAttachment();
    // Only text attachments reach the clipboard.
    if (attachment instanceof Text) {
      clipboardManager.setText(((Text) attachment).getContent());
    }
    ToastUtils.showToast(this, R.string.foxtalk_notification_message_copy_success);
  }

  @Override
  public void onMessageDelete(Message message) {
    // The resend confirmation is shown only when MessageUtils reports the attachment as ready.
    if (MessageUtils.isAttachmentReady(message)) {
      new ResendMessageConfirmDialogFragment().showResendConfirm(getSupportFragmentManager(),
          message, this);
    }
  }

  private boolean isAtBottom() {
    // Returns true only when the adapter's last item is the last child and its bottom edge equals
    // the list height. An empty list gives false. For example, with a height of 1200 the last item
    // must end exactly at 1200, so a partly hidden last item fails.
    View lastChild = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
    if (lastChild == null) {
      return false;
    }
    return recyclerView.getChildAdapterPosition(lastChild) ==
        messageAdapter.getItemCount()
            - 1
        && lastChild.getBottom() == recyclerView.getHeight();
  }

  /**
   * This one flag controls sending, pull-to-refresh and the input fragment together, so they
   * always change as a group.
   */
  public void setSendEnabled(boolean sendEnabled) {
    this.sendEnabled = sendEnabled;
    refreshLayout.setRefreshable(sendEnabled);
    inputFragment.setInputEnabled(sendEnabled);
  }

  public boolean isSendEnabled() {
    return sendEnabled;
  }

  /**
   * Posts to the main handler so the binder callbacks can call it from any thread. INVISIBLE keeps
   * the view's layout space.
   */
  @AnyThread
  public void showProgress(final boolean show) {
    HandlerUtils.mainHandler.post(new Runnable() {
      @Override
      public void run() {
        progressView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        if (show) {
          progressView.playAnimation();
        } else {
          progressView.cancelAnimation();
        }
      }
    });
  }

  @Override
  public void onResendConfirmed(Message message) {
    // The old item is removed only when sending is enabled. Otherwise the add call does nothing
    // and the original stays in place. Attachment types other than IMG and TEXT are put back into
    // the adapter unchanged.
    switch (message.getAttachment().getType()) {
      case "IMG":
        if (isSendEnabled()) {
          messageAdapter.removeItem(message);
        }
        addImageMessage((Image) message.getAttachment());
        break;
      case "TEXT":
        if (isSendEnabled()) {
          messageAdapter.removeItem(message);
        }
        addTextMessage((Text) message.getAttachment());
        break;
      default:
        messageAdapter.addMessage(message);
        break;
    }
  }



  private void createImChat() {
    // Pauses unread counting while the chat screen is open, and onDestroy resumes it.
    UnreadMessageCountUtils.pauseCounting();
    TaskFragment.execute(this,
        chatApi.createImChat(new CreateSessionRequest(launchOptions.getGroupId(), launchOptions
            .getPageName(),
            launchOptions.getAppName(), launchOptions.getModelName(), DrEvent.getServiceToken(),
            launchOptions.getModuleId(),
            Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))),
        new TaskFragment.OnTaskCompleteListener<ResponseWrapper<CreateImChatResponse>>() {
          @Override
          public void onTaskComplete(ResponseWrapper<CreateImChatResponse> wrapper) {
            // Code 0 means a session was assigned. "CUSTOMER_MANAGER" maps to "MANAGER" and every
            // other type to "EMPLOYEE", which is the value updateAssigneeStatus checks.
            if (wrapper.code == 0) {
              assignee = new Users();
              assignee.setNickname(wrapper.data.getEmployeeName());
              assignee.setId(wrapper.data.getEmployeeId());
              chatId = wrapper.data.getChatId();
              assignee.setType("CUSTOMER_MANAGER"
                  .equals(wrapper.data.getEmployeeType()) ?
                  "MANAGER" : "EMPLOYEE");
              assignee.setOnline(wrapper.data.isServiceManagerOnline());
              loadRecentHistory(true);
            } else {
              Logger.logInfo("ChatActivity", "创建会话出错:" + wrapper.code
                  + ", message:"
                  + wrapper
                  .message);
              // Code 20 means queued, 21 means the agent is resting and 22 means busy. Any other
              // code only adds the server's message.
              switch (wrapper.code) {
                case 20:
                  queued = true;
                  setStatusText(0, getString(R.string.foxtalk_service_in_queue,
                      wrapper.data
                          .getRemainingWaitNum()));
                  addOrUpdateMessage(
                      new SystemMessage(0, localUser, wrapper.message, -1L));
                  break;
                case 21:
                  showStatus(R.drawable.foxtalk_ic_status_offline, R.string.foxtalk_employee_in_rest);
                  break;
                case 22:
                  showStatus(R.drawable.foxtalk_ic_status_busy, R.string.foxtalk_employee_is_busy);
                  break;
              }
              addOrUpdateMessage(
                  new SystemMessage(0, localUser, wrapper.message, -1L));
              setSendEnabled(false);
              showProgress(false);

              // If the server returns an earlier chat, its history is loaded with create false, so
              // onSessionCreated never runs and input stays off. For example, code 21 with last
              // chat 55 shows the resting status and loads chat 55 read-only.
              if (wrapper.data != null && 0 != wrapper.data.getLastChatId()) {
                chatId = wrapper.data.getLastChatId();
                loadRecentHistory(false);
              }
            }
          }
        },
        new TaskFragment.OnTaskErrorListener() {
          @Override
          public void onTaskError(Throwable throwable) {
            showConnectError();
          }
        },
        false);
  }

  /**
   * The create flag decides whether onSessionCreated runs. It runs on both success and failure, so
   * a failed history load does not block the new session.
   */
  private void loadRecentHistory(final boolean create) {
    TaskFragment.execute(this,
        ChatService.getHistoryMessages(this),
        new TaskFragment.OnTaskCompleteListener<ResponseWrapper<HistoryMessageResponse>>() {
          @Override
          public void onTaskComplete(ResponseWrapper<HistoryMessageResponse> historyWrapper) {
            if (historyWrapper.code != 0) {
              Logger.logInfo("ChatActivity",
                  "加载历史聊天记录出错:" + historyWrapper.code + ", message:" +
                      historyWrapper
                          .message);
            } else {
              Logger.logInfo("ChatActivity", "获取历史聊天记录成功");
              HistoryMessageResponse history = historyWrapper.data;
              if (history != null) {
                messageAdapter.addItems(0, applyFilters(historyWrapper.data.getMessages()));
              }
              if (history != null && history.getMessages() != null
                  && history.getMessages().size() > 0) {
                // Acks using the send time of the first message returned.
                sendAck(history.getMessages().get(0).getSendTime());
              }
            }
            if (create) {
              onSessionCreated();
            }
          }
        },
        new TaskFragment.OnTaskErrorListener() {
          @Override
          public void onTaskError(Throwable throwable) {
            if (create) {
              onSessionCreated();
            }
          }
        },
        false);
  }

  private void onSessionCreated() {
    // Finishes session setup: it enables input, scrolls to the end and acks the last item's send
    // time. With no items, no ack is sent.
    refreshLayout.finishRefresh();
    Logger.logInfo("ChatActivity", "创建会话成功，当前客服:" + assignee.getNickname());
    updateAssigneeStatus();
    setSendEnabled(true);
    messageAdapter.notifyDataSetChanged();
    recyclerView.scrollToPosition(messageAdapter.getItemCount() - 1);
    showProgress(false);

    int itemCount = messageAdapter.getItemCount();
    if (itemCount > 0) {
      sendAck(messageAdapter.getItem(itemCount - 1).getSendTime());
    }
  }

  private void updateAssigneeStatus() {
    // Only a manager who is offline shows the resting status. Employees, and a null assignee,
    // always show as online.
    if (assignee != null && !assignee.isOnline() && "MANAGER".equals(assignee.getType())) {
      showStatus(R.drawable.foxtalk_ic_status_offline, R.string.foxtalk_employee_in_rest);
    } else {
      showStatus(R.drawable.foxtalk_ic_status_online, R.string.foxtalk_title_default);
    }
  }

  private void sendAck(long msgId) {
    // Sends the given value together with the current chatId. Callers pass message send times.
    // Success resets the unread counter, and failures are ignored because no error listener is
    // given.
    TaskFragment.execute(this,
        chatApi.doAck(msgId, chatId),
        new TaskFragment.OnTaskCompleteListener<ResponseWrapper<Void>>() {
          @Override
          public void onTaskComplete(ResponseWrapper<Void> nullResponseWrapper) {
            UnreadMessageCountUtils.resetUnreadCount();
          }
        },
        null,
        false);
  }

  private Collection<? extends Message> applyFilters(
      Collection<? extends Message> messages) {
    // Each filter's output feeds the next. With no filters, the input comes back unchanged.
    for (MessageFilter filter : messageFilters) {
      messages = filter.filter(messages);
    }
    return messages;
  }

  private void addOrUpdateMessage(Message message) {
    // Handles three cases. A message without a uuid is added, sorted and possibly scrolled to. A
    // uuid that matches an existing item confirms that locally sent item in place. An unmatched
    // uuid is appended as a new item.
    if (message == null) {
      return;
    }
    boolean atBottom = isAtBottom();
    String uuid = message.getUuid();
    List<Message> items = messageAdapter.getItems();
    if (TextUtils.isEmpty(uuid)) {
      // Messages with id 0, such as locally built system notes, are always added even if the list
      // already contains an equal message.
      if (!items.contains(message) || 0 == message.getMessageId()) {
        messageAdapter.addMessage(message);
        messageAdapter.sortItems();
      }
      if (atBottom) {
        recyclerView.smoothScrollToPosition(messageAdapter.getItemCount());
      }
      return;
    }

    for (int i = 0, size = messageAdapter.getItemCount(); i < size; i++) {
      // Copies the server id, send time and status 0 onto the existing item, then re-sorts because
      // the server's send time can move it.
      if (uuid.equals(items.get(i).getUuid())) {
        Message sendingMessage = items.get(i);
        sendingMessage.setMessageId(message.getMessageId());
        sendingMessage.setSendStatus(0);
        sendingMessage.setSendTime(message.getSendTime());
        messageAdapter.sortItems();
        messageAdapter.notifyDataSetChanged();
        return;
      }
    }


    messageAdapter.addMessage(message);
    messageAdapter.sortItems();
    if (atBottom) {
      recyclerView.smoothScrollToPosition(messageAdapter.getItemCount());
    }
  }

  @Override
  public void onBackPressed() {
    // While queued, leaving requires confirmation in a dialog.
    if (!queued) {
      super.onBackPressed();
    } else {
      ExitConfirmDialog dialog = new ExitConfirmDialog();
      dialog.show(getSupportFragmentManager(), "ChatActivity");
    }
  }

  @Override
  public void onPullRefresh(boolean fromTop) {
    // Uses the send time of item 0 as the cutoff for older history. An empty list sends 0.
    long lastMessageTime = 0;
    if (messageAdapter.getItemCount() != 0) {
      lastMessageTime = messageAdapter.getItem(0).getSendTime();
    }
    fetchHistory(lastMessageTime, false);
  }

  @Override
  public boolean canRefresh(LenderRefreshLayout.RefreshObservable observable) {
    return false;
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.reconnect) {
      errorView.setVisibility(View.GONE);
      showProgress(true);
      removeUnsentMessages();
      connectServices();
    } else if (id == R.id.recreateSession) {
      errorView.setVisibility(View.GONE);
      showProgress(true);
      removeUnsentMessages();
      connectServices();
    } else if (id == R.id.close) {
      errorView.setVisibility(View.GONE);
      showProgress(false);
    }
  }

  private void connectServices() {
    // Registers the callbacks on every call and disables input until the session is ready.
    DrSocket.registerCallback(socketCallback);
    DrEvent.addCallback(eventCallback);
    DrSocket.subscribe("msg", packetCallback);
    DrSocket.subscribe("iq", packetCallback);
    DrSocket.subscribe("regist", packetCallback);
    setSendEnabled(false);
    // If either service is not ready, the event service is restarted and its onUserUpdated
    // callback later triggers createImChat. Otherwise the stored user is read and the chat is
    // created right away.
    if (!DrEvent.isServiceReady() || !DrSocket.isConnected()) {
      DrEvent.stop();
      DrEvent.start(launchOptions);
    } else {
      localUser = DrEvent.getUser();
      messageAdapter.setCurrentUserId(localUser.getId());
      createImChat();
    }
  }

  @Override
  public void onConnected() {
    // Both conditions must hold at once. This method runs from onCreate and again from each
    // binding listener.
    if (DrEvent.isConnected() && DrSocket.isServiceBound()) {
      connectServices();
    }
  }

  public void setMenuClickListener(LaunchOptions.OnMenuClickListener listener) {
    menuClickListener = listener;
  }

  @Override
  public void onOperationCancel() {
    if (assignee != null) {
      TransferRequest request = new TransferRequest();
      request.setChatId(chatId);
      request.setToImEmployeeId(-1);
      request.setFromImEmployeeId(assignee.getId());
      TaskFragment.execute(this,
          chatApi.transfer(request),
          new TaskFragment.OnTaskCompleteListener<ResponseWrapper<Void>>() {
            @Override
            public void onTaskComplete(ResponseWrapper<Void> voidResponseWrapper) {
            }
          },
          new TaskFragment.OnTaskErrorListener() {
            @Override
            public void onTaskError(Throwable throwable) {
              addOrUpdateMessage(
                  new SystemMessage(chatId, localUser, getString(R.string
                      .foxtalk_transfer_failed),
                      0));
            }
          },
          true);
    }
  }

  @Override
  public void onOperationSelected(long chatId) {
    startActivity(RateActivity.createIntent(this, chatId));
  }
}
