/*
 * Lays the emoji set out as ViewPager pages, each a GridLayout whose row and column counts fix how
 * many cells a page has. Every page holds its slice of emojis, then a delete cell, then empty
 * cells that pad the grid. Clicks on emoji and delete cells go to the OnEmojiListener.
 */
package com.solmero.android.foxtalk.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solmero.android.foxtalk.R;
import com.solmero.android.foxtalk.callback.OnEmojiListener;
import com.solmero.android.foxtalk.util.EmojiUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

public class EmojiAdapter extends PagerAdapter implements View.OnClickListener {

    private List<EmojiUtils.Emoji> emojis;
    private int pageSize;
    private OnEmojiListener listener;
    private Context context;

    public EmojiAdapter(Context context, OnEmojiListener listener) {
        this.context = context;
        emojis = new ArrayList<>(EmojiUtils.getInstance(context).getEmojis());
        GridLayout layout = (GridLayout) LayoutInflater.from(context).inflate(R.layout.foxtalk_layout_emoji_page_item, null, false);
        // one cell of each page is reserved for the delete button
        pageSize = layout.getRowCount() * layout.getColumnCount() - 1;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        int count = 0;
        // Ceiling division by subtraction: with 50 emojis and a pageSize of 20 the size goes 50,
        // 30, 10, then below zero, giving 3 pages; an empty emoji list gives 0 pages.
        for (int size = emojis.size(); size > 0; size -= pageSize) {
            count++;
        }
        return count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        GridLayout layout = (GridLayout) inflater.inflate(R.layout.foxtalk_layout_emoji_page_item, container, false);

        // index starts at the page's first emoji slot and maxIndex is one past its last; on page 2
        // with pageSize 20 that is 40 up to 60.
        int maxIndex = (position + 1) * pageSize, index = position * pageSize;
        for (; index < Math.min(maxIndex, emojis.size()); index++) {
            ImageView view = (ImageView) inflater.inflate(R.layout.foxtalk_layout_emoji_item, layout, false);
            EmojiUtils.Emoji emoji = emojis.get(index);
            view.setOnClickListener(this);
            view.setTag(emoji);
            view.setImageResource(emoji.resId);
            layout.addView(view);
        }

        View view = inflater.inflate(R.layout.foxtalk_layout_delete_emoji_item, layout, false);
        view.setOnClickListener(this);
        layout.addView(view);

        // Continues from where the emoji loop stopped: with 50 emojis, page 2 gets 10 emojis, the
        // delete cell and 10 empty cells, 21 in all, matching a grid of pageSize plus one cells.
        for (; index < maxIndex; index++) {
            View emptyView = inflater.inflate(R.layout.foxtalk_layout_empty_emoji_item, layout, false);
            layout.addView(emptyView);
        }
        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Cells are told apart by view id; the emoji comes from the tag set in instantiateItem,
        // and empty cells have no click listener, so they never reach here.
        int id = v.getId();
        if (id == R.id.emoji) {
            EmojiUtils.Emoji emoji = (EmojiUtils.Emoji) v.getTag();
            if (listener != null) {
                listener.onEmojiSelected(emoji);
            }
        } else if (id == R.id.delete && listener != null) {
            listener.onEmojiCancel();
        }
    }
}
