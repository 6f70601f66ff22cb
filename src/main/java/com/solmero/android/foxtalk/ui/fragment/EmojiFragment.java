/*
 * Emoji picker panel: a ViewPager of emoji pages with a circle page indicator. The adapter reports
 * taps to this fragment, which relays selections and deletions to the listener set by
 * setEmojiListener, so the adapter never holds the outer listener. When the keyboard's height is
 * known, the panel takes that height so it fills the same space.
 */
package com.solmero.android.foxtalk.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solmero.android.foxtalk.R;
import com.solmero.android.foxtalk.callback.OnEmojiListener;
import com.solmero.android.foxtalk.ui.adapter.EmojiAdapter;
import com.solmero.android.foxtalk.ui.widget.pageindicator.CirclePageIndicator;
import com.solmero.android.foxtalk.util.EmojiUtils;
import com.solmero.android.foxtalk.util.KeyboardUtils;

public class EmojiFragment extends BaseFragment implements OnEmojiListener {

    ViewPager pager;
    CirclePageIndicator pageIndicator;

    private EmojiAdapter adapter;
    private OnEmojiListener listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity context = getActivity();
        // The adapter is created once per fragment, with this fragment as its callback, and reused
        // if the view is attached again.
        adapter = new EmojiAdapter(context, this);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.foxtalk_fragment_emoji, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pager = view.findViewById(R.id.pager);
        pageIndicator = view.findViewById(R.id.pageIndicator);

        pager.setAdapter(adapter);
        pageIndicator.setViewPager(pager);

        int keyboardHeight = KeyboardUtils.getKeyboardHeight(getActivity());
        // A height of zero or less means no keyboard height is known yet, so the layout's own
        // height is kept.
        if (keyboardHeight > 0) {
            view.getLayoutParams().height = keyboardHeight;
        }
    }

    public void setEmojiListener(OnEmojiListener listener) {
        this.listener = listener;
    }

    @Override
    public void onEmojiSelected(EmojiUtils.Emoji emoji) {
        // Events are dropped while no listener is set.
        if (listener != null) {
            listener.onEmojiSelected(emoji);
        }
    }

    @Override
    public void onEmojiCancel() {
        if (listener != null) {
            listener.onEmojiCancel();
        }
    }
}
