/*
 * Drives the library end to end the way an app would: it points ApiConfig at a local FaceService,
 * stores the developer id and token, binds a user, creates a face set, enrolls one synthetic
 * picture and then searches the set with a larger copy of it. Every library call answers through a
 * listener, so each step fills a Result and waitFor pumps the main looper until that answer
 * arrives. The steps must run in this order because each one needs what the previous one left: a
 * bound user, then the facesetId that addFace and faceSearch address.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import cn.torsalio.face.auth.PreferenceUtil;
import cn.torsalio.face.data.ApiConfig;
import cn.torsalio.face.manage.FaceManage;
import cn.torsalio.face.manage.SearchManage;
import cn.torsalio.face.manage.SetManage;
import cn.torsalio.face.manage.UserManage;
import cn.torsalio.face.model.ErrorMsg;
import cn.torsalio.face.model.FaceAddInfo;
import cn.torsalio.face.model.FacePosition;
import cn.torsalio.face.model.FaceSearchInfo;
import cn.torsalio.face.model.FaceSet;
import cn.torsalio.face.model.ResultFace;

import faceservice.FaceService;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The library used as an app would, with Robolectric as the Android host and the stand-in face
 * service from stubs/ in place of the remote one. Run: mvn -B test -Dtest=FaceSdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class FaceSdkExample {

    /** What one listener received. */
    static class Result<T> {
        T value;
        /**
         * A listener supplies an ErrorMsg on success too, with code 0, so a non-null error is how
         * waitFor knows the answer has arrived.
         */
        ErrorMsg error;

        /**
         * Has the listeners' (value, error) shape, so a method reference such as created::set can
         * be passed as the callback.
         */
        void set(T value, ErrorMsg error) {
            this.value = value;
            this.error = error;
        }
    }

    @Test
    public void run() throws Exception {
        // Started first because its baseUrl feeds ApiConfig; the finally block stops it even when
        // a step throws.
        FaceService service = FaceService.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // The app's settings: where the service is, the developer id and the access token.
            ApiConfig.baseUrl = service.baseUrl();
            PreferenceUtil prefs = PreferenceUtil.newInstance(app);
            prefs.setApplicationId("demo_app");
            prefs.setToken("demo_token");

            Result<String> bound = new Result<>();
            // UserManage is given the context through newInstance and then used through static
            // calls, so this line must come before bindUser.
            UserManage.newInstance(app);
            UserManage.bindUser("demo_user", bound::set);
            print("bindUser", waitFor(bound), "userId=" + bound.value);

            Result<FaceSet> created = new Result<>();
            SetManage.newInstance(app).creatFaceSet("demo_set", "demo", "example", created::set);
            waitFor(created);
            // The id the service assigned to the new set; both addFace and faceSearch name the set
            // by it.
            String facesetId = created.value.getFacesetId();
            print("creatFaceSet", created.error, "facesetId=" + facesetId);

            // Two pictures of the same "face": a skin-coloured box on a plain background.
            int skin = Color.rgb(224, 172, 138);
            // Enrolled picture: 640x480 with a 200x240 box whose top-left corner is at (220,120).
            Bitmap enrolled = picture(640, 480, skin, 220, 120, 420, 360);
            // Probe picture: exactly twice the size, 1280x960, with a 400x480 box at (700,300), so
            // it has the same colour and proportions but another scale and place.
            Bitmap probe = picture(1280, 960, skin, 700, 300, 1100, 780);

            Result<FaceAddInfo> added = new Result<>();
            FaceManage.newInstance(app).addFace(enrolled, facesetId, "person_1", added::set);
            print("addFace", waitFor(added), "added=" + added.value.getAddCount()
                    + " faceCount=" + added.value.getFaceCount());

            Result<FaceSearchInfo> found = new Result<>();
            SearchManage.newInstance(app).faceSearch(probe, facesetId, 1, found::set);
            print("faceSearch", waitFor(found), "probe faceId=" + found.value.getSearchFace().getFaceId()
                    + " position=" + position(found.value.getSearchFace().getPosition()));
            // One entry per candidate face found in the set, each with its own confidence.
            for (ResultFace face : found.value.getResultFace()) {
                System.out.println("  match faceId=" + face.getFaceId() + " personId=" + face.getPersonId()
                        + " confidence=" + face.getConfidence());
            }
        } finally {
            service.stop();
        }
    }

    /** Listeners run on the main looper: let it run until the answer is in. */
    private static ErrorMsg waitFor(Result<?> result) throws InterruptedException {
        // Fifteen seconds of wall-clock time; if no answer comes by then, the method returns null.
        long deadline = System.currentTimeMillis() + 15000;
        while (result.error == null && System.currentTimeMillis() < deadline) {
            // Robolectric runs main-looper tasks only when told to, so idle() delivers any posted
            // listener callback; the short sleep gives work on other threads time to post it.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.error;
    }

    private static void print(String call, ErrorMsg error, String details) {
        System.out.println(call + ": code=" + error.getCode() + " msg=" + error.getMsg() + " " + details);
    }

    private static String position(FacePosition p) {
        // Printed as [top, left, bottom, right], which is not the left-first order that picture()
        // takes.
        return Arrays.toString(new int[]{p.getTop(), p.getLeft(), p.getBottom(), p.getRight()});
    }

    private static Bitmap picture(int width, int height, int color, int left, int top, int right, int bottom) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Paints the whole bitmap in the background colour first, so that only the box is
        // overwritten afterwards.
        bitmap.eraseColor(Color.rgb(40, 60, 90));
        // One int per pixel of the box, with right and bottom exclusive: the 200x240 enrolled box
        // needs 48000 ints.
        int[] box = new int[(right - left) * (bottom - top)];
        Arrays.fill(box, color);
        // The stride equals the box width because the box rows are packed one after another; the
        // box must lie inside the bitmap or setPixels throws.
        bitmap.setPixels(box, 0, right - left, left, top, right - left, bottom - top);
        return bitmap;
    }
}
