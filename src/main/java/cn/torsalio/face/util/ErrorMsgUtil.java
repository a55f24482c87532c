/*
 * Builds ErrorMsg results for the SDK: a static table maps numeric result codes to Chinese
 * messages, and each factory method fills in the code, the message and sometimes a message id. A
 * code that is not in the table leaves the message null.
 */
package cn.torsalio.face.util;

import cn.torsalio.face.model.ErrorCode;
import cn.torsalio.face.model.ErrorMsg;
import cn.torsalio.face.model.ResultData;
import cn.torsalio.face.model.ResultData2;

import java.util.HashMap;

public class ErrorMsgUtil
{
    /**
     * Filled once by the initializer block of an anonymous HashMap subclass; 11xx are database
     * errors, 1800 and 1900 transport and server errors, and the other 19xx codes request and
     * image problems.
     */
    public static final HashMap<Integer, String> errorMap = new HashMap<Integer, String>()
    {
        {
            put(1101, "数据库添加操作异常");
            put(1102, "数据库更新操作异常");
            put(1103, "数据库删除操作异常");
            put(1104, "数据库查询操作异常");

            put(1800, "http链接错误");
            put(1900, "服务器异常");

            put(1901, "缺少必要参数");
            put(1902,"参数非法");
            put(1903,"参数解析错误");
            put(1904,"不支持的操作");
            put(1905,"非法ID");
            put(1906,"Name已存在");

            put(1907,"人脸集合中存在人脸");
            put(1908,"图片中未检测到人脸");
            put(1909,"图片中检测到多张人脸");
            put(1910,"集合中没有人脸样本");
            put(1951,"图片像素分辨率超过限制(1920X1920)");
            put(1952,"图片大小超过限制");
            put(1953,"用户未绑定");
            put(1954,"未授权");
            put(1955,"图片无法解压");


        }

    };

    /**
     * 返回成功信息
     * @param msg_id 消息ID
     */
    public static ErrorMsg getSuccessMsg(String msg_id){
    	// Success uses code 0 with the literal "success"; only this method and the ResultData2
    	// overload set a message id.
    	ErrorMsg errorMsgData = new ErrorMsg();
    	errorMsgData.setCode(0);
    	errorMsgData.setMsg("success");
    	errorMsgData.setMsg_id(msg_id);
        return errorMsgData;

    }
    public static ErrorMsg getFailureMsg(){
    	ErrorMsg errorMsgData = new ErrorMsg();
        // Code 1900 and its text repeat the table entry rather than reading it.
        errorMsgData.setCode(1900);
        errorMsgData.setMsg("服务器异常");
        return errorMsgData;
    }

    public static ErrorMsg getHttpError(){
    	ErrorMsg errorMsgData = new ErrorMsg();
        errorMsgData.setCode(ErrorCode.HTTP_ERROR);
        errorMsgData.setMsg(errorMap.get(ErrorCode.HTTP_ERROR));
        return errorMsgData;

    }
    public static ErrorMsg getAuthError(){
    	ErrorMsg errorMsgData = new ErrorMsg();
        errorMsgData.setCode(ErrorCode.NOT_AUTH);
        // Unlike getHttpError, this method uses fixed text instead of taking it from errorMap.
        errorMsgData.setMsg("SDK暂未授权，请检测授权设置");
        return errorMsgData;
    }

   /**
    * 根据结果码返回错误信息
    * @param rs
    */
    public static ErrorMsg getErrorMsg(ResultData rs){
    	ErrorMsg errorMsgData = new ErrorMsg();
        errorMsgData.setCode(rs.getResCode());
        // A code absent from errorMap gives a null message.
        errorMsgData.setMsg(errorMap.get(rs.getResCode()));

        return errorMsgData;

    }
    
    public static ErrorMsg getErrorMsg(ResultData2 rs,String msgId){
    	ErrorMsg errorMsgData = new ErrorMsg();
        // The code goes through Integer.valueOf both for the stored code and for the lookup key.
        errorMsgData.setCode(Integer.valueOf(rs.getResCode()));
        errorMsgData.setMsg(errorMap.get(Integer.valueOf(rs.getResCode())));
        errorMsgData.setMsg_id(msgId);

        return errorMsgData;

    }

	public static ErrorMsg getErrorMsg(int code,String msg) {
		ErrorMsg errorMsgData = new ErrorMsg();
		errorMsgData.setCode(code);
        errorMsgData.setMsg(msg);
		return errorMsgData;
		
	}
}
