/*
 * Unchecked JSON error; the cause constructor reuses the cause's message.
 */
package cn.torsalio.face.util.json;

public class JSONException2 extends RuntimeException {
	
    
    public JSONException2(String message) {
        super(message);
    }
    
    public JSONException2(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
