package cn.torsalio.face.util.json;

/**
   从JSON生成串的JAVA对象来实现这个接口
 */
public interface JSONString {

	/**
	 * @return JSON格式字符串。
	 */
	public String toJSONString();
}
