/*
 * Checks FaceManage's face-level calls against the FaceService that FaceTestBase starts. It covers
 * adding faces to a set by detected face id or by picture with a person id, listing and deleting
 * them, naming a face, and reading its detail and analysis. Before each test the user "collector"
 * is bound and then a new face set is created. That order matters because FaceService refuses
 * every operation except add_user from a user it has not seen, with code 1953. Every call is
 * asynchronous: its listener fills an Answer, and await pumps the main looper until that happens.
 */
package cn.torsalio.face;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import cn.torsalio.face.manage.FaceManage;
import cn.torsalio.face.manage.SetManage;
import cn.torsalio.face.model.Face;
import cn.torsalio.face.model.FaceAddInfo;
import cn.torsalio.face.model.FaceDeleteInfo;
import cn.torsalio.face.model.FaceDetail;
import cn.torsalio.face.model.FaceSet;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class FaceManageTest extends FaceTestBase {
    private FaceManage faces;
    private String facesetId;

    @Before
    public void createAFaceSet() throws Exception {
        bind("collector");
        faces = FaceManage.newInstance(context);
        Answer<FaceSet> created = new Answer<>();
        // The service lives for the whole class and refuses a second set of the same name for one
        // user (1906), so the nanoTime suffix keeps each test's set distinct.
        SetManage.newInstance(context).creatFaceSet("set" + System.nanoTime(), "", "", created::set);
        facesetId = await(created).value.getFacesetId();
    }

    @Test
    public void addByIdsCountsAddedAndTotalThenDelete() throws Exception {
        // The two pictures differ only in the colour of the box, which is what FaceService treats
        // as the face, so they give two different face ids.
        String first = detectFaceId(picture(300, 300, Color.RED, 50, 50, 250, 250));
        String second = detectFaceId(picture(300, 300, Color.BLUE, 50, 50, 250, 250));

        Answer<FaceAddInfo> once = new Answer<>();
        faces.addFace(Collections.singletonList(first), facesetId, once::set);
        assertEquals(1, await(once).value.getAddCount());
        Answer<FaceAddInfo> both = new Answer<>();
        // first is already in the set and is skipped, so only second counts as added, while the
        // face count reports the total of 2.
        faces.addFace(Arrays.asList(first, second), facesetId, both::set);
        assertEquals(1, await(both).value.getAddCount());
        assertEquals(2, both.value.getFaceCount());

        Answer<List<String>> ids = new Answer<>();
        faces.getFaceId(facesetId, ids::set);
        // Ids come back in the order they were added.
        assertEquals(Arrays.asList(first, second), await(ids).value);

        Answer<FaceDeleteInfo> deleted = new Answer<>();
        faces.deleteFace(Collections.singletonList(first), facesetId, deleted::set);
        assertEquals(1, await(deleted).value.getDeleteCount());
        assertEquals(1, deleted.value.getFaceCount());
    }

    @Test
    public void addByImageKeepsThePersonId() throws Exception {
        Answer<FaceAddInfo> added = new Answer<>();
        faces.addFace(picture(300, 300, Color.RED, 50, 50, 250, 250), facesetId, "alice", added::set);
        assertEquals(1, await(added).value.getAddCount());
        Answer<FaceAddInfo> other = new Answer<>();
        faces.addFace(picture(300, 300, Color.BLUE, 50, 50, 250, 250), facesetId, "bob", other::set);
        assertEquals(2, await(other).value.getFaceCount());

        Answer<List<String>> alice = new Answer<>();
        faces.getFaceId(facesetId, "alice", alice::set);
        assertEquals(1, await(alice).value.size());
    }

    @Test
    public void detailsPersonIdAndAnalysis() throws Exception {
        // The box spans x 100 to 400 of an 800-wide picture; scaled to 720 wide, its left edge is
        // 100 × 720 / 800 = 90, the value checked below.
        String faceId = detectFaceId(picture(800, 400, Color.RED, 100, 40, 400, 340));
        // Puts the face in the set so that the detail below lists this set under facesets.
        faces.addFace(Collections.singletonList(faceId), facesetId, new Answer<FaceAddInfo>()::set);

        Answer<FaceDetail> named = new Answer<>();
        faces.setFaceInfo(faceId, "carol", "friend", named::set);
        assertEquals("carol", await(named).value.getPersonId());

        Answer<FaceDetail> detail = new Answer<>();
        // true asks for the image URL, which FaceService serves as the JPEG that was sent; false
        // leaves the url out, so getUrl gives null.
        faces.getFaceDetail(faceId, true, detail::set);
        FaceDetail face = await(detail).value;
        assertEquals("carol", face.getPersonId());
        assertEquals("friend", face.getTag());
        assertEquals(Collections.singletonList(facesetId), face.getFacesets());
        // The position is in the pixels of the picture that was sent (720 wide).
        assertEquals(90, face.getPosition().getLeft(), 3);
        try (InputStream in = new URL(face.getUrl()).openStream()) {
            byte[] jpeg = in.readAllBytes();
            // 0xFF 0xD8 is the JPEG start-of-image marker.
            assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(jpeg, 2));
        }
        Answer<FaceDetail> withoutUrl = new Answer<>();
        faces.getFaceDetail(faceId, false, withoutUrl::set);
        assertNull(await(withoutUrl).value.getUrl());

        Answer<List<Face>> analysed = new Answer<>();
        faces.faceAnalyze(Collections.singletonList(faceId), analysed::set);
        Face analysis = await(analysed).value.get(0);
        assertEquals(faceId, analysis.getFaceId());
        assertTrue(analysis.getAttribute().getAge() > 0);
        // FaceService gives the first gender share as blue / (red + blue) summed over the box; a
        // pure red box has no blue, so 0 / (255 × 16) = 0.
        assertEquals(0.0, analysis.getAttribute().getGender().get(0), 0.02);
        // Five points: two eyes, the nose tip and two mouth corners.
        assertEquals(5, analysis.getLandmark().size());
    }
}
