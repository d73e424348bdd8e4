package com.obnovia.xunxin.capture.camera;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows a scanned code that matched no goods ("result"); tapping it copies it to the clipboard.
 */
public class ClickCopyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String result = getIntent().getStringExtra("result");
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setTextIsSelectable(true);
        text.setText(result);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("result", result));
                Toast.makeText(ClickCopyActivity.this, android.R.string.copy, Toast.LENGTH_SHORT).show();
            }
        });
        setContentView(text);
    }
}
