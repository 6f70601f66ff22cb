/*
 * Shows a list of FieldEntity objects as a vertical form of text inputs that does not scroll.
 * Password fields get a checkbox that shows or hides the text. newInstance stores the list as a
 * parcelable fragment argument, onCreate reads it back, and onCreateView binds it through an
 * anonymous CommonAdapter. Each edit is written straight into the bound FieldEntity and then
 * reported, with the row position, to the optional OnTextChangeListener, so getFields returns the
 * values the user typed. setFields needs onCreateView to have run first, because it feeds the
 * adapter created there.
 */
package com.solmero.android.borrow.util;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.service.entity.FieldEntity;
import com.solmero.android.borrow.widget.recyclerview.CommonAdapter;
import com.solmero.android.borrow.widget.recyclerview.WrapperViewHolder;
import com.solmero.android.widgets.MyEditText;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

@Instrumented
public class DynamicFormFragment extends Fragment {

    /**
     * Starts empty so the adapter has a list even when no arguments were set; onCreate replaces it
     * with the argument list.
     */
    private List<FieldEntity> fields = new ArrayList<>();
    private CommonAdapter<FieldEntity> adapter;
    private OnTextChangeListener textChangeListener;

    /**
     * The list is copied into an ArrayList because putParcelableArrayList only takes that type.
     * The key must match the one onCreate reads.
     */
    public static DynamicFormFragment newInstance(@NonNull List<FieldEntity> fieldEntities) {
        DynamicFormFragment fragment = new DynamicFormFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("extra_fields", new ArrayList<>(fieldEntities));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Reads the list that newInstance stored under the same key; without arguments, the
            // empty default list is kept.
            fields = getArguments().getParcelableArrayList("extra_fields");
        }
    }

    @Nullable
    @Override public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        final View parent = inflater.inflate(R.layout.layout_dynamic_form, container, false);
        RecyclerView rvData = (RecyclerView) parent.findViewById(R.id.rvData);
        // convert runs again each time a recycled row is bound, so both branches below set
        // visibility, listeners and input type, and no state carries over from the field the row
        // showed before.
        adapter = new CommonAdapter<FieldEntity>(getActivity(), R.layout.layout_dynamic_form_item, fields) {
            @Override public void convert(final WrapperViewHolder holder, final FieldEntity field) {
                final MyEditText etInput = (MyEditText) holder.findView(R.id.etInput);
                final CheckBox cbIcon = (CheckBox) holder.findView(R.id.cbIcon);
                final ImageView ivLock = (ImageView) holder.findView(R.id.ivLock);

                // Only the exact type "password" gets the toggle. Any other value, including null,
                // is plain text, since equals on a literal never fails on null.
                final boolean isPasswordType = "password".equals(field.getParameterType());
                if (isPasswordType) {
                    cbIcon.setVisibility(View.VISIBLE);
                    // Checked means visible, so the box starts checked and the field starts as
                    // visible-password, the same mapping toggleInputType uses.
                    cbIcon.setChecked(true);
                    cbIcon.setOnCheckedChangeListener(
                            (CompoundButton buttonView, boolean isChecked) -> toggleInputType(etInput, buttonView,
                                    isChecked));
                    etInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    cbIcon.setVisibility(View.GONE);
                    // Clearing the listeners stops a row that once held a password field from
                    // still toggling this row's input type.
                    cbIcon.setOnClickListener(null);
                    cbIcon.setOnCheckedChangeListener(null);
                    etInput.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                // The watcher captures this bind's field and holder, so edits go to the entity
                // currently shown in the row.
                etInput.setTextWatcher(new TextWatcher() {
                    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override public void afterTextChanged(Editable s) {
                        field.setParameterValue(s.toString());
                        if (textChangeListener != null) {
                            // getAdapterPosition is read at edit time and is
                            // RecyclerView.NO_POSITION (-1) while the row is not attached to an
                            // adapter position.
                            textChangeListener.afterTextChanged(holder.getAdapterPosition(), s);
                        }
                    }
                });
                etInput.setHint(field.getParameterMessage());
                // A field that arrives with a non-empty value is shown and then locked by storing
                // setEnable(false) on the entity. Since edits are written back, a later rebind of
                // a row the user typed into also locks it.
                if (!TextUtils.isEmpty(field.getParameterValue())) {
                    etInput.setText(field.getParameterValue());
                    field.setEnable(false);
                } else { // reset, set null
                    // Clears text left over from a recycled row when the entity has no value.
                    etInput.setText(null);
                }
                etInput.setEnabled(field.isEnable());
                // The lock icon shows only for disabled fields that are not passwords. A prefilled
                // text row is disabled and shows the lock; a prefilled password row is disabled
                // but shows no lock.
                ivLock.setVisibility(field.isEnable() || isPasswordType ? View.GONE : View.VISIBLE);

            }

            // Checked gives visible-password text and unchecked gives masked text. The cursor is
            // then put back at the end of the current text.
            private void toggleInputType(MyEditText inputField, CompoundButton buttonView, boolean isChecked) {
                inputField.setInputType(isChecked ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                inputField.setSelection(inputField.getText().length());
            }
        };
        rvData.setAdapter(adapter);
        // Vertical scrolling is turned off, so the form's rows do not scroll inside this
        // RecyclerView.
        rvData.setLayoutManager(new LinearLayoutManager(getActivity()) {
            @Override public boolean canScrollVertically() {
                return false;
            }
        });

        return parent;
    }

    public void setTextChangeListener(OnTextChangeListener textChangeListener) {
        this.textChangeListener = textChangeListener;
    }

    public List<FieldEntity> getFields() {
        return fields;
    }

    /**
     * Before onCreateView, adapter is null and this call throws a NullPointerException.
     */
    public void setFields(List<FieldEntity> fields) {
        this.fields = fields;
        adapter.setData(fields);
    }

    /**
     * position is the adapter position of the edited row, which is its index in getFields while
     * the list is unchanged.
     */
    public interface OnTextChangeListener {
        void afterTextChanged(int position, Editable s);
    }


    /* VdsAgent lifecycle callbacks */
    @Override public void onHiddenChanged(boolean hidden) {
        // Each override calls super first and then passes the same event to VdsAgent.
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
