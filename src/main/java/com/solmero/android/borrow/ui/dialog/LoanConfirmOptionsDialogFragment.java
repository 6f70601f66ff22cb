/*
 * A bottom sheet that lets the user pick a loan amount and then a duration. newInstance stores the
 * amount list and the maturity entries as arguments. onActivityCreated fills the money picker.
 * Each amount selection rebuilds the duration picker from the maturities whose amount range
 * contains that amount. Submit hands the chosen amount and duration to ConfirmListener as a
 * two-element long array, and the same BaseAdapter and ItemHolder back both pickers, differing
 * only in the unit label.
 */
package com.solmero.android.borrow.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.service.entity.PaymentMaturityEntity;
import com.solmero.android.borrow.widget.picker.HorizontalPickerView;

import java.util.ArrayList;
import java.util.List;

public class LoanConfirmOptionsDialogFragment extends BottomSheetDialogFragment {

  private MoneyAdapter moneyAdapter;
  /**
   * Stays null until an amount selection finds at least one parsable maturity, and onSubmitClick
   * checks that.
   */
  private DurationAdapter durationAdapter;

  private HorizontalPickerView moneyPicker;
  private HorizontalPickerView durationPicker;
  private ImageView ivIncreaseTip;
  // 用于计算实际的借款期数。
  private List<PaymentMaturityEntity> maturities;

  /**
   * Set by the caller through setShowIncreaseTip and read only when the last amount is selected.
   */
  private boolean showIncreaseTip = false;
  private ConfirmListener confirmListener;

  public static LoanConfirmOptionsDialogFragment newInstance(
      ArrayList<Integer> items, ArrayList<PaymentMaturityEntity> mOptions) {
    LoanConfirmOptionsDialogFragment fragment = new LoanConfirmOptionsDialogFragment();
    Bundle args = new Bundle();
    args.putIntegerArrayList("LoanConfirmOptionsDialogFragment.Money", items);
    // The maturity list travels as a Serializable, so PaymentMaturityEntity must stay
    // serializable.
    args.putSerializable("LoanConfirmOptionsDialogFragment.Duration", mOptions);
    fragment.setArguments(args);
    return fragment;
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_loan_confirm_options, container, false);
    ImageView ivClose = v.findViewById(R.id.ivClose);
    ivIncreaseTip = v.findViewById(R.id.ivIncreaseTip);
    Button btnSubmit = v.findViewById(R.id.btnSubmit);

    ivClose.setOnClickListener(view -> onCloseClick(view));
    btnSubmit.setOnClickListener(view -> onSubmitClick(view));

    moneyPicker = v.findViewById(R.id.hpvMoney);
    durationPicker = v.findViewById(R.id.hpvDuration);

    return v;
  }

  private void onCloseClick(View v) {
    // dismissAllowingStateLoss avoids an exception if the host has already saved its state.
    dismissAllowingStateLoss();
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // The pickers are set up here, after onCreateView has found them. Without arguments nothing is
    // bound, and submit then has no duration to confirm.
    if (getArguments() != null) {
      List<Integer> moneyOptions = getArguments()
          .getIntegerArrayList("LoanConfirmOptionsDialogFragment.Money");

      maturities = (List<PaymentMaturityEntity>) getArguments()
          .getSerializable("LoanConfirmOptionsDialogFragment.Duration");

      moneyAdapter = new MoneyAdapter(getActivity(), moneyOptions);
      // Reset so that the first amount selection creates a fresh duration adapter.
      durationAdapter = null;
      moneyPicker.setAdapter(moneyAdapter);
      // The duration picker is filled only through this listener, so it stays empty until the
      // money picker reports a selection.
      moneyPicker.setOnItemSelectedListener(itemSelectPosition ->
          onMoneySelected(itemSelectPosition));
    }
  }

  private void onMoneySelected(int itemSelectPosition) {
    // 更新借款期限
    updateDurations((int) moneyAdapter.getItem(itemSelectPosition));

    // Only the last position can show the tip. For example, with four amounts, position 3 shows it
    // when showIncreaseTip is true, and positions 0 to 2 always hide it.
    if (itemSelectPosition == moneyAdapter.getItemCount() - 1) {
      // 仅当选中最大值才有效。
      ivIncreaseTip.setVisibility(showIncreaseTip ? View.VISIBLE : View.GONE);
    } else {
      ivIncreaseTip.setVisibility(View.GONE);
    }
  }

  @Override
  public void show(FragmentManager manager, String tag) {
    super.show(manager, tag);
  }

  public void setShowIncreaseTip(boolean showIncreaseTip) {
    this.showIncreaseTip = showIncreaseTip;
  }

  /**
   * If a listener exists but there is no duration adapter, the method returns without dismissing,
   * so the sheet stays open. Without a listener it simply dismisses.
   */
  private void onSubmitClick(View v) {
    if (confirmListener != null) {
      if (durationAdapter == null) {
        // No duration is available for the selected amount yet, so there is nothing to confirm.
        return;
      }
      // Index 0 holds the amount and index 1 the duration. Each value is unboxed through int
      // before being widened to long.
      long[] results = new long[2];
      results[0] = (int) moneyAdapter.getItem(moneyPicker.getCurrentSelectedPosition());
      results[1] = (int) durationAdapter.getItem(durationPicker.getCurrentSelectedPosition());
      confirmListener.onConfirmed(results);
    }
    dismissAllowingStateLoss();
  }

  /**
   * 根据选中的金额，更新借款期限。
   */
  private void updateDurations(int moneySelected) {
    // maturities is null when the arguments lack the duration entry.
    if (maturities == null) {
      return;
    }

    ArrayList<String> maturityStrings = new ArrayList<>();

    for (PaymentMaturityEntity entity : maturities) {
      // The range check is inclusive at both ends; for example, amount 3000 matches an entry with
      // min 1000 and max 3000. Entries with a null maturity are skipped.
      if (moneySelected <= entity.getMaxAmount() && moneySelected >= entity.getMinAmount()) {
        if (entity.getMaturity() != null) {
          maturityStrings.add(entity.getMaturity());
        }
      }
    }

    // When nothing matches, the previous durations and their selection stay on screen.
    if (maturityStrings.isEmpty()) {
      return;
    }

    ArrayList<Integer> durations = parseDurations(maturityStrings);

    // The first match creates the adapter. Later matches replace the items only when the parsed
    // list differs, so picking an amount with the same durations keeps the current duration
    // selection.
    if (durationAdapter == null) {
      durationAdapter = new DurationAdapter(getActivity(), durations);
      durationPicker.setAdapter(durationAdapter);
    } else {
      // UI上已经存在了对象。
      List<Integer> durationOld = durationAdapter.getItems();
      // List.equals compares the elements pairwise in order, so the same values in a different
      // order count as a change.
      if (!durations.equals(durationOld)) {
        // 更新期限

        durationAdapter.setItems(durations);
        // The selection is reset because the old position refers to the previous list.
        durationPicker.resetSelection();
      }
    }
  }

  /**
   * Parses the text after the first underscore, or the whole string when there is none, since
   * indexOf then returns -1. For example, "M_12" gives 12, "6" gives 6, and "M_x" is skipped after
   * its stack trace is printed, so the result can be shorter than the input.
   */
  private ArrayList<Integer> parseDurations(ArrayList<String> durations) {
    ArrayList<Integer> results = new ArrayList<>();
    for (String duration : durations) {
      int start = duration.indexOf("_");
      String data = duration.substring(start + 1);
      try {
        results.add(Integer.valueOf(data));
      } catch (NumberFormatException e) {
        e.printStackTrace();
      }
    }
    return results;
  }

  // 金额选择的adapter.
  static class MoneyAdapter extends BaseAdapter<Integer> {

    public MoneyAdapter(Context context, List<Integer> items) {
      super(context, items);
    }

    @Override
    public void bindItemHolder(@NonNull ItemHolder holder, int position) {
      holder.tvNumber.setText(String.valueOf(items.get(position)));
      holder.tvUnit.setText(context.getString(R.string.dialog_picker_money_unit));
    }
  }

  // 期限选择的adapter.
  static class DurationAdapter extends BaseAdapter<Integer> {

    public DurationAdapter(Context context, List<Integer> items) {
      super(context, items);
    }

    @Override
    public void bindItemHolder(@NonNull ItemHolder holder, int position) {
      holder.tvNumber.setText(String.valueOf(items.get(position)));
      holder.tvUnit.setText(context.getString(R.string.dialog_picker_duration_unit));
    }
  }

  /**
   * Holds the item list, inflates item_loan_confirm_picker for every row and leaves the text
   * binding to its subclasses.
   */
  public abstract static class BaseAdapter<Data>
      extends RecyclerView.Adapter<ItemHolder> {

    protected LayoutInflater inflater;
    protected Context context;
    /**
     * getItemCount treats a null list as empty, but getItem does not check for null.
     */
    protected List<Data> items;

    public BaseAdapter(Context context, List<Data> items) {
      this.context = context;
      this.items = items;
      inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
      bindItemHolder(holder, position);
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      return createItemHolder(parent, viewType);
    }

    @NonNull
    public ItemHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
      View v = inflater.inflate(R.layout.item_loan_confirm_picker, parent, false);
      return new ItemHolder(v);
    }

    public abstract void bindItemHolder(@NonNull ItemHolder holder, int position);

    @Override
    public int getItemCount() {
      return items == null ? 0 : items.size();
    }

    public Data getItem(int position) {
      return items.get(position);
    }

    /**
     * Swaps in the given list by reference and redraws the whole picker.
     */
    public void setItems(List<Data> items) {
      this.items = items;
      notifyDataSetChanged();
    }

    public List<Data> getItems() {
      return items;
    }
  }

  /**
   * Extends the picker's BaseHolder so HorizontalPickerView can use it, and caches the number and
   * unit views.
   */
  static class ItemHolder extends HorizontalPickerView.BaseHolder {

    TextView tvNumber;
    TextView tvUnit;

    public ItemHolder(@NonNull View itemView) {
      super(itemView);
      tvNumber = itemView.findViewById(R.id.tvNumber);
      tvUnit = itemView.findViewById(R.id.tvUnit);
    }
  }

  /**
   * Kept only in a field, so it must be set again after the fragment is recreated.
   */
  public void setConfirmListener(ConfirmListener confirmListener) {
    this.confirmListener = confirmListener;
  }

  public interface ConfirmListener {
    /**
     * moneyDuration[0] is the amount and moneyDuration[1] is the duration.
     */
    void onConfirmed(long[] moneyDuration);
  }
}
