/*
 * Builds the dialog in code from intent extras; the force flag read in onCreate decides whether a
 * cancel button exists, whether back or outside touches close it, and whether updating finishes
 * it.
 */
package update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for UpdateAppUtils' update dialog (an activity with a dialog theme): title, content,
 * "立即更新" hands the apk url to the system (ACTION_VIEW); "暂不更新" closes it. A forced update
 * has no cancel button and ignores back and outside touches.
 */
public class UpdateAppActivity extends Activity {
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_CONTENT = "content";
    static final String EXTRA_APK_URL = "apkUrl";
    static final String EXTRA_FORCE = "force";

    private boolean force;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        force = intent.getBooleanExtra(EXTRA_FORCE, false);
        setFinishOnTouchOutside(!force);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(this);
        title.setTextSize(18);
        title.setText(intent.getStringExtra(EXTRA_TITLE));
        root.addView(title);
        TextView content = new TextView(this);
        content.setText(intent.getStringExtra(EXTRA_CONTENT));
        content.setPadding(0, pad, 0, pad);
        root.addView(content);
        Button update = new Button(this);
        update.setText("立即更新");
        String apkUrl = intent.getStringExtra(EXTRA_APK_URL);
        update.setOnClickListener(v -> {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)));
            if (!force) finish();
        });
        root.addView(update);
        if (!force) {
            Button cancel = new Button(this);
            cancel.setText("暂不更新");
            cancel.setOnClickListener(v -> finish());
            root.addView(cancel);
        }
        setContentView(root);
    }

    @Override
    public void onBackPressed() {
        if (!force) super.onBackPressed();
    }
}
