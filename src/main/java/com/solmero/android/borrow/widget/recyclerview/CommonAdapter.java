/*
 * Base adapter that inflates one layout for every row and binds each item through the subclass's
 * convert. On each bind, the holder records its position and gets click and long-click handlers,
 * then convert receives the item at that position. The handlers look up the holder's adapter
 * position at click time rather than using the bind-time one, so they still find the right item
 * after inserts or removals that did not rebind the row. The item list may be shared with callers:
 * setData replaces contents in place when a list already exists, and addAll appends a snapshot of
 * the given list.
 */
package com.solmero.android.borrow.widget.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonAdapter<T> extends RecyclerView.Adapter {
    protected Context context;
    protected LayoutInflater inflater;
    protected List<T> data;
    protected int layoutId;
    /**
     * Checked for null at every click, so it can change after rows are bound.
     */
    private OnItemClickListener onItemClickListener;
    /**
     * Captured from the first onCreateViewHolder call only and passed to the item click callbacks
     * as the parent.
     */
    protected ViewGroup parent;

    /**
     * Gives the static nested listener classes access to the private listener field.
     */
    static OnItemClickListener getOnItemClickListener(CommonAdapter adapter) {
        return adapter.onItemClickListener;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createWrapperViewHolder builds every holder for this adapter.
        bindItem((WrapperViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createWrapperViewHolder(parent, viewType);
    }

    public CommonAdapter(Context context, int layoutId, List<T> datas) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
        this.data = datas;
    }

    public abstract void convert(WrapperViewHolder wrapperViewHolder, T data);

    public WrapperViewHolder createWrapperViewHolder(ViewGroup parent, int viewType) {
        // Passing no convertView always inflates a fresh layoutId view. The -1 position is not
        // used on that path.
        WrapperViewHolder viewHolder = WrapperViewHolder.create(context, null, parent, layoutId, -1);
        if (this.parent == null) {
            this.parent = parent;
        }
        return viewHolder;
    }

    protected int getViewHolderPosition(RecyclerView.ViewHolder viewHolder) {
        return viewHolder.getAdapterPosition();
    }

    public void bindItem(WrapperViewHolder holder, int position) {
        holder.setPosition(position);
        bindClickListeners(position, holder);
        convert(holder, data.get(position));
    }

    /**
     * 判断某个viewType是否需要设置OnClickListener, 默认都需要设置
     */
    protected boolean isClickableViewType(int viewType) {
        return true;
    }

    protected void bindClickListeners(final int position, final WrapperViewHolder holder) {
        // For a non-clickable view type, nothing is set on this bind. Handlers set on a recycled
        // holder by an earlier bind stay attached.
        if (!isClickableViewType(getItemViewType(position))) return;
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (onItemClickListener != null) {
                    // The click, like the long click below, asks the holder for its current
                    // adapter position.
                    int viewHolderPosition = getViewHolderPosition(holder);
                    // NO_POSITION means the row was removed or the adapter has pending changes, so
                    // the click is dropped rather than indexing data with -1.
                    if (viewHolderPosition == RecyclerView.NO_POSITION) return;
                    onItemClickListener.onItemClick(parent, v, data.get(viewHolderPosition), viewHolderPosition);
                }
            }
        });

        holder.getItemView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemClickListener != null) {
                    int viewHolderPosition = getViewHolderPosition(holder);
                    // Returning false leaves the long click unconsumed, so the view's normal
                    // handling continues.
                    if (viewHolderPosition == RecyclerView.NO_POSITION) return false;
                    return onItemClickListener.onItemLongClick(parent, v, data.get(viewHolderPosition), viewHolderPosition);
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as no items rather than failing.
        return data != null ? data.size() : 0;
    }

    public void addAll(List<T> list) {
        if (list != null) {
            // The snapshot lets a null data field take a new list instead of adopting the caller's
            // list.
            List<T> copy = new ArrayList<>();
            copy.addAll(list);
            if (data != null) {
                data.addAll(copy);
            } else {
                data = copy;
            }
            notifyDataSetChanged();
        }
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        // With an existing list, its contents are replaced in place, so anyone holding the list
        // from getData sees the new items. The copy makes setData(getData()) work: without it,
        // clear() would empty the source before addAll. With no existing list, the caller's list
        // is adopted as is, and later setData calls mutate it.
        if (this.data != null) {
            if (data != null) {
                List<T> copy = new ArrayList<T>();
                copy.addAll(data);
                this.data.clear();
                this.data.addAll(copy);
            } else {
                this.data.clear();
            }
        } else {
            this.data = data;
        }
        notifyDataSetChanged();
    }

    /**
     * Standalone form of the inline click handler. Its holder, parent and adapter fields must be
     * assigned before it is attached to a view, and it reads the position at click time.
     */
    static class ItemClickListener implements View.OnClickListener {
        WrapperViewHolder holder;
        ViewGroup parent;
        CommonAdapter adapter;

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            if(CommonAdapter.getOnItemClickListener(adapter) != null) {
                int viewHolderPosition = adapter.getViewHolderPosition(holder);
                CommonAdapter.getOnItemClickListener(adapter).onItemClick(parent, v, adapter.data.get(viewHolderPosition), viewHolderPosition);
            }
        }
    }

    /**
     * Long-click counterpart of ItemClickListener. Returns the listener's answer, or false when no
     * listener is set, so the long click is not consumed.
     */
    static class ItemLongClickListener
      implements View.OnLongClickListener
    {
      WrapperViewHolder holder;
      ViewGroup parent;
      CommonAdapter adapter;

      @Override
      public boolean onLongClick(View view)
      {
        if (CommonAdapter.getOnItemClickListener(adapter) != null)
        {
          int position = adapter.getViewHolderPosition(holder);
          return CommonAdapter.getOnItemClickListener(adapter).onItemLongClick(parent, view, adapter.data.get(position), position);
        }
        return false;
      }
    }
}
