/*
 * Shows a list dialog of actions for one chat message and reports the chosen action to a listener.
 * showMessageOperations stores the message, its id and the listener, then shows the fragment.
 * onCreateDialog builds the operations list, which holds only a copy entry and only for text
 * messages, and turns its labels into dialog items. onClick maps the tapped position back to that
 * list.
 */
package com.solmero.android.foxtalk.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Pair;

import com.solmero.android.drevent.model.Message;
import com.solmero.android.foxtalk.R;
import com.solmero.android.foxtalk.callback.OnMessageOperationListener;
import com.solmero.android.foxtalk.util.MessageUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

public class MessageOperationDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * Each entry pairs an action id with its label; a dialog item's position equals its index
     * here, which onClick relies on.
     */
    private List<Pair<Integer, String>> operations = new ArrayList<>();

    private Message message;

    private long messageId;

    private OnMessageOperationListener listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MessageUtils.isPendingSend(message, messageId);
        boolean isTextType = MessageUtils.isTextType(message);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Cleared first so that a repeated onCreateDialog does not append a second copy entry.
        operations.clear();
        if (isTextType) {
            operations.add(Pair.create(R.id.copy,
                    getString(R.string.foxtalk_label_message_operation_copy)));
        }

        // Labels are copied in list order, keeping item positions aligned with the operations
        // list.
        CharSequence[] opsName = new CharSequence[(operations.size())];
        int size = operations.size();
        for (int i = 0; i < size; i++) {
            opsName[i] = operations.get(i).second;
        }

        builder.setItems(opsName, this);

        return builder.create();
    }

    public void showMessageOperations(FragmentManager fragmentManager, Message message,
                                      long messageId, OnMessageOperationListener listener) {
        this.message = message;
        this.messageId = messageId;
        this.listener = listener;

        // The same tag is passed to the VdsAgent call so both refer to this fragment.
        show(fragmentManager, "MessageOperation");
        VdsAgent.showDialogFragment(this, fragmentManager, "MessageOperation");
    }

    @Override
    @Instrumented
    public void onClick(DialogInterface dialog, int which) {
        VdsAgent.onClick(this, dialog, which);
        // which is the tapped item's index; for a non-text message the list is empty, so there is
        // no item to tap.
        if (operations.get(which).first == R.id.copy && listener != null) {
            listener.onMessageCopy(message);
        }
    }
}
