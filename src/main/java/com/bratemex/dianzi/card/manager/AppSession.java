/*
 * Singleton whose only state is one JSON string in the app_session preferences. Every getter
 * parses that string afresh with Gson, so there is no copy in memory to go stale. isLogin, isVip
 * and getUserId are all derived from getUser. saveUser and logout both write the preference and
 * then post UserEvent on the default EventBus.
 */
package com.bratemex.dianzi.card.manager;

import android.text.TextUtils;

import com.bratemex.dianzi.card.App;
import com.bratemex.dianzi.card.loginAndVip.model.User;
import com.bratemex.dianzi.card.loginAndVip.model.UserEvent;
import com.bratemex.dianzi.card.util.PrefsHelper;
import com.bratemex.dianzi.card.util.SwitchVipManager;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

/**
 * The signed-in user, kept in the preferences (as JSON) so that it survives restarts.
 */
public class AppSession {
    private static final String PREFS_NAME = "app_session";
    private static final String KEY_USER = "user";
    private static final AppSession INSTANCE = new AppSession();

    private AppSession() {
    }

    public static AppSession getInstance() {
        return INSTANCE;
    }

    private PrefsHelper prefs() {
        return new PrefsHelper(App.getContext(), PREFS_NAME);
    }

    /** The stored user, or null when nobody is signed in. */
    public User getUser() {
        String json = prefs().getString(KEY_USER, "");
        // An empty string means signed out; logout writes exactly that instead of removing the
        // key.
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, User.class);
    }

    public boolean isLogin() {
        return getUser() != null;
    }

    public boolean isVip() {
        User user = getUser();
        // Only the value 1 counts as VIP; 0 or any other number does not.
        return user != null && user.isVip() == 1;
    }

    public String getUserId() {
        User user = getUser();
        // Returns an empty string when signed out, and callers still use it in requests and folder
        // names.
        return user == null ? "" : user.getId();
    }

    /** Stores the user (after sign-in or a purchase) and tells the screens. */
    public void saveUser(User user) {
        // Written before the post, so subscribers that call getUser see the new user.
        prefs().putString(KEY_USER, new Gson().toJson(user));
        EventBus.getDefault().post(new UserEvent());
    }

    public void logout() {
        prefs().putString(KEY_USER, "");
        EventBus.getDefault().post(new UserEvent());
    }

    /** Checks the stored user's VIP state with the server (a mismatch logs out). */
    public void refresh() {
        // When signed out, the server check is skipped entirely.
        if (isLogin()) {
            SwitchVipManager.refreshVipStatus();
        }
    }
}
