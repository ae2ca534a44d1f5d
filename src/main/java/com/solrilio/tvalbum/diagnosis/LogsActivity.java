/*
 * Shows the runtime log on screen. start opens the activity, initData asks the application to
 * flush its logs, and initView puts whatever LogSystem.read returns into a single TextView.
 */
package com.solrilio.tvalbum.diagnosis;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.solrilio.tvalbum.R;
import com.solrilio.tvalbum.app.BaseActivity;
import com.solrilio.tvalbum.app.YmtApplication;

public class LogsActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, LogsActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        super.initData();
        ((YmtApplication)getApplication()).flushLogs();
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_logs);
        super.initView();

        TextView contentTv = findViewById(R.id.tv_text);
        YmtApplication app = YmtApplication.sSelf;
        // With no application instance or no log system, the text view keeps its layout content.
        if (null == app) {
            return;
        }

        LogSystem logs = app.getLogSystem();
        if (null == logs) {
            return;
        }

        // read returns null while logging is disabled, which leaves the view empty.
        contentTv.setText(logs.read());
    }
}
