/*
 * Manages face sets on a remote service: creating, listing, reading, updating, deleting and
 * resetting them, each as one asynchronous JSON POST to ApiConfig.baseUrl whose outcome reaches a
 * caller-supplied listener. Each operation follows the same path after its own argument checks:
 * read the bound face user id and application id from AppPrefs, build a check map holding img,
 * opType, param and userId, wrap it with RequestParams.buildParams, serialize it through
 * JSONValues and send it with FaceApi.post. The response callback parses a DataModel envelope,
 * then the first element of its t_data array, and on a passing result code first reports the
 * round-trip time with FaceApi.postWithTime and then hands a model object or flag to the listener.
 * Instances come only from newInstance, which sets the shared static context that every request
 * and preference read depends on.
 */
package cn.torsalio.face.manage;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.torsalio.face.data.ReAuthSender;
import cn.torsalio.face.data.RequestParams;
import cn.torsalio.face.data.AppPrefs;
import cn.torsalio.face.data.ApiConfig;
import cn.torsalio.face.net.FaceApi;
import cn.torsalio.face.net.Callback;
import cn.torsalio.face.imp.FaceSetDeleteListener;
import cn.torsalio.face.imp.FaceSetDetailListener;
import cn.torsalio.face.imp.FaceSetListener;
import cn.torsalio.face.imp.FaceSetQueryListener;
import cn.torsalio.face.imp.SuccessListener;
import cn.torsalio.face.model.DataModel;
import cn.torsalio.face.model.ErrorCode;
import cn.torsalio.face.model.FaceSet;
import cn.torsalio.face.model.FaceSetDetail;
import cn.torsalio.face.model.ResultData2;
import cn.torsalio.face.util.CheckUtils;
import cn.torsalio.face.util.ErrorMsgUtil;
import cn.torsalio.face.util.JSONHelper;
import cn.torsalio.face.util.json.JSONValues;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 人脸库管理类
 **/
public class SetManage {

    /**
     * Shared by every instance because it is static; each newInstance call replaces it, so all
     * existing instances switch to the most recently supplied context for later requests and
     * preference reads.
     */
    private static Context mContext;
    /**
     * Per-call scratch value: set to the entry time, then overwritten with the milliseconds spent
     * on validation and map building before buildParams. For example, entry at 5000 and reaching
     * buildParams at 5004 leaves 4, which is passed on cast to int.
     */
    private long time = 0;
    /**
     * Holds the entry timestamp until a successful response, when it is overwritten with the full
     * round-trip time in milliseconds. For example, entry at 1000 and response at 1850 gives 850.
     * Every method resets it at entry, and each request keeps its own start time for its response,
     * so overlapping calls on the same instance still report their own round-trip times.
     */
    private long all_time = 0;

    /**
     * Private so that newInstance is the only way to get an instance, which guarantees the static
     * context has been set before any operation runs.
     */
    private SetManage() {
    }

    /**
     * Returns a new instance on every call, so the timing fields are per instance, while the
     * stored context is class-wide and is overwritten for instances created earlier as well.
     */
    public static SetManage newInstance(@NonNull Context context) {
        // The application context lives as long as the process, so holding it in a static field
        // does not tie that field to the lifetime of the context passed in.
        mContext = context.getApplicationContext();
        return new SetManage();
    }

    /**
     * 创建人脸库
     *
     * @param facesetName 人脸库名称
     * @param tag         标签
     * @param userparam   自定义字段用于存值
     * @param listener    结果回调
     **/
    public void creatFaceSet(@NonNull String facesetName, String tag, String userparam, final FaceSetListener listener) {
        // Both clocks start at entry, before any check, so the build time sent with the request
        // and the later round-trip time both include validation and map building.
        this.time = System.currentTimeMillis();
        this.all_time = System.currentTimeMillis();
        // Only this method checks its own argument, and it does so first, so an empty name is
        // reported as NOT_PARAMS even when the user is also unbound. TextUtils.isEmpty treats null
        // and the empty string alike. No request is sent on any early return.
        if(TextUtils.isEmpty(facesetName)){
            if (listener != null) {
                listener.onFaceSetListener(null, ErrorMsgUtil.getErrorMsg(ErrorCode.NOT_PARAMS, "facesetName参数不能为空"));
            }
            return;
        }
        // The face user id is read through AppPrefs on every call rather than kept in this class,
        // so a binding stored after the instance was created is picked up; null or empty is
        // reported as NOT_BINDING.
        String faceUserId = AppPrefs.getInstance(mContext).getFaceUserId();
        if (TextUtils.isEmpty(faceUserId)) {
            if (listener != null) {
                listener.onFaceSetListener(null, ErrorMsgUtil.getErrorMsg(ErrorCode.NOT_BINDING, "用户暂未绑定"));
            }
            return;
        }
        String applicationId = AppPrefs.getInstance(mContext).getApplicationId();
        // The caller is identified as applicationId#faceUserId, e.g. application id a1 and face
        // user u7 give a1#u7. It is built before the application check, but an empty application
        // id returns below before userId is ever used.
        String userId = AppPrefs.getInstance(mContext).getApplicationId() + "#" + faceUserId;
        // An empty application id is reported as an auth error rather than as a binding error,
        // again without contacting the service.
        if (applicationId.equals("")) {
            if (listener != null) {
                listener.onFaceSetListener(null, ErrorMsgUtil.getAuthError());
            }
            return;
        }
        // Body shape before wrapping: contentData maps check to a map of img, opType, param and
        // userId; buildParams then combines it with the application id and the build time.
        Map contentData = new HashMap();
        Map<String, Object> checkMap = new HashMap<String, Object>();
        // Every operation in this class puts an empty list under img; only opType, param and
        // userId differ between them.
        checkMap.put("img", new ArrayList());
        checkMap.put("opType", "faceset_create");
        Map param = new HashMap();
        // tag and userparam go into param exactly as passed; HashMap accepts null values, so a
        // null argument is not rejected here.
        param.put("facesetName", facesetName);
        param.put("tag", tag);
        param.put("userparam", userparam);
        checkMap.put("param", param);
        checkMap.put("userId", userId);
        contentData.put("check", checkMap);
        // Turns the entry timestamp into elapsed build time. It has to run after the maps are
        // filled and before buildParams, which receives the value truncated to int.
        this.time = System.currentTimeMillis() - time;
        HashMap<String, Object> requestMap = RequestParams.buildParams(mContext, applicationId,
                contentData, (int) this.time);
        // JSONValues turns the nested maps returned by buildParams into the JSON text posted as
        // the request body.
        JSONValues jsonValues = new JSONValues(requestMap);
        final String jsonStr = jsonValues.toString();
        final long startTime = all_time;
        // The post is asynchronous and this method returns at once; the listener is invoked from
        // onSuccess below, where a null result is treated as an HTTP error.
        FaceApi.post(mContext, ApiConfig.baseUrl, jsonStr, new Callback() {
            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    try {
                        // A response that cannot be parsed into a DataModel, or one with no result
                        // code, throws before any branch is taken and ends in the catch as a
                        // generic failure.
                        DataModel datamodel = JSONHelper.parseObject(result, DataModel.class);
                        // Result code 0 means the envelope was accepted; the operation's own
                        // outcome is then the resCode inside the first t_data element.
                        if (datamodel.getT_result_code().equals("0")) {
                            // An empty t_data array makes getJSONObject(0) throw, which also ends
                            // in the catch as a failure rather than as a service error.
                            JSONArray ja = new JSONArray(datamodel.getT_data());
                            ResultData2 resultData = JSONHelper.parseObject(ja.getJSONObject(0), ResultData2.class);
                            // CheckUtils.checkCode decides which resCode values count as success;
                            // a rejected code is turned into an error message that carries the
                            // response's message id.
                            if (CheckUtils.checkCode(resultData.getResCode())) {
                                // Measured from this call's own entry, not from when the request
                                // left, so the reported time also covers validation and
                                // serialization.
                                all_time = System.currentTimeMillis() - startTime;
                                // The timing report is sent before the listener hears anything and
                                // its reply is ignored. If reading the result below then throws,
                                // the timing has already gone out while the listener receives a
                                // failure.
                                FaceApi.postWithTime(mContext, datamodel.getT_service_parameter().getT_msg_id(),
                                        all_time, new Callback() {
                                            @Override
                                            public void onSuccess(String result) {

                                            }
                                        });
                                // Only id and name are read back for a new set; tag and userparam
                                // stay unset on the returned object even though they were sent in
                                // the request.
                                FaceSet faceSetInfo = new FaceSet();
                                faceSetInfo.setFacesetId(ja.getJSONObject(0).getString("facesetId"));
                                faceSetInfo.setFacesetName(ja.getJSONObject(0).getString("facesetName"));
                                listener.onFaceSetListener(faceSetInfo, ErrorMsgUtil.getSuccessMsg(datamodel.getT_service_parameter().getT_msg_id()));
                            } else {
                                if (listener != null) {
                                    listener.onFaceSetListener(null, ErrorMsgUtil.getErrorMsg(resultData, datamodel.getT_service_parameter().getT_msg_id()));
                                }
                            }
                        } else if (datamodel.getT_result_code().equals("100")) {
                            // Result code 100 triggers a re-auth broadcast through ReAuthSender;
                            // the request is not retried here and the listener still receives a
                            // failure message.
                            ReAuthSender.sendReAuthBroadcast(mContext);
                            if (listener != null) {
                                listener.onFaceSetListener(null, ErrorMsgUtil.getFailureMsg());
                            }
                        } else {
                            // Any other envelope code gets the same HTTP error as an empty
                            // response, so the caller cannot tell the two cases apart from the
                            // message alone.
                            if (listener != null) {
                                listener.onFaceSetListener(null, ErrorMsgUtil.getHttpError());
                            }
                        }
                    } catch (Exception e) {
                        // JSON errors, missing keys and runtime exceptions from the parse all land
                        // here. An exception thrown inside the listener's own success callback is
                        // caught here too, in which case the listener is then called a second time
                        // with a failure.
                        if (listener != null) {
                            listener.onFaceSetListener(null, ErrorMsgUtil.getFailureMsg());
                        }
                        e.printStackTrace();
                    }
                } else {
                    if (listener != null) {
                        listener.onFaceSetListener(null, ErrorMsgUtil.getHttpError());
                    }
                }
            }
        });
    }


    /**
     * 获取人脸库列表信息
     *
     * @param tag      查询的 tag
     * @param start    起始位置
     * @param listener 结果回调
     **/
    public void getFaceSet(String tag, int start, final FaceSetQueryListener listener) {
        // Unlike creatFaceSet, no argument is checked locally; tag and start are sent as given and
        // their validity is judged only through the service's resCode.
        this.time = System.currentTimeMillis();
        this.all_time = System.currentTimeMillis();

        String faceUserId = AppPrefs.getInstance(mContext).getFaceUserId();
        if (TextUtils.isEmpty(faceUserId)) {
            if (listener != null) {
                listener.onFaceSetQueryListener(null, ErrorMsgUtil.getErrorMsg(ErrorCode.NOT_BINDING, "用户暂未绑定"));
            }
            return;
        }
        String applicationId = AppPrefs.getInstance(mContext).getApplicationId();
        String userId = AppPrefs.getInstance(mContext).getApplicationId() + "#" + faceUserId;
        if (applicationId.equals("")) {
            if (listener != null) {
                listener.onFaceSetQueryListener(null, ErrorMsgUtil.getAuthError());
            }
            return;
        }
        Map param;
        Map contentData = new HashMap();
        Map<String, Object> checkMap = new HashMap<String, Object>();
        checkMap.put("img", new ArrayList());
        checkMap.put("opType", "faceset_getfacesets");
        param = new HashMap();
        param.put("tag", tag);
        // start goes into param boxed as an Integer, not as text, while tag is passed through
        // unchanged, including null.
        param.put("start", start);
        checkMap.put("param", param);
        checkMap.put("userId", userId);
        contentData.put("check", checkMap);

        this.time = System.currentTimeMillis() - time;
        HashMap<String, Object> requestMap = RequestParams.buildParams(mContext, applicationId,
                contentData, (int) this.time);
        JSONValues jsonValues = new JSONValues(requestMap);
        final String jsonStr = jsonValues.toString();
        final long startTime = all_time;
        FaceApi.post(mContext, ApiConfig.baseUrl, jsonStr, new Callback() {
            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    try {
                        DataModel datamodel = JSONHelper.parseObject(result, DataModel.class);
                        if (datamodel.getT_result_code().equals("0")) {
                            JSONArray ja = new JSONArray(datamodel.getT_data());
                            ResultData2 resultData = JSONHelper.parseObject(ja.getJSONObject(0), ResultData2.class);
                            if (CheckUtils.checkCode(resultData.getResCode())) {
                                all_time = System.currentTimeMillis() - startTime;
                                FaceApi.postWithTime(mContext, datamodel.getT_service_parameter().getT_msg_id(),
                                        all_time, new Callback() {
                                            @Override
                                            public void onSuccess(String result) {

                                            }
                                        });
                                // An empty facesets array yields an empty list that is still
                                // delivered as success, so an empty result and a failure differ
                                // only by the null list on failure.
                                List<FaceSet> faceSetInfos = new ArrayList<>();
                                // Entries are parsed one at a time. A missing facesets key or an
                                // entry that can't be read fails the whole call in the catch below,
                                // so a partial list is never reported as success.
                                JSONArray faceSets = ja.getJSONObject(0).getJSONArray("facesets");
                                for (int i = 0; i < faceSets.length(); i++) {
                                    FaceSet faceInfo = new FaceSet();
                                    faceInfo.setFacesetId(faceSets.getJSONObject(i).getString("facesetId"));
                                    faceInfo.setFacesetName(faceSets.getJSONObject(i).getString("facesetName"));
                                    // getString throws when tag or userparam is absent.
                                    faceInfo.setTag(faceSets.getJSONObject(i).getString("tag"));
                                    faceInfo.setUserparam(faceSets.getJSONObject(i).getString("userparam"));
                                    faceSetInfos.add(faceInfo);
                                }
                                // Entries keep the order of the facesets array in the response; no
                                // sorting or filtering by tag happens on this side.
                                listener.onFaceSetQueryListener(faceSetInfos, ErrorMsgUtil.getSuccessMsg(datamodel.getT_service_parameter().getT_msg_id()));
                            } else {
                                if (listener != null) {
                                    listener.onFaceSetQueryListener(null, ErrorMsgUtil.getErrorMsg(resultData, datamodel.getT_service_parameter().getT_msg_id()));
                                }
                            }
                        } else if (datamodel.getT_result_code().equals("100")) {
                            ReAuthSender.sendReAuthBroadcast(mContext);
                            if (listener != null) {
                                listener.onFaceSetQueryListener(null, ErrorMsgUtil.getFailureMsg());
                            }
                        } else {
                            if (listener != null) {
                                listener.onFaceSetQueryListener(null, ErrorMsgUtil.getHttpError());
                            }
                        }
                    } catch (Exception e) {
                        if (listener != null) {
                            listener.onFaceSetQueryListener(null, ErrorMsgUtil.getFailureMsg());
                        }
                        e.printStackTrace();
                    }
                } else {
                    if (listener != null) {
                        listener.onFaceSetQueryListener(null, ErrorMsgUtil.getHttpError());
                    }
                }
            }
        });
    }

    /**
     * 删除一个 faceSet
     *
     * @param facesetId 要删除的人脸库 ID
     * @param listener  结果回调
     **/
    public void deleteFaceSet(String facesetId, final FaceSetDeleteListener listener) {
        // Shorthand for the three-argument form with check_empty false, which the request carries
        // as the number 0.
        this.deleteFaceSet(facesetId, false, listener);
    }


    /**
     * 删除一个 faceSet
     *
     * @param facesetId   要删除的人脸库 ID
     * @param check_empty 是否检查该人脸库内是否为空
     * @param listener    结果回调
     **/
    public void deleteFaceSet(String facesetId, boolean check_empty, final FaceSetDeleteListener listener) {
        this.all_time = System.currentTimeMillis();
        this.time = System.currentTimeMillis();

        // facesetId is not checked locally in this form either; whatever is passed, including null
        // or an empty string, is placed into param and left to the service.
        String faceUserId = AppPrefs.getInstance(mContext).getFaceUserId();
        if (TextUtils.isEmpty(faceUserId)) {
            if (listener != null) {
                listener.onFaceSetDelete(null, ErrorMsgUtil.getErrorMsg(ErrorCode.NOT_BINDING, "用户暂未绑定"));
            }
            return;
        }
        String applicationId = AppPrefs.getInstance(mContext).getApplicationId();
        String userId = AppPrefs.getInstance(mContext).getApplicationId() + "#" + faceUserId;
        if (applicationId.equals("")) {
            if (listener != null) {
                listener.onFaceSetDelete(null, ErrorMsgUtil.getAuthError());
            }
            return;
        }
        Map param;
        Map contentData = new HashMap();
        Map<String, Object> checkMap = new HashMap<String, Object>();
        checkMap.put("img", new ArrayList());
        checkMap.put("opType", "faceset_delete");
        param = new HashMap();
        param.put("facesetId", facesetId);
        // The flag is sent as the number 1 or 0 rather than as a boolean, e.g. check_empty true
        // gives check_empty 1 in param.
        if (check_empty) {
            param.put("check_empty", 1);
        } else {
            param.put("check_empty", 0);
        }
        checkMap.put("param", param);
        checkMap.put("userId", userId);
        contentData.put("check", checkMap);

        this.time = System.currentTimeMillis() - time;
        HashMap<String, Object> requestMap = RequestParams.buildParams(mContext, applicationId,
                contentData, (int) this.time);
        JSONValues jsonValues = new JSONValues(requestMap);
        final String jsonStr = jsonValues.toString();
        final long startTime = all_time;
        FaceApi.post(mContext, ApiConfig.baseUrl, jsonStr, new Callback() {
            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    try {
                        DataModel datamodel = JSONHelper.parseObject(result, DataModel.class);
                        if (datamodel.getT_result_code().equals("0")) {
                            JSONArray ja = new JSONArray(datamodel.getT_data());
                            ResultData2 resultData = JSONHelper.parseObject(ja.getJSONObject(0), ResultData2.class);
                            if (CheckUtils.checkCode(resultData.getResCode())) {

                                all_time = System.currentTimeMillis() - startTime;
                                FaceApi.postWithTime(mContext, datamodel.getT_service_parameter().getT_msg_id(),
                                        all_time, new Callback() {
                                            @Override
                                            public void onSuccess(String result) {

                                            }
                                        });
                                // The deleted set's id and name are read from the response; if
                                // either key is absent the listener gets a failure even though the
                                // service reported success and the timing was already posted.
                                FaceSet faceSetInfo = new FaceSet();
                                faceSetInfo.setFacesetId(ja.getJSONObject(0).getString("facesetId"));
                                faceSetInfo.setFacesetName(ja.getJSONObject(0).getString("facesetName"));
                                listener.onFaceSetDelete(faceSetInfo, ErrorMsgUtil.getSuccessMsg(datamodel.getT_service_parameter().getT_msg_id()));
                            } else {
                                if (listener != null) {
                                    listener.onFaceSetDelete(null, ErrorMsgUtil.getErrorMsg(resultData, datamodel.getT_service_parameter().getT_msg_id()));
                                }
                            }
                        } else if (datamodel.getT_result_code().equals("100")) {
                            // Same re-auth handling as the other operations: a broadcast goes out
                            // and the listener receives a null set with a failure message.
                            ReAuthSender.sendReAuthBroadcast(mContext);
                            if (listener != null) {
                                listener.onFaceSetDelete(null, ErrorMsgUtil.getFailureMsg());
                            }
                        } else {
                            if (listener != null) {
                                listener.onFaceSetDelete(null, ErrorMsgUtil.getHttpError());
                            }
                        }
                    } catch (Exception e) {
                        if (listener != null) {
                            listener.onFaceSetDelete(null, ErrorMsgUtil.getFailureMsg());
                        }
                        e.printStackTrace();
                    }
                } else {
                    if (listener != null) {
                        listener.onFaceSetDelete(null, ErrorMsgUtil.getHttpError());
                    }
                }
            }
        });
    }

    /**
     * 查询人脸库详情
     *
     * @param facesetId 要查询的人脸库 ID
     * @param listener  结果回调
     **/
    public void getFaceSetDetail(String facesetId, final FaceSetDetailListener listener) {
        this.all_time = System.currentTimeMillis();
        this.time = System.currentTimeMillis();

        String faceUserId = AppPrefs.getInstance(mContext).getFaceUserId();
        if (TextUtils.isEmpty(faceUserId)) {
            if (listener != null) {
                listener.onFaceSetDetail(null, ErrorMsgUtil.getErrorMsg(ErrorCode.NOT_BINDING, "用户暂未绑定"));
            }
            return;
        }
        String applicationId = AppPrefs.getInstance(mContext).getApplicationId();
        String userId = AppPrefs.getInstance(mContext).getApplicationId() + "#" + faceUserId;
        if (applicationId.equals("")) {
            if (listener != null) {
                listener.onFaceSetDetail(null, ErrorMsgUtil.getAuthError());
            }
            return;
        }
        Map param;
        Map contentData = new HashMap();
        Map<String, Object> checkMap = new HashMap<String, Object>();
        checkMap.put("img", new ArrayList());
        // Only the opType and a single facesetId parameter distinguish this request from the other
        // operations; validation and wrapping are identical.
        checkMap.put("opType", "faceset_getdetail");
        param = new HashMap();
        param.put("facesetId", facesetId);
        checkMap.put("param", param);
        checkMap.put("userId", userId);
        contentData.put("check", checkMap);

        this.time = System.currentTimeMillis() - time;
        HashMap<String, Object> requestMap = RequestParams.buildParams(mContext, applicationId,
                contentData, (int) this.time);
        JSONValues jsonValues = new JSONValues(requestMap);
        final String jsonStr = jsonValues.toString();
        final long startTime = all_time;
        FaceApi.post(mContext, ApiConfig.baseUrl, jsonStr, new Callback() {
            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    try {
                        DataModel datamodel = JSONHelper.parseObject(result, DataModel.class);
                        if (datamodel.getT_result_code().equals("0")) {
                            JSONArray ja = new JSONArray(datamodel.getT_data());
                            ResultData2 resultData = JSONHelper.parseObject(ja.getJSONObject(0), ResultData2.class);
                            if (CheckUtils.checkCode(resultData.getResCode())) {

                                all_time = System.currentTimeMillis() - startTime;
                                FaceApi.postWithTime(mContext, datamodel.getT_service_parameter().getT_msg_id(),
                                        all_time, new Callback() {
                                            @Override
                                            public void onSuccess(String result) {

                                            }
                                        });
                                // All five detail fields must be present in the first t_data
                                // element; any one missing fails the whole call in the catch
                                // below.
                                FaceSetDetail faceSetDetail = new FaceSetDetail();
                                List f_id = new ArrayList<>();
                                faceSetDetail.setFacesetId(ja.getJSONObject(0).getString("facesetId"));
                                faceSetDetail.setFacesetName(ja.getJSONObject(0).getString("facesetName"));
                                faceSetDetail.setTag(ja.getJSONObject(0).getString("tag"));
                                faceSetDetail.setUserparam(ja.getJSONObject(0).getString("userparam"));
                                // face_count is read with getInt, which accepts a number or a
                                // numeric string and throws for anything else, ending in the catch
                                // as a failure.
                                faceSetDetail.setFace_count(ja.getJSONObject(0).getInt("face_count"));
                                faceSetDetail.setFaceId(f_id);
                                listener.onFaceSetDetail(faceSetDetail, ErrorMsgUtil.getSuccessMsg(datamodel.getT_service_parameter().getT_msg_id()));
                            } else {
                                if (listener != null) {
                                    listener.onFaceSetDetail(null, ErrorMsgUtil.getErrorMsg(resultData, datamodel.getT_service_parameter().getT_msg_id()));
                                }
                            }
                        } else if (datamodel.getT_result_code().equals("100")) {
                            ReAuthSender.sendReAuthBroadcast(mContext);
                            if (listener != null) {
                                listener.onFaceSetDetail(null, ErrorMsgUtil.getFailureMsg());
                            }
                        } else {
                            if (listener != null) {
                                listener.onFaceSetDetail(null, ErrorMsgUtil.getHttpError());
                            }
                        }
                    } catch (Exception e) {
                        if (listener != null) {
                            listener.onFaceSetDetail(null, ErrorMsgUtil.getFailureMsg());
                        }
                        e.printStackTrace();
                    }
                } else {
                    if (listener != null) {
                        listener.onFaceSetDetail(null, ErrorMsgUtil.getHttpError());
                    }
                }
            }
        });
    }


    /**
     * 更新人脸库
     *
     * @param facesetId 要修改的人脸库 ID
     * @param tag       修改 tag 信息
     * @param userparam 修改 userparam 信息
     * @param listener  结果回调
     **/
    public void updateFaceSet(String facesetId, String tag, String userparam, final FaceSetListener listener) {
        // No field is required locally; tag and userparam are put into param as passed, so nothing
        // here distinguishes an omitted value from a cleared one.
        this.all_time = System.currentTimeMillis();
        this.time = System.currentTimeMillis();

        String faceUserId = AppPrefs.getInstance(mContext).getFaceUserId();
        if (TextUtils.isEmpty(faceUserId)) {
            if (listener != null) {
                listener.onFaceSetListener(null, ErrorMsgUtil.getErrorMsg(ErrorCode.NOT_BINDING, "用户暂未绑定"));
            }
            return;
        }
        String applicationId = AppPrefs.getInstance(mContext).getApplicationId();
        String userId = AppPrefs.getInstance(mContext).getApplicationId() + "#" + faceUserId;
        if (applicationId.equals("")) {
            if (listener != null) {
                listener.onFaceSetListener(null, ErrorMsgUtil.getAuthError());
            }
            return;
        }
        Map param;
        Map contentData = new HashMap();
        Map<String, Object> checkMap = new HashMap<String, Object>();
        checkMap.put("img", new ArrayList());
        checkMap.put("opType", "faceset_update");
        param = new HashMap();
        // facesetId selects the set to change, and tag and userparam carry its new values.
        param.put("facesetId", facesetId);
        param.put("tag", tag);
        param.put("userparam", userparam);
        checkMap.put("param", param);
        checkMap.put("userId", userId);
        contentData.put("check", checkMap);

        this.time = System.currentTimeMillis() - time;
        HashMap<String, Object> requestMap = RequestParams.buildParams(mContext, applicationId,
                contentData, (int) this.time);
        JSONValues jsonValues = new JSONValues(requestMap);
        final String jsonStr = jsonValues.toString();
        final long startTime = all_time;
        FaceApi.post(mContext, ApiConfig.baseUrl, jsonStr, new Callback() {
            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    try {
                        DataModel datamodel = JSONHelper.parseObject(result, DataModel.class);
                        if (datamodel.getT_result_code().equals("0")) {
                            JSONArray ja = new JSONArray(datamodel.getT_data());
                            ResultData2 resultData = JSONHelper.parseObject(ja.getJSONObject(0), ResultData2.class);
                            if (CheckUtils.checkCode(resultData.getResCode())) {

                                all_time = System.currentTimeMillis() - startTime;
                                FaceApi.postWithTime(mContext, datamodel.getT_service_parameter().getT_msg_id(),
                                        all_time, new Callback() {
                                            @Override
                                            public void onSuccess(String result) {

                                            }
                                        });
                                FaceSet faceSetInfo = new FaceSet();
                                faceSetInfo.setFacesetId(ja.getJSONObject(0).getString("facesetId"));
                                faceSetInfo.setFacesetName(ja.getJSONObject(0).getString("facesetName"));
                                // Tag and userparam are read from the response rather than copied
                                // from the arguments, so the listener sees the values the service
                                // returned.
                                faceSetInfo.setTag(ja.getJSONObject(0).getString("tag"));
                                faceSetInfo.setUserparam(ja.getJSONObject(0).getString("userparam"));
                                listener.onFaceSetListener(faceSetInfo, ErrorMsgUtil.getSuccessMsg(datamodel.getT_service_parameter().getT_msg_id()));
                            } else {
                                if (listener != null) {
                                    listener.onFaceSetListener(null, ErrorMsgUtil.getErrorMsg(resultData, datamodel.getT_service_parameter().getT_msg_id()));
                                }
                            }
                        } else if (datamodel.getT_result_code().equals("100")) {
                            ReAuthSender.sendReAuthBroadcast(mContext);
                            if (listener != null) {
                                listener.onFaceSetListener(null, ErrorMsgUtil.getFailureMsg());
                            }
                        } else {
                            if (listener != null) {
                                listener.onFaceSetListener(null, ErrorMsgUtil.getHttpError());
                            }
                        }
                    } catch (Exception e) {
                        if (listener != null) {
                            listener.onFaceSetListener(null, ErrorMsgUtil.getFailureMsg());
                        }
                        e.printStackTrace();
                    }
                } else {
                    if (listener != null) {
                        listener.onFaceSetListener(null, ErrorMsgUtil.getHttpError());
                    }
                }
            }
        });
    }


    /**
     * 重置人脸库内容
     *
     * @param facesetId 要重置的人脸库 ID
     * @param listener  结果回调
     **/
    public void refreshFaceSet(String facesetId, final SuccessListener listener) {
        this.all_time = System.currentTimeMillis();
        this.time = System.currentTimeMillis();

        String faceUserId = AppPrefs.getInstance(mContext).getFaceUserId();
        if (TextUtils.isEmpty(faceUserId)) {
            if (listener != null) {
                listener.onSuccessListener(false, ErrorMsgUtil.getErrorMsg(ErrorCode.NOT_BINDING, "用户暂未绑定"));
            }
            return;
        }
        String applicationId = AppPrefs.getInstance(mContext).getApplicationId();
        String userId = AppPrefs.getInstance(mContext).getApplicationId() + "#" + faceUserId;
        if (applicationId.equals("")) {
            if (listener != null) {
                listener.onSuccessListener(false, ErrorMsgUtil.getAuthError());
            }
            return;
        }
        Map param;
        Map contentData = new HashMap();
        Map<String, Object> checkMap = new HashMap<String, Object>();
        checkMap.put("img", new ArrayList());
        // The opType here is refresh, without the faceset_ prefix that the other operations in
        // this class use.
        checkMap.put("opType", "refresh");
        param = new HashMap();
        param.put("facesetId", facesetId);
        checkMap.put("param", param);
        checkMap.put("userId", userId);
        contentData.put("check", checkMap);

        this.time = System.currentTimeMillis() - time;
        HashMap<String, Object> requestMap = RequestParams.buildParams(mContext, applicationId,
                contentData, (int) this.time);

        JSONValues jsonValues = new JSONValues(requestMap);
        final String jsonStr = jsonValues.toString();
        final long startTime = all_time;
        FaceApi.post(mContext, ApiConfig.baseUrl, jsonStr, new Callback() {
            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    try {

                        DataModel datamodel = JSONHelper.parseObject(result, DataModel.class);
                        if (datamodel.getT_result_code().equals("0")) {
                            JSONArray ja = new JSONArray(datamodel.getT_data());
                            ResultData2 resultData = JSONHelper.parseObject(ja.getJSONObject(0), ResultData2.class);
                            // Success carries no payload: only the resCode decides between true
                            // and false, and no field of the first element is read beyond what
                            // ResultData2 parses.
                            if (CheckUtils.checkCode(resultData.getResCode())) {

                                all_time = System.currentTimeMillis() - startTime;
                                FaceApi.postWithTime(mContext, datamodel.getT_service_parameter().getT_msg_id(),
                                        all_time, new Callback() {
                                            @Override
                                            public void onSuccess(String result) {

                                            }
                                        });
                                if (listener != null) {
                                    listener.onSuccessListener(true, ErrorMsgUtil.getSuccessMsg(datamodel.getT_service_parameter().getT_msg_id()));
                                }
                            } else {
                                if (listener != null) {
                                    listener.onSuccessListener(false, ErrorMsgUtil.getErrorMsg(resultData, datamodel.getT_service_parameter().getT_msg_id()));
                                }
                            }
                        } else if (datamodel.getT_result_code().equals("100")) {
                            ReAuthSender.sendReAuthBroadcast(mContext);
                            if (listener != null) {
                                listener.onSuccessListener(false, ErrorMsgUtil.getFailureMsg());
                            }
                        } else {
                            if (listener != null) {
                                listener.onSuccessListener(false, ErrorMsgUtil.getHttpError());
                            }
                        }
                    } catch (Exception e) {
                        // Every failure path passes false together with a message; the resCode
                        // check above is the only place that ever passes true.
                        if (listener != null) {
                            listener.onSuccessListener(false, ErrorMsgUtil.getFailureMsg());
                        }
                        e.printStackTrace();
                    }
                } else {
                    if (listener != null) {
                        listener.onSuccessListener(false, ErrorMsgUtil.getHttpError());
                    }
                }
            }
        });
    }
}
