/*
 * Sends one photo to the face service as a "detect" request and hands the parsed face regions,
 * optionally with age and gender, to a FaceRegionCheckListener. getFaceRegion first checks the
 * bound user id, the bitmap and the application id. It then shrinks the image so its long side is
 * at most 720 pixels, builds a JSON body through RequestParams and JSONValues, and posts it to
 * ApiConfig.baseUrl. The response callback maps result codes to a success message, a
 * re-authorization broadcast or an error message. On success it reports the total elapsed time
 * back to the service and passes the shrink factor to FaceParser with the first data entry.
 */
package cn.torsalio.face.manage;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.torsalio.face.data.ApiConfig;
import cn.torsalio.face.data.AppPrefs;
import cn.torsalio.face.data.FaceParser;
import cn.torsalio.face.data.ReAuthSender;
import cn.torsalio.face.data.RequestParams;
import cn.torsalio.face.net.Callback;
import cn.torsalio.face.net.FaceApi;
import cn.torsalio.face.imp.FaceRegionCheckListener;
import cn.torsalio.face.model.AdditionalCheck;
import cn.torsalio.face.model.DataModel;
import cn.torsalio.face.model.ErrorCode;
import cn.torsalio.face.model.FaceInfo;
import cn.torsalio.face.model.PicCompress;
import cn.torsalio.face.model.ResultData2;
import cn.torsalio.face.util.BitmapUtil;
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
 * 功能：人脸检测
 */
public class DetectManage {

    /**
     * Static, so each newInstance call replaces the context used by every DetectManage instance;
     * only the application context is kept, never the caller's own context object.
     */
    private static Context mContext;
    /**
     * Holds the start timestamp while the request is being prepared, then the milliseconds that
     * preparation took, which goes into the request parameters.
     */
    private long time = 0;
    /**
     * Shrink factor of the latest call: 1.0 when no resize happens, otherwise 720 divided by the
     * bitmap's long side.
     */
    private double be = 1.0;
    /**
     * Start timestamp of the latest call, later overwritten with the elapsed time up to a
     * successful response.
     */
    private long all_time = 0;

    /**
     * Private, so instances only come from newInstance, which also sets the shared context.
     */
    private DetectManage() {

    }

    public static DetectManage newInstance(@NonNull Context context) {
        mContext = context.getApplicationContext();
        return new DetectManage();
    }

    /**
     * 默认不检测人脸年龄和性别
     * @param bitmap 图片样本
     * @param listener 回调方法
     */
    public void getFaceRegion(@NonNull Bitmap bitmap, final FaceRegionCheckListener listener) {
        // Both attribute flags are off here, so the request carries no "attribute" parameter at
        // all.
        getFaceRegion(bitmap, false, false, listener);
    }

    /**
     * 检测人脸区域：获取照片中人脸的位置，可选返回年龄和性别
     * @param bitmap 图片样本，长边超过720时先按比例压缩
     *
     * @param is_age
     *  为true时返回年龄的分析
     *
     * @param is_gender
     *  为true时返回性别的分析
     *
     * @param listener 回调方法
     */
    public void getFaceRegion(@NonNull Bitmap bitmap, boolean is_age, boolean is_gender, final FaceRegionCheckListener listener) {
        // Both clocks start before validation, so the measured preparation time also covers the
        // preference reads and the image compression.
        time = System.currentTimeMillis();
        all_time = System.currentTimeMillis();
        String userId = AppPrefs.getInstance(mContext).getFaceUserId();
        // Binding is checked before the bitmap, so with no user id and a null bitmap the listener
        // gets the not-bound error.
        if (TextUtils.isEmpty(userId)) {
            if (listener != null) {
                listener.onFaceRegionCheck(null, ErrorMsgUtil.getErrorMsg(ErrorCode.NOT_BINDING, "用户暂未绑定"));
            }
            return;
        }
        if (bitmap == null) {
            if (listener != null) {
                listener.onFaceRegionCheck(null, ErrorMsgUtil.getErrorMsg(ErrorCode.NOT_PARAMS, "图片样本为空"));
            }
            return;
        }

        String applicationId = AppPrefs.getInstance(mContext).getApplicationId();
        // The service user token joins application id and user id with '#', e.g. application id
        // "A1" and user "u7" give "A1#u7".
        String userToken = AppPrefs.getInstance(mContext).getApplicationId() + "#" + userId;
        // An empty application id ends the call with the auth error before any image work is done.
        if (applicationId.equals("")) {
            if (listener != null) {
                listener.onFaceRegionCheck(null, ErrorMsgUtil.getAuthError());
            }
            return;
        }
        if (TextUtils.isEmpty(userId)) {
            if (listener != null) {
                listener.onFaceRegionCheck(null, ErrorMsgUtil.getErrorMsg(ErrorCode.NOT_PARAMS, "userId参数不能为空"));
            }
            return;
        }


        Bitmap mbitmap = bitmap;
        be = 1.0;
        // Example: a 1440x1080 bitmap has long side 1440 > 720, so be = 0.5 and compressSize is
        // called with 0.5; a 700x500 bitmap keeps be = 1.0 and is sent unchanged.
        int maxValue = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (maxValue > 720) {
            be = 720.0 / maxValue;
            mbitmap = BitmapUtil.compressSize(mbitmap, be);
        }

        AdditionalCheck additionalCheck = new AdditionalCheck();

        Map<String, Object> checkMap = new HashMap<>();
        checkMap.put("img", new ArrayList<String>());
        checkMap.put("opType", "detect");

        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("imgNum", "1");
        String attribute = "";
        // Builds a comma-separated attribute list: both flags give "age,gender", only gender gives
        // "gender", and with neither flag the key is left out of paramMap.
        if (is_age) {
            attribute = attribute + "age";
        }
        if (is_gender) {
            if (attribute.equals("")) {
                attribute = attribute + "gender";
            } else {
                attribute = attribute + "," + "gender";
            }
        }
        if (!attribute.equals("")){
            paramMap.put("attribute", attribute);
        }

        checkMap.put("param", paramMap);
        checkMap.put("userId", userToken);

        Map<String, String> fileMap = new HashMap<>();
        List<Map<String, String>> fileMapList = new ArrayList<>();

        // The compression result supplies the image string sent as imageStr plus the old and new
        // sizes reported alongside it.
        PicCompress picCompress = BitmapUtil.bitmapToCompress(mbitmap);
        fileMap.put("imageStr", picCompress.getPic());
        fileMap.put("fileName", "android.jpg");
        fileMap.put("projectName", "FaceProject");
        fileMap.put("tableName", "FaceTable");
        fileMap.put("sourceId", "FaceSource");
        fileMap.put("type", "face");
        fileMap.put("imageOldSize", picCompress.getOldSize());
        fileMap.put("imageNewSize", picCompress.getSize());
        // Dimensions go out as "width*height" strings, the original bitmap first and then the
        // possibly resized one, e.g. "1440*1080".
        fileMap.put("imageOldPower", bitmap.getWidth()+"*"+bitmap.getHeight());
        fileMap.put("imageNewPower", mbitmap.getWidth()+"*"+mbitmap.getHeight());

        additionalCheck.setCheck(checkMap);
        additionalCheck.setFile(fileMap);
        fileMapList.add(fileMap);

        Map<String, Object> contentData = new HashMap<>();
        contentData.put("check", checkMap);
        contentData.put("file", fileMapList);

        // Turns the start timestamp into elapsed milliseconds; the int cast is what buildParams
        // takes.
        time = System.currentTimeMillis() - time;
        HashMap<String, Object> params = RequestParams.buildParams(mContext, applicationId, contentData, (int) time);
        JSONValues jsonValues = new JSONValues(params);// 将参数转化为JSON格式
        String content = jsonValues.toString();

        // Final copies of the shared fields, so the callback uses this call's start time and scale
        // even if another call on the same instance resets the fields before the response arrives.
        final long startTime = all_time;
        final double scale = be;
        FaceApi.post(mContext, ApiConfig.baseUrl, content, new Callback() {
            @Override
            public void onSuccess(String response) {
                // A null response is reported as an HTTP error.
                if (response != null) {
                    try {
                        DataModel dataModel = JSONHelper.parseObject(response, DataModel.class);
                        // Code "0" means the outer envelope succeeded; t_data is then parsed as a
                        // JSON array and its first object read as ResultData2, and an empty array
                        // throws and ends in the catch below.
                        if (dataModel.getT_result_code().equals("0")) {
                            JSONArray t_data = new JSONArray(dataModel.getT_data());
                            ResultData2 resultData = JSONHelper.parseObject(t_data.getJSONObject(0), ResultData2.class);
                            if (CheckUtils.checkCode(resultData.getResCode())) {
                                // Total time from the call's start to a successful response is
                                // stored back in the field and sent with the message id; the empty
                                // callback means the listener never depends on that report.
                                all_time = System.currentTimeMillis() - startTime;
                                FaceApi.postWithTime(mContext, dataModel.getT_service_parameter().getT_msg_id(), all_time, new Callback() {
                                    @Override
                                    public void onSuccess(String response) {
                                    }
                                });

                                // 调入人脸数据解析工具类，返回所需数据
                                FaceInfo faceInfo = FaceParser.parseFaceInfo(t_data.getJSONObject(0).toString(), scale);
                                if (listener != null) {
                                    listener.onFaceRegionCheck(faceInfo, ErrorMsgUtil.getSuccessMsg(dataModel.getT_service_parameter().getT_msg_id()));
                                }

                            } else {
                                if (listener != null) {
                                    listener.onFaceRegionCheck(null, ErrorMsgUtil.getErrorMsg(resultData, dataModel.getT_service_parameter().getT_msg_id()));
                                }
                            }
                        } else if (dataModel.getT_result_code().equals("100")) {
                            // Code "100" broadcasts a re-authorization request and then gives the
                            // listener the failure message.
                            ReAuthSender.sendReAuthBroadcast(mContext);
                            if (listener != null) {
                                listener.onFaceRegionCheck(null, ErrorMsgUtil.getFailureMsg());
                            }
                        } else {
                            // Any other envelope code is reported as an HTTP error.
                            if (listener != null) {
                                listener.onFaceRegionCheck(null, ErrorMsgUtil.getHttpError());
                            }
                        }
                    } catch (Exception e) {
                        // Any exception while parsing, such as a missing field or an empty t_data
                        // array, reaches the listener as the failure message.
                        if (listener != null) {
                            listener.onFaceRegionCheck(null, ErrorMsgUtil.getFailureMsg());
                        }
                        e.printStackTrace();
                    }
                } else {
                    if (listener != null) {
                        listener.onFaceRegionCheck(null, ErrorMsgUtil.getHttpError());
                    }
                }
            }
        });

    }


}
