/*
 * Drives each manager down its failure paths: no bound user, an empty developer id, empty
 * arguments, a user the service does not know, an empty token that should lead to a re-auth
 * broadcast, and no server listening at all. Local checks must answer through the listener
 * synchronously, before anything is sent, so their results can be read the moment the calls
 * return. Errors from the service or the network arrive later and are collected with await.
 */
package cn.torsalio.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;

import cn.torsalio.face.data.ApiConfig;
import cn.torsalio.face.manage.CompareManage;
import cn.torsalio.face.manage.DetectManage;
import cn.torsalio.face.manage.FaceManage;
import cn.torsalio.face.manage.SearchManage;
import cn.torsalio.face.manage.SetManage;
import cn.torsalio.face.manage.UserManage;
import cn.torsalio.face.model.ErrorCode;
import cn.torsalio.face.model.ErrorMsg;
import cn.torsalio.face.model.Face;
import cn.torsalio.face.model.FaceSetDetail;
import cn.torsalio.face.model.FaceSet;
import cn.torsalio.face.util.Tag;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ErrorPathTest extends FaceTestBase {

    /** Makes one call on each manager; each listener adds the message it got. */
    private List<ErrorMsg> callEachManager() {
        // A plain list is enough because every refusal collected here arrives inside the call
        // itself; an answer that arrived later would be missed by the size checks.
        List<ErrorMsg> errors = new ArrayList<>();
        DetectManage.newInstance(context).getFaceRegion(picture(100, 100, Color.RED, 10, 10, 50, 50),
                (value, error) -> errors.add(error));
        CompareManage.newInstance(context).faceCompare("face1", "face2", (value, error) -> errors.add(error));
        SearchManage.newInstance(context).faceSearch("face1", "set1", 1, (value, error) -> errors.add(error));
        // An empty first argument and 0 pass getFaceSet's argument checks, so only the binding or
        // developer-id check can refuse this call.
        SetManage.newInstance(context).getFaceSet("", 0, (value, error) -> errors.add(error));
        FaceManage.newInstance(context).getFaceDetail("face1", false, (value, error) -> errors.add(error));
        return errors;
    }

    @Test
    public void everyCallNeedsABoundUser() {
        List<ErrorMsg> errors = callEachManager();
        // All five managers must answer with the binding error, without await, so none of them
        // sent a request.
        assertEquals(5, errors.size());
        for (ErrorMsg error : errors) {
            assertEquals(ErrorCode.NOT_BINDING, error.getCode());
            assertEquals("用户暂未绑定", error.getMsg());
        }
    }

    @Test
    public void everyCallNeedsTheDeveloperId() {
        // A user is now bound but the application id is empty, so every call must answer NOT_AUTH
        // instead.
        prefs.setUserId("user_1");
        prefs.setApplicationId("");
        List<ErrorMsg> errors = callEachManager();
        assertEquals(5, errors.size());
        for (ErrorMsg error : errors) {
            assertEquals(ErrorCode.NOT_AUTH, error.getCode());
            assertEquals("SDK暂未授权，请检测授权设置", error.getMsg());
        }
    }

    @Test
    public void emptyArgumentsAreRefusedBeforeSending() {
        prefs.setUserId("user_1");
        List<String> messages = new ArrayList<>();
        // Each call fails a different argument check; the list must follow the call order, which
        // shows each answer came before the next call started.
        DetectManage.newInstance(context).getFaceRegion(null, (value, error) -> messages.add(error.getMsg()));
        SearchManage.newInstance(context).faceSearch(picture(10, 10, Color.RED, 1, 1, 5, 5), "", 1,
                (value, error) -> messages.add(error.getMsg()));
        SetManage.newInstance(context).creatFaceSet("", "", "", (value, error) -> messages.add(error.getMsg()));
        FaceManage faces = FaceManage.newInstance(context);
        // addFace with an empty list of ids gets the same message as faceAnalyze with null.
        faces.addFace(new ArrayList<String>(), "set1", (value, error) -> messages.add(error.getMsg()));
        faces.faceAnalyze(null, (value, error) -> messages.add(error.getMsg()));

        assertEquals(List.of("图片样本为空", "facesetId参数不能为空", "facesetName参数不能为空",
                "faceId参数不能为空", "faceId参数不能为空"), messages);
    }

    @Test
    public void userUnknownToTheServiceGetsTheServiceMessage() throws Exception {
        // ghost was never bound on the service, so the request goes out and the service's code,
        // message and message id come back unchanged.
        prefs.setUserId("ghost");
        Answer<List<FaceSet>> answer = new Answer<>();
        SetManage.newInstance(context).getFaceSet("", 0, answer::set);

        assertNull(await(answer).value);
        assertEquals(1953, answer.error.getCode());
        assertEquals("用户未绑定", answer.error.getMsg());
        assertNotNull(answer.error.getMsg_id());
    }

    @Test
    public void resultCode100SendsTheReAuthBroadcast() throws Exception {
        prefs.setUserId("user_1");
        // An empty token should make the service answer with result code 100; the library must
        // then report the error and also send exactly one broadcast to Tag.RECEIVER with the extra
        // action set to reAuth.
        prefs.setToken("");
        Answer<FaceSetDetail> answer = new Answer<>();
        SetManage.newInstance(context).getFaceSetDetail("set1", answer::set);

        assertNull(await(answer).value);
        assertEquals(1900, answer.error.getCode());
        assertEquals("服务器异常", answer.error.getMsg());
        List<Intent> broadcasts = shadowOf(context).getBroadcastIntents();
        assertEquals(1, broadcasts.size());
        assertEquals(Tag.RECEIVER, broadcasts.get(0).getAction());
        assertEquals("reAuth", broadcasts.get(0).getStringExtra("action"));
    }

    @Test
    public void noServiceListeningGivesTheHttpError() throws Exception {
        // Port 0 lets the system pick a free port; the socket closes when the try block ends, so
        // nothing listens there afterwards and every request fails to connect.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ApiConfig.baseUrl = "http://127.0.0.1:" + socket.getLocalPort() + "/platform-api/service";
        }
        Answer<String> bound = new Answer<>();
        // newInstance must come before the static bindUser call.
        UserManage.newInstance(context);
        UserManage.bindUser("user_1", bound::set);
        assertNull(await(bound).value);
        assertEquals(ErrorCode.HTTP_ERROR, bound.error.getCode());

        // A user is set directly in the preferences so that faceAnalyze passes the local checks
        // and actually tries to reach the closed port.
        prefs.setUserId("user_1");
        Answer<List<Face>> analysed = new Answer<>();
        FaceManage.newInstance(context).faceAnalyze(Collections.singletonList("face1"), analysed::set);
        assertEquals(ErrorCode.HTTP_ERROR, await(analysed).error.getCode());
        assertEquals("http链接错误", analysed.error.getMsg());
    }
}
