package com.solmero.android.foxtalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.solmero.android.Wait;
import com.solmero.android.drevent.model.Message;
import com.solmero.android.foxtalk.model.Text;
import com.solmero.android.foxtalk.ui.activity.ChatActivity;
import com.solmero.android.foxtalk.ui.adapter.MessageAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

import stub.backend.Backend;
import stub.backend.ChatApi;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private Application app;
    private ChatApi server;
    private ActivityController<ChatActivity> controller;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        server = ChatApi.get();
        app = RuntimeEnvironment.getApplication();
        ChatHost.install(app);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Opens the chat as the hotline menu does and waits until the agent has joined. */
    private ChatActivity openChat() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        Launcher.startChat(screen, new LaunchOptions(true, 1L, 0L, "module", "speedloan", "MainWebActivity", "test"));
        Intent intent = shadowOf(screen).getNextStartedActivity();
        controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        ChatActivity chat = controller.get();
        Wait.until("the agent to join", () -> chat.isSendEnabled() && server.latestChat() != null);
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

    /** Job 8: a user opens the chat, sends a text, the server takes it, and the agent's reply shows. */
    @Test
    public void sendsTextAndReceivesTheAgentsReply() {
        ChatActivity chat = openChat();
        long chatId = server.latestChat().id;

        type(chat, "我想提前还款");
        Wait.until("the text to be sent", () -> items(chat).stream().anyMatch(m -> m.getSendStatus() == 0
                && m.getAttachment() instanceof Text && "我想提前还款".equals(String.valueOf(((Text) m.getAttachment()).getContent()))));
        assertEquals("我想提前还款", server.messagesOf(chatId).get(0).get("content"));

        server.agentSay(chatId, "好的，请稍等");
        Wait.until("the reply", () -> shows(chat, "好的，请稍等"));
    }
}
