/*
 * Stores and reads face-module settings (token, SecretId, application id, run status, user id) in
 * one private SharedPreferences file named Face_ plus the package name. newInstance caches the
 * first instance in a static field, so later calls return it regardless of the context passed.
 * Each setter commits synchronously, and getters fall back to an empty string or 0.
 */
package cn.torsalio.face.auth;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {

    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    /**
     * Filled by the first newInstance call and never reset.
     */
    private static PreferenceUtil util = null;
    private String fileName = "Face_";

    public static PreferenceUtil newInstance(Context context) {
        if (util == null) {
            util = new PreferenceUtil(context);
        }
        return util;
    }

    public PreferenceUtil(Context context) {

        // Appending runs once per instance because fileName is an instance field initialised to
        // Face_, so direct construction does not stack prefixes.
        fileName += context.getPackageName();
        sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    /**
     * 设置token
     */
    public void setToken(String key) {
        // commit writes to disk on the calling thread, and its boolean result is ignored.
        editor.putString("app_token", key).commit();
    }

    /**
     * 获取有效的token
     */
    public String getToken() {
        return sp.getString("app_token", "");
    }

    /**
     * SecretId
     *
     * @param SecretId
     */
    public void setSecretId(String SecretId) {
        editor.putString("SecretId", SecretId).commit();
    }

    /**
     * 获取SecretId
     */
    public String getSecretId() {
        return sp.getString("SecretId", "");
    }

    /**
     * 设置开发者id
     *
     * @param developerId
     */
    public void setApplicationId(String developerId) {
        editor.putString("applicationId", developerId).commit();
    }

    /**
     * 获取开发者id
     */
    public String getApplicationId() {
        return sp.getString("applicationId", "");
    }

    /**
     * 设置联调或者上线
     *
     * @param type 0-上线版本(默认),1-联调
     */
    public void setRunStatus(int type) {
        editor.putInt("run_status", type).commit();
    }


    /**
     * 获取联调或者上线
     *
     * @return 0-上线版本(默认),1-联调
     */
    public int getRunStatus() {
        return sp.getInt("run_status", 0);
    }

    /**
     * 设置userId
     *
     * @param userId
     */
    public void setUserId(String userId) {
        editor.putString("face_userId", userId).commit();
    }


    /**
     * 获取userId
     */
    public String getUsreId() {
        return sp.getString("face_userId", "");
    }


}
