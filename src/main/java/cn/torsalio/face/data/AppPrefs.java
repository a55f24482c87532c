/*
 * Wraps one private SharedPreferences file that holds the app token, application id, run status
 * and face user id. HttpHelper reads the token for every request, and RequestParams reads the run
 * status.
 */
package cn.torsalio.face.data;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs{
    private static AppPrefs instance = null;
    private SharedPreferences.Editor editor;
    private String prefix = "Face_";
    /**
     * Creates one shared instance lazily from the first context passed in; contexts passed on
     * later calls are ignored.
     */
    public static AppPrefs getInstance(Context context){
        if(instance == null){
            instance = new AppPrefs(context);
        }
        return instance;
    }
    public AppPrefs(Context context){
        // The file name becomes Face_ followed by the package name.
        this.prefix += context.getPackageName();
        prefs = context.getSharedPreferences(prefix, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }
    private SharedPreferences prefs;

    public String getAppToken(){
        return prefs.getString("app_token","");
    }

    public String getApplicationId(){
        return prefs.getString("applicationId","");
    }

    public int getRunStatus() {
        return prefs.getInt("run_status", 0);
    }

    public void setFaceUserId(String faceUserId){
        // commit writes synchronously, so the value is stored before this returns.
        editor.putString("face_userId", faceUserId).commit();
    }
    public String getFaceUserId(){
        return prefs.getString("face_userId", "");
    }

}
