/*
 * Builds the envelope map for a FaceModule request, wrapping the caller's business id and
 * parameter object with version, language, test flag, fresh session and message ids, and
 * timestamps.
 */
package cn.torsalio.face.data;

import android.content.Context;

import cn.torsalio.face.util.Tag;
import cn.torsalio.face.util.TextUtil;
import cn.torsalio.face.util.UUIDGenerator;

import java.util.HashMap;

public class RequestParams {

    public static HashMap<String, Object> buildParams(Context context, String businessId, Object parameter, int localTime){
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("t_version_id", Tag.VERSION);
        params.put("t_language", "zh");
        // The run status, 0 when unset, is sent as a string.
        params.put("t_test_flag", AppPrefs.getInstance(context).getRunStatus()+"");
        params.put("t_business_id", businessId);
        params.put("t_service_name", "FaceModule");
        params.put("t_service_parameter",parameter);
        // Each id is cut from a separately generated string: characters 2 to 33 for the session
        // and 2 to 34 for the message. A shorter string throws StringIndexOutOfBoundsException.
        params.put("t_session_id", UUIDGenerator.getUUIDStr(2).substring(2,34));
        params.put("t_msg_id", UUIDGenerator.getUUIDStr(2).substring(2, 35));
        params.put("t_request_time", TextUtil.getNumberTime());
        params.put("t_priority", "1");
        params.put("t_package_length", "13");
        params.put("t_source","Face-Android");
        params.put("t_local_time",localTime);
        return params;
    }
}
