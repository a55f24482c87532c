/*
 * Runs a face search against a face set, either from a photo or from a face id the service already
 * holds, and returns matches with confidence through a FaceSearchListener. Both faceSearch
 * overloads validate the bound user, the face set id, the input and the application id. They then
 * clamp top_num to at least 1, build a "search" check map and post it as JSON to
 * ApiConfig.baseUrl. The photo overload first shrinks the image to a long side of at most 720
 * pixels and attaches it as a file entry. Its response handler also reads the query face's ids and
 * scales its position back by the same factor. Both handlers round each match's confidence to two
 * decimals and map result codes the same way.
 */
package cn.torsalio.face.manage;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.torsalio.face.data.ApiConfig;
import cn.torsalio.face.data.AppPrefs;
import cn.torsalio.face.data.ReAuthSender;
import cn.torsalio.face.data.RequestParams;
import cn.torsalio.face.net.Callback;
import cn.torsalio.face.net.FaceApi;
import cn.torsalio.face.imp.FaceSearchListener;
import cn.torsalio.face.model.AdditionalCheck;
import cn.torsalio.face.model.DataModel;
import cn.torsalio.face.model.ErrorCode;
import cn.torsalio.face.model.FacePosition;
import cn.torsalio.face.model.FaceSearchInfo;
import cn.torsalio.face.model.PicCompress;
import cn.torsalio.face.model.ResultData2;
import cn.torsalio.face.model.ResultFace;
import cn.torsalio.face.model.SearchFace;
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
 * 功能：人脸搜索
 */
public class SearchManage {

    /**
     * Static, so the latest newInstance call decides the context every SearchManage instance uses;
     * only the application context is stored.
     */
    private static Context mContext;
    /**
     * Start timestamp during preparation, then the preparation time in milliseconds that is sent
     * inside the request parameters.
     */
    private long time = 0;
    /**
     * Start of the latest call, overwritten with the elapsed time once a successful response comes
     * back.
     */
    private long all_time = 0;
    /**
     * Shrink factor of the latest photo search, 1.0 when the image needs no resizing; the face-id
     * search never changes it.
     */
    private double be = 1.0;

    /**
     * Private, so instances come only from newInstance, which also sets the shared context.
     */
    private SearchManage() {

    }

    public static SearchManage newInstance(@NonNull Context context) {
        mContext = context.getApplicationContext();
        return new SearchManage();
    }

    /**
     * 功能：人脸搜索、（单张图片），返回搜索匹配的结果以及置信度
     * @param bitmap
     *              类型：Bitmap
     *              长边超过720时先按比例压缩
     *
     * @param facesetId
     *              类型：String
     *
     * @param top_num
     *              类型：int
     *              小于等于0时按1处理
     *
     * @param listener
     *              回调方法
     *
     */
    public void faceSearch(Bitmap bitmap, String facesetId, int top_num, final FaceSearchListener listener) {
        // Both clocks start before validation, so the reported preparation time includes the
        // checks, the compression and the map building.
        time = System.currentTimeMillis();
        all_time = System.currentTimeMillis();
        String userId = AppPrefs.getInstance(mContext).getFaceUserId();
        // Checks run in this order: user id, face set id, bitmap, application id; the first one
        // that fails decides the error the listener receives.
        if (TextUtils.isEmpty(userId)) {
            if (listener != null) {
                listener.onFaceSearchListener(null, ErrorMsgUtil.getErrorMsg(ErrorCode.NOT_BINDING, "用户暂未绑定"));
            }
            return;
        }
        if (TextUtils.isEmpty(facesetId)) {
            if (listener != null) {
                listener.onFaceSearchListener(null, ErrorMsgUtil.getErrorMsg(ErrorCode.NOT_PARAMS, "facesetId参数不能为空"));
            }
            return;
        }
        if (bitmap == null) {
            if (listener != null) {
                listener.onFaceSearchListener(null, ErrorMsgUtil.getErrorMsg(ErrorCode.NOT_PARAMS, "图片样本不能为空"));
            }
            return;
        }

        String applicationId = AppPrefs.getInstance(mContext).getApplicationId();
        // The user token is application id and user id joined by '#', e.g. "A1" and "u7" give
        // "A1#u7".
        String userToken = AppPrefs.getInstance(mContext).getApplicationId() + "#" + userId;
        // An empty application id stops the search with the auth error before the image is
        // touched.
        if (applicationId.equals("")) {
            if (listener != null) {
                listener.onFaceSearchListener(null, ErrorMsgUtil.getAuthError());
            }
            return;
        }

        Bitmap mbitmap = bitmap;
        be = 1.0;
        // Example: a 1080x1920 photo has long side 1920, so be = 720 / 1920 = 0.375 and
        // compressSize gets 0.375; photos with a long side of 720 or less keep be = 1.0.
        int maxValue = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (maxValue > 720) {
            be = 720.0 / maxValue;
            mbitmap = BitmapUtil.compressSize(mbitmap, be);
        }

        AdditionalCheck additionalCheck = new AdditionalCheck();

        Map<String, Object> check = new HashMap<>();
        check.put("img", new ArrayList<String>());
        check.put("opType", "search");

        // Non-positive counts become 1, so 0 or -3 ask for the single best match; positive values
        // are sent unchanged.
        if (top_num == 0 || top_num < 0) {
            top_num = 1;
        }

        Map<String, Object> param = new HashMap<>();
        param.put("facesetId", facesetId);
        param.put("imgNum", 1);
        param.put("top_num", top_num);

        check.put("param", param);
        check.put("userId", userToken);

        // The file entry carries the compressed image string plus sizes and "width*height"
        // dimensions of the original and resized bitmaps; it is sent as a one-element list.
        Map<String, String> file = new HashMap<>();
        List<Map<String, String>> fileMapList = new ArrayList<>();

        PicCompress picCompress = BitmapUtil.bitmapToCompress(mbitmap);
        file.put("imageStr", picCompress.getPic());
        file.put("fileName", "android.jpg");
        file.put("projectName", "FaceProject");
        file.put("tableName", "FaceTable");
        file.put("sourceId", "FaceSource");
        file.put("type", "face");
        file.put("imageOldSize", picCompress.getOldSize());
        file.put("imageNewSize", picCompress.getSize());
        file.put("imageOldPower", bitmap.getWidth()+"*"+bitmap.getHeight());
        file.put("imageNewPower", mbitmap.getWidth()+"*"+mbitmap.getHeight());

        additionalCheck.setCheck(check);
        additionalCheck.setFile(file);
        fileMapList.add(file);

        Map<String, Object> contentData = new HashMap<>();
        contentData.put("check", check);
        contentData.put("file", fileMapList);

        // Converts the start timestamp into elapsed milliseconds, cast to int for buildParams.
        time = System.currentTimeMillis() - time;
        HashMap<String, Object> params = RequestParams.buildParams(mContext, applicationId, contentData, (int) time);
        JSONValues jsonValues = new JSONValues(params);// 将参数转化为JSON格式
        String content = jsonValues.toString();

        // Final copies of the shared fields, so this call's callback keeps its own start time and
        // scale even if the instance starts another search before the response arrives.
        final long startTime = all_time;
        final double scale = be;
        FaceApi.post(mContext, ApiConfig.baseUrl, content, new Callback() {
            @Override
            public void onSuccess(String response) {
                if (response != null) {
                    try {
                        DataModel dataModel = JSONHelper.parseObject(response, DataModel.class);
                        // Code "0" means the envelope succeeded; t_data is then parsed as a JSON
                        // array and only its first object is read, both for ResultData2 and for
                        // the face data below.
                        if (dataModel.getT_result_code().equals("0")) {
                            JSONArray t_data = new JSONArray(dataModel.getT_data());
                            ResultData2 resultData = JSONHelper.parseObject(t_data.getJSONObject(0), ResultData2.class);
                            if (CheckUtils.checkCode(resultData.getResCode())) {
                                // Elapsed time from call start to successful response is written
                                // back to the shared field and reported with the message id; the
                                // response to that report is ignored.
                                all_time = System.currentTimeMillis() - startTime;
                                FaceApi.postWithTime(mContext, dataModel.getT_service_parameter().getT_msg_id(), all_time, new Callback() {
                                    @Override
                                    public void onSuccess(String response) {

                                    }
                                });

                                // -----data↓----
                                JSONObject data = t_data.getJSONObject(0);

                                // 实例化人脸搜索数据实体
                                FaceSearchInfo faceSearchInfo = new FaceSearchInfo();

                                // imgId、faceId 和 位置信息
                                SearchFace searchFace = new SearchFace();
                                // Only the first entry of "imgId" and of "faces" is read; any
                                // further faces in the response are not used.
                                searchFace.setImgId(data.getJSONArray("imgId").getString(0));
                                JSONArray faces = data.getJSONArray("faces");
                                searchFace.setFaceId(faces.getJSONObject(0).getString("faceId"));

                                // 位置按压缩比例还原到原图坐标
                                FacePosition facePosition = new FacePosition();
                                // The four values are taken as top, left, bottom, right and
                                // divided by scale, with the int cast truncating; e.g. with scale
                                // 0.375 a top of 150 becomes 400 in original-image pixels.
                                JSONArray position = faces.getJSONObject(0).getJSONArray("position");
                                if (position != null) {
                                    facePosition.setTop((int) (position.getInt(0) / scale));
                                    facePosition.setLeft((int) (position.getInt(1) / scale));
                                    facePosition.setBottom((int) (position.getInt(2) / scale));
                                    facePosition.setRight((int) (position.getInt(3) / scale));
                                } else {
                                    facePosition.setTop(0);
                                    facePosition.setLeft(0);
                                    facePosition.setBottom(0);
                                    facePosition.setRight(0);
                                }
                                searchFace.setPosition(facePosition);
                                faceSearchInfo.setSearchFace(searchFace);

                                // -----results↓----
                                List<ResultFace> resultFaceList = new ArrayList<>();
                                // Every entry of results.search_face becomes a ResultFace in
                                // response order; an empty array still yields a success with an
                                // empty list.
                                JSONObject results = data.getJSONObject("results");
                                JSONArray search_faces = results.getJSONArray("search_face");
                                for (int i = 0; i < search_faces.length(); i++){
                                    ResultFace resultFace = new ResultFace();
                                    resultFace.setFaceId(search_faces.getJSONObject(i).getString("faceId"));
                                    resultFace.setPersonId(search_faces.getJSONObject(i).getString("personId"));
                                    // Rounded half-up to two decimals, so 0.8765 becomes 0.88.
                                    // new BigDecimal(double) rounds the exact binary value of the
                                    // double, not its printed text.
                                    resultFace.setConfidence(new BigDecimal(search_faces.getJSONObject(i).getDouble("confidence")).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
                                    resultFaceList.add(resultFace);
                                }
                                faceSearchInfo.setResultFace(resultFaceList);

                                // The listener gets the search data and a success message built
                                // from the service message id.
                                if (listener != null) {
                                    listener.onFaceSearchListener(faceSearchInfo, ErrorMsgUtil.getSuccessMsg(dataModel.getT_service_parameter().getT_msg_id()));
                                }

                            } else {
                                if (listener != null) {
                                    // The envelope succeeded but checkCode rejected the result
                                    // code, so the error is built from that result and the message
                                    // id.
                                    listener.onFaceSearchListener(null, ErrorMsgUtil.getErrorMsg(resultData, dataModel.getT_service_parameter().getT_msg_id()));
                                }
                            }
                        } else if (dataModel.getT_result_code().equals("100")) {
                            // Code "100" broadcasts a re-authorization request and reports the
                            // failure message.
                            ReAuthSender.sendReAuthBroadcast(mContext);
                            if (listener != null) {
                                listener.onFaceSearchListener(null, ErrorMsgUtil.getFailureMsg());
                            }
                        } else {
                            // Any other envelope code is reported as an HTTP error.
                            if (listener != null) {
                                listener.onFaceSearchListener(null, ErrorMsgUtil.getHttpError());
                            }
                        }
                    } catch (Exception e) {
                        // A missing key, an empty array or any other parsing exception ends here
                        // with the failure message.
                        if (listener != null) {
                            listener.onFaceSearchListener(null, ErrorMsgUtil.getFailureMsg());
                        }
                        e.printStackTrace();
                    }
                } else {
                    // A null response is reported as an HTTP error.
                    if (listener != null) {
                        listener.onFaceSearchListener(null, ErrorMsgUtil.getHttpError());
                    }
                }
            }
        });

    }


    /**
     * 功能：人脸搜索：单张人脸，返回搜索匹配的结果以及置信度
     * @param faceId
     *                 类型：String
     *
     * @param facesetId
     *              类型：String
     *
     * @param top_num
     *              类型：int
     *              小于等于0时按1处理
     *
     * @param listener
     *              回调方法
     *
     */
    public void faceSearch(String faceId, String facesetId, int top_num, final FaceSearchListener listener) {
        // Same timing scheme as the photo overload, though here no image work falls inside the
        // preparation time.
        time = System.currentTimeMillis();
        all_time = System.currentTimeMillis();
        String userId = AppPrefs.getInstance(mContext).getFaceUserId();
        // Checks run in order: user id, face set id, face id, application id; the first failure
        // decides the error.
        if (TextUtils.isEmpty(userId)) {
            if (listener != null) {
                listener.onFaceSearchListener(null, ErrorMsgUtil.getErrorMsg(ErrorCode.NOT_BINDING, "用户暂未绑定"));
            }
            return;
        }
        if (TextUtils.isEmpty(facesetId)) {
            if (listener != null) {
                listener.onFaceSearchListener(null, ErrorMsgUtil.getErrorMsg(ErrorCode.NOT_PARAMS, "facesetId参数不能为空"));
            }
            return;
        }
        if (TextUtils.isEmpty(faceId)) {
            if (listener != null) {
                listener.onFaceSearchListener(null, ErrorMsgUtil.getErrorMsg(ErrorCode.NOT_PARAMS, "faceId不能为空"));
            }
            return;
        }

        String applicationId = AppPrefs.getInstance(mContext).getApplicationId();
        // The user token joins application id and user id with '#', the same format as the photo
        // search.
        String userToken = AppPrefs.getInstance(mContext).getApplicationId() + "#" + userId;
        if (applicationId.equals("")) {
            if (listener != null) {
                listener.onFaceSearchListener(null, ErrorMsgUtil.getAuthError());
            }
            return;
        }

        // Non-positive counts become 1, e.g. -2 asks for one match.
        if (top_num == 0 || top_num < 0) {
            top_num = 1;
        }

        // Unlike the photo search, the check map has no "img" list and no "imgNum" parameter, only
        // opType, param and userId.
        Map<String, Object> check = new HashMap<>();
        check.put("opType", "search");

        // The face id goes out wrapped in a one-element list.
        List<String> faceIdList = new ArrayList<>();
        faceIdList.add(faceId);

        Map<String, Object> param = new HashMap<>();
        param.put("facesetId", facesetId);
        param.put("faceId", faceIdList);
        param.put("top_num", top_num);

        check.put("param", param);
        check.put("userId", userToken);

        // The body holds only the check map; no file entry is sent because no image is uploaded.
        Map<String, Object> contentData = new HashMap<>();
        contentData.put("check", check);

        time = System.currentTimeMillis() - time;
        HashMap<String, Object> params = RequestParams.buildParams(mContext, applicationId, contentData, (int) time);
        JSONValues jsonValues = new JSONValues(params);// 将参数转化为JSON格式
        String content = jsonValues.toString();

        // Only the start time is captured; no scale is needed because no face position is read
        // from this response.
        final long startTime = all_time;
        FaceApi.post(mContext, ApiConfig.baseUrl, content, new Callback() {
            @Override
            public void onSuccess(String response) {
                if (response != null) {
                    try {
                        DataModel dataModel = JSONHelper.parseObject(response, DataModel.class);
                        if (dataModel.getT_result_code().equals("0")) {
                            JSONArray t_data = new JSONArray(dataModel.getT_data());
                            ResultData2 resultData = JSONHelper.parseObject(t_data.getJSONObject(0), ResultData2.class);
                            if (CheckUtils.checkCode(resultData.getResCode())) {
                                all_time = System.currentTimeMillis() - startTime;
                                FaceApi.postWithTime(mContext, dataModel.getT_service_parameter().getT_msg_id(), all_time, new Callback() {
                                    @Override
                                    public void onSuccess(String response) {

                                    }
                                });

                                // -----data↓----
                                JSONObject data = t_data.getJSONObject(0);

                                // 实例化人脸搜索数据实体
                                FaceSearchInfo faceSearchInfo = new FaceSearchInfo();

                                // -----results↓----
                                JSONObject results = data.getJSONObject("results");
                                List<ResultFace> resultFaceList = new ArrayList<>();
                                // Only results.search_face is read here; the query face's ids and
                                // position are not parsed, so the search info carries just the
                                // match list.
                                JSONArray search_faces = results.getJSONArray("search_face");
                                for (int i = 0; i < search_faces.length(); i++){
                                    ResultFace resultFace = new ResultFace();
                                    resultFace.setFaceId(search_faces.getJSONObject(i).getString("faceId"));
                                    resultFace.setPersonId(search_faces.getJSONObject(i).getString("personId"));
                                    // Confidence is rounded half-up to two decimals, the same way
                                    // as in the photo search.
                                    resultFace.setConfidence(new BigDecimal(search_faces.getJSONObject(i).getDouble("confidence")).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
                                    resultFaceList.add(resultFace);
                                }

                                faceSearchInfo.setResultFace(resultFaceList);

                                // The listener gets the match list with a success message built
                                // from the service message id.
                                if (listener != null) {
                                    listener.onFaceSearchListener(faceSearchInfo, ErrorMsgUtil.getSuccessMsg(dataModel.getT_service_parameter().getT_msg_id()));
                                }


                            } else {
                                if (listener != null) {
                                    // The envelope succeeded but checkCode rejected the result
                                    // code; the error comes from that result and the message id.
                                    listener.onFaceSearchListener(null, ErrorMsgUtil.getErrorMsg(resultData, dataModel.getT_service_parameter().getT_msg_id()));
                                }
                            }
                        } else if (dataModel.getT_result_code().equals("100")) {
                            // Code "100" broadcasts a re-authorization request and reports the
                            // failure message.
                            ReAuthSender.sendReAuthBroadcast(mContext);
                            if (listener != null) {
                                listener.onFaceSearchListener(null, ErrorMsgUtil.getFailureMsg());
                            }
                        } else {
                            // Any other envelope code is reported as an HTTP error.
                            if (listener != null) {
                                listener.onFaceSearchListener(null, ErrorMsgUtil.getHttpError());
                            }
                        }
                    } catch (Exception e) {
                        // Parsing exceptions, e.g. a missing "results" object, reach the listener
                        // as the failure message.
                        if (listener != null) {
                            listener.onFaceSearchListener(null, ErrorMsgUtil.getFailureMsg());
                        }
                        e.printStackTrace();

                    }
                } else {
                    // A null response is reported as an HTTP error.
                    if (listener != null) {
                        listener.onFaceSearchListener(null, ErrorMsgUtil.getHttpError());
                    }
                }
            }
        });

    }

}
