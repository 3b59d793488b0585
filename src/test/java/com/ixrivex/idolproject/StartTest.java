/*
 * Drives the sign-up, sign-in and password-reset screens end to end under Robolectric against the
 * StandIn rule, whose JSON state the tests read back. Each step fills fields with type, clicks
 * buttons, and uses next to build whatever activity the current one started, handing it the same
 * Intent. The first test registers, is refused with a wrong password, signs in, checks the stored
 * settings and then restarts the splash screen. The second test picks another dialling code,
 * creates the account with direct server calls, resets the password on its own screen and signs in
 * with the new one.
 */
package com.ixrivex.idolproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.ralnelin.Config;

import com.ixrivex.idolproject.phone.FirstActivity;
import com.ixrivex.idolproject.phone.IdolLoginActivity;
import com.ixrivex.idolproject.phone.MainActivity;
import com.ixrivex.idolproject.phone.RetrievePasswordActivity;
import com.ixrivex.idolproject.phone.SharedPreferencesUtil;
import com.ixrivex.idolproject.phone.SplashActivity;

/** First run, registration, sign-in, the next start signing in by itself; password reset. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Rule
	public StandIn server = new StandIn();

	@Before
	public void setUp() throws Exception {
	}

	@Test
	public void registerSignInAndStartAgain() throws Exception {
		Activity first = next(Robolectric.buildActivity(SplashActivity.class).setup().get());
		assertEquals(FirstActivity.class, first.getClass());
		type(first, R.id.phoneRegister, "13800000001");
		first.findViewById(R.id.getcodeButton).performClick();
		// The SMS code is looked up under 86-13800000001, which is dialling code 86 plus the
		// number typed above. The getcode click just before this line must come first.
		type(first, R.id.codeRegister, server.smsCode("86-13800000001"));
		type(first, R.id.passwordRegister, "secret1");
		type(first, R.id.nicknameRegister, "小明");
		first.findViewById(R.id.registersdsd).performClick();
		Activity login = next(first);
		assertEquals(IdolLoginActivity.class, login.getClass());
		assertEquals("小明", server.state().getJSONArray("users").getJSONObject(0).getString("nickName"));
		// The login screen opens with the just-registered number already in the account field.
		assertEquals("13800000001", text(login, R.id.account_login));

		type(login, R.id.password_login, "wrong");
		login.findViewById(R.id.login_login).performClick();
		StandIn.waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal toast no screen may have been started, so the wrong password keeps the
		// user on the login screen.
		assertNull(shadowOf(login).getNextStartedActivity());

		type(login, R.id.password_login, "secret1");
		login.findViewById(R.id.login_login).performClick();
		assertEquals(MainActivity.class, next(login).getClass());
		Config config = new Config(RuntimeEnvironment.getApplication());
		assertEquals("86", config.getString("countryNumParame"));
		assertEquals("secret1", config.getString("passwordParame"));

		// A new splash screen now forwards to the main screen with no input at all. Only its
		// Intent is checked here; that screen is not built.
		assertEquals(MainActivity.class.getName(),
				next0(Robolectric.buildActivity(SplashActivity.class).setup().get()).getComponent().getClassName());
	}

	@Test
	public void resetPasswordWithAnotherDiallingCode() throws Exception {
		Activity login = Robolectric.buildActivity(IdolLoginActivity.class).setup().get();
		login.findViewById(R.id.checkcountry).performClick();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		((android.view.ViewGroup) dialog.findViewById(R.id.linearLayout)).getChildAt(1).performClick();
		assertEquals("中国香港 +852", text(login, R.id.checkcountry));
		// The account is created through direct calls rather than the UI, using the same 852 code
		// the picker set. Its SMS code is looked up under 852-61234567.
		server.call("user/front/generateCheckCode", null, "diallingCode", "852", "cellPhoneNumber", "61234567");
		server.call("user/front/reg", null, "diallingCode", "852", "cellPhoneNumber", "61234567", "password", "old",
				"checkCode", server.smsCode("852-61234567"), "nickName", "港仔");
		type(login, R.id.account_login, "61234567");
		login.findViewById(R.id.forget_login).performClick();
		Activity reset = next(login);
		assertEquals(RetrievePasswordActivity.class, reset.getClass());
		assertEquals("61234567", text(reset, R.id.phone_register));
		reset.findViewById(R.id.againCodeButton).performClick();
		type(reset, R.id.codeRegister, server.smsCode("852-61234567"));
		type(reset, R.id.newpasswordEditText, "new1");
		type(reset, R.id.passwordEditText, "new1");
		reset.findViewById(R.id.okButton).performClick();
		StandIn.waitFor(reset::isFinishing);
		// The reset screen finishing is the sign that it is done; the stored password is then read
		// straight from the server state.
		assertEquals("new1", server.state().getJSONArray("users").getJSONObject(0).getString("password"));

		type(login, R.id.password_login, "new1");
		login.findViewById(R.id.login_login).performClick();
		assertEquals(MainActivity.class, next(login).getClass());
		// The stored country index 1 matches the dialog child at index 1 that was clicked earlier.
		assertEquals(1, SharedPreferencesUtil.getCountry(RuntimeEnvironment.getApplication()));
	}

	/**
	 * peekNextStartedActivity leaves the Intent queued while waiting. getNextStartedActivity then
	 * removes it, so later checks only see newer Intents.
	 */
	static Intent next0(Activity activity) {
		StandIn.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Builds the screen the activity started. */
	static Activity next(Activity activity) throws Exception {
		Intent intent = next0(activity);
		// The class comes from the Intent's component name, so the started Intent must name a
		// component explicitly.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
	}

	/**
	 * Sets the text directly, without key events; the id must belong to a TextView or subclass or
	 * the cast throws.
	 */
	static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
