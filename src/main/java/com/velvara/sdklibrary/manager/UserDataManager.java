/*
 * A lazily created singleton that holds the current user in memory and mirrors its uid, token and
 * username in the private "zalvalia_user" preferences file. The constructor rebuilds the user from
 * that file only when a non-empty uid is stored. setCurrentUser and clearCurrentUser change memory
 * first, then write the file through EditorCompat.save.
 */
package com.velvara.sdklibrary.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bytedance.common.utility.prefs.EditorCompat;
import com.velvara.sdklibrary.entity.userData.UserData;

/**
 * The logged-in user, kept in SharedPreferences so that it is read back at the next start.
 */
public class UserDataManager {
    private static UserDataManager mInstance;
    private final SharedPreferences mPreferences;
    private UserData mCurrentUser;

    private UserDataManager(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences("zalvalia_user", Context.MODE_PRIVATE);
        if (!TextUtils.isEmpty(mPreferences.getString("uid", null))) {
            mCurrentUser = new UserData();
            mCurrentUser.setUid(mPreferences.getString("uid", null));
            mCurrentUser.setToken(mPreferences.getString("token", null));
            mCurrentUser.setUsername(mPreferences.getString("username", null));
        }
    }

    /**
     * Only the first call's context is used; later calls return the same instance whatever context
     * they pass.
     */
    public static synchronized UserDataManager instance(Context context) {
        if (mInstance == null) {
            mInstance = new UserDataManager(context);
        }
        return mInstance;
    }

    /**
     * Null before a login and after a logout.
     */
    public UserData getCurrentUser() {
        return mCurrentUser;
    }

    /**
     * user must not be null, since its getters are called to fill the file.
     */
    public void setCurrentUser(UserData user) {
        mCurrentUser = user;
        EditorCompat.save(mPreferences.edit()
                .putString("uid", user.getUid())
                .putString("token", user.getToken())
                .putString("username", user.getUsername()));
    }

    public void clearCurrentUser() {
        mCurrentUser = null;
        // clear() removes every key in this preferences file, not only the three user keys.
        EditorCompat.save(mPreferences.edit().clear());
    }
}
