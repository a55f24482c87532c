/*
 * Checks SetManage's face-set calls as the user "keeper". It covers creating sets, listing them by
 * tag with a start offset, updating, reading detail, deleting with and without an emptiness check,
 * and refreshing. One test swaps in a local HttpServer with a fixed reply to see how a list with
 * an incomplete entry is handled. Names differ between tests because the service keeps its state
 * for the whole class and refuses a repeated name for one user.
 */
package cn.torsalio.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import cn.torsalio.face.data.ApiConfig;
import cn.torsalio.face.manage.FaceManage;
import cn.torsalio.face.manage.SetManage;
import cn.torsalio.face.model.FaceAddInfo;
import cn.torsalio.face.model.FaceSet;
import cn.torsalio.face.model.FaceSetDetail;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class SetManageTest extends FaceTestBase {
    private SetManage sets;

    @Before
    public void bindUser() throws Exception {
        bind("keeper");
        sets = SetManage.newInstance(context);
    }

    private FaceSet create(String name, String tag) throws Exception {
        Answer<FaceSet> answer = new Answer<>();
        // userparam is built from the name so the listings below can be matched back to their set.
        sets.creatFaceSet(name, tag, "param_" + name, answer::set);
        return await(answer).value;
    }

    private int addFace(String facesetId) throws Exception {
        Answer<FaceAddInfo> answer = new Answer<>();
        // Adds one picture-detected face with person id "p" and returns the set's total.
        FaceManage.newInstance(context).addFace(picture(300, 300, Color.RED, 50, 50, 250, 250), facesetId, "p", answer::set);
        return await(answer).value.getFaceCount();
    }

    @Test
    public void createListDetailAndUpdate() throws Exception {
        FaceSet created = create("friends", "club");
        // Two sets share the tag "club" and one does not, so the tag filter should drop exactly
        // one.
        create("colleagues", "club");
        create("neighbours", "street");
        assertEquals("friends", created.getFacesetName());

        Answer<List<FaceSet>> listed = new Answer<>();
        // Start 0 gives both club sets in creation order, friends first.
        sets.getFaceSet("club", 0, listed::set);
        assertEquals(2, await(listed).value.size());
        assertEquals(created.getFacesetId(), listed.value.get(0).getFacesetId());
        assertEquals("param_friends", listed.value.get(0).getUserparam());
        Answer<List<FaceSet>> fromSecond = new Answer<>();
        // Start 1 skips the first match and leaves colleagues.
        sets.getFaceSet("club", 1, fromSecond::set);
        assertEquals(1, await(fromSecond).value.size());
        assertEquals("colleagues", fromSecond.value.get(0).getFacesetName());

        assertEquals(1, addFace(created.getFacesetId()));
        Answer<FaceSet> updated = new Answer<>();
        // A null userparam leaves the stored one unchanged, as the check two lines down shows,
        // while the tag becomes family.
        sets.updateFaceSet(created.getFacesetId(), "family", null, updated::set);
        assertEquals("family", await(updated).value.getTag());
        assertEquals("param_friends", updated.value.getUserparam());

        Answer<FaceSetDetail> detail = new Answer<>();
        sets.getFaceSetDetail(created.getFacesetId(), detail::set);
        // The face added above is counted here.
        assertEquals(1, await(detail).value.getFace_count());
        assertEquals("family", detail.value.getTag());
    }

    @Test
    public void listWithAnUnreadableEntryIsAFailure() throws Exception {
        // The second set in this reply has no tag and no userparam; the test expects the whole
        // list to fail with a null value rather than a partial list.
        byte[] body = ("{\"t_result_code\":\"0\",\"t_service_parameter\":{\"t_msg_id\":\"m1\"},\"t_data\":"
                + "[{\"resCode\":\"0\",\"facesets\":[{\"facesetId\":\"s1\",\"facesetName\":\"a\",\"tag\":\"t\","
                + "\"userparam\":\"u\"},{\"facesetId\":\"s2\",\"facesetName\":\"b\"}]}]}").getBytes("UTF-8");
        // Port 0 asks for any free port on the loopback address.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // writeSettings points baseUrl back at FaceService before the next test.
            ApiConfig.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/platform-api/service";
            Answer<List<FaceSet>> listed = new Answer<>();
            sets.getFaceSet("", 0, listed::set);

            assertNull(await(listed).value);
            assertEquals("服务器异常", listed.error.getMsg());
        } finally {
            // Stopped even when an assertion fails, so the port is not left open.
            server.stop(0);
        }
    }

    @Test
    public void existingNameIsRefused() throws Exception {
        create("twins", "");
        Answer<FaceSet> answer = new Answer<>();
        // The same name for the same user a second time: FaceService answers 1906, reported with a
        // null value.
        sets.creatFaceSet("twins", "", "", answer::set);

        assertNull(await(answer).value);
        assertEquals(1906, answer.error.getCode());
        assertEquals("Name已存在", answer.error.getMsg());
    }

    @Test
    public void deleteChecksEmptinessOnlyWhenAskedAndRefreshEmpties() throws Exception {
        String full = create("full", "").getFacesetId();
        addFace(full);

        Answer<FaceSet> refused = new Answer<>();
        // true asks for the emptiness check, so a set holding a face is refused with 1907 and
        // kept.
        sets.deleteFaceSet(full, true, refused::set);
        assertEquals(1907, await(refused).error.getCode());
        assertEquals("人脸集合中存在人脸", refused.error.getMsg());

        Answer<Boolean> refreshed = new Answer<>();
        // Refresh empties the set but keeps it, so its face count drops to 0.
        sets.refreshFaceSet(full, refreshed::set);
        assertTrue(await(refreshed).value);
        Answer<FaceSetDetail> detail = new Answer<>();
        sets.getFaceSetDetail(full, detail::set);
        assertEquals(0, await(detail).value.getFace_count());

        String other = create("other", "").getFacesetId();
        addFace(other);
        Answer<FaceSet> deleted = new Answer<>();
        // Without the flag no emptiness check is made, so a set holding a face is deleted and its
        // name returned.
        sets.deleteFaceSet(other, deleted::set);
        assertEquals("other", await(deleted).value.getFacesetName());
        Answer<Boolean> gone = new Answer<>();
        // The set is gone, so refresh fails with 1905 and a false value.
        sets.refreshFaceSet(other, gone::set);
        assertFalse(await(gone).value);
        assertEquals(1905, gone.error.getCode());
    }
}
