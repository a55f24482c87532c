/*
 * Tests the library's helpers on their own, with no service. It covers bitmap scaling and JPEG
 * encoding in BitmapUtil, JsonUtil's wrapping and list parsing, and JsonData's parsing of face
 * replies. It also checks the request envelope from ParamsUtil and the broadcast from
 * AuthReceiver. Robolectric supplies the Android Bitmap, Base64 and broadcast machinery.
 */
package cn.torsalio.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import cn.torsalio.face.auth.AuthReceiver;
import cn.torsalio.face.auth.JsonData;
import cn.torsalio.face.auth.ParamsUtil;
import cn.torsalio.face.auth.PreferenceUtil;
import cn.torsalio.face.model.Face;
import cn.torsalio.face.model.FaceInfo;
import cn.torsalio.face.model.PicCompress;
import cn.torsalio.face.util.BitmapUtil;
import cn.torsalio.face.util.JsonUtil;
import cn.torsalio.face.util.Tag;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void bitmapUtilEncodesJpegAndScales() {
        Bitmap bitmap = Bitmap.createBitmap(1001, 801, Bitmap.Config.ARGB_8888);
        // Half of 1001 × 801 is 500.5 × 400.5; the checks expect 500 × 400, so fractional pixels
        // are dropped.
        Bitmap half = BitmapUtil.compressSize(bitmap, 0.5);
        assertEquals(500, half.getWidth());
        assertEquals(400, half.getHeight());

        PicCompress compress = BitmapUtil.bitmapToCompress(half);
        byte[] jpeg = Base64.decode(compress.getPic(), Base64.DEFAULT);
        // The size string is the JPEG's length in whole kilobytes, rounded down: 5000 bytes would
        // read "4".
        assertEquals(String.valueOf(jpeg.length / 1024), compress.getSize());
        assertEquals(500, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
        // A null bitmap gives a PicCompress with a null picture, not an exception.
        assertNull(BitmapUtil.bitmapToCompress(null).getPic());

        // The 1001-wide picture comes back 1000 wide and in RGB_565.
        Bitmap even = BitmapUtil.checkBit(bitmap);
        assertEquals(1000, even.getWidth());
        assertEquals(Bitmap.Config.RGB_565, even.getConfig());
        assertTrue(BitmapUtil.getPicSize(half) > 0);
    }

    @Test
    public void jsonUtilWrapsAndListsValues() throws Exception {
        Map<String, Object> data = Collections.singletonMap("k", "v");
        assertEquals("v", JsonUtil.toObjectJson("data", data).getJSONObject("data").getString("k"));
        // Each element becomes its text, JSON null included as "null"; null input gives an empty
        // list, and unparseable input gives null.
        assertEquals(Arrays.asList("1", "a", "null"), JsonUtil.jsonToList("[1,\"a\",null]"));
        assertTrue(JsonUtil.jsonToList(null).isEmpty());
        assertNull(JsonUtil.jsonToList("{"));
    }

    @Test
    public void jsonDataParsesTheOtherVersionsResults() throws Exception {
        String faces = "{\"faces\":[{\"faceId\":\"f\",\"imgId\":\"i\",\"personId\":\"p\",\"tag\":\"t\","
                + "\"position\":[10,20,30,40],\"landmark\":[2,4],\"facesets\":[\"s\"],\"url\":\"u\"}]}";
        // At scale 0.5 the raw values are divided by the scale: position's second value 20 / 0.5
        // gives left 40, and landmark y 4 / 0.5 gives 8; with no age in the reply, the age is -1.
        FaceInfo info = JsonData.getFaceInfo2(faces, 0.5);
        Face face = info.getFace().get(0);
        assertEquals(40, face.getPosition().getLeft());
        assertEquals(8, face.getLandmark().get(0).getY());
        assertEquals(-1.0, face.getAttribute().getAge(), 0);

        assertEquals(Collections.singletonList("s"), JsonData.getFaceDetailInfo(faces).getFacesets());
        List<Face> analysed = JsonData.AnalyzeInfo(faces);
        // AnalyzeInfo applies no scale, so the left edge is the raw 20.
        assertEquals(20, analysed.get(0).getPosition().getLeft());
    }

    @Test
    public void paramsUtilBuildsTheEnvelopeAndAuthReceiverBroadcasts() {
        Application context = RuntimeEnvironment.getApplication();
        // Run status 1 shows up as t_test_flag "1" below.
        PreferenceUtil.newInstance(context).setRunStatus(1);
        Map<String, Object> params = ParamsUtil.postFaceRequest(context, "dev1", "body", 12);

        assertEquals("dev1", params.get("t_business_id"));
        assertEquals("1", params.get("t_test_flag"));
        // The local time is passed through as given, as an Integer.
        assertEquals(12, params.get("t_local_time"));
        // The session id is 32 lowercase hex characters, the message id 33 and the request time 14
        // digits.
        assertTrue(((String) params.get("t_session_id")).matches("[0-9a-f]{32}"));
        assertTrue(((String) params.get("t_msg_id")).matches("[0-9a-f]{33}"));
        assertTrue(((String) params.get("t_request_time")).matches("\\d{14}"));

        // Robolectric records sent broadcasts, so the one reAuth sends can be read back.
        AuthReceiver.reAuth(context);
        Intent intent = shadowOf(context).getBroadcastIntents().get(0);
        assertEquals(Tag.RECEIVER, intent.getAction());
        assertEquals("stop", intent.getStringExtra("action"));
    }
}
