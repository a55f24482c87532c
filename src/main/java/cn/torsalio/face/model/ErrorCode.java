package cn.torsalio.face.model;

import java.io.Serializable;

/**
 * Describe:错误码
 */

public class ErrorCode implements Serializable {
    /**必要参数存在空值,内容可根据具体用参数*/
    public static int NOT_PARAMS = 1901;
    /**参数不合规范,内容可根据具体用参数*/
    public static int PARAMS_ERROR = 1902;
    /**人脸检测返回为0*/
    public static int NO_FACE = 1908;
    /**人脸检测返回不止一张人脸*/
    public static int MORE_FACE = 1909;
    /**照片过大*/
    public static int PIC_TOO_LARGE = 1952;
    /**用户未绑定人脸*/
    public static int NOT_BINDING = 1953;
    /**接口未授权*/
    public static int NOT_AUTH = 1954;
    /**HTTP请求异常*/
    public static int HTTP_ERROR = 1800;

}
