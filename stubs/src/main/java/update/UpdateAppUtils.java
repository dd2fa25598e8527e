package update;

import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.Utils;

import java.util.HashSet;
import java.util.Set;

import model.UpdateConfig;

/**
 * Stand-in for UpdateAppUtils 2.x (package update, not served here): update() opens the update
 * dialog ({@link UpdateAppActivity}) with the title and content; its button hands the apk url to
 * the system. There is no download of its own.
 */
public class UpdateAppUtils {
    private static final UpdateAppUtils INSTANCE = new UpdateAppUtils();
    private static final Set<String> shownUrls = new HashSet<>();

    private String apkUrl = "";
    private String title = "版本更新啦！";
    private String content = "发现新版本，立即更新";
    private UpdateConfig config = new UpdateConfig();

    public static UpdateAppUtils getInstance() {
        return INSTANCE;
    }

    public UpdateAppUtils apkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    public UpdateAppUtils updateTitle(String title) {
        this.title = title;
        return this;
    }

    public UpdateAppUtils updateContent(String content) {
        this.content = content;
        return this;
    }

    public UpdateAppUtils updateConfig(UpdateConfig config) {
        this.config = config;
        return this;
    }

    public void update() {
        boolean firstTime = shownUrls.add(apkUrl);
        if (!config.getForce() && !config.getAlwaysShow() && !firstTime) return;
        Context context = Utils.getApp();
        context.startActivity(new Intent(context, UpdateAppActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(UpdateAppActivity.EXTRA_TITLE, title)
                .putExtra(UpdateAppActivity.EXTRA_CONTENT, content)
                .putExtra(UpdateAppActivity.EXTRA_APK_URL, apkUrl)
                .putExtra(UpdateAppActivity.EXTRA_FORCE, config.getForce()));
    }
}
