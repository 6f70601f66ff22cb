/*
 * Launches the data-import flow through MoxieUtils for the kind named by the "type" extra, then
 * turns its result into a JSON event and broadcasts it. initView checks the extra and starts the
 * import. The import callback passes the success flag and the returned data to setResult.
 * setResult fills a MoxieEvent and serializes it with Jackson. It then posts an Intent with action
 * MOXIE_ACTION and the JSON under RESPONSE on OttoBus, and closes the screen.
 */
package com.solmero.android.borrow.ui.auth.moxieauth;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.solmero.android.borrow.R;
import com.solmero.android.borrow.base.BaseActivity;
import com.solmero.android.borrow.util.MoxieUtils;
import com.solmero.android.common.OttoBus;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.moxie.client.manager.MoxieCallBackData;

public class MoxieAuthActivity extends BaseActivity {
    private static final String TAG = "MoxieAuthActivity";
    private String type;

    @Override
    public int getLayoutId() {
        return R.layout.activity_blank;
    }

    @Override
    public void initView(Bundle bundle) {

        // 清空标题
        setTitle("");

        Intent intent = getIntent();
        // 参数有效性检查
        if (intent == null || TextUtils.isEmpty(intent.getStringExtra("type"))) {
            finish();
        } else {
            type = intent.getStringExtra("type");
            MoxieUtils.startMoxieImport(this, type, (success, extra) -> MoxieAuthActivity.this.setResult(success, extra));
        }
    }

    private void setResult(boolean success, MoxieCallBackData extra) {
        MoxieEvent event = new MoxieEvent();
        event.setAction("BIGDATA");
        event.setStatus(success ? "success" : "fail");

        // With no callback data the content fields keep MoxieEvent's own defaults; getCode()
        // becomes text by string concatenation, so a code of 0 is sent as "0".
        if (extra != null) {
            event.getContent().setTaskId(extra.getTaskId());
            event.getContent().setTaskType(extra.getTaskType());
            event.getContent().setStatus(extra.getCode() + "");
        }

        ObjectMapper mapper = new ObjectMapper();
        String body = null;
        try {
            body = mapper.writeValueAsString(event);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        Intent data = new Intent("MOXIE_ACTION");
        data.putExtra("RESPONSE", body);
        OttoBus.post(data);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
