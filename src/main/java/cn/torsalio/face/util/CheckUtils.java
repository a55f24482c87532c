/*
 * Treats a result code as success only when it equals the string "0".
 */
package cn.torsalio.face.util;

public class CheckUtils
{
    public static boolean checkCode(String code)
    {
        if (code.equals("0"))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
}
