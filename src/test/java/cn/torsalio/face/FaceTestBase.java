/*
 * Gives the service-backed tests their common setup: one FaceService per test class, settings
 * rewritten before each test, and helpers that turn the library's listener calls into plain waits.
 * Each test passes answer::set as the listener, then calls await, which runs the main looper until
 * done is set or 15 seconds pass. bind and detectFaceId use that pattern for the two steps most
 * tests need first. picture builds the images whose coloured box FaceService reads as a face.
 */
package cn.torsalio.face;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import cn.torsalio.face.auth.PreferenceUtil;
import cn.torsalio.face.data.ApiConfig;
import cn.torsalio.face.data.AppPrefs;
import cn.torsalio.face.manage.DetectManage;
import cn.torsalio.face.manage.UserManage;
import cn.torsalio.face.model.ErrorMsg;
import cn.torsalio.face.model.FaceInfo;

import faceservice.FaceService;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the stand-in service per class and writes the settings as an app would. */
@RunWith(RobolectricTestRunner.class)
public abstract class FaceTestBase {
    /**
     * Static, so users, sets and faces stored by one test are still there in the next test of the
     * same class.
     */
    protected static FaceService service;
    protected Application context;
    protected PreferenceUtil prefs;

    /** What a listener received. */
    protected static class Answer<T> {
        public T value;
        public ErrorMsg error;
        /**
         * Kept apart from value because a failed call delivers a null value with an error; done
         * tells a failure from no call yet.
         */
        boolean done;

        /**
         * Its (value, error) shape lets answer::set serve as the listener for any call.
         */
        public void set(T value, ErrorMsg error) {
            this.value = value;
            this.error = error;
            this.done = true;
        }
    }

    @BeforeClass
    public static void startService() throws Exception {
        service = FaceService.start();
    }

    @AfterClass
    public static void stopService() {
        service.stop();
    }

    @Before
    public void writeSettings() throws Exception {
        // AppPrefs and PreferenceUtil are process-wide singletons; each test has a new application.
        for (Field field : new Field[]{AppPrefs.class.getDeclaredField("instance"),
                PreferenceUtil.class.getDeclaredField("util")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        context = RuntimeEnvironment.getApplication();
        // Also undoes any base URL a test pointed elsewhere, as SetManageTest does.
        ApiConfig.baseUrl = service.baseUrl();
        prefs = PreferenceUtil.newInstance(context);
        // A non-empty application id lets bindUser go ahead at once; UserManageTest clears it to
        // see the wait for authorisation.
        prefs.setApplicationId("app1");
        prefs.setToken("token1");
    }

    /** Runs the main looper until the listener has been called. */
    protected static <T> Answer<T> await(Answer<T> answer) throws InterruptedException {
        // Wall-clock limit of 15 seconds, after which the test fails with "no answer" instead of
        // hanging.
        long deadline = System.currentTimeMillis() + 15000;
        while (!answer.done && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep leaves time for the HTTP work that runs off the main looper.
            Thread.sleep(5);
        }
        if (!answer.done) {
            throw new AssertionError("no answer");
        }
        return answer;
    }

    protected void bind(String userId) throws InterruptedException {
        Answer<String> answer = new Answer<>();
        // newInstance comes before the static bindUser in every test here.
        UserManage.newInstance(context);
        UserManage.bindUser(userId, answer::set);
        // A bind counts as done only when the listener gets the same user id back.
        assertEquals(userId, await(answer).value);
    }

    protected String detectFaceId(Bitmap bitmap) throws Exception {
        Answer<FaceInfo> answer = new Answer<>();
        DetectManage.newInstance(context).getFaceRegion(bitmap, answer::set);
        // FaceService reports one face per picture, so the first is the only one.
        return await(answer).value.getFace().get(0).getFaceId();
    }

    /** A white picture with a solid box where a face would be. */
    protected static Bitmap picture(int width, int height, int color, int left, int top, int right, int bottom) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        // right and bottom are exclusive: a box from 50 to 250 fills columns and rows 50 to 249,
        // and the row stride passed to setPixels is the box width.
        int[] box = new int[(right - left) * (bottom - top)];
        Arrays.fill(box, color);
        bitmap.setPixels(box, 0, right - left, left, top, right - left, bottom - top);
        return bitmap;
    }
}
