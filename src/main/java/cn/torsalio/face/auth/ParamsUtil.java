/*
 * Builds the common request envelope for a FaceModule call as a map of t_-prefixed fields, mixing
 * fixed values with per-call ids, the request time and the stored run status.
 */
package cn.torsalio.face.auth;

import android.content.Context;

import cn.torsalio.face.util.Tag;
import cn.torsalio.face.util.TextUtil;
import cn.torsalio.face.util.UUIDGenerator;

import java.util.HashMap;

public class ParamsUtil {

    public static HashMap<String, Object> postFaceRequest(Context context, String businessId, Object serviceParameter, int local_time) {
        HashMap<String, Object> paramsList = new HashMap<>();
        paramsList.put("t_version_id", Tag.VERSION);
        paramsList.put("t_language", "zh");
        //0-正常流程，1-标准版联调流程
        paramsList.put("t_test_flag", PreferenceUtil.newInstance(context).getRunStatus() + "");
        paramsList.put("t_business_id", businessId);
        paramsList.put("t_service_name", "FaceModule");
        paramsList.put("t_service_parameter", serviceParameter);
        // Session and message ids are cut from two separate UUIDGenerator calls, 32 and 33
        // characters long from index 2, so each string must reach 34 or 35 characters or substring
        // throws.
        paramsList.put("t_session_id", UUIDGenerator.getUUIDStr(2).substring(2, 34));
        paramsList.put("t_msg_id", UUIDGenerator.getUUIDStr(2).substring(2, 35));
        paramsList.put("t_request_time", TextUtil.getNumberTime());
        paramsList.put("t_priority", "1");
        paramsList.put("t_package_length", "13");
        paramsList.put("t_source", "Face-Android");
        paramsList.put("t_local_time", local_time);

        return paramsList;
    }
}
