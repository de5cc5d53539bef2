/*
 * Pages through NoticeManager's notices, popup ones first, with shown as the index of the next
 * notice. onCreate sets RESULT_OK before anything is shown, so leaving at any point reports
 * success. It then calls onClick(null) to show the first notice.
 */
package com.dranoto.sdk.notices;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dranoto.sdk.BaseActivity;
import com.dranoto.sdk.R;
import com.dranoto.sdk.network.vo.GetGameInformation.Data.Notice;

import java.util.List;

/**
 * Shows the notices one by one; closing the last, or leaving, ends request 3020 with RESULT_OK.
 */
public class NoticeActivity extends BaseActivity implements View.OnClickListener {

    private List<Notice> notices;
    private int shown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_notice);
        findViewById(R.id.btnClose).setOnClickListener(this);
        notices = NoticeManager.getInstance().getAll();
        setResultCode(Activity.RESULT_OK);
        onClick(null);
    }

    /**
     * Shows the next notice, or ends the screen after the last.
     */
    @Override
    public void onClick(View v) {
        // With an empty list this holds on onCreate's first call, so the screen finishes at once.
        if (shown == notices.size()) {
            finish();
            return;
        }
        // Post-increment: with three notices the calls show indexes 0, 1 and 2, then shown is 3
        // and the next click finishes.
        Notice notice = notices.get(shown++);
        ((TextView) findViewById(R.id.title)).setText(notice.getTitle());
        ((TextView) findViewById(R.id.message)).setText(notice.getContent());
    }

    @Override
    protected int getRequestCode() {
        return 3020;
    }

    static Intent createIntent(Activity activity) {
        return buildStateIntent(activity).setClass(activity, NoticeActivity.class);
    }
}
