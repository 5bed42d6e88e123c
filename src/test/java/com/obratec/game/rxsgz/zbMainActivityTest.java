/*
 * Robolectric tests of zbMainActivity. Each test builds the activity and drives it through key
 * events, activity results or zbNativeHelper.EventHandler codes. It then checks what reaches the
 * native game, read from the calls list that ShadowzbNativeHelper fills, or the intents, logs,
 * window flags or clipboard the activity leaves behind. calls is static, so start clears it, and
 * tests clear it again just before the step they check.
 */
package com.obratec.game.rxsgz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.facebook.AccessToken;
import com.zenlaren.Activity.zbMainActivity;
import com.zenlaren.zbNativeHelper;

import java.security.Permission;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import zbconsole.ShadowzbNativeHelper;

@RunWith(RobolectricTestRunner.class)
public class zbMainActivityTest {

    private zbMainActivity activity;
    /**
     * Static and shared by every test, so it holds whatever earlier steps recorded until it is
     * cleared; each entry reads as Name(arg1, arg2).
     */
    private final List<String> calls = ShadowzbNativeHelper.calls;

    @Before
    public void start() {
        // The current Facebook token is static too, so clearing it first keeps one test's sign-in
        // from carrying into the next.
        AccessToken.setCurrentAccessToken(null);
        calls.clear();
        activity = Robolectric.buildActivity(zbMainActivity.class).setup().get();
    }

    /** Answers the activity that the app started last for a result, as its screen would. */
    private void answer(int resultCode, String... extras) {
        // Needs an earlier start for a result; with none, started is null and receiveResult below
        // throws a NullPointerException.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Intent data = new Intent();
        // extras alternate key and value, so ("id", "g42", "idToken", "gtok") puts id=g42 and
        // idToken=gtok; an odd count throws on the missing value.
        for (int i = 0; i < extras.length; i += 2) {
            data.putExtra(extras[i], extras[i + 1]);
        }
        // Cleared just before delivery so that the assertions see only how the activity reacts to
        // this result.
        calls.clear();
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
    }

    private List<String> logs(String tag) {
        // ShadowLog keeps each Log call made under Robolectric; only the message texts for the
        // given tag are compared.
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).toList();
    }

    @Test
    public void startTellsTheGameThePhoneAndShowsTheGameViewFullScreen() {
        // Recorded while setup() ran in start. The shadow joins arguments with ", ", so the two
        // arguments here are "||15|google_play_v4|" and "en|en_US|appComment|".
        assertEquals(Arrays.asList("SetInitPhoneInfo(||15|google_play_v4|, en|en_US|appComment|)",
                "SetChannelName(visitor_android)"), calls);
        // The activity's content view is the first child of the android.R.id.content frame.
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("LuaGLSurfaceView", content.getClass().getSimpleName());
        // Each flag is tested by masking, so any other flags set on the window don't affect the
        // result.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
    }

    @Test
    public void backKeyTellsTheGame() {
        calls.clear();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(List.of("CallJavaBack(click_back, 1)"), calls);
    }

    @Test
    public void googleSignInGivesTheGameTheAccount() {
        // Code 1002 starts a sign-in; judging by what each test expects, "1" leads to the Google
        // result handling and "2" to the Facebook one.
        zbNativeHelper.EventHandler(1002, "1", "");
        answer(Activity.RESULT_OK, "id", "g42", "idToken", "gtok");
        assertEquals(Arrays.asList("SetLoginState(true)", "SetLoginUserData(gtok, g42, google_play)"), calls);
    }

    @Test
    public void facebookSignInGivesTheGameTheToken() {
        zbNativeHelper.EventHandler(1002, "2", "");
        answer(Activity.RESULT_OK, "userId", "f7", "token", "ftok");
        // Unlike the Google path, the Facebook path sends the user data before the login state,
        // and it also makes the token current.
        assertEquals(Arrays.asList("SetLoginUserData(ftok, f7, facebook_android)", "SetLoginState(true)"), calls);
        assertEquals("ftok", AccessToken.getCurrentAccessToken().getToken());
    }

    @Test
    public void failedSignInsTellTheGame() {
        zbNativeHelper.EventHandler(1002, "1", "");
        answer(Activity.RESULT_CANCELED);
        assertEquals(List.of("CallJavaBack(LOGIN_ERROR, Google Error: 12501)"), calls);

        zbNativeHelper.EventHandler(1002, "2", "");
        answer(Activity.RESULT_CANCELED);
        assertEquals(List.of("SetLoginState(false)"), calls);

        // With a current token but a result that carries no extras, the test expects an error,
        // then a false login state, and the token cleared.
        AccessToken.setCurrentAccessToken(new AccessToken("f7", "ftok"));
        zbNativeHelper.EventHandler(1002, "2", "");
        answer(Activity.RESULT_OK);
        assertEquals(2, calls.size());
        assertTrue(calls.get(0).startsWith("CallJavaBack(LOGIN_ERROR, FaceBook Error:"));
        assertEquals("SetLoginState(false)", calls.get(1));
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void gameDataIsLoggedToAnalytics() {
        // Four events give three log lines: level_up; the role creation with roleId p1, taken from
        // the first field of "p1;x;3"; and the user id p1. So the 1001 event with an empty name
        // logs nothing.
        zbNativeHelper.EventHandler(1005, "1001", "level_up");
        zbNativeHelper.EventHandler(1005, "1001", "");
        zbNativeHelper.EventHandler(1005, "1", "p1;x;3");
        zbNativeHelper.EventHandler(1005, "3", "p1;x;3");
        assertEquals(Arrays.asList("logEvent level_up", "logEvent zb_createrole Bundle[{roleId=p1}]", "setUserId p1"),
                logs("FirebaseAnalytics"));
    }

    @Test
    public void openUrlStartsTheBrowser() {
        zbNativeHelper.EventHandler(1009, "https://example.org/news", "");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.org/news", started.getDataString());
    }

    @Test
    public void appReviewShowsTheReviewCard() {
        zbNativeHelper.EventHandler(1015, "", "");
        // Only the number of ReviewManager log lines is checked: one line for the one request.
        assertEquals(1, logs("ReviewManager").size());
    }

    @Test
    public void clipboardOptionCopiesTheText() {
        // Code 1016 takes an option name and then its text.
        zbNativeHelper.EventHandler(1016, "clipboard", "hello there");
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("hello there", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void exitGameEndsTheProgramWithStatusZero() {
        SecurityManager before = System.getSecurityManager();
        // checkPermission is emptied so that everything else, including restoring the old manager,
        // is allowed. checkExit turns System.exit into an exception that carries the status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            zbNativeHelper.EventHandler(1004, "", "");
            // Reached only if EventHandler returns without calling System.exit.
            fail("the game did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
    }
}
