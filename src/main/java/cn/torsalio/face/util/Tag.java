/*
 * Holds a version string and a receiver name as static fields.
 */
package cn.torsalio.face.util;

public class Tag {
	
	public static String VERSION = "V2.0.1";
	public static String RECEIVER= "cn.torsalio.sdk";

}
