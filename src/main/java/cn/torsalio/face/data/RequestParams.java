package cn.torsalio.face.data;

import android.content.Context;

import cn.torsalio.face.util.Tag;
import cn.torsalio.face.util.TextUtil;
import cn.torsalio.face.util.UUIDGenerator;

import java.util.HashMap;

public class RequestParams {

    public static HashMap<String, Object> buildParams(Context context, String bussinessId, Object parameter, int localTime){
        HashMap<String, Object> signature = new HashMap<String, Object>();
        signature.put("t_version_id", Tag.VERSION);
        signature.put("t_language", "zh");
        signature.put("t_test_flag", AppPrefs.getInstance(context).getRunStatus()+"");
        signature.put("t_business_id", bussinessId);
        signature.put("t_service_name", "FaceModule");
        signature.put("t_service_parameter",parameter);
        signature.put("t_session_id", UUIDGenerator.getUUIDStr(2).substring(2,34));
        signature.put("t_msg_id", UUIDGenerator.getUUIDStr(2).substring(2, 35));
        signature.put("t_request_time", TextUtil.getNumberTime());
        signature.put("t_priority", "1");
        signature.put("t_package_length", "13");
        signature.put("t_source","Face-Android");
        signature.put("t_local_time",localTime);
        return signature;
    }
}
