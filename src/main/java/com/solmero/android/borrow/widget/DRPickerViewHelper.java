package com.solmero.android.borrow.widget;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 单项选择器：以对话框列出一组选项，选中一项后回调并关闭
 */
public class DRPickerViewHelper {

    /**
     * 选择器的标题（name）与其选项；作为选项时 name 是展示名称，value 是提交的取值
     */
    public static class PickerData {
        public String name;
        public String value;
        public List<PickerData> options;

        public PickerData(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    public interface OnPickListener {
        void onPicked(DRPickerRecyclerAdapter.Item item);
    }

    private final Context context;
    private PickerData pickerData;
    private OnPickListener listener;
    private AlertDialog dialog;

    public DRPickerViewHelper(Context context) {
        this.context = context;
    }

    public void setPickerData(PickerData pickerData, OnPickListener listener) {
        this.pickerData = pickerData;
        this.listener = listener;
    }

    /**
     * 为 anchor 这个输入项显示选择器
     */
    public void show(View anchor) {
        List<DRPickerRecyclerAdapter.Item> items = new ArrayList<>();
        if (pickerData.options != null) {
            for (PickerData option : pickerData.options) {
                items.add(new DRPickerRecyclerAdapter.Item(option.name, option.value));
            }
        }
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new DRPickerRecyclerAdapter(items, this::onItemSelected));
        dialog = new AlertDialog.Builder(context).setTitle(pickerData.name).setView(recyclerView).show();
    }

    private void onItemSelected(DRPickerRecyclerAdapter.Item item) {
        dialog.dismiss();
        listener.onPicked(item);
    }
}
