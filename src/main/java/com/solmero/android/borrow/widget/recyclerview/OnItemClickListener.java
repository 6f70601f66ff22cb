/*
 * Receives item clicks and long clicks; the onItemLongClick result decides whether the long click
 * is consumed.
 */
package com.solmero.android.borrow.widget.recyclerview;

import android.view.View;
import android.view.ViewGroup;

public interface OnItemClickListener<T>
{
  void onItemClick(ViewGroup parent, View view, T item, int position);

  boolean onItemLongClick(ViewGroup parent, View view, T item, int position);
}
