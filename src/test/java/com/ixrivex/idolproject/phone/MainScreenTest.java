/*
 * Runs MainActivity under Robolectric against the StandIn server rule and checks the main screen
 * from end to end in one test. Two users are made: A follows B, B posts, and the Android version
 * config is set so that signing in as A shows the update dialog. The test then walks the tabs
 * through tab, checks the unread badges after new activity on the server, recreates the activity,
 * and ends the session on the server to see the login screen start. update finds the update dialog
 * among the shown dialogs by its message.
 */
package com.ixrivex.idolproject.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.ixrivex.idolproject.R;
import com.ixrivex.idolproject.StandIn;

/** The main screen's tabs and titles, the unread badges, the version check. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	@Rule
	public StandIn server = new StandIn();

	@Before
	public void setUp() throws Exception {
	}

	@Test
	public void tabsBadgesAndUpdate() throws Exception {
		// user returns the value that later calls pass as their second argument, to act as that
		// user on the server.
		String b = server.user("13900000002", "pw2", "小B");
		String a = server.user("13900000001", "pw1", "小A");
		String idA = server.call("user/info/selfDetailInfo", a).getJSONObject("data").getString("id");
		String idB = server.call("user/info/selfDetailInfo", b).getJSONObject("data").getString("id");
		// A follows B before B posts, so A's home tab has a post to load.
		server.call("user/info/focusUser", a, "attentionOfUserId", idB);
		server.call("user/dynamic/sendDynamic", b, "type", "0", "text", "第一条动态");
		// A newer androidVersion in the stub config is what makes the update dialog appear after
		// sign-in.
		server.call("stub/appConfig", null, "androidVersion", "1.1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, server.signIn("13900000001", "pw1")).setup().get();

		// Waits for both the update dialog and the fragment at index 2, so that the tab checks
		// below start from a settled screen.
		StandIn.waitFor(() -> update() != null && main.fragments.get(2).isAdded());
		// The positive button must open the apk address on the server's url with ACTION_VIEW.
		update().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StandIn.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(server.url + "files/idol.apk", browser.getDataString());

		// dynamicId is static and so outlives other activities; it is reset to 0 here, and a
		// non-zero value after the home tab shows that the feed loaded a post.
		EventListFragment.dynamicId = 0;
		// Indexes follow the fragments list: 0 home, 1 explore, 3 messages, and 2 for
		// classImageButton with an empty title. Going back to home checks that a tab shown earlier
		// is hidden again.
		tab(main, R.id.homeRidaoButton, 0, "动态");
		StandIn.waitFor(() -> EventListFragment.dynamicId != 0);
		tab(main, R.id.exploreRadioButton, 1, "发现");
		tab(main, R.id.messageRadioButton, 3, "消息中心");
		tab(main, R.id.homeRidaoButton, 0, "动态");
		tab(main, R.id.classImageButton, 2, "");

		// B's new post and B's follow of A give A one unread post and one unread message. Running
		// main.task directly makes the badges update now.
		server.call("user/dynamic/sendDynamic", b, "type", "0", "text", "第二条动态");
		server.call("user/info/focusUser", b, "attentionOfUserId", idA);
		main.task.run();
		StandIn.waitFor(() -> main.unReadMessagecCount.isShown() && main.unReadDynamicCount.isShown());
		assertEquals("1", main.unReadMessagecCount.getText().toString());
		assertEquals("1", main.unReadDynamicCount.getText().toString());
		// The badge must hide as soon as the tab is tapped, since the check runs with no wait.
		main.findViewById(R.id.messageRadioButton).performClick();
		assertFalse(main.unReadMessagecCount.isShown());

		// turned: the tabs are made anew, none laid over a restored one
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		StandIn.waitFor(() -> c.get().fragments.get(2).isAdded());
		// recreate destroys the activity and rebuilds it with its saved state. The child count is
		// taken once the rebuilt fragment at index 2 is added.
		MainActivity turned = c.recreate().get();
		StandIn.waitFor(() -> turned.fragments.get(2).isAdded());
		assertEquals(1, ((ViewGroup) turned.findViewById(R.id.mainFrameLayout)).getChildCount());

		// the session has ended on the server: the profile call fails, and the app asks to sign in again
		server.call("user/front/logout", new cn.ralnelin.Config(main).getString("COOKIE"));
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		StandIn.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
		assertEquals(IdolLoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Returns the first shown AlertDialog whose message equals the update text, or null when none
	 * is shown. The "" + turns a null message into "null", so the equals check cannot throw.
	 */
	static AlertDialog update() {
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && "发现新版本,请更新到最新版本。".equals("" + shadowOf((AlertDialog) d).getMessage())) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	/** Taps a tab: its fragment is the one shown, and the bar shows its title. */
	static void tab(MainActivity main, int button, int index, String title) {
		main.findViewById(button).performClick();
		// Only the target fragment is waited for. The loop then checks all five fragments, indexes
		// 0 to 4, so that exactly the target is both added and not hidden.
		StandIn.waitFor(() -> main.fragments.get(index).isAdded());
		for (int i = 0; i < 5; i++) {
			assertEquals(i == index, main.fragments.get(i).isAdded() && !main.fragments.get(i).isHidden());
		}
		// R.id.title is the one bar title that every tab sets, including the empty one.
		assertEquals(title, ((TextView) main.findViewById(R.id.title)).getText().toString());
	}
}
