package com.solmero.android.foxtalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solmero.android.Wait;
import com.solmero.android.common.utils.UserStorageUtils;
import com.solmero.android.drevent.DrEvent;
import com.solmero.android.drevent.model.Message;
import com.solmero.android.foxtalk.model.Image;
import com.solmero.android.foxtalk.model.Text;
import com.solmero.android.foxtalk.ui.activity.ChatActivity;
import com.solmero.android.foxtalk.ui.activity.RateActivity;
import com.solmero.android.foxtalk.ui.adapter.MessageAdapter;
import com.solmero.android.foxtalk.util.EmojiUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import java.util.List;
import java.util.Map;

import com.solmero.speedloan1.MainWebActivity;
import com.solmero.speedloan1.Program;

import stub.backend.Backend;
import stub.backend.ChatApi;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private Application app;
    private ChatApi server;
    private Program program;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        server = ChatApi.get();
        app = RuntimeEnvironment.getApplication();
        UserStorageUtils.getDefaultPreferences().edit().putBoolean("PREF_APP_PRIVACY_SHOWN", true).apply();
    }

    @After
    public void tearDown() {
        if (program != null) {
            program.close();
        }
    }

    /** Opens the chat from the program's H5 home, as a user does (its 客服 menu), and waits until the agent has joined. */
    private ChatActivity openChat() {
        program = program != null ? program : Program.start(null);
        MainWebActivity home = program.until(MainWebActivity.class);
        Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        program.until("the hotline", () -> menu.findItem(R.id.menu_item_hotline).isVisible());
        home.onOptionsItemSelected(menu.findItem(R.id.menu_item_hotline));
        ChatActivity chat = program.until(ChatActivity.class);
        String joined = chat.getString(R.string.foxtalk_title_default);
        program.until("the agent to join", () -> chat.isSendEnabled()
                && joined.equals(((TextView) chat.findViewById(R.id.title)).getText().toString()));
        return chat;
    }

    private static List<Message> items(ChatActivity chat) {
        return ((MessageAdapter) ((RecyclerView) chat.findViewById(R.id.list)).getAdapter()).getItems();
    }

    private static boolean shows(ChatActivity chat, String text) {
        for (Message m : items(chat)) {
            if (m.getAttachment() instanceof Text && text.equals(String.valueOf(((Text) m.getAttachment()).getContent()))) {
                return true;
            }
        }
        return false;
    }

    private static void type(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.content)).setText(text);
        chat.findViewById(R.id.send).performClick();
    }

    private static View find(View root, int id, Class<?> type) {
        if (root.getId() == id && (type == null || type.isInstance(root))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), id, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean sent(ChatActivity chat, String text) {
        return items(chat).stream().anyMatch(m -> m.getSendStatus() == 0 && m.getAttachment() instanceof Text
                && text.equals(String.valueOf(((Text) m.getAttachment()).getContent())));
    }

    /** A user opens the chat, sends a text and an emoji, and the agent's reply shows. */
    @Test
    public void sendsTextAndEmojiAndReceivesTheAgentsReply() {
        ChatActivity chat = openChat();
        long chatId = server.latestChat().id;

        type(chat, "我想提前还款");
        Wait.until("the text to be sent", () -> sent(chat, "我想提前还款"));

        chat.findViewById(R.id.emoji).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View emoji = find(chat.findViewById(R.id.pager), R.id.emoji, ImageView.class);
        String code = ((EmojiUtils.Emoji) emoji.getTag()).text;
        emoji.performClick();
        chat.findViewById(R.id.send).performClick();
        Wait.until("the emoji to be sent", () -> sent(chat, code));

        List<Map<String, Object>> received = server.messagesOf(chatId);
        assertEquals("我想提前还款", received.get(received.size() - 2).get("content"));
        assertEquals(code, received.get(received.size() - 1).get("content"));

        server.agentSay(chatId, "好的，请稍等");
        Wait.until("the reply", () -> shows(chat, "好的，请稍等"));
        // a reply that starts with an emoji shows the words after it too
        server.agentSay(chatId, code + "好的");
        Wait.until("the reply with its emoji", () -> rendered(chat, code + "好的"));
    }

    private static boolean rendered(ChatActivity chat, String text) {
        RecyclerView list = chat.findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View shown = list.getChildAt(i).findViewById(R.id.text);
            if (shown instanceof TextView && text.equals(((TextView) shown).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    /** A picture picked from the gallery is uploaded and sent as an image message. */
    @Test
    public void sendsAPictureFromTheGallery() throws Exception {
        ChatActivity chat = openChat();
        long chatId = server.latestChat().id;
        File picture = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        chat.findViewById(R.id.attachment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        Wait.until("the picture to be sent", () -> server.messagesOf(chatId).stream().anyMatch(m -> "IMG".equals(m.get("type"))));
        String path = (String) server.messagesOf(chatId).stream().filter(m -> "IMG".equals(m.get("type")))
                .reduce((a, b) -> b).get().get("content");
        assertTrue(server.file(path).length > 0);
        Wait.until("the picture to show as sent", () -> items(chat).stream().anyMatch(m -> m.getAttachment() instanceof Image
                && m.getSendStatus() == 0 && String.valueOf(((Image) m.getAttachment()).getImageUrl()).endsWith(path)));
    }

    /** What was said shows again when the chat is opened another time. */
    @Test
    public void showsTheHistoryAfterReopening() {
        ChatActivity chat = openChat();
        type(chat, "上次的问题解决了吗");
        Wait.until("the text to be sent", () -> sent(chat, "上次的问题解决了吗"));
        program.back();

        ChatActivity again = openChat();
        Wait.until("the history", () -> shows(again, "上次的问题解决了吗"));
    }

    /** A busy agent offers a transfer, the user takes it, and another agent serves the chat. */
    @Test
    public void transfersToAnotherAgent() {
        ChatActivity chat = openChat();
        ChatApi.Chat served = server.latestChat();
        long before = served.employeeId;

        server.agentAskTransfer(served.id);
        RecyclerView list = chat.findViewById(R.id.list);
        Wait.until("the transfer offer", () -> find(list, R.id.transfer, null) != null);
        find(list, R.id.transfer, null).performClick();

        Wait.until("another agent", () -> served.employeeId != before);
        Wait.until("the notice", () -> shows(chat, "已为您转接至" + server.agentName(served.employeeId)));
    }

    /** The agent asks for a rating, the rating screen opens, and the user's rating reaches the server. */
    @Test
    public void ratesTheChat() {
        ChatActivity chat = openChat();
        ChatApi.Chat served = server.latestChat();

        server.agentAskRating(served.id);
        RateActivity rate = program.until(RateActivity.class);
        Wait.until("the rating form", () -> rate.findViewById(R.id.tvSubmit).getVisibility() == View.VISIBLE
                && ((RadioGroup) rate.findViewById(R.id.btn_group)).getCheckedRadioButtonId() == R.id.btn_good);
        ((RadioGroup) rate.findViewById(R.id.btn_group)).check(R.id.btn_normal);
        ((EditText) rate.findViewById(R.id.editRemark)).setText("回复很快");
        rate.findViewById(R.id.tvSubmit).performClick();

        Wait.until("the rating", () -> rate.isFinishing());
        assertEquals(3, served.score);
        assertEquals("回复很快", served.remark);
    }

    /** What the agent says while the chat is closed is counted as unread and shown; reading it clears it. */
    @Test
    public void countsUnreadMessagesWhileTheChatIsClosed() {
        ChatActivity chat = openChat();
        long chatId = server.latestChat().id;
        program.back();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        server.agentSay(chatId, "您的还款已到账");
        Wait.until("the unread count", () -> unread(notifications).equals("您有1条未读客服消息"));

        ChatActivity again = openChat();
        Wait.until("the message", () -> shows(again, "您的还款已到账"));
        Wait.until("the count to be cleared", () -> unread(notifications).isEmpty());
    }

    private static String unread(NotificationManager notifications) {
        return shadowOf(notifications).getAllNotifications().stream()
                .map(n -> String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))
                .filter(t -> t.contains("未读")).findFirst().orElse("");
    }

    /** An empty or blank message is not sent, as ChatInputFragment checks: the user is told instead. */
    @Test
    public void blankMessageIsNotSent() {
        ChatActivity chat = openChat();
        long chatId = server.latestChat().id;
        int known = server.messagesOf(chatId).size();

        type(chat, "   ");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("不能发送空白消息", ShadowToast.getTextOfLatestToast());
        assertEquals(known, server.messagesOf(chatId).size());
        assertFalse(items(chat).stream().anyMatch(m -> m.getAttachment() instanceof Text
                && String.valueOf(((Text) m.getAttachment()).getContent()).trim().isEmpty()));
    }

    /** A network broadcast while the chat is connected leaves the connection as it is. */
    @Test
    public void aNetworkBroadcastKeepsTheConnection() {
        openChat();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DrEvent.isServiceReady());
    }
}
