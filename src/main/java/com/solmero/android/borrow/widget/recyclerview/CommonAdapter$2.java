package com.solmero.android.borrow.widget.recyclerview;

import android.view.View;
import android.view.ViewGroup;

/**
 * Long-click counterpart of CommonAdapter$1. Returns the listener's answer, or false when no
 * listener is set, so the long click is not consumed.
 */
class CommonAdapter$2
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
