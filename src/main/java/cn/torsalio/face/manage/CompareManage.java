/*
 * Sends face-comparison requests to a remote service in three forms: two stored face ids, one
 * bitmap against a stored face id, or two bitmaps. Each faceCompare overload checks the bound
 * user, its arguments and the stored application id from AppPrefs. It then builds a nested map
 * with a check section and, for bitmaps, a file list of compressed images. That map is wrapped by
 * RequestParams.buildParams, serialized with JSONValues and posted through FaceApi. The
 * asynchronous callback parses the reply, reports elapsed time with the message id on success, and
 * maps every outcome to a FaceCompareListener call.
 */
package cn.torsalio.face.manage;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.torsalio.face.data.ReAuthSender;
import cn.torsalio.face.data.RequestParams;
import cn.torsalio.face.data.AppPrefs;
import cn.torsalio.face.data.ApiConfig;
import cn.torsalio.face.net.FaceApi;
import cn.torsalio.face.net.Callback;
import cn.torsalio.face.imp.FaceCompareListener;
import cn.torsalio.face.model.AdditionalCheck;
import cn.torsalio.face.model.CompareFaceInfo;
import cn.torsalio.face.model.DataModel;
import cn.torsalio.face.model.ErrorCode;
import cn.torsalio.face.model.FaceCompare;
import cn.torsalio.face.model.FacePosition;
import cn.torsalio.face.model.PicCompress;
import cn.torsalio.face.model.ResultData2;
import cn.torsalio.face.util.BitmapUtil;
import cn.torsalio.face.util.CheckUtils;
import cn.torsalio.face.util.ErrorMsgUtil;
import cn.torsalio.face.util.JSONHelper;
import cn.torsalio.face.util.json.JSONValues;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All instances share one static application context set by newInstance. The fields time,
 * all_time, picScale and picScale2 belong to the instance and are overwritten at the start of each
 * call. The callbacks therefore read final local copies (startTime, scale, scale2) rather than
 * these fields.
 */
public class CompareManage {
    /**
     * Static, so the context from the most recent newInstance call is used by every instance. Only
     * the application context is stored, so this static field never holds the caller's Activity or
     * other short-lived context.
     */
    private static Context mContext;
    /**
     * Milliseconds spent preparing the request locally. It starts as a timestamp and is replaced
     * by the elapsed duration just before buildParams, which receives it cast to int.
     */
    private long time = 0L;
    /**
     * Factor the first bitmap was shrunk by, or 1 when it was not shrunk. Returned face
     * coordinates are divided by it to map them back to the caller's image; for a 1440x1080 bitmap
     * it is 720/1440 = 0.5.
     */
    private double picScale = 1;
    /**
     * Factor the second bitmap was shrunk by, used only by the two-bitmap overload and set
     * independently of picScale.
     */
    private double picScale2 = 1;
    /**
     * Holds the call's start timestamp until a successful result is parsed. It then holds the
     * total elapsed milliseconds, which are reported through FaceApi.postWithTime.
     */
    private long all_time = 0L;

    /**
     * Private, so instances come only from newInstance, which also sets the shared context.
     */
    private CompareManage() {

    }

    /**
     * The context is dereferenced immediately and replaces the static context on every call. The
     * returned instance starts with both timers at 0 and both scale factors at 1.
     */
    public static CompareManage newInstance(@NonNull Context context) {
        mContext = context.getApplicationContext();
        return new CompareManage();
    }

    /**
     * Compares two faces the service already knows by id, so no image is uploaded and the file key
     * is absent. Each failed check calls the listener with a null result and returns before any
     * network call. The checks run in this order: bound user, faceId1, faceId2, then application
     * id.
     */
    public void faceCompare(String faceId1, String faceId2, final FaceCompareListener faceCompareListener) {
        // Both timers start together: time measures local preparation only, while all_time covers
        // the full round trip up to a parsed successful result.
        all_time = System.currentTimeMillis();
        time = System.currentTimeMillis();
        // A null or empty face user id means no user is bound. This is checked before the
        // arguments, so an unbound user gets NOT_BINDING even when the ids are also empty.
        final String faceUserId = AppPrefs.getInstance(mContext).getFaceUserId();
        if (TextUtils.isEmpty(faceUserId)) {
            if (null != faceCompareListener) {
                faceCompareListener.onFaceCompareListener(null, ErrorMsgUtil.getErrorMsg(ErrorCode.NOT_BINDING, "用户暂未绑定"));
            }
            return;
        }
        if (TextUtils.isEmpty(faceId1)) {
            if (null != faceCompareListener) {
                faceCompareListener.onFaceCompareListener(null, ErrorMsgUtil.getErrorMsg(ErrorCode.NOT_PARAMS, "faceId1参数不能为空"));
            }
            return;
        }
        if (TextUtils.isEmpty(faceId2)) {
            if (null != faceCompareListener) {
                faceCompareListener.onFaceCompareListener(null, ErrorMsgUtil.getErrorMsg(ErrorCode.NOT_PARAMS, "faceId2参数不能为空"));
            }
            return;
        }
        final String applicationId = AppPrefs.getInstance(mContext).getApplicationId();
        // userId joins the application id and the face user id with '#'; for example, application
        // id A1 and user U9 give A1#U9.
        String userId = AppPrefs.getInstance(mContext).getApplicationId() + "#" + faceUserId;
        // An empty application id produces the auth error from ErrorMsgUtil rather than a
        // parameter error, and no request is built.
        if (applicationId.equals("")) {
            if (null != faceCompareListener) {
                faceCompareListener.onFaceCompareListener(null, ErrorMsgUtil.getAuthError());
            }
            return;
        }
        // Builds the check section: an empty img list, opType compare, and a param map holding
        // both ids and the image count. The service receives this under the key check.
        HashMap<String, Object> map = new HashMap<>();
        ArrayList<Object> img = new ArrayList<>();
        map.put("img", img);
        map.put("opType", "compare");
        HashMap<String, Object> param = new HashMap<>();//判断图片数量
        param.put("faceId1", faceId1);
        param.put("faceId2", faceId2);
        param.put("imgNum", 0); // 图片数量
        map.put("param", param);
        map.put("userId", userId);

        final Map<String, Object> params = new HashMap<>();
        params.put("check", map);

        // Turns time from a start timestamp into elapsed milliseconds, so buildParams receives
        // only the local preparation time.
        time = System.currentTimeMillis() - time;

        HashMap<String, Object> builderParams = RequestParams.buildParams(mContext, applicationId, params, (int) time);
        String jsonStr = new JSONValues(builderParams).toString();
        // Copies the start timestamp into a final local so the callback measures from this call's
        // start, even if a later call on this instance has overwritten all_time.
        final long startTime = all_time;
        // Only onSuccess is overridden. A null result is reported as an HTTP error, and every
        // other outcome is decided from the parsed body below.
        FaceApi.post(mContext, ApiConfig.baseUrl, jsonStr, new Callback() {
            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    try {
                        // The body is first read as a DataModel envelope. A t_result_code of 0
                        // means t_data holds a JSON array string, and the first element of that
                        // array carries the comparison result.
                        DataModel data = JSONHelper.parseObject(result, DataModel.class);
                        if (data.getT_result_code().equals("0")) {
                            JSONArray jsonArray = new JSONArray(data.getT_data());
                            ResultData2 resultData = JSONHelper.parseObject(jsonArray.getJSONObject(0), ResultData2.class);
                            // CheckUtils.checkCode decides whether the service's own resCode
                            // counts as success. Otherwise ErrorMsgUtil.getErrorMsg builds the
                            // listener message from the parsed ResultData2 and the message id.
                            if (CheckUtils.checkCode(resultData.getResCode())) {

                                // all_time becomes the milliseconds from the call start to this
                                // point and is posted with the message id. The reply to that post
                                // goes to an empty onSuccess, so nothing here depends on it.
                                all_time = System.currentTimeMillis() - startTime;
                                //请求上传服务器
                                FaceApi.postWithTime(mContext, data.getT_service_parameter().getT_msg_id(), all_time, new Callback() {

                                    @Override
                                    public void onSuccess(String data) {

                                    }
                                });

                                FaceCompare faceCompare = new FaceCompare();
                                double confidence = jsonArray.getJSONObject(0).getDouble("confidence");
                                // Confidence is rounded to two decimals half-up, using a
                                // BigDecimal built from the exact double value. For example, 0.125
                                // becomes 0.13 and 0.8749 becomes 0.87.
                                faceCompare.setConfidence(new BigDecimal(confidence).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
                                if (null != faceCompareListener) {
                                    // The success message carries the service's message id, so the
                                    // caller can relate this result to the postWithTime report.
                                    faceCompareListener.onFaceCompareListener(faceCompare, ErrorMsgUtil.getSuccessMsg(data.getT_service_parameter().getT_msg_id()));
                                }
                            } else {
                                if (null != faceCompareListener) {
                                    faceCompareListener.onFaceCompareListener(null, ErrorMsgUtil.getErrorMsg(resultData, data.getT_service_parameter().getT_msg_id()));
                                }
                            }
                        } else {
                            //其他错误
                            if (data.getT_result_code().equals("100")) {
                                // A result code of 100 sends a re-auth broadcast through
                                // ReAuthSender before the failure message is reported. Any other
                                // nonzero code is reported as an HTTP error instead.
                                ReAuthSender.sendReAuthBroadcast(mContext);
                                if (null != faceCompareListener) {
                                    faceCompareListener.onFaceCompareListener(null, ErrorMsgUtil.getFailureMsg());
                                }
                            } else {
                                if (null != faceCompareListener) {
                                    faceCompareListener.onFaceCompareListener(null, ErrorMsgUtil.getHttpError());
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any parse or lookup failure lands here and is reported as the failure
                        // message. Examples are an unparsable body, an empty t_data array or a
                        // missing confidence key, since getJSONObject(0) and getDouble throw in
                        // those cases.
                        if (null != faceCompareListener) {
                            faceCompareListener.onFaceCompareListener(null, ErrorMsgUtil.getFailureMsg());
                        }
                        e.printStackTrace();
                    }
                } else {
                    // A null response body is reported as an HTTP error, without any attempt to
                    // parse it.
                    if (null != faceCompareListener) {
                        faceCompareListener.onFaceCompareListener(null, ErrorMsgUtil.getHttpError());
                    }
                }
            }
        });
    }

    /**
     * Compares the face in the given bitmap against a stored face id. The bitmap is shrunk so its
     * longer side is at most 720 px, compressed and sent as one file entry, and the returned face
     * box is scaled back to the bitmap's original size. The checks run in this order: bound user,
     * faceId, bitmap, application id.
     */
    public void faceCompare(Bitmap bitmap, String faceId, final FaceCompareListener faceCompareListener) {
        all_time = System.currentTimeMillis();
        time = System.currentTimeMillis();
        final String faceUserId = AppPrefs.getInstance(mContext).getFaceUserId();
        if (TextUtils.isEmpty(faceUserId)) {
            if (null != faceCompareListener) {
                faceCompareListener.onFaceCompareListener(null, ErrorMsgUtil.getErrorMsg(ErrorCode.NOT_BINDING, "用户暂未绑定"));
            }
            return;
        }
        if (TextUtils.isEmpty(faceId)) {
            if (null != faceCompareListener) {
                faceCompareListener.onFaceCompareListener(null, ErrorMsgUtil.getErrorMsg(ErrorCode.NOT_PARAMS, "faceId参数不能为空"));
            }
            return;
        }
        // The bitmap is checked after faceId, so when both are missing only the faceId error is
        // reported.
        if (null == bitmap) {
            if (null != faceCompareListener) {
                faceCompareListener.onFaceCompareListener(null, ErrorMsgUtil.getErrorMsg(ErrorCode.NOT_PARAMS, "图片样本不能为空"));
            }
            return;
        }

        final String applicationId = AppPrefs.getInstance(mContext).getApplicationId();
        String userId = AppPrefs.getInstance(mContext).getApplicationId() + "#" + faceUserId;
        if (applicationId.equals("")) {
            if (null != faceCompareListener) {
                faceCompareListener.onFaceCompareListener(null, ErrorMsgUtil.getAuthError());
            }
            return;
        }
        // Reset on every call, so a factor left from an earlier large image is not applied when
        // this bitmap needs no shrinking.
        picScale = 1;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int max = Math.max(width, height);
        // Only images whose longer side exceeds 720 are shrunk. A 1080x1920 image gives 720/1920 =
        // 0.375, while a 720x500 image keeps a factor of 1.
        if (max > 720) {
            picScale = (double) 720 / max;
            // The local bitmap is reassigned, so width and height keep the original size while
            // bitmap.getWidth and getHeight below report the shrunk size.
            bitmap = BitmapUtil.compressSize(bitmap, picScale);
        }
        //额外数据集
        AdditionalCheck additionalCheck = new AdditionalCheck();

        HashMap<String, Object> map = new HashMap<>();
        ArrayList<Object> img = new ArrayList<>();
        map.put("img", img);
        map.put("opType", "compare");
        HashMap<String, Object> param = new HashMap<>();//判断图片数量
        // The stored face goes in as faceId1 and the uploaded image supplies the other side. The
        // callback treats faces1 in the reply as the face found in that uploaded image and scales
        // it by picScale.
        param.put("faceId1", faceId);
        param.put("imgNum", 1); // 图片数量
        map.put("param", param);
        map.put("userId", userId);

        // Describes the single uploaded image: the compressed data from PicCompress, fixed
        // project, table, source and type fields, and the sizes PicCompress reports before and
        // after compression. Dimensions are sent as width*height strings, for example 1920*1080
        // for the original.
        HashMap<String, Object> fileMap = new HashMap<String, Object>();
        List<Object> fileMapList = new ArrayList<>();
        PicCompress compress = BitmapUtil.bitmapToCompress(bitmap);
        fileMap.put("imageStr", compress.getPic());
        fileMap.put("fileName", "android.jpg");
        fileMap.put("projectName", "FaceProject");
        fileMap.put("tableName", "FaceTable");
        fileMap.put("sourceId", "FaceSource");
        fileMap.put("type", "face");
        fileMap.put("imageOldSize", compress.getOldSize());
        fileMap.put("imageNewSize", compress.getSize());
        fileMap.put("imageOldPower", width + "*" + height);
        fileMap.put("imageNewPower", bitmap.getWidth() + "*" + bitmap.getHeight());

        additionalCheck.setCheck(map);
        additionalCheck.setFile(fileMap);

        // file is sent as a list holding one entry; the two-bitmap overload sends two entries in
        // the same list.
        fileMapList.add(fileMap);
        final Map<String, Object> params = new HashMap<>();
        params.put("check", map);
        params.put("file", fileMapList);

        // Stops the preparation timer after resizing and compression, so time includes that image
        // work.
        time = System.currentTimeMillis() - time;

        HashMap<String, Object> builderParams = RequestParams.buildParams(mContext, applicationId, params, (int) time);
        String jsonStr = new JSONValues(builderParams).toString();

        final long startTime = all_time;
        // Pins this call's picScale for the callback, because reading the field there could pick
        // up a factor set by a later call on the same instance.
        final double scale = picScale;
        FaceApi.post(mContext, ApiConfig.baseUrl, jsonStr, new Callback() {
            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    try {
                        DataModel data = JSONHelper.parseObject(result, DataModel.class);
                        if (data.getT_result_code().equals("0")) {
                            JSONArray jsonArray = new JSONArray(data.getT_data());
                            ResultData2 resultData = JSONHelper.parseObject(jsonArray.getJSONObject(0), ResultData2.class);
                            // Same success test as the id-only overload; on success, the face box
                            // list is built below in addition to the confidence.
                            if (CheckUtils.checkCode(resultData.getResCode())) {

                                // Total round-trip milliseconds for this call, measured from the
                                // captured startTime and reported with the message id.
                                all_time = System.currentTimeMillis() - startTime;
                                //请求上传服务器
                                FaceApi.postWithTime(mContext, data.getT_service_parameter().getT_msg_id(), all_time, new Callback() {

                                    @Override
                                    public void onSuccess(String data) {

                                    }
                                });

                                FaceCompare faceCompare = new FaceCompare();
                                double confidence = jsonArray.getJSONObject(0).getDouble("confidence");
                                faceCompare.setConfidence(new BigDecimal(confidence).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
                                List<CompareFaceInfo> listFaceInfo = new ArrayList<>();
                                CompareFaceInfo faceInfo1 = new CompareFaceInfo();
                                faceInfo1.setImgId(jsonArray.getJSONObject(0).getString("imgId1"));
                                FacePosition position = new FacePosition();
                                // imgId1, faces1 and faceId are all required, since getString and
                                // getJSONObject throw on a missing key and the catch then reports
                                // the failure message.
                                JSONObject face1 = jsonArray.getJSONObject(0).getJSONObject("faces1");
                                faceInfo1.setFaceId(face1.getString("faceId"));
                                if (null != face1) {
                                    // position is read as [top, left, bottom, right] in the shrunk
                                    // image and divided by scale to return to original
                                    // coordinates. With scale 0.5 a top of 150 becomes 300, and
                                    // the int cast truncates, so 101 / 0.375 = 269.33 becomes 269.
                                    JSONArray positionJson = face1.getJSONArray("position");
                                    position.setTop((int) (positionJson.getInt(0) / scale));
                                    position.setLeft((int) (positionJson.getInt(1) / scale));
                                    position.setBottom((int) (positionJson.getInt(2) / scale));
                                    position.setRight((int) (positionJson.getInt(3) / scale));
                                } else {
                                    position.setTop(0);
                                    position.setLeft(0);
                                    position.setBottom(0);
                                    position.setRight(0);
                                }

                                faceInfo1.setPosition(position);
                                // The list holds a single CompareFaceInfo because only one image
                                // was uploaded.
                                listFaceInfo.add(faceInfo1);
                                faceCompare.setFaceInfo(listFaceInfo);

                                if (null != faceCompareListener) {
                                    faceCompareListener.onFaceCompareListener(faceCompare, ErrorMsgUtil.getSuccessMsg(data.getT_service_parameter().getT_msg_id()));
                                }
                            } else {
                                if (null != faceCompareListener) {
                                    faceCompareListener.onFaceCompareListener(null, ErrorMsgUtil.getErrorMsg(resultData, data.getT_service_parameter().getT_msg_id()));
                                }
                            }
                        } else {
                            //其他错误
                            if (data.getT_result_code().equals("100")) {
                                ReAuthSender.sendReAuthBroadcast(mContext);
                                if (null != faceCompareListener) {
                                    faceCompareListener.onFaceCompareListener(null, ErrorMsgUtil.getFailureMsg());
                                }
                            } else {
                                if (null != faceCompareListener) {
                                    faceCompareListener.onFaceCompareListener(null, ErrorMsgUtil.getHttpError());
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any JSON lookup failure in the face-box code above also ends here, so
                        // the listener gets no partial FaceCompare.
                        if (null != faceCompareListener) {
                            faceCompareListener.onFaceCompareListener(null, ErrorMsgUtil.getFailureMsg());
                        }
                        e.printStackTrace();
                    }
                } else {
                    // A null response body is reported as an HTTP error.
                    if (null != faceCompareListener) {
                        faceCompareListener.onFaceCompareListener(null, ErrorMsgUtil.getHttpError());
                    }
                }
            }
        });
    }

    /**
     * Compares faces found in two bitmaps. Each bitmap is shrunk independently to at most 720 px
     * on its longer side and keeps its own scale factor for mapping its returned face box back. No
     * face id is sent, and imgNum is 2. The checks run in this order: bound user, first bitmap,
     * second bitmap, application id.
     */
    public void faceCompare(Bitmap bitmap, Bitmap bitmap2, final FaceCompareListener faceCompareListener) {
        time = System.currentTimeMillis();
        all_time = System.currentTimeMillis();
        final String faceUserId = AppPrefs.getInstance(mContext).getFaceUserId();
        if (TextUtils.isEmpty(faceUserId)) {
            if (null != faceCompareListener) {
                faceCompareListener.onFaceCompareListener(null, ErrorMsgUtil.getErrorMsg(ErrorCode.NOT_BINDING, "用户暂未绑定"));
            }
            return;
        }
        // The first bitmap is checked before the second, so when both are null only the first
        // error is reported.
        if (null == bitmap) {
            if (null != faceCompareListener) {
                faceCompareListener.onFaceCompareListener(null, ErrorMsgUtil.getErrorMsg(ErrorCode.NOT_PARAMS, "图片样本不能为空"));
            }
            return;
        }
        if (null == bitmap2) {
            if (null != faceCompareListener) {
                faceCompareListener.onFaceCompareListener(null, ErrorMsgUtil.getErrorMsg(ErrorCode.NOT_PARAMS, "图片样本2不能为空"));
            }
            return;
        }
        final String applicationId = AppPrefs.getInstance(mContext).getApplicationId();
        String userId = AppPrefs.getInstance(mContext).getApplicationId() + "#" + faceUserId;
        if (applicationId.equals("")) {
            if (null != faceCompareListener) {
                faceCompareListener.onFaceCompareListener(null, ErrorMsgUtil.getAuthError());
            }
            return;
        }
        // Each image gets its own factor. A 1440x1080 first image and a 600x700 second image give
        // picScale 0.5 and picScale2 1, so only the first is shrunk.
        picScale = 1;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int max = Math.max(width, height);
        if (max > 720) {
            picScale = (double) 720 / max;
            bitmap = BitmapUtil.compressSize(bitmap, picScale);
        }

        // Reset independently of picScale, so a small second image is never divided by the first
        // image's factor.
        picScale2 = 1;
        int width2 = bitmap2.getWidth();
        int height2 = bitmap2.getHeight();
        int max2 = Math.max(width2, height2);
        if (max2 > 720) {
            picScale2 = (double) 720 / max2;
            bitmap2 = BitmapUtil.compressSize(bitmap2, picScale2);
        }

        //额外数据集
        AdditionalCheck additionalCheck = new AdditionalCheck();
        HashMap<String, Object> map = new HashMap<>();
        ArrayList<Object> img = new ArrayList<>();
        map.put("img", img);
        map.put("opType", "compare");
        HashMap<String, Object> param = new HashMap<>();//判断图片数量
        param.put("imgNum", 2); // 图片数量
        map.put("param", param);
        map.put("userId", userId);

        // Both entries carry the same fixed fields; only the image data, the sizes and the
        // dimensions differ.
        HashMap<String, Object> fileMap = new HashMap<String, Object>();
        HashMap<String, Object> fileMap2 = new HashMap<String, Object>();
        List<Object> fileMapList = new ArrayList<>();

        // Compression runs after resizing, so PicCompress works on the shrunk bitmaps, and
        // imageNewPower below reports those shrunk dimensions.
        PicCompress compress = BitmapUtil.bitmapToCompress(bitmap);
        PicCompress compress2 = BitmapUtil.bitmapToCompress(bitmap2);

        fileMap.put("imageStr", compress.getPic());
        fileMap.put("fileName", "android.jpg");
        fileMap.put("projectName", "FaceProject");
        fileMap.put("tableName", "FaceTable");
        fileMap.put("sourceId", "FaceSource");
        fileMap.put("type", "face");
        fileMap.put("imageOldSize", compress.getOldSize());
        fileMap.put("imageNewSize", compress.getSize());
        // Uses width and height captured before the reassignment, so imageOldPower reports the
        // caller's original dimensions.
        fileMap.put("imageOldPower", width + "*" + height);
        fileMap.put("imageNewPower", bitmap.getWidth() + "*" + bitmap.getHeight());

        fileMap2.put("imageStr", compress2.getPic());
        fileMap2.put("fileName", "android.jpg");
        fileMap2.put("projectName", "FaceProject");
        fileMap2.put("tableName", "FaceTable");
        fileMap2.put("sourceId", "FaceSource");
        fileMap2.put("type", "face");
        fileMap2.put("imageOldSize", compress2.getOldSize());
        fileMap2.put("imageNewSize", compress2.getSize());
        fileMap2.put("imageOldPower", width2 + "*" + height2);
        fileMap2.put("imageNewPower", bitmap2.getWidth() + "*" + bitmap2.getHeight());

        additionalCheck.setCheck(map);
        additionalCheck.setFile(fileMap);

        fileMapList.add(fileMap);
        fileMapList.add(fileMap2);
        final Map<String, Object> params = new HashMap<>();
        params.put("check", map);
        params.put("file", fileMapList);

        // Stops the preparation timer after both images are resized and compressed.
        time = System.currentTimeMillis() - time;

        HashMap<String, Object> builderParams = RequestParams.buildParams(mContext, applicationId, params, (int) time);
        String jsonStr = new JSONValues(builderParams).toString();
        final long startTime = all_time;
        // scale and scale2 freeze both factors for the callback, because picScale and picScale2
        // are fields that a later call on this instance may overwrite.
        final double scale = picScale;
        final double scale2 = picScale2;
        FaceApi.post(mContext, ApiConfig.baseUrl, jsonStr, new Callback() {
            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    try {
                        DataModel data = JSONHelper.parseObject(result, DataModel.class);
                        if (data.getT_result_code().equals("0")) {
                            JSONArray jsonArray = new JSONArray(data.getT_data());
                            ResultData2 resultData = JSONHelper.parseObject(jsonArray.getJSONObject(0), ResultData2.class);
                            // Same success test as the other overloads; on success, one
                            // CompareFaceInfo per uploaded image is built below.
                            if (CheckUtils.checkCode(resultData.getResCode())) {

                                all_time = System.currentTimeMillis() - startTime;
                                //请求上传服务器
                                FaceApi.postWithTime(mContext, data.getT_service_parameter().getT_msg_id(), all_time, new Callback() {

                                    @Override
                                    public void onSuccess(String data) {

                                    }
                                });

                                FaceCompare faceCompare = new FaceCompare();
                                double confidence = jsonArray.getJSONObject(0).getDouble("confidence");
                                faceCompare.setConfidence(new BigDecimal(confidence).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
                                CompareFaceInfo faceInfo1 = new CompareFaceInfo();
                                CompareFaceInfo faceInfo2 = new CompareFaceInfo();
                                // imgId1, imgId2, faces1 and faces2 are all required, since a
                                // missing key throws JSONException and the catch reports the
                                // failure message.
                                faceInfo1.setImgId(jsonArray.getJSONObject(0).getString("imgId1"));
                                faceInfo2.setImgId(jsonArray.getJSONObject(0).getString("imgId2"));
                                FacePosition position = new FacePosition();
                                FacePosition position2 = new FacePosition();

                                JSONObject face1 = jsonArray.getJSONObject(0).getJSONObject("faces1");
                                faceInfo1.setFaceId(face1.getString("faceId"));
                                if (null != face1) {
                                    JSONArray positionJson = face1.getJSONArray("position");
                                    // faces1 is scaled by picScale from the first bitmap and
                                    // faces2 by picScale2 from the second. This pairing relies on
                                    // fileMap being added to the file list before fileMap2.
                                    position.setTop((int) (positionJson.getInt(0) / scale));
                                    position.setLeft((int) (positionJson.getInt(1) / scale));
                                    position.setBottom((int) (positionJson.getInt(2) / scale));
                                    position.setRight((int) (positionJson.getInt(3) / scale));
                                    faceInfo1.setPosition(position);
                                }

                                JSONObject face2 = jsonArray.getJSONObject(0).getJSONObject("faces2");
                                faceInfo2.setFaceId(face2.getString("faceId"));
                                if (null != face2) {
                                    JSONArray positionJson = face2.getJSONArray("position");
                                    // faces2 is mapped back with scale2. With scale2 = 1 its
                                    // coordinates pass through unchanged apart from the int cast.
                                    position2.setTop((int) (positionJson.getInt(0) / scale2));
                                    position2.setLeft((int) (positionJson.getInt(1) / scale2));
                                    position2.setBottom((int) (positionJson.getInt(2) / scale2));
                                    position2.setRight((int) (positionJson.getInt(3) / scale2));
                                    faceInfo2.setPosition(position2);
                                }
                                // The listener receives faceInfo1, for the first bitmap, followed
                                // by faceInfo2, for the second.
                                List<CompareFaceInfo> listFaceInfo = new ArrayList<>();
                                listFaceInfo.add(faceInfo1);
                                listFaceInfo.add(faceInfo2);
                                faceCompare.setFaceInfo(listFaceInfo);

                                if (null != faceCompareListener) {
                                    faceCompareListener.onFaceCompareListener(faceCompare, ErrorMsgUtil.getSuccessMsg(data.getT_service_parameter().getT_msg_id()));
                                }
                            } else {
                                if (null != faceCompareListener) {
                                    faceCompareListener.onFaceCompareListener(null, ErrorMsgUtil.getErrorMsg(resultData, data.getT_service_parameter().getT_msg_id()));
                                }
                            }
                        } else {
                            //其他错误
                            if (data.getT_result_code().equals("100")) {
                                // A result code of 100 triggers the re-auth broadcast here too,
                                // before the failure message is reported.
                                ReAuthSender.sendReAuthBroadcast(mContext);
                                if (null != faceCompareListener) {
                                    faceCompareListener.onFaceCompareListener(null, ErrorMsgUtil.getFailureMsg());
                                }
                            } else {
                                if (null != faceCompareListener) {
                                    faceCompareListener.onFaceCompareListener(null, ErrorMsgUtil.getHttpError());
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Parse and lookup failures, including those in either face box, are
                        // reported as the failure message with a null result.
                        if (null != faceCompareListener) {
                            faceCompareListener.onFaceCompareListener(null, ErrorMsgUtil.getFailureMsg());
                        }
                        e.printStackTrace();
                    }
                } else {
                    if (null != faceCompareListener) {
                        faceCompareListener.onFaceCompareListener(null, ErrorMsgUtil.getHttpError());
                    }
                }
            }
        });
    }
}
