/*
 * Wraps an inner adapter so header rows come before its items and footer rows after them. With H
 * headers, N inner items and F footers, wrapper positions 0 to H-1 are headers, H to H+N-1 map to
 * inner position minus H, and the rest are footers. Each header and footer has its own view-type
 * key, and onCreateViewHolder routes on that key. Header types inflate their layout, footer types
 * wrap a stored view, and every other type goes to the inner adapter. Subclasses fill headers in
 * bindHeaderHolder, while footers are never rebound. For grid and staggered grid layouts, header
 * and footer rows span the full width.
 */
package com.solmero.android.borrow.widget.recyclerview;

import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

public abstract class HeaderAndFooterWrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
  /**
   * Maps each header's view-type key to a one-entry map from its layout id to its data.
   */
  private SparseArrayCompat<SparseArrayCompat> headerViews;
  private SparseArrayCompat<View> footerViews;
  protected RecyclerView.Adapter innerAdapter;

  public HeaderAndFooterWrapperAdapter(RecyclerView.Adapter adapter)
  {
    headerViews = new SparseArrayCompat();
    footerViews = new SparseArrayCompat();
    innerAdapter = adapter;
  }

  public int getHeaderCount()
  {
    return headerViews.size();
  }

  public int getFooterCount()
  {
    return footerViews.size();
  }

  private int getInnerCount()
  {
    return innerAdapter == null ? 0 : innerAdapter.getItemCount();
  }

  public boolean isHeaderPosition(int position)
  {
    return position < getHeaderCount();
  }

  public boolean isFooterPosition(int position)
  {
    // With H = 2 and N = 3, positions 5 and above are footers.
    return position >= getHeaderCount() + getInnerCount();
  }

  public void addHeader(int layoutId, Object data)
  {
    SparseArrayCompat header = new SparseArrayCompat();
    header.put(layoutId, data);
    // Keys are 1000000 + index, so the first header is 1000000 and the second 1000001. Inner view
    // types must not use these values, or the inner rows would be routed to header creation.
    headerViews.put(1000000 + headerViews.size(), header);
  }

  public void setHeader(int index, int layoutId, Object data)
  {
    // An existing index is replaced in place and keeps its view-type key. An index at or past the
    // end appends a new header at the end, not at that index.
    if (headerViews.size() > index)
    {
      SparseArrayCompat header = new SparseArrayCompat();
      header.put(layoutId, data);
      headerViews.setValueAt(index, header);
      return;
    }
    if (headerViews.size() == index)
    {
      addHeader(layoutId, data);
      return;
    }
    addHeader(layoutId, data);
  }

  @Override
  public int getItemViewType(int position)
  {
    if (isHeaderPosition(position))
    {
      // SparseArrayCompat keeps keys sorted, and header keys grow with each add, so
      // keyAt(position) returns headers in the order they were added.
      return headerViews.keyAt(position);
    }
    else if (isFooterPosition(position))
    {
      // With H = 2 and N = 3, position 6 gives footer index 6 - 2 - 3 = 1.
      return footerViews.keyAt(position - getHeaderCount() - getInnerCount());
    }
    // Inner rows get the inner adapter's own view type, and that type is passed to the inner
    // onCreateViewHolder.
    return innerAdapter.getItemViewType(position - getHeaderCount());
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    if (headerViews.get(viewType) != null)
    {
      // keyAt(0) is the layout id, because each header map holds exactly one entry.
      return WrapperViewHolder.create(parent.getContext(), null, parent, headerViews.get(viewType).keyAt(0), -1);
    }
    else if (footerViews.get(viewType) != null)
    {
      // Each footer reuses the same stored View instance whenever its holder is created.
      return new WrapperViewHolder(footerViews.get(viewType));
    }
    return this.innerAdapter.onCreateViewHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
  {
    if (isHeaderPosition(position))
    {
      // The header's data is the only value in its one-entry map, looked up by its layout id.
      int layoutId = headerViews.get(getItemViewType(position)).keyAt(0);
      bindHeaderHolder((WrapperViewHolder)holder, position, layoutId, headerViews.get(getItemViewType(position)).get(layoutId));
      return;
    }
    if (isFooterPosition(position))
    {
      // Footer views are shown as stored, with no binding step.
      return;
    }
    this.innerAdapter.onBindViewHolder(holder, position - getHeaderCount());
  }

  @Override
  public int getItemCount()
  {
    return getInnerCount() + getHeaderCount() + getFooterCount();
  }

  @Override
  public void onAttachedToRecyclerView(RecyclerView recyclerView)
  {
    this.innerAdapter.onAttachedToRecyclerView(recyclerView);
    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
    if ((layoutManager instanceof GridLayoutManager))
    {
      final GridLayoutManager gridLayoutManager = (GridLayoutManager)layoutManager;
      final GridLayoutManager.SpanSizeLookup originalLookup = gridLayoutManager.getSpanSizeLookup();
      // Header and footer rows take the full span count. Inner rows keep the span given by the
      // previous lookup, or 1 if there was none.
      gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
      {
        @Override
        public int getSpanSize(int position)
        {
          int viewType = getItemViewType(position);
          if (headerViews.get(viewType) != null) {
            return gridLayoutManager.getSpanCount();
          }
          if (footerViews.get(viewType) != null) {
            return gridLayoutManager.getSpanCount();
          }
          if (originalLookup != null) {
            return originalLookup.getSpanSize(position);
          }
          return 1;
        }
      });
      gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());
    }
  }

  @Override
  public void onViewAttachedToWindow(RecyclerView.ViewHolder holder)
  {
    this.innerAdapter.onViewAttachedToWindow(holder);
    // Only StaggeredGridLayoutManager params can be set to full span here. Grid layouts are
    // handled by the span lookup instead.
    int layoutPosition = holder.getLayoutPosition();
    if ((isHeaderPosition(layoutPosition)) || (isFooterPosition(layoutPosition)))
    {
      ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
      if ((layoutParams != null) && ((layoutParams instanceof StaggeredGridLayoutManager.LayoutParams))) {
        ((StaggeredGridLayoutManager.LayoutParams)layoutParams).setFullSpan(true);
      }
    }
  }

  protected abstract void bindHeaderHolder(WrapperViewHolder holder, int position, int layoutId, Object data);
}
