/*
 * Checks UserManage.bindUser in five cases. A successful bind stores the user id and later reports
 * its time to the service. An already known user still counts as bound. Bad ids are refused with
 * fixed codes and nothing is stored. A missing application id makes the bind wait up to nine
 * seconds for it. The waiting tests drive Robolectric's fake clock with idleFor, so they need no
 * real time.
 */
package cn.torsalio.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.torsalio.face.data.AppPrefs;
import cn.torsalio.face.manage.UserManage;
import cn.torsalio.face.model.ErrorCode;

import java.time.Duration;

import org.junit.Test;

public class UserManageTest extends FaceTestBase {

    @Test
    public void bindUserStoresTheUserAndReportsTheTime() throws Exception {
        Answer<String> answer = new Answer<>();
        UserManage.newInstance(context);
        UserManage.bindUser("user_1", answer::set);
        await(answer);

        assertEquals("user_1", answer.value);
        // Success comes with an error object of code 0, whose message id ties this request to the
        // time report.
        assertEquals(0, answer.error.getCode());
        assertEquals("user_1", AppPrefs.getInstance(context).getFaceUserId());
        // The time report arrives separately from the answer, so this polls for up to 5 seconds.
        long deadline = System.currentTimeMillis() + 5000;
        while (service.reportedTime(answer.error.getMsg_id()) == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertNotNull(service.reportedTime(answer.error.getMsg_id()));
    }

    @Test
    public void bindingAnAlreadyBoundUserCountsAsSuccess() throws Exception {
        bind("user_2");
        // Clears the stored user id so the same id is bound a second time.
        prefs.setUserId("");
        // The service answers 1906 this time.
        bind("user_2");
        assertEquals("user_2", AppPrefs.getInstance(context).getFaceUserId());
    }

    @Test
    public void rejectsEmptyLongAndMalformedUserIds() throws Exception {
        UserManage.newInstance(context);
        // An empty id, one of 33 characters, and one containing '#'.
        String[] ids = {"", "a23456789012345678901234567890123", "app#user"};
        int[] codes = {ErrorCode.NOT_PARAMS, ErrorCode.PARAMS_ERROR, ErrorCode.PARAMS_ERROR};
        String[] messages = {"userId参数不能为空", "userId超出默认长度", "userId格式错误"};
        for (int i = 0; i < ids.length; i++) {
            Answer<String> answer = new Answer<>();
            UserManage.bindUser(ids[i], answer::set);
            assertNull(await(answer).value);
            assertEquals(codes[i], answer.error.getCode());
            assertEquals(messages[i], answer.error.getMsg());
        }
        // None of the refused ids was stored.
        assertEquals("", AppPrefs.getInstance(context).getFaceUserId());
    }

    @Test
    public void waitsNineSecondsForAuthorisationThenGivesUp() {
        prefs.setApplicationId("");
        Answer<String> answer = new Answer<>();
        UserManage.newInstance(context);
        UserManage.bindUser("user_3", answer::set);

        // Eight seconds of fake time pass with no answer; the ninth brings NOT_AUTH.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertFalse(answer.done);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(answer.value);
        assertEquals(ErrorCode.NOT_AUTH, answer.error.getCode());
    }

    @Test
    public void goesOnOnceTheDeveloperIdIsSet() throws Exception {
        prefs.setApplicationId("");
        Answer<String> answer = new Answer<>();
        UserManage.newInstance(context);
        UserManage.bindUser("user_4", answer::set);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Setting the id after 3 seconds lets the waiting bind carry on within the next second,
        // well before the nine-second limit.
        prefs.setApplicationId("app1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("user_4", await(answer).value);
    }
}
