/*
 * Holds the mutable base URL that FaceApi prefixes to its timing request.
 */
package cn.torsalio.face.data;

public class ApiConfig {
    public static String baseUrl = "http://api.example:8082/platform-api/service";
}
