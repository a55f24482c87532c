/*
 * Checks CompareManage with a user bound through FaceTestBase: comparing two face ids, an image
 * against a face id, two images of different sizes, and empty ids refused before any request. The
 * pictures are solid-colour boxes, so boxes of the same colour are expected to compare at
 * confidence 1.0 whatever their size or place.
 */
package cn.torsalio.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import cn.torsalio.face.manage.CompareManage;
import cn.torsalio.face.model.CompareFaceInfo;
import cn.torsalio.face.model.FaceCompare;
import cn.torsalio.face.model.ErrorCode;

import org.junit.Before;
import org.junit.Test;

public class CompareManageTest extends FaceTestBase {
    private CompareManage compare;

    @Before
    public void bindUser() throws Exception {
        // Binds its own user before every test, since the managers refuse calls that have no bound
        // user.
        bind("comparer");
        compare = CompareManage.newInstance(context);
    }

    @Test
    public void byTwoFaceIds() throws Exception {
        // sameRed is a red box of the same size placed elsewhere in a larger picture, while green
        // differs from red only in its colour.
        String red = detectFaceId(picture(400, 300, Color.RED, 100, 50, 300, 250));
        String sameRed = detectFaceId(picture(500, 400, Color.RED, 200, 100, 400, 300));
        String green = detectFaceId(picture(400, 300, Color.GREEN, 100, 50, 300, 250));

        Answer<FaceCompare> same = new Answer<>();
        // Both comparisons are started before either answer is awaited, so each listener must get
        // its own answer.
        compare.faceCompare(red, sameRed, same::set);
        Answer<FaceCompare> other = new Answer<>();
        compare.faceCompare(red, green, other::set);

        assertEquals(1.0, await(same).value.getConfidence(), 0);
        // Only an upper bound on the confidence is fixed for different colours, not an exact
        // value.
        assertTrue(await(other).value.getConfidence() < 0.8);
    }

    @Test
    public void byImageAndFaceId() throws Exception {
        String red = detectFaceId(picture(400, 300, Color.RED, 100, 50, 300, 250));
        Answer<FaceCompare> answer = new Answer<>();
        compare.faceCompare(picture(1440, 720, Color.RED, 400, 200, 800, 600), red, answer::set);

        assertEquals(1.0, await(answer).value.getConfidence(), 0);
        CompareFaceInfo info = answer.value.getFaceInfo().get(0);
        assertTrue(info.getImgId().length() > 0);
        // Positions come back in the pixels of the image that was passed in: the box drawn at top
        // 200 and right 800 is expected near 200 and 798.
        assertEquals(200, info.getPosition().getTop(), 4);
        assertEquals(798, info.getPosition().getRight(), 4);
    }

    @Test
    public void byTwoImagesEachScaledByItsOwnFactor() throws Exception {
        Answer<FaceCompare> answer = new Answer<>();
        compare.faceCompare(picture(1440, 1080, Color.BLUE, 300, 200, 700, 600),
                picture(600, 400, Color.BLUE, 100, 100, 300, 300), answer::set);

        // The 1440x1080 picture and the 600x400 picture may be scaled by different factors, yet
        // each face's left edge must come back in its own image's pixels, near 300 and 100.
        assertEquals(1.0, await(answer).value.getConfidence(), 0.02);
        assertEquals(2, answer.value.getFaceInfo().size());
        assertEquals(300, answer.value.getFaceInfo().get(0).getPosition().getLeft(), 4);
        assertEquals(100, answer.value.getFaceInfo().get(1).getPosition().getLeft(), 2);
    }

    @Test
    public void emptyFaceIdNamesTheEmptyArgument() {
        Answer<FaceCompare> first = new Answer<>();
        compare.faceCompare("", "face2", first::set);
        Answer<FaceCompare> second = new Answer<>();
        compare.faceCompare("face1", "", second::set);

        // No await here: the argument check answers inside faceCompare, before any request is
        // sent, so the listener has already run when faceCompare returns.
        assertNull(first.value);
        assertEquals(ErrorCode.NOT_PARAMS, first.error.getCode());
        assertEquals("faceId1参数不能为空", first.error.getMsg());
        // The two messages differ only in the name of the empty argument.
        assertEquals("faceId2参数不能为空", second.error.getMsg());
    }
}
