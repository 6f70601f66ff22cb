/*
 * Chat input bar made of an edit box, an emoji toggle, an attachment button, a send button, and a
 * container that hosts the emoji picker as a child fragment. It listens to the soft keyboard to
 * keep the emoji panel and the keyboard from being on screen together. Opening the panel while the
 * keyboard is up defers adding it until onKeyboardHidden, and the keyboard appearing closes the
 * panel. Typed text leaves through sendMessage and picked images through ImageResolveFragment and
 * onImageReady. Both reach the host only via the OnComposeMessageListener set with
 * setComposeMessageListener.
 */
package com.solmero.android.foxtalk.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solmero.android.foxtalk.R;
import com.solmero.android.foxtalk.callback.OnEmojiListener;
import com.solmero.android.foxtalk.database.table.Attachments;
import com.solmero.android.foxtalk.model.Image;
import com.solmero.android.foxtalk.model.Text;
import com.solmero.android.foxtalk.util.CompressOnSubscribe;
import com.solmero.android.foxtalk.util.EmojiUtils;
import com.solmero.android.foxtalk.util.FragmentUtils;
import com.solmero.android.foxtalk.util.KeyboardUtils;
import com.solmero.android.foxtalk.util.ToastUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class ChatInputFragment extends BaseFragment implements
        TextWatcher, View.OnClickListener, TextView.OnEditorActionListener,
        OnEmojiListener, ImageResolveFragment.OnImageReadyListener, KeyboardUtils.OnKeyboardChangeListener {

    ImageButton emojiButton, attachmentButton, sendButton;
    FrameLayout extendPanel;
    EditText editText;

    private OnComposeMessageListener composeListener;
    /**
     * A single picker instance is reused each time the panel opens; its listener is wired in
     * onActivityCreated.
     */
    private EmojiFragment emojiFragment = new EmojiFragment();
    /**
     * True when the panel was requested while the keyboard was still visible; onKeyboardHidden
     * consumes and clears it.
     */
    private boolean emojiPanelPending;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregisterListener in onDestroy on the same activity, so keyboard callbacks
        // stop once the fragment is destroyed.
        KeyboardUtils.registerListener(getActivity(), this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KeyboardUtils.unregisterListener(getActivity(), this);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.foxtalk_fragment_chat_input_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        editText = view.findViewById(R.id.content);

        emojiButton = view.findViewById(R.id.emoji);
        emojiButton.setOnClickListener(this);

        attachmentButton = view.findViewById(R.id.attachment);
        attachmentButton.setOnClickListener(this);

        sendButton = view.findViewById(R.id.send);
        sendButton.setOnClickListener(this);

        extendPanel = view.findViewById(R.id.extendPanelContainer);

        editText.addTextChangedListener(this);
        editText.setOnEditorActionListener(this);
        onTextChanged(editText.getText(), 0, 0, editText.getText().length());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        emojiFragment.setEmojiListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The emoji button's selected state doubles as the panel-open flag: unselected opens the
        // panel, selected closes it. The keyboard is asked to hide in both cases.
        if (v == emojiButton) {
            KeyboardUtils.hideSoftInput(getContext(), v.getWindowToken());
            if (!v.isSelected()) {
                showEmojiPanel();
            } else {
                hideEmojiPanel();
            }

        } else if (v == attachmentButton) {
            // Starts the headless image flow; the compressed result comes back through
            // onImageReady.
            ImageResolveFragment.pickImage(getActivity(), this);

        } else if (v == sendButton) {
            sendMessage();
        }
    }

    private void showEmojiPanel() {
        emojiButton.setSelected(true);
        // Example: the user taps emoji with the keyboard open. hideSoftInput has been called but
        // the keyboard still reports as showing, so the panel is only marked pending. It is added
        // in onKeyboardHidden once the keyboard has gone.
        if (KeyboardUtils.isKeyboardShowing(getActivity())) {
            emojiPanelPending = true;
        } else {
            addEmojiFragment();
        }
    }

    private void addEmojiFragment() {
        FragmentUtils.switchFragment(getChildFragmentManager(), R.id.extendPanelContainer, emojiFragment);
    }

    private void hideEmojiPanel() {
        emojiButton.setSelected(false);
        // Detaches whatever occupies the panel container, not only the emoji fragment.
        FragmentUtils.detachFragments(getChildFragmentManager(), R.id.extendPanelContainer);
    }

    @Override
    public void onEmojiSelected(EmojiUtils.Emoji emoji) {
        int position = editText.getSelectionStart();
        // The emoji's text is turned into a spannable and inserted at the selection start, so any
        // text after the cursor stays in place.
        editText.getEditableText().insert(position, EmojiUtils.getInstance(getContext()).toEmojiSpannable(emoji.text));
    }

    @Override
    public void onEmojiCancel() {
        // Builds a soft-keyboard DEL key-down event, so the picker's delete key acts like
        // backspace through the edit box's normal key handling.
        KeyEvent event = new KeyEvent(
                0L,
                0L,
                KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_DEL,
                0,
                0,
                0,
                0,
                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);

        editText.dispatchKeyEvent(event);
    }

    @Override
    public void onKeyboardHidden() {
        if (emojiPanelPending) {
            addEmojiFragment();
            emojiPanelPending = false;
        }
    }

    @Override
    public void onKeyboardShown() {
        // Whenever the keyboard appears, the panel is closed and the toggle deselected.
        hideEmojiPanel();
    }

    public void setComposeMessageListener(OnComposeMessageListener listener) {
        this.composeListener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Converts emoji text in the buffer into spans in place on every edit.
        EmojiUtils.getInstance(getContext()).toEmojiSpannable(s);

        int contentLength = s.length();
        // Empty text shows attachment and hides send; typing "a" (length 1) swaps them, so exactly
        // one of the two buttons is visible.
        sendButton.setVisibility(contentLength == 0 ? View.GONE : View.VISIBLE);
        attachmentButton.setVisibility(contentLength == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Closes both the panel and the keyboard. Returns whether the emoji panel had been open, so a
     * caller can tell whether this call collapsed it.
     */
    public boolean collapseInputs() {
        boolean emojiPanelShowing = emojiButton.isSelected();
        hideEmojiPanel();
        KeyboardUtils.hideSoftInput(getActivity(), editText.getWindowToken());

        return emojiPanelShowing;
    }

    /**
     * The send button is not touched here; its visibility follows the text length in
     * afterTextChanged.
     */
    public void setInputEnabled(boolean enabled) {
        editText.setEnabled(enabled);
        emojiButton.setEnabled(enabled);
        attachmentButton.setEnabled(enabled);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            sendMessage();
        }

        // Returning false leaves the editor action unconsumed, so the IME's default handling still
        // runs after a send.
        return false;
    }

    @Override
    public void onImageReady(CompressOnSubscribe.CompressedImageInfo imageInfo) {
        composeListener.addImageMessage(imageInfo);
    }

    private void sendMessage() {
        // Emptiness is judged on trimmed text, so whitespace-only input gets the toast, but the
        // untrimmed text is what gets sent.
        String contentText = editText.getText().toString().trim();
        if (TextUtils.isEmpty(contentText)) {
            ToastUtils.showToast(getActivity(), R.string.foxtalk_notification_empty_message);
        } else {
            // Without a listener nothing is sent and the typed text is kept.
            if (composeListener != null) {
                Attachments attachments = new Attachments();
                attachments.setType("TEXT");
                attachments.setContent(editText.getText().toString());
                composeListener.addTextMessage(attachments);
                // Clearing fires afterTextChanged, which hides send and shows attachment again.
                editText.getText().clear();
            }
        }
    }

    /**
     * Host callback for finished messages, with separate entry points for images and text.
     */
    public interface OnComposeMessageListener {
        void addImageMessage(Image imageInfo);
        void addTextMessage(Text text);
    }
}
