/*
 * Checks DetectManage against the service using solid-colour pictures: a large picture with
 * landmarks and attributes, a small picture without them, two overlapping calls on one instance,
 * and a picture with no face. The common rule is that positions and landmarks are reported in the
 * caller's pixels, whatever scale the picture was sent at.
 */
package cn.torsalio.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import cn.torsalio.face.manage.DetectManage;
import cn.torsalio.face.model.Face;
import cn.torsalio.face.model.FaceInfo;
import cn.torsalio.face.model.FaceLandmark;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class DetectManageTest extends FaceTestBase {

    @Before
    public void bindUser() throws Exception {
        // Binds a user for every test, since detection refuses calls that have no bound user.
        bind("detector");
    }

    @Test
    public void largePictureIsScaledAndPositionsComeBackInOriginalPixels() throws Exception {
        Answer<FaceInfo> answer = new Answer<>();
        // 1440x1080 is sent as 720x540; the box becomes (150,100)-(350,300) there.
        DetectManage.newInstance(context).getFaceRegion(
                picture(1440, 1080, Color.RED, 300, 200, 700, 600), true, true, answer::set);

        assertEquals(0, await(answer).error.getCode());
        assertEquals(1, answer.value.getFaceNum());
        Face face = answer.value.getFace().get(0);
        // Edges are compared within 4 pixels because they were found in the half-size picture and
        // then doubled back.
        assertEquals(200, face.getPosition().getTop(), 4);
        assertEquals(300, face.getPosition().getLeft(), 4);
        assertEquals(598, face.getPosition().getBottom(), 4);
        assertEquals(698, face.getPosition().getRight(), 4);
        // Landmarks were requested, so there must be five points, each inside the drawn box in
        // original pixels.
        assertEquals(5, face.getLandmark().size());
        for (FaceLandmark mark : face.getLandmark()) {
            assertTrue(mark.getX() > 300 && mark.getX() < 700 && mark.getY() > 200 && mark.getY() < 600);
        }
        assertTrue(face.getAttribute().getAge() > 0);
        // With attributes requested, the two gender shares must add up to 1 within 0.011.
        assertEquals(1.0, face.getAttribute().getGender().get(0) + face.getAttribute().getGender().get(1), 0.011);
    }

    @Test
    public void smallPictureWithoutAttributes() throws Exception {
        Answer<FaceInfo> answer = new Answer<>();
        // The short overload requests neither landmarks nor attributes, which is why the test
        // expects age -1 and both shares at 0.0.
        DetectManage.newInstance(context).getFaceRegion(
                picture(640, 480, Color.BLUE, 100, 50, 300, 250), answer::set);

        Face face = await(answer).value.getFace().get(0);
        // A tighter tolerance of 2 applies here than in the 1440x1080 case.
        assertEquals(50, face.getPosition().getTop(), 2);
        assertEquals(100, face.getPosition().getLeft(), 2);
        assertEquals(-1.0, face.getAttribute().getAge(), 0);
        assertEquals(Arrays.asList(0.0, 0.0), face.getAttribute().getGender());
    }

    @Test
    public void overlappingCallsOnOneInstanceKeepTheirOwnScale() throws Exception {
        DetectManage detect = DetectManage.newInstance(context);
        Answer<FaceInfo> large = new Answer<>();
        // Both calls on the same instance are started before either answer is awaited; the test
        // fails if one call's scale factor leaks into the other's positions.
        detect.getFaceRegion(picture(1440, 1080, Color.RED, 300, 200, 700, 600), large::set);
        Answer<FaceInfo> small = new Answer<>();
        detect.getFaceRegion(picture(640, 480, Color.BLUE, 100, 50, 300, 250), small::set);

        assertEquals(300, await(large).value.getFace().get(0).getPosition().getLeft(), 4);
        assertEquals(100, await(small).value.getFace().get(0).getPosition().getLeft(), 2);
    }

    @Test
    public void pictureWithoutFaceGivesTheServiceMessage() throws Exception {
        Answer<FaceInfo> answer = new Answer<>();
        // A 10x10 white box on a white picture, which is expected to yield no face.
        DetectManage.newInstance(context).getFaceRegion(
                picture(200, 200, Color.WHITE, 0, 0, 10, 10), answer::set);

        // The service's own code and message are passed through to the listener, and value stays
        // null.
        assertNull(await(answer).value);
        assertEquals(1908, answer.error.getCode());
        assertEquals("图片中未检测到人脸", answer.error.getMsg());
    }
}
