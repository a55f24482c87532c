/*
 * Turns face-set operations (look up face ids, add faces by id or by photo, remove faces, read or
 * tag one face, analyse faces) into JSON posts to one endpoint and hands each decoded answer to a
 * typed listener. Each public method pairs with a private request method: the public one validates
 * and builds the body, and the private one posts it and decodes the reply. All replies are read
 * the same way, from an outer result code, then the first element of a data array, then a result
 * code inside it. After a successful reply, and before the payload is read, a second post reports
 * the total round-trip time under the reply's message id.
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
import cn.torsalio.face.imp.FaceAddListener;
import cn.torsalio.face.imp.FaceAnalyzeListener;
import cn.torsalio.face.imp.FaceDeleteListener;
import cn.torsalio.face.imp.FaceDetailListener;
import cn.torsalio.face.imp.FaceIdQueryListener;
import cn.torsalio.face.model.AdditionalCheck;
import cn.torsalio.face.model.DataModel;
import cn.torsalio.face.model.ErrorCode;
import cn.torsalio.face.model.FaceAddInfo;
import cn.torsalio.face.model.FaceDeleteInfo;
import cn.torsalio.face.model.FaceDetail;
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
 * Wraps the face-set calls of one remote service. Every public method follows the same order:
 * check that a user is bound, check its own arguments, check the application id, build a {"check":
 * {img, opType, param, userId}} body, then post it to ApiConfig.baseUrl. On every path the
 * listener is called at most once: either with a result and a success message, or with null and an
 * error message. The fields time and all_time are shared by all calls on one instance, and each
 * call resets them; each request keeps its own start time, so overlapping requests report their
 * own timings.
 */
public class FaceManage {


    /**
     * Static, so the most recent newInstance call sets the context for every instance; storing the
     * application context rather than the caller's keeps the static field from holding on to an
     * Activity.
     */
    private static Context mContext;
    /**
     * Milliseconds spent building a request body: set to a start stamp on entry, then replaced by
     * the elapsed time just before RequestParams.buildParams receives it.
     */
    private long time =0;
    /**
     * Ratio used to shrink a photo in the bitmap addFace; reset to 1.0 on each such call so an
     * earlier shrink never carries over.
     */
    private double scaleFactor = 1.0;
    private double secondScale = 1.0;
    /**
     * Holds a start stamp from entry until a request is posted, then is overwritten with the total
     * elapsed milliseconds once a successful reply arrives.
     */
    private long all_time = 0;
    /**
     * Instances are created only through newInstance, which also sets the shared context.
     */
    private FaceManage(){}

    /**
     * Must run before any other method, since every call reads its preferences through mContext.
     */
    public static FaceManage newInstance(@NonNull Context context){
        mContext = context.getApplicationContext();
        return new FaceManage();
    }

    /**
     * getFaceID according person
     * @param facesetId
     * @param faceIdQueryListener
     */
    public void getFaceId(@NonNull String facesetId,FaceIdQueryListener faceIdQueryListener){
        // Sends an empty personId, so the body carries "personId":"" and not a missing key.
        getFaceId(facesetId,"",faceIdQueryListener);
    }

    /**
     * getFaceID according person
     * @param facesetId
     * @param personId
     * @param faceIdQueryListener
     */
    public void getFaceId(@NonNull String facesetId,@NonNull String personId,final FaceIdQueryListener faceIdQueryListener) {

        // Both stamps share one start: time measures only local preparation, all_time measures
        // through to the reply.
        time = System.currentTimeMillis();
        all_time = System.currentTimeMillis();
        // The bound user id comes from stored preferences, not from the caller; with none stored
        // the call ends here with NOT_BINDING and sends nothing.
        String mUserId = AppPrefs.getInstance(mContext).getFaceUserId();
        if(TextUtils.isEmpty(mUserId)){
            if(faceIdQueryListener!=null){
                faceIdQueryListener.onFaceIdQueryListener(null,ErrorMsgUtil.getErrorMsg(ErrorCode.NOT_BINDING,"用户暂未绑定"));
            }
            return;
        }

        if (TextUtils.isEmpty(facesetId)) {
            if (faceIdQueryListener != null) {
                faceIdQueryListener.onFaceIdQueryListener(null, ErrorMsgUtil.getErrorMsg(ErrorCode.NOT_PARAMS, "facesetId参数不能为空"));
            }
            return;
        }

        final String mApplicationId = AppPrefs.getInstance(mContext).getApplicationId();
        // The id sent to the server joins application id and user id with '#', so application
        // "app1" and user "u42" give "app1#u42".
        final String mFaceUserId = AppPrefs.getInstance(mContext).getApplicationId() + "#" + mUserId;

        // An empty stored application id ends the call with the auth error; this runs after the
        // argument checks, so a missing facesetId is reported first.
        if (mApplicationId.equals("")) {
            if (faceIdQueryListener != null) {
                faceIdQueryListener.onFaceIdQueryListener(null, ErrorMsgUtil.getAuthError());
            }
            return;
        }

        String jsonParams = "";

        Map checkMap = new HashMap<>();
        Map param = new HashMap<>();
        Map params = new HashMap<>();

        // Lookups carry no image, so img is always an empty list here; only the bitmap addFace
        // fills a separate "file" entry.
        checkMap.put("img", new ArrayList<>());
        // opType tells the single shared endpoint which operation to run; the other methods differ
        // mainly in this value and in the param map.
        checkMap.put("opType", "faceset_getfaceId");
        param.put("facesetId",facesetId);
        param.put("personId",personId);
        checkMap.put("param", param);
        checkMap.put("userId", mFaceUserId);
        params.put("check", checkMap);

        // Converts the start stamp into elapsed preparation time, for example start 1000 and now
        // 1012 give 12, which is cast to int for buildParams.
        time =  System.currentTimeMillis()-time;
        // buildParams wraps the check map with the application id and the preparation time into
        // the full request map.
        HashMap paramsMap = RequestParams.buildParams(mContext, mApplicationId, params,(int)time);

        // The request map is serialised with JSONValues into the string that FaceApi posts.
        JSONValues jsonValues = new JSONValues(paramsMap);
        jsonParams = jsonValues.toString();

        requestGetFaceId(jsonParams, faceIdQueryListener);
    }
    /**
     * 请求
     * @param faceIdQueryListener
     */
    private void requestGetFaceId(String params,final FaceIdQueryListener faceIdQueryListener) {

        // Copies the entry stamp now, so the elapsed time below is measured from this request's
        // own start.
        final long startTime = all_time;
        // Only onSuccess is handled; it receives the raw response text, which may be null.
        FaceApi.post(mContext, ApiConfig.baseUrl, params, new Callback() {
            @Override
            public void onSuccess(String result) {

                // A null response body is reported as an HTTP error, and nothing is parsed.
                if(result==null){
                    if(faceIdQueryListener!=null){
                        faceIdQueryListener.onFaceIdQueryListener(null,ErrorMsgUtil.getHttpError());
                    }
                    return;
                }

                try {
                    DataModel dataModel = JSONHelper.parseObject(result, DataModel.class);
                    // Outer code "0" means the call went through; the per-operation outcome is
                    // then read from the first element of T_data.
                    if(dataModel.getT_result_code().equals("0")){
                        // T_data is itself a JSON array in string form; an empty array makes
                        // getJSONObject(0) throw, which ends in the catch below with the failure
                        // message.
                        JSONArray jsonArray = new JSONArray(dataModel.getT_data());
                        ResultData2 resultData = JSONHelper.parseObject(jsonArray.getJSONObject(0),ResultData2.class);
                        // The inner resCode decides success; a rejected code is turned into an
                        // error message together with the reply's message id.
                        if(CheckUtils.checkCode(resultData.getResCode())){

                            // Total time from entry to reply, for example entry at 5000 and reply
                            // at 5350 give 350 ms, which is then reported.
                            all_time = System.currentTimeMillis() - startTime;

                            // The timing report is sent before the payload is read and its reply
                            // is ignored, so it goes out even if reading faceId fails afterwards.
                            FaceApi.postWithTime(mContext, dataModel.getT_service_parameter().getT_msg_id(), all_time, new Callback() {
                                @Override
                                public void onSuccess(String result) {
                                }
                            });

                            List<String> faceIds = new ArrayList<>();
                            // A missing or malformed faceId array is swallowed, so the listener
                            // gets the ids read before the failure, or an empty list.
                            try{
                                JSONArray array = jsonArray.getJSONObject(0).getJSONArray("faceId");
                                for(int i=0;i<array.length();i++){
                                    faceIds.add(array.getString(i));
                                }
                            }catch (Exception e){

                            }

                            // Success passes the id list with a success message built from the
                            // reply's message id.
                            faceIdQueryListener.onFaceIdQueryListener(faceIds,ErrorMsgUtil.getSuccessMsg(dataModel.getT_service_parameter().getT_msg_id()));

                        }else{
                            if(faceIdQueryListener!=null){
                                faceIdQueryListener.onFaceIdQueryListener(null,ErrorMsgUtil.getErrorMsg(resultData,dataModel.getT_service_parameter().getT_msg_id()));
                            }
                        }
                    }else if(dataModel.getT_result_code().equals("100")){
                        // Outer code "100" broadcasts a re-authentication request, and the
                        // listener gets the failure message rather than a result.
                        ReAuthSender.sendReAuthBroadcast(mContext);
                        if(faceIdQueryListener!=null){
                            faceIdQueryListener.onFaceIdQueryListener(null,ErrorMsgUtil.getFailureMsg());
                        }
                    }else{
                        // Any outer code other than "0" or "100" is reported as an HTTP error.
                        if(faceIdQueryListener!=null){
                            faceIdQueryListener.onFaceIdQueryListener(null,ErrorMsgUtil.getHttpError());
                        }
                    }

                }catch (Exception e){
                    // Any exception while parsing or reading the reply, such as malformed JSON or
                    // a missing key, lands here with the failure message.
                    if(faceIdQueryListener!=null){
                        faceIdQueryListener.onFaceIdQueryListener(null,ErrorMsgUtil.getFailureMsg());
                    }
                    e.printStackTrace();
                }

            }
        });

    }
    /**
     * addFace
     * @param faceList
     */
    public void addFace(@NonNull List<String> faceList,@NonNull String facesetId,final FaceAddListener faceAddListener){

        // Adds faces that already have ids to a face set; the same stamp order is used here,
        // all_time first and then time.
        all_time = System.currentTimeMillis();
        time = System.currentTimeMillis();
        String mUserId = AppPrefs.getInstance(mContext).getFaceUserId();
        if(TextUtils.isEmpty(mUserId)){
            if(faceAddListener!=null){
                faceAddListener.onFaceAddListener(null,ErrorMsgUtil.getErrorMsg(ErrorCode.NOT_BINDING,"用户暂未绑定"));
            }
            return;
        }

        // Both a null list and an empty list are rejected before any preference beyond the user id
        // is read.
        if (faceList==null || faceList.size()==0) {
            if (faceAddListener != null) {
                faceAddListener.onFaceAddListener(null, ErrorMsgUtil.getErrorMsg(ErrorCode.NOT_PARAMS, "faceId参数不能为空"));
            }
            return;
        }

        final String mApplicationId = AppPrefs.getInstance(mContext).getApplicationId();
        final String mFaceUserId = AppPrefs.getInstance(mContext).getApplicationId() + "#" + mUserId;

        if (mApplicationId.equals("")) {
            if (faceAddListener != null) {
                faceAddListener.onFaceAddListener(null,ErrorMsgUtil.getAuthError());
            }
            return;
        }

        if (TextUtils.isEmpty(mUserId)) {
            if (faceAddListener != null) {
                faceAddListener.onFaceAddListener(null, ErrorMsgUtil.getErrorMsg(ErrorCode.NOT_PARAMS, "userId参数不能为空"));
            }
            return;
        }

        String jsonParams = "";

        Map checkMap = new HashMap<>();
        Map param = new HashMap<>();
        Map params = new HashMap<>();

        checkMap.put("img", new ArrayList<>());
        checkMap.put("opType", "faceset_addface");
        // The id list goes into param as a list and is serialised as a JSON array under faceId.
        param.put("faceId",faceList);
        param.put("facesetId",facesetId);
        checkMap.put("param", param);
        checkMap.put("userId", mFaceUserId);
        params.put("check", checkMap);

        time =  System.currentTimeMillis()-time;
        // Preparation time is computed and passed exactly as in getFaceId.
        HashMap paramsMap = RequestParams.buildParams(mContext, mApplicationId, params,(int)time);

        JSONValues jsonValues = new JSONValues(paramsMap);
        jsonParams = jsonValues.toString();

        requestAddFace(jsonParams, faceAddListener);
    }
    /**
     * 请求
     * @param faceAddListener
     */
    private void requestAddFace(String params,final FaceAddListener faceAddListener) {

        // Captured as in requestGetFaceId, so the reported time belongs to this add request.
        final long startTime = all_time;
        FaceApi.post(mContext, ApiConfig.baseUrl, params, new Callback() {
            @Override
            public void onSuccess(String result) {

                if(result==null){
                    if(faceAddListener!=null){
                        faceAddListener.onFaceAddListener(null,ErrorMsgUtil.getHttpError());
                    }
                    return;
                }

                try {
                    DataModel dataModel = JSONHelper.parseObject(result, DataModel.class);
                    if(dataModel.getT_result_code().equals("0")){
                        JSONArray jsonArray = new JSONArray(dataModel.getT_data());
                        ResultData2 resultData = JSONHelper.parseObject(jsonArray.getJSONObject(0),ResultData2.class);
                        if(CheckUtils.checkCode(resultData.getResCode())){

                            all_time = System.currentTimeMillis() - startTime;

                            FaceApi.postWithTime(mContext, dataModel.getT_service_parameter().getT_msg_id(), all_time, new Callback() {
                                @Override
                                public void onSuccess(String result) {
                                }
                            });

                            FaceAddInfo faceAddInfo = new FaceAddInfo();
                            // getInt throws if face_added is missing or not numeric, which sends
                            // the listener the failure message even though the timing report was
                            // already posted.
                            faceAddInfo.setAddCount(jsonArray.getJSONObject(0).getInt("face_added"));
                            faceAddInfo.setFaceCount(jsonArray.getJSONObject(0).getInt("face_count"));

                            if(faceAddListener!=null){
                                faceAddListener.onFaceAddListener(faceAddInfo,ErrorMsgUtil.getSuccessMsg(dataModel.getT_service_parameter().getT_msg_id()));
                            }

                        }else{
                            if(faceAddListener!=null){
                                faceAddListener.onFaceAddListener(null,ErrorMsgUtil.getErrorMsg(resultData,dataModel.getT_service_parameter().getT_msg_id()));
                            }
                        }
                    }else if(dataModel.getT_result_code().equals("100")){
                        ReAuthSender.sendReAuthBroadcast(mContext);
                        if(faceAddListener!=null){
                            faceAddListener.onFaceAddListener(null,ErrorMsgUtil.getFailureMsg());
                        }
                    }else{
                        if(faceAddListener!=null){
                            faceAddListener.onFaceAddListener(null,ErrorMsgUtil.getHttpError());
                        }
                    }

                }catch (Exception e){
                    if(faceAddListener!=null){
                        faceAddListener.onFaceAddListener(null,ErrorMsgUtil.getFailureMsg());
                    }
                    e.printStackTrace();
                }

            }
        });

    }
    /**
     * addFace
     * @param bitmap
     * @param facesetId
     */
    public void addFace(@NonNull Bitmap bitmap,@NonNull String facesetId,@NonNull String personId,final FaceAddListener faceAddListener){

        // Adds one face from a photo; unlike the id-based overload, the body also carries the
        // encoded image under "file".
        all_time = System.currentTimeMillis();
        time = System.currentTimeMillis();
        String mUserId = AppPrefs.getInstance(mContext).getFaceUserId();
        if(TextUtils.isEmpty(mUserId)){
            if(faceAddListener!=null){
                faceAddListener.onFaceAddListener(null,ErrorMsgUtil.getErrorMsg(ErrorCode.NOT_BINDING,"用户暂未绑定"));
            }
            return;
        }

        // Only a null bitmap is rejected here; personId and facesetId are sent as given.
        if (bitmap == null) {
            if (faceAddListener != null) {
                faceAddListener.onFaceAddListener(null, ErrorMsgUtil.getErrorMsg(ErrorCode.NOT_PARAMS, "图片样本为空"));
            }
            return;
        }

        final String mApplicationId = AppPrefs.getInstance(mContext).getApplicationId();
        final String mFaceUserId = AppPrefs.getInstance(mContext).getApplicationId() + "#" + mUserId;

        if (mApplicationId.equals("")) {
            if (faceAddListener != null) {
                faceAddListener.onFaceAddListener(null,ErrorMsgUtil.getAuthError());
            }
            return;
        }

        if (TextUtils.isEmpty(mUserId)) {
            if (faceAddListener != null) {
                faceAddListener.onFaceAddListener(null, ErrorMsgUtil.getErrorMsg(ErrorCode.NOT_PARAMS, "userId参数不能为空"));
            }
            return;
        }

        String jsonParams = "";

        // Reset first, so a photo that needs no shrinking keeps a ratio of 1.0.
        scaleFactor = 1.0;
        // The longer side decides the scale, so portrait and landscape photos are treated alike.
        int imageSize =  Math.max(bitmap.getWidth(), bitmap.getHeight());
        Bitmap newBitmap = bitmap;
        // The limit is strictly above 720: a photo whose longer side is exactly 720 is sent
        // unchanged.
        if(imageSize>720){
            // Scales the longer side down to 720, for example 1440 gives 0.5 and 1000 gives 0.72.
            scaleFactor = 720.0/imageSize;
            newBitmap = BitmapUtil.compressSize(newBitmap,scaleFactor);
        }

        AdditionalCheck additionalCheck = new AdditionalCheck();

        Map checkMap = new HashMap<>();
        Map param = new HashMap<>();
        Map params = new HashMap<>();
        Map pic = new HashMap<>();

        checkMap.put("img", new ArrayList<>());
        checkMap.put("opType", "faceset_addface");
        // The server expects personId as a list, so the single id is wrapped, giving ["p1"] for
        // "p1".
        List<String> personIdList = new ArrayList<>();
        personIdList.add(personId);
        // imgNum matches the single picture placed in the "file" list below.
        param.put("imgNum",1);
        param.put("personId",personIdList);
        param.put("facesetId",facesetId);
        checkMap.put("param", param);
        checkMap.put("userId", mFaceUserId);

        List<Map> pics = new ArrayList<>();

        // Encoding uses the possibly shrunk bitmap; the PicCompress result gives the encoded
        // string and the byte sizes before and after compression.
        PicCompress picCompress = BitmapUtil.bitmapToCompress(newBitmap);
        pic.put("imageStr", picCompress.getPic());
        pic.put("fileName", "android.jpg");//上传图片名称
        pic.put("projectName", "FaceProject");
        pic.put("tableName", "FaceTable");
        pic.put("sourceId", "FaceSource");
        pic.put("type", "face");//图片种类
        pic.put("imageOldSize", picCompress.getOldSize());//原始长度
        pic.put("imageNewSize", picCompress.getSize());//压缩后长度
        // Resolutions are written as width*height, so a 1440 by 1080 photo gives "1440*1080" here.
        pic.put("imageOldPower",bitmap.getWidth()+"*"+bitmap.getHeight());//原始分辨率
        // Reads the bitmap that was actually encoded, so it equals the old resolution when no
        // shrinking happened.
        pic.put("imageNewPower",newBitmap.getWidth()+"*"+newBitmap.getHeight());//压缩后分辨率

        // Only the params map below is serialised into the request; the additionalCheck object
        // filled here is not passed on.
        additionalCheck.setCheck(checkMap);
        additionalCheck.setFile(pic);
        pics.add(pic);

        // The check map and the one-element file list sit side by side at the top level of the
        // body.
        params.put("check", checkMap);
        params.put("file", pics);

        time =  System.currentTimeMillis()-time;
        HashMap paramsMap = RequestParams.buildParams(mContext, mApplicationId, params,(int)time);

        JSONValues jsonValues = new JSONValues(paramsMap);
        jsonParams = jsonValues.toString();

        // Uses its own request method; its reply is read the same way as for the id-based add.
        requestAddFace2(jsonParams, faceAddListener);
    }
    /**
     * 请求
     * @param faceAddListener
     */
    private void requestAddFace2(String params,final FaceAddListener faceAddListener) {

        // Same per-request start capture as the other request methods.
        final long startTime = all_time;
        FaceApi.post(mContext, ApiConfig.baseUrl, params, new Callback() {
            @Override
            public void onSuccess(String result) {

                if(result==null){
                    if(faceAddListener!=null){
                        faceAddListener.onFaceAddListener(null,ErrorMsgUtil.getHttpError());
                    }
                    return;
                }

                try {
                    DataModel dataModel = JSONHelper.parseObject(result, DataModel.class);
                    if(dataModel.getT_result_code().equals("0")){
                        JSONArray jsonArray = new JSONArray(dataModel.getT_data());
                        ResultData2 resultData = JSONHelper.parseObject(jsonArray.getJSONObject(0),ResultData2.class);
                        // Only on an accepted inner code are the timing report and the add counts
                        // produced.
                        if(CheckUtils.checkCode(resultData.getResCode())){

                            all_time = System.currentTimeMillis() - startTime;
                            FaceApi.postWithTime(mContext, dataModel.getT_service_parameter().getT_msg_id(), all_time, new Callback() {
                                @Override
                                public void onSuccess(String result) {
                                }
                            });

                            FaceAddInfo faceAddInfo = new FaceAddInfo();
                            faceAddInfo.setAddCount(jsonArray.getJSONObject(0).getInt("face_added"));
                            // As in requestAddFace, the added count and the total count come
                            // from two separate keys, face_added and face_count.
                            faceAddInfo.setFaceCount(jsonArray.getJSONObject(0).getInt("face_count"));

                            if(faceAddListener!=null){
                                faceAddListener.onFaceAddListener(faceAddInfo,ErrorMsgUtil.getSuccessMsg(dataModel.getT_service_parameter().getT_msg_id()));
                            }

                        }else{
                            if(faceAddListener!=null){
                                faceAddListener.onFaceAddListener(null,ErrorMsgUtil.getErrorMsg(resultData,dataModel.getT_service_parameter().getT_msg_id()));
                            }
                        }
                    }else if(dataModel.getT_result_code().equals("100")){
                        ReAuthSender.sendReAuthBroadcast(mContext);
                        if(faceAddListener!=null){
                            faceAddListener.onFaceAddListener(null,ErrorMsgUtil.getFailureMsg());
                        }
                    }else{
                        if(faceAddListener!=null){
                            faceAddListener.onFaceAddListener(null,ErrorMsgUtil.getHttpError());
                        }
                    }

                }catch (Exception e){
                    if(faceAddListener!=null){
                        faceAddListener.onFaceAddListener(null,ErrorMsgUtil.getFailureMsg());
                    }
                    e.printStackTrace();
                }

            }
        });

    }
    /**
     * deleteFace
     * @param faceId
     */
    public void deleteFace(@NonNull List<String> faceId,@NonNull String facesetId,final FaceDeleteListener faceDeleteListener){

        // Removes faces by id from a face set, checking only the binding and the application id
        // before building the body.
        all_time = System.currentTimeMillis();
        time = System.currentTimeMillis();
        String mUserId = AppPrefs.getInstance(mContext).getFaceUserId();
        if(TextUtils.isEmpty(mUserId)){
            if(faceDeleteListener!=null){
                faceDeleteListener.onFaceDeleteListener(null,ErrorMsgUtil.getErrorMsg(ErrorCode.NOT_BINDING,"用户暂未绑定"));
            }
            return;
        }

        // faceId and facesetId reach the body as given, with no emptiness check in this method.
        final String mApplicationId = AppPrefs.getInstance(mContext).getApplicationId();
        final String mFaceUserId = AppPrefs.getInstance(mContext).getApplicationId() + "#" + mUserId;

        if (mApplicationId.equals("")) {
            if (faceDeleteListener != null) {
                faceDeleteListener.onFaceDeleteListener(null,ErrorMsgUtil.getAuthError());
            }
            return;
        }

        String jsonParams = "";

        Map checkMap = new HashMap<>();
        Map param = new HashMap<>();
        Map params = new HashMap<>();

        checkMap.put("img", new ArrayList<>());
        // Uses the removal opType; the reply reports face_removed rather than face_added.
        checkMap.put("opType", "faceset_removeface");
        param.put("facesetId",facesetId);
        // The whole id list is sent, so several faces can be removed in one call.
        param.put("faceId",faceId);
        checkMap.put("param", param);
        checkMap.put("userId", mFaceUserId);
        params.put("check", checkMap);

        time =  System.currentTimeMillis()-time;
        HashMap paramsMap = RequestParams.buildParams(mContext, mApplicationId, params,(int)time);

        JSONValues jsonValues = new JSONValues(paramsMap);
        jsonParams = jsonValues.toString();

        requestDeleteFace(jsonParams,faceDeleteListener);

    }
    /**
     * 请求
     * @param faceDeleteListener
     */
    private void requestDeleteFace(String params,final FaceDeleteListener faceDeleteListener) {

        // Same per-request start capture as the other request methods.
        final long startTime = all_time;
        FaceApi.post(mContext, ApiConfig.baseUrl, params, new Callback() {
            @Override
            public void onSuccess(String result) {

                if(result==null){
                    if(faceDeleteListener!=null){
                        faceDeleteListener.onFaceDeleteListener(null,ErrorMsgUtil.getHttpError());
                    }
                    return;
                }

                try {
                    DataModel dataModel = JSONHelper.parseObject(result, DataModel.class);
                    if(dataModel.getT_result_code().equals("0")){
                        JSONArray jsonArray = new JSONArray(dataModel.getT_data());
                        ResultData2 resultData = JSONHelper.parseObject(jsonArray.getJSONObject(0),ResultData2.class);
                        if(CheckUtils.checkCode(resultData.getResCode())){

                            all_time = System.currentTimeMillis() - startTime;
                            FaceApi.postWithTime(mContext, dataModel.getT_service_parameter().getT_msg_id(), all_time, new Callback() {
                                @Override
                                public void onSuccess(String result) {
                                }
                            });

                            FaceDeleteInfo faceDeleteInfo = new FaceDeleteInfo();
                            // face_removed and face_count are both read with getInt, so either key
                            // missing leads to the failure message.
                            faceDeleteInfo.setDeleteCount(jsonArray.getJSONObject(0).getInt("face_removed"));
                            faceDeleteInfo.setFaceCount(jsonArray.getJSONObject(0).getInt("face_count"));

                            if(faceDeleteListener!=null){
                                faceDeleteListener.onFaceDeleteListener(faceDeleteInfo,ErrorMsgUtil.getSuccessMsg(dataModel.getT_service_parameter().getT_msg_id()));
                            }

                        }else{
                            if(faceDeleteListener!=null){
                                faceDeleteListener.onFaceDeleteListener(null,ErrorMsgUtil.getErrorMsg(resultData,dataModel.getT_service_parameter().getT_msg_id()));
                            }
                        }
                    }else if(dataModel.getT_result_code().equals("100")){
                        ReAuthSender.sendReAuthBroadcast(mContext);
                        if(faceDeleteListener!=null){
                            faceDeleteListener.onFaceDeleteListener(null,ErrorMsgUtil.getFailureMsg());
                        }
                    }else{
                        if(faceDeleteListener!=null){
                            faceDeleteListener.onFaceDeleteListener(null,ErrorMsgUtil.getHttpError());
                        }
                    }

                }catch (Exception e){
                    if(faceDeleteListener!=null){
                        faceDeleteListener.onFaceDeleteListener(null,ErrorMsgUtil.getFailureMsg());
                    }
                    e.printStackTrace();
                }

            }
        });

    }
    /**
     * getFaceDetail
     * @param faceId
     */
    public void getFaceDetail(@NonNull String faceId,boolean get_url,final FaceDetailListener faceDetailListener){

        // Reads the details of one face; get_url is passed to the server unchanged.
        all_time = System.currentTimeMillis();
        time = System.currentTimeMillis();
        String mUserId = AppPrefs.getInstance(mContext).getFaceUserId();
        if(TextUtils.isEmpty(mUserId)){
            if(faceDetailListener!=null){
                faceDetailListener.onFaceDetailListener(null,ErrorMsgUtil.getErrorMsg(ErrorCode.NOT_BINDING,"用户暂未绑定"));
            }
            return;
        }

        // An empty or null faceId ends the call here, before the application id is read.
        if (TextUtils.isEmpty(faceId)) {
            if (faceDetailListener != null) {
                faceDetailListener.onFaceDetailListener(null, ErrorMsgUtil.getErrorMsg(ErrorCode.NOT_PARAMS, "faceId参数不能为空"));
            }
            return;
        }

        final String mApplicationId = AppPrefs.getInstance(mContext).getApplicationId();
        final String mFaceUserId = AppPrefs.getInstance(mContext).getApplicationId() + "#" + mUserId;

        if (mApplicationId.equals("")) {
            if (faceDetailListener != null) {
                faceDetailListener.onFaceDetailListener(null,ErrorMsgUtil.getAuthError());
            }
            return;
        }

        String jsonParams = "";

        Map checkMap = new HashMap<>();
        Map param = new HashMap<>();
        Map params = new HashMap<>();

        checkMap.put("img", new ArrayList<>());
        checkMap.put("opType", "face_getdetail");

        // The single id is wrapped in a list, which is the shape the server reads for faceId in
        // this operation.
        List<String> faceIdList = new ArrayList<>();
        faceIdList.add(faceId);
        param.put("faceId",faceIdList);
        // Sent as a JSON boolean, not a string.
        param.put("get_url",get_url);
        checkMap.put("param", param);
        checkMap.put("userId", mFaceUserId);
        params.put("check", checkMap);

        time =  System.currentTimeMillis()-time;
        HashMap paramsMap = RequestParams.buildParams(mContext, mApplicationId, params,(int)time);

        JSONValues jsonValues = new JSONValues(paramsMap);
        jsonParams = jsonValues.toString();

        requestGetDetailFace(jsonParams,faceDetailListener);
    }
    /**
     * 请求
     * @param faceDetailListener
     */
    private void requestGetDetailFace(String params,final FaceDetailListener faceDetailListener) {

        // Same per-request start capture as the other request methods.
        final long startTime = all_time;
        FaceApi.post(mContext, ApiConfig.baseUrl, params, new Callback() {
            @Override
            public void onSuccess(String result) {

                if(result==null){
                    if(faceDetailListener!=null){
                        faceDetailListener.onFaceDetailListener(null,ErrorMsgUtil.getHttpError());
                    }
                    return;
                }

                try {
                    DataModel dataModel = JSONHelper.parseObject(result, DataModel.class);
                    if(dataModel.getT_result_code().equals("0")){
                        JSONArray jsonArray = new JSONArray(dataModel.getT_data());
                        ResultData2 resultData = JSONHelper.parseObject(jsonArray.getJSONObject(0),ResultData2.class);
                        if(CheckUtils.checkCode(resultData.getResCode())){

                            all_time = System.currentTimeMillis() - startTime;
                            FaceApi.postWithTime(mContext, dataModel.getT_service_parameter().getT_msg_id(), all_time, new Callback() {
                                @Override
                                public void onSuccess(String result) {
                                }
                            });

                            // The first data element is turned back into text and handed to
                            // FaceParser, which builds the FaceDetail.
                            FaceDetail faceDetail = FaceParser.parseFaceDetail(jsonArray.getJSONObject(0).toString());
                            if(faceDetailListener!=null){
                                faceDetailListener.onFaceDetailListener(faceDetail,ErrorMsgUtil.getSuccessMsg(dataModel.getT_service_parameter().getT_msg_id()));
                            }

                        }else{
                            if(faceDetailListener!=null){
                                faceDetailListener.onFaceDetailListener(null,ErrorMsgUtil.getErrorMsg(resultData,dataModel.getT_service_parameter().getT_msg_id()));
                            }
                        }
                    }else if(dataModel.getT_result_code().equals("100")){
                        ReAuthSender.sendReAuthBroadcast(mContext);
                        if(faceDetailListener!=null){
                            faceDetailListener.onFaceDetailListener(null,ErrorMsgUtil.getFailureMsg());
                        }
                    }else{
                        if(faceDetailListener!=null){
                            faceDetailListener.onFaceDetailListener(null,ErrorMsgUtil.getHttpError());
                        }
                    }

                }catch (Exception e){
                    if(faceDetailListener!=null){
                        faceDetailListener.onFaceDetailListener(null,ErrorMsgUtil.getFailureMsg());
                    }
                    e.printStackTrace();
                }

            }
        });

    }
    /**
     * setFaceInfo
     * @param faceId
     */
    public void setFaceInfo(@NonNull String faceId, String personId, String tag, final FaceDetailListener faceDetailListener){

        // Sets the person id and tag of one face; the reply is delivered through the same listener
        // type as getFaceDetail.
        all_time = System.currentTimeMillis();
        time = System.currentTimeMillis();
        String mUserId = AppPrefs.getInstance(mContext).getFaceUserId();
        if(TextUtils.isEmpty(mUserId)){
            if(faceDetailListener!=null){
                faceDetailListener.onFaceDetailListener(null,ErrorMsgUtil.getErrorMsg(ErrorCode.NOT_BINDING,"用户暂未绑定"));
            }
            return;
        }

        // After the binding check only the application id is checked; faceId, personId and tag go
        // into the body as given.
        final String mApplicationId = AppPrefs.getInstance(mContext).getApplicationId();
        final String mFaceUserId = AppPrefs.getInstance(mContext).getApplicationId() + "#" + mUserId;

        if (mApplicationId.equals("")) {
            if (faceDetailListener != null) {
                faceDetailListener.onFaceDetailListener(null,ErrorMsgUtil.getAuthError());
            }
            return;
        }

        String jsonParams = "";

        Map checkMap = new HashMap<>();
        Map param = new HashMap<>();
        Map params = new HashMap<>();

        checkMap.put("img", new ArrayList<>());
        checkMap.put("opType", "face_setpersonid");

        // Unlike getFaceDetail, faceId is sent as a plain string rather than a list.
        param.put("faceId",faceId);
        param.put("personId",personId);
        param.put("tag",tag);
        checkMap.put("param", param);
        checkMap.put("userId", mFaceUserId);
        params.put("check", checkMap);

        // Preparation time is computed and passed exactly as in the other builders.
        time =  System.currentTimeMillis()-time;
        HashMap paramsMap = RequestParams.buildParams(mContext, mApplicationId, params,(int)time);

        JSONValues jsonValues = new JSONValues(paramsMap);
        jsonParams = jsonValues.toString();

        requestSetFaceInfo(jsonParams,faceDetailListener);
    }
    /**
     * 请求
     * @param faceDetailListener
     */
    private void requestSetFaceInfo(String params,final FaceDetailListener faceDetailListener) {

        // Same per-request start capture as the other request methods.
        final long startTime = all_time;
        FaceApi.post(mContext, ApiConfig.baseUrl, params, new Callback() {
            @Override
            public void onSuccess(String result) {

                if(result==null){
                    if(faceDetailListener!=null){
                        faceDetailListener.onFaceDetailListener(null,ErrorMsgUtil.getHttpError());
                    }
                    return;
                }

                try {
                    DataModel dataModel = JSONHelper.parseObject(result, DataModel.class);
                    if(dataModel.getT_result_code().equals("0")){
                        JSONArray jsonArray = new JSONArray(dataModel.getT_data());
                        ResultData2 resultData = JSONHelper.parseObject(jsonArray.getJSONObject(0),ResultData2.class);
                        if(CheckUtils.checkCode(resultData.getResCode())){

                            all_time = System.currentTimeMillis() - startTime;
                            FaceApi.postWithTime(mContext, dataModel.getT_service_parameter().getT_msg_id(), all_time, new Callback() {
                                @Override
                                public void onSuccess(String result) {
                                }
                            });

                            FaceDetail faceDetail = new FaceDetail();
                            // faceId is required in the reply: if it is missing, getString throws
                            // and the listener gets the failure message.
                            faceDetail.setFaceId(jsonArray.getJSONObject(0).getString("faceId"));
                            // personId and tag are optional in the reply; each falls back to an
                            // empty string on its own, so the other is still read.
                            try {
                                faceDetail.setPersonId(jsonArray.getJSONObject(0).getString("personId"));
                            }catch (Exception e){
                                faceDetail.setPersonId("");
                            }
                            try {
                                faceDetail.setTag(jsonArray.getJSONObject(0).getString("tag"));
                            }catch (Exception e){
                                faceDetail.setTag("");
                            }

                            if(faceDetailListener!=null){
                                faceDetailListener.onFaceDetailListener(faceDetail,ErrorMsgUtil.getSuccessMsg(dataModel.getT_service_parameter().getT_msg_id()));
                            }

                        }else{
                            if(faceDetailListener!=null){
                                faceDetailListener.onFaceDetailListener(null,ErrorMsgUtil.getErrorMsg(resultData,dataModel.getT_service_parameter().getT_msg_id()));
                            }
                        }
                    }else if(dataModel.getT_result_code().equals("100")){
                        ReAuthSender.sendReAuthBroadcast(mContext);
                        if(faceDetailListener!=null){
                            faceDetailListener.onFaceDetailListener(null,ErrorMsgUtil.getFailureMsg());
                        }
                    }else{
                        if(faceDetailListener!=null){
                            faceDetailListener.onFaceDetailListener(null,ErrorMsgUtil.getHttpError());
                        }
                    }

                }catch (Exception e){
                    if(faceDetailListener!=null){
                        faceDetailListener.onFaceDetailListener(null,ErrorMsgUtil.getFailureMsg());
                    }
                    e.printStackTrace();
                }

            }
        });

    }


    /**
     * Sends a list of face ids for analysis, and the listener receives a list parsed from the
     * reply.
     */
    public void faceAnalyze(List<String> faceList,final FaceAnalyzeListener faceAnalyzeListener){

        time = System.currentTimeMillis();
        all_time = System.currentTimeMillis();
        String mUserId = AppPrefs.getInstance(mContext).getFaceUserId();
        if(TextUtils.isEmpty(mUserId)){
            if(faceAnalyzeListener!=null){
                faceAnalyzeListener.onFaceAnalyzeListener(null,ErrorMsgUtil.getErrorMsg(ErrorCode.NOT_BINDING,"用户暂未绑定"));
            }
            return;
        }

        // Both a null list and an empty list are rejected with NOT_PARAMS before anything is sent.
        if (faceList==null || faceList.size()==0) {
            if (faceAnalyzeListener != null) {
                faceAnalyzeListener.onFaceAnalyzeListener(null, ErrorMsgUtil.getErrorMsg(ErrorCode.NOT_PARAMS, "faceId参数不能为空"));
            }
            return;
        }

        final String mApplicationId = AppPrefs.getInstance(mContext).getApplicationId();
        final String mFaceUserId = AppPrefs.getInstance(mContext).getApplicationId() + "#" + mUserId;

        if (mApplicationId.equals("")) {
            if (faceAnalyzeListener != null) {
                faceAnalyzeListener.onFaceAnalyzeListener(null,ErrorMsgUtil.getAuthError());
            }
            return;
        }

        String jsonParams = "";

        Map checkMap = new HashMap<>();
        Map param = new HashMap<>();
        Map params = new HashMap<>();

        checkMap.put("img", new ArrayList<>());
        // The analyse operation takes only the id list as its param.
        checkMap.put("opType", "face_analyze");
        param.put("faceId",faceList);

        checkMap.put("param", param);
        checkMap.put("userId", mFaceUserId);
        params.put("check", checkMap);

        time =  System.currentTimeMillis()-time;
        HashMap paramsMap = RequestParams.buildParams(mContext, mApplicationId, params,(int)time);

        JSONValues jsonValues = new JSONValues(paramsMap);
        jsonParams = jsonValues.toString();

        requestFaceAnalyze(jsonParams, faceAnalyzeListener);

    }

    /**
     * Decodes the reply like the other request methods, but hands the first data element to
     * FaceParser.parseFaceList.
     */
    private void requestFaceAnalyze(String params,final FaceAnalyzeListener faceAnalyzeListener) {

        final long startTime = all_time;
        FaceApi.post(mContext, ApiConfig.baseUrl, params, new Callback() {
            @Override
            public void onSuccess(String result) {

                if(result==null){
                    if(faceAnalyzeListener!=null){
                        faceAnalyzeListener.onFaceAnalyzeListener(null,ErrorMsgUtil.getHttpError());
                    }
                    return;
                }

                try {
                    DataModel dataModel = JSONHelper.parseObject(result, DataModel.class);
                    if(dataModel.getT_result_code().equals("0")){
                        JSONArray jsonArray = new JSONArray(dataModel.getT_data());
                        ResultData2 resultData = JSONHelper.parseObject(jsonArray.getJSONObject(0),ResultData2.class);
                        if(CheckUtils.checkCode(resultData.getResCode())){

                            all_time = System.currentTimeMillis() - startTime;

                            FaceApi.postWithTime(mContext, dataModel.getT_service_parameter().getT_msg_id(), all_time, new Callback() {
                                @Override
                                public void onSuccess(String result) {
                                }
                            });

                            // The raw List comes from parsing the first data element as text; a
                            // parsing exception ends in the catch with the failure message.
                            List faceAnalyzeInfos = FaceParser.parseFaceList(jsonArray.getJSONObject(0).toString());

                            if(faceAnalyzeListener!=null){
                                faceAnalyzeListener.onFaceAnalyzeListener(faceAnalyzeInfos,ErrorMsgUtil.getSuccessMsg(dataModel.getT_service_parameter().getT_msg_id()));
                            }

                        }else{
                            if(faceAnalyzeListener!=null){
                                faceAnalyzeListener.onFaceAnalyzeListener(null,ErrorMsgUtil.getErrorMsg(resultData,dataModel.getT_service_parameter().getT_msg_id()));
                            }
                        }
                    }else if(dataModel.getT_result_code().equals("100")){
                        ReAuthSender.sendReAuthBroadcast(mContext);
                        if(faceAnalyzeListener!=null){
                            faceAnalyzeListener.onFaceAnalyzeListener(null,ErrorMsgUtil.getFailureMsg());
                        }
                    }else{
                        if(faceAnalyzeListener!=null){
                            faceAnalyzeListener.onFaceAnalyzeListener(null,ErrorMsgUtil.getHttpError());
                        }
                    }

                }catch (Exception e){
                    if(faceAnalyzeListener!=null){
                        faceAnalyzeListener.onFaceAnalyzeListener(null,ErrorMsgUtil.getFailureMsg());
                    }
                    e.printStackTrace();
                }

            }
        });

    }
}
