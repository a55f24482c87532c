/*
 * Checks SearchManage against a face set holding three faces: a red, a blue and a green box, each
 * added by picture with its colour as person id. FaceService ranks set members by confidence,
 * which is 1 minus the mean absolute difference of the two box colour signatures over 255. So a
 * probe box of the same solid colour scores about 1, and any other of these colours scores 1 −
 * 170/255 ≈ 1/3.
 */
package cn.torsalio.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import cn.torsalio.face.manage.FaceManage;
import cn.torsalio.face.manage.SearchManage;
import cn.torsalio.face.manage.SetManage;
import cn.torsalio.face.model.FaceAddInfo;
import cn.torsalio.face.model.FaceSearchInfo;
import cn.torsalio.face.model.FaceSet;
import cn.torsalio.face.model.ResultFace;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class SearchManageTest extends FaceTestBase {
    private String facesetId;

    @Before
    public void fillAFaceSet() throws Exception {
        bind("searcher");
        Answer<FaceSet> created = new Answer<>();
        SetManage.newInstance(context).creatFaceSet("people" + System.nanoTime(), "", "", created::set);
        facesetId = await(created).value.getFacesetId();
        FaceManage faces = FaceManage.newInstance(context);
        int[] colors = {Color.RED, Color.BLUE, Color.GREEN};
        String[] persons = {"red", "blue", "green"};
        for (int i = 0; i < colors.length; i++) {
            Answer<FaceAddInfo> added = new Answer<>();
            faces.addFace(picture(400, 300, colors[i], 100, 50, 300, 250), facesetId, persons[i], added::set);
            // Counts 1, 2 and 3 show that each add reached the set before the next.
            assertEquals(i + 1, await(added).value.getFaceCount());
        }
    }

    @Test
    public void byImageRanksTheMatchingFaceFirst() throws Exception {
        Answer<FaceSearchInfo> answer = new Answer<>();
        // Asks for the best 2 of 3; the probe picture is larger than the stored ones, but a solid
        // box gives the same colour signature at any size.
        SearchManage.newInstance(context).faceSearch(
                picture(1440, 1080, Color.BLUE, 300, 200, 700, 600), facesetId, 2, answer::set);

        List<ResultFace> results = await(answer).value.getResultFace();
        assertEquals(2, results.size());
        assertEquals("blue", results.get(0).getPersonId());
        assertEquals(1.0, results.get(0).getConfidence(), 0.02);
        assertTrue(results.get(1).getConfidence() < results.get(0).getConfidence());
        // The probe's position comes back in the sent picture's own pixels: box left edge 300,
        // last row 599, each checked within a tolerance of 4.
        assertEquals(300, answer.value.getSearchFace().getPosition().getLeft(), 4);
        assertEquals(598, answer.value.getSearchFace().getPosition().getBottom(), 4);
    }

    @Test
    public void overlappingSearchesOnOneInstanceKeepTheirOwnScale() throws Exception {
        SearchManage search = SearchManage.newInstance(context);
        Answer<FaceSearchInfo> large = new Answer<>();
        // Both searches are sent before either answer is awaited, so both are in flight on the
        // same instance at once; each result must still match the size of its own picture.
        search.faceSearch(picture(1440, 1080, Color.RED, 300, 200, 700, 600), facesetId, 1, large::set);
        Answer<FaceSearchInfo> small = new Answer<>();
        search.faceSearch(picture(400, 300, Color.GREEN, 100, 50, 300, 250), facesetId, 1, small::set);

        assertEquals(300, await(large).value.getSearchFace().getPosition().getLeft(), 4);
        assertEquals(100, await(small).value.getSearchFace().getPosition().getLeft(), 2);
    }

    @Test
    public void byFaceIdWithTopNumBelowOneGivesTheBestMatch() throws Exception {
        Answer<FaceSearchInfo> byImage = new Answer<>();
        SearchManage search = SearchManage.newInstance(context);
        search.faceSearch(picture(400, 300, Color.GREEN, 100, 50, 300, 250), facesetId, 1, byImage::set);
        // FaceService stores the probe's face during the search, so its id can be searched by id
        // next.
        String probe = await(byImage).value.getSearchFace().getFaceId();

        Answer<FaceSearchInfo> answer = new Answer<>();
        // A top count of 0 still yields one result, the best match.
        search.faceSearch(probe, facesetId, 0, answer::set);

        List<ResultFace> results = await(answer).value.getResultFace();
        assertEquals(1, results.size());
        assertEquals("green", results.get(0).getPersonId());
    }
}
