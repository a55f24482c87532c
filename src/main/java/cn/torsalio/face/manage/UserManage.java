/*
 * Registers a user id with the face service by posting an "add_user" check request and reporting
 * the outcome to a UserBindListener. If no application id is stored yet, it re-reads preferences
 * once a second on a Handler, for up to nine checks, before validating and sending. If an id is
 * already stored, it validates and sends at once. Both paths use the same validation, request
 * shape and response handling, and they share static state: the context set by newInstance, the
 * application id and the timing fields. Every failure passes null plus an error message to the
 * listener, while success passes the user id.
 */
package cn.torsalio.face.manage;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.torsalio.face.data.ApiConfig;
import cn.torsalio.face.data.AppPrefs;
import cn.torsalio.face.data.ReAuthSender;
import cn.torsalio.face.data.RequestParams;
import cn.torsalio.face.net.Callback;
import cn.torsalio.face.net.FaceApi;
import cn.torsalio.face.imp.UserBindListener;
import cn.torsalio.face.model.DataModel;
import cn.torsalio.face.model.ErrorCode;
import cn.torsalio.face.model.ResultData2;
import cn.torsalio.face.util.CheckUtils;
import cn.torsalio.face.util.ErrorMsgUtil;
import cn.torsalio.face.util.JSONHelper;
import cn.torsalio.face.util.TextUtil;
import cn.torsalio.face.util.json.JSONValues;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Describe:用户管理类
 */

public class UserManage {
    /**
     * Shared by every call. Only newInstance assigns it, and bindUser reads it for preferences and
     * network calls, so newInstance has to run before bindUser.
     */
    private static Context mContext;
    /**
     * In the immediate path this first holds the call's start timestamp and is then turned into a
     * duration. In the waiting path it becomes the time elapsed since bindStart. Either value is
     * cast to int and passed into the request parameters.
     */
    private static long time = 0;
    /**
     * Start timestamp of the whole bind. On a successful response it becomes the total elapsed
     * milliseconds and is reported with the message id. Each bind measures from its own copy of
     * the start, so an overlapping bind doesn't disturb its timings.
     */
    private static long all_time = 0;
    /**
     * Refreshed from preferences at each bind and at each retry check. The request parameters are
     * built from it.
     */
    private static String applicationId;

    /**
     * Instances come only from newInstance and carry no state of their own, because every field is
     * static.
     */
    private UserManage() {
    }

    /**
     * Keeps the application context of whatever context is given, so the static field holds no
     * shorter-lived context. Each call replaces it and returns a new stateless instance.
     */
    public static UserManage newInstance(@NonNull Context context) {
        mContext = context.getApplicationContext();
        return new UserManage();
    }

    /**
     * Created without a Looper argument when the class is initialised, so it binds to that
     * thread's Looper, and the retry runnable runs on that thread.
     */
    private static Handler handler = new Handler();

    /**
     * 绑定用户
     */
    public static void bindUser(@NonNull final String userId, final UserBindListener listener) {
        // Resetting time here is what lets the immediate path later turn it into a duration by
        // subtracting it from the current time.
        all_time = System.currentTimeMillis();
        time = System.currentTimeMillis();
        final long bindStart = all_time;
        // Read fresh on each call, so an id stored since an earlier bind is picked up.
        applicationId = AppPrefs.getInstance(mContext).getApplicationId();

        // An empty stored id means the request can't be built yet, so a delayed check is scheduled
        // and bindUser returns. A non-empty id goes straight to validation below.
        if (applicationId.equals("")) {
            // The same runnable object reposts itself, so its counter carries across checks. With
            // the first post after one second, the checks fall at about 1 s, 2 s and so on up to 9
            // s. If the ninth check still finds no id, the listener gets the authorization error
            // and nothing more is posted.
            final Runnable run = new Runnable() {
                // Number of authorization checks in this wait, counted per bind.
                private int bindNum = 0;

                @Override
                public void run() {
                    bindNum++;
                    // Re-read on every check, since authorization may complete while this bind is
                    // waiting.
                    applicationId = AppPrefs.getInstance(mContext).getApplicationId();
                    if (TextUtils.isEmpty(applicationId)) {
                        // 等待授权完成，每秒重试一次，第9次仍未授权则放弃
                        if (bindNum == 9) {
                            if (listener != null)
                                listener.onUserBind(null, ErrorMsgUtil.getAuthError());
                            return;
                        }
                        // Reposting this same object keeps bindNum counting. Returning ends this
                        // pass until the next check.
                        handler.postDelayed(this, 1000);
                        return;
                    }

                    if (applicationId.equals("")) {
                        if (listener != null)
                            listener.onUserBind(null, ErrorMsgUtil.getAuthError());
                        return;
                    }
                    // Validation happens only after an id is found, so an invalid userId is
                    // reported after the wait rather than at once, unlike the immediate path.
                    if (TextUtils.isEmpty(userId)) {
                        if (listener != null)
                            listener.onUserBind(null, ErrorMsgUtil.getErrorMsg(ErrorCode.NOT_PARAMS, "userId参数不能为空"));
                        return;
                    }
                    // The limit is 32 characters: a 32-character id goes on to the format check,
                    // while a 33-character one is rejected here.
                    if (userId.length() > 32) {
                        if (listener != null)
                            listener.onUserBind(null, ErrorMsgUtil.getErrorMsg(ErrorCode.PARAMS_ERROR, "userId超出默认长度"));
                        return;
                    }
                    // The format rule itself comes from TextUtil.isUserId, and it runs only after
                    // the empty and length checks pass.
                    if (!TextUtil.isUserId(userId)) {
                        if (listener != null)
                            listener.onUserBind(null, ErrorMsgUtil.getErrorMsg(ErrorCode.PARAMS_ERROR, "userId格式错误"));
                        return;
                    }
                    // The service-side id joins the application id and userId with '#'. For
                    // example, application id "A1" with userId "u7" gives "A1#u7".
                    String id = AppPrefs.getInstance(mContext).getApplicationId() + "#" + userId;
                    // For this operation the check carries an empty image list and an empty param
                    // map, and only opType and the prefixed user id have content. It is nested
                    // under the key "check".
                    HashMap<String, Object> checkMap = new HashMap<>();
                    checkMap.put("img", new ArrayList<>());
                    checkMap.put("opType", "add_user");
                    checkMap.put("param", new HashMap<>());
                    checkMap.put("userId", id);
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("check", checkMap);
                    // Here the duration includes the authorization wait. For example, if the id
                    // appeared on the third check, roughly 3000 ms goes into the request
                    // parameters.
                    time = System.currentTimeMillis() - bindStart;
                    HashMap<String, Object> paramsMap = RequestParams.buildParams(mContext, applicationId, map, (int) time);
                    JSONValues jsonValues = new JSONValues(paramsMap);
                    String jsonStr = jsonValues.toString();
                    FaceApi.post(mContext, ApiConfig.baseUrl, jsonStr, new Callback() {
                        @Override
                        public void onSuccess(String result) {
                            // A null result is reported as an HTTP error. Any non-null result is
                            // parsed, and any exception while parsing or reading fields ends in
                            // the generic failure message.
                            if (result != null) {
                                try {
                                    DataModel dataModel = JSONHelper.parseObject(result, DataModel.class);
                                    // Only result code "0" leads to reading t_data, which is
                                    // parsed as a JSON array whose first element holds the item
                                    // result. An empty array makes getJSONObject(0) throw, which
                                    // lands in the catch as a failure.
                                    if (dataModel.getT_result_code().equals("0")) {
                                        String t_data = dataModel.getT_data();
                                        JSONArray jsonArray = new JSONArray(t_data);
                                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                                        ResultData2 resultData2 = JSONHelper.parseObject(jsonObject, ResultData2.class);
                                        // A code accepted by CheckUtils.checkCode and the code
                                        // "1906" take identical branches. Each reports the elapsed
                                        // time, saves userId as the face user and passes userId to
                                        // the listener along with the message id.
                                        if (CheckUtils.checkCode(resultData2.getResCode())) {
                                            // The total is measured from this bind's own start, so
                                            // it covers the authorization wait as well as the
                                            // request.
                                            all_time = System.currentTimeMillis() - bindStart;
                                            // The empty callback ignores the timing report's
                                            // reply, and the report is sent before the listener is
                                            // notified.
                                            FaceApi.postWithTime(mContext, dataModel.getT_service_parameter().getT_msg_id(), all_time, new Callback() {
                                                @Override
                                                public void onSuccess(String data) {
                                                }
                                            });
                                            // Saved before the listener is called, so a listener
                                            // that reads preferences sees the new face user id.
                                            AppPrefs.getInstance(mContext).setFaceUserId(userId);
                                            if (listener != null)
                                                listener.onUserBind(userId, ErrorMsgUtil.getSuccessMsg(dataModel.getT_service_parameter().getT_msg_id()));
                                        } else if (resultData2.getResCode().equals("1906")) {
                                            all_time = System.currentTimeMillis() - bindStart;
                                            FaceApi.postWithTime(mContext, dataModel.getT_service_parameter().getT_msg_id(), all_time, new Callback() {
                                                @Override
                                                public void onSuccess(String data) {
                                                }
                                            });
                                            AppPrefs.getInstance(mContext).setFaceUserId(userId);
                                            if (listener != null)
                                                listener.onUserBind(userId, ErrorMsgUtil.getSuccessMsg(dataModel.getT_service_parameter().getT_msg_id()));
                                        } else {
                                            // Any other resCode becomes an error built from the
                                            // item result and the message id. Nothing is saved to
                                            // preferences.
                                            if (listener != null)
                                                listener.onUserBind(null, ErrorMsgUtil.getErrorMsg(resultData2, dataModel.getT_service_parameter().getT_msg_id()));
                                        }
                                    } else if (dataModel.getT_result_code().equals("100")) {
                                        // Result code "100" sends a re-authorization broadcast
                                        // before reporting failure, while any other code only
                                        // reports failure.
                                        ReAuthSender.sendReAuthBroadcast(mContext);
                                        if (listener != null)
                                            listener.onUserBind(null, ErrorMsgUtil.getFailureMsg());
                                    } else {
                                        if (listener != null)
                                            listener.onUserBind(null, ErrorMsgUtil.getFailureMsg());
                                    }
                                } catch (Exception e) {
                                    if (listener != null)
                                        listener.onUserBind(null, ErrorMsgUtil.getFailureMsg());
                                    e.printStackTrace();
                                }
                            } else {
                                if (listener != null)
                                    listener.onUserBind(null, ErrorMsgUtil.getHttpError());
                            }
                        }
                    });

                    return;
                }
            };
            // The first check runs after one second rather than at once, because the id was just
            // found empty.
            handler.postDelayed(run, 1000);
            // bindUser returns before any validation, and the outcome arrives later through the
            // listener.
            return;
        } else {
            // Same validation order as the waiting path: empty, then longer than 32, then format.
            // Here the listener is called synchronously, inside bindUser.
            if (TextUtils.isEmpty(userId)) {
                if (listener != null)
                    listener.onUserBind(null, ErrorMsgUtil.getErrorMsg(ErrorCode.NOT_PARAMS, "userId参数不能为空"));
                return;
            }
            if (userId.length() > 32) {
                if (listener != null)
                    listener.onUserBind(null, ErrorMsgUtil.getErrorMsg(ErrorCode.PARAMS_ERROR, "userId超出默认长度"));
                return;
            }
            if (!TextUtil.isUserId(userId)) {
                if (listener != null)
                    listener.onUserBind(null, ErrorMsgUtil.getErrorMsg(ErrorCode.PARAMS_ERROR, "userId格式错误"));
                return;
            }
            // Built the same way as in the waiting path, re-reading the application id from
            // preferences.
            String id = AppPrefs.getInstance(mContext).getApplicationId() + "#" + userId;
            HashMap<String, Object> checkMap = new HashMap<>();
            checkMap.put("img", new ArrayList<>());
            checkMap.put("opType", "add_user");
            checkMap.put("param", new HashMap<>());
            checkMap.put("userId", id);
            HashMap<String, Object> map = new HashMap<>();
            map.put("check", checkMap);
            // time still holds this call's start, so subtracting it gives the milliseconds spent
            // validating and building. For example, a start of 1000 and a current time of 1004
            // give 4.
            time = System.currentTimeMillis() - time;

            HashMap<String, Object> paramsMap = RequestParams.buildParams(mContext, applicationId, map, (int) time);
            JSONValues jsonValues = new JSONValues(paramsMap);
            String jsonStr = jsonValues.toString();
            // Handling mirrors the waiting path's callback. "0" with an accepted code or "1906"
            // succeeds, "100" sends a re-authorization broadcast, null is an HTTP error, and
            // exceptions give the generic failure.
            FaceApi.post(mContext, ApiConfig.baseUrl, jsonStr, new Callback() {
                @Override
                public void onSuccess(String result) {
                    if (result != null) {
                        try {
                            DataModel dataModel = JSONHelper.parseObject(result, DataModel.class);
                            if (dataModel.getT_result_code().equals("0")) {
                                String t_data = dataModel.getT_data();
                                JSONArray jsonArray = new JSONArray(t_data);
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                ResultData2 resultData2 = JSONHelper.parseObject(jsonObject, ResultData2.class);
                                if (CheckUtils.checkCode(resultData2.getResCode())) {
                                    // Measured from bindStart, so it covers the time since this
                                    // call began.
                                    all_time = System.currentTimeMillis() - bindStart;
                                    FaceApi.postWithTime(mContext, dataModel.getT_service_parameter().getT_msg_id(), all_time, new Callback() {
                                        @Override
                                        public void onSuccess(String data) {
                                        }
                                    });
                                    AppPrefs.getInstance(mContext).setFaceUserId(userId);
                                    if (listener != null)
                                        listener.onUserBind(userId, ErrorMsgUtil.getSuccessMsg(dataModel.getT_service_parameter().getT_msg_id()));
                                } else if (resultData2.getResCode().equals("1906")) {
                                    all_time = System.currentTimeMillis() - bindStart;
                                    FaceApi.postWithTime(mContext, dataModel.getT_service_parameter().getT_msg_id(), all_time, new Callback() {
                                        @Override
                                        public void onSuccess(String data) {
                                        }
                                    });
                                    AppPrefs.getInstance(mContext).setFaceUserId(userId);
                                    if (listener != null)
                                        listener.onUserBind(userId, ErrorMsgUtil.getSuccessMsg(dataModel.getT_service_parameter().getT_msg_id()));
                                } else {
                                    if (listener != null)
                                        listener.onUserBind(null, ErrorMsgUtil.getErrorMsg(resultData2, dataModel.getT_service_parameter().getT_msg_id()));
                                }
                            } else if (dataModel.getT_result_code().equals("100")) {
                                ReAuthSender.sendReAuthBroadcast(mContext);
                                if (listener != null)
                                    listener.onUserBind(null, ErrorMsgUtil.getFailureMsg());
                            } else {
                                if (listener != null)
                                    listener.onUserBind(null, ErrorMsgUtil.getFailureMsg());
                            }
                        } catch (Exception e) {
                            if (listener != null)
                                listener.onUserBind(null, ErrorMsgUtil.getFailureMsg());
                            e.printStackTrace();
                        }
                    } else {
                        if (listener != null)
                            listener.onUserBind(null, ErrorMsgUtil.getHttpError());
                    }
                }
            });
        }
    }

}
