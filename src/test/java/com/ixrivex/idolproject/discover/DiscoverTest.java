/*
 * Checks the discover tab of the main screen, covering its four entry buttons and search, the idol
 * and user ladders with their three periods, and the review gate for users who applied to become
 * idols. idol sets up a user and approves that user id through a stub call. support makes a fan
 * sign in at an idol's page and, when beans is above zero, contribute that many. The StandIn
 * stub/clock call is given a number of days so the day, week and total periods can be told apart.
 * Each user array carries the user id as text at index 1.
 */
package com.ixrivex.idolproject.discover;

import static com.ixrivex.idolproject.FeedTest.pull;
import static com.ixrivex.idolproject.discover.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.ixrivex.idolproject.R;
import com.ixrivex.idolproject.StandIn;
import com.ixrivex.idolproject.phone.AboutStudentActivity;
import com.ixrivex.idolproject.phone.DiscoverHomeFragment;
import com.ixrivex.idolproject.phone.DiscoverHomeFragment_school;
import com.ixrivex.idolproject.phone.EditActivity;
import com.ixrivex.idolproject.phone.MainActivity;
import com.ixrivex.idolproject.phone.SearchActivity;
import com.ixrivex.idolproject.phone.StudentHomeActivity;

/** The discover hub and the rankings. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {
	@Rule
	public StandIn server = new StandIn();

	@Before
	public void start() throws Exception {
	}

	/**
	 * Returns the same array user gives, after approving its id at index 1 as an idol.
	 */
	String[] idol(String phone, String nick) throws Exception {
		String[] u = user(server, phone, nick);
		server.call("stub/idol/approve", null, "userId", u[1]);
		return u;
	}

	/** fan signs in at the idol's page and gives beans: both count for the ladders. */
	void support(String[] fan, String[] idol, int beans) throws Exception {
		call(server, fan, "idol/project/sign", "userId", idol[1]);
		// For zero beans no contribute call is sent, so that fan counts for the sign-in alone.
		if (beans > 0)
			call(server, fan, "idol/project/contribute", "userId", idol[1], "priceAmount", "" + beans);
	}

	@Test
	public void hubAndRankings() throws Exception {
		String[] star = idol("13900000001", "星星"), fan = user(server, "13900000002", "铁粉");
		// One sign-in plus 3 beans later shows as +4 for the idol and 4 for the fan, so the
		// sign-in and each bean count 1 each.
		support(fan, star, 3);
		user(server, "13900000003", "我");
		MainActivity main = discover(server, "13900000003");
		assertEquals("发现", text(main, R.id.title));
		// The test waits for tv2 to show before using the hub; the application test below depends
		// on the same button.
		StandIn.waitFor(() -> main.findViewById(R.id.tv2).getVisibility() == View.VISIBLE);

		main.findViewById(R.id.tv1).performClick();
		DiscoverHomeFragment ranks = open(DiscoverHomeFragment.class, next(DiscoverHomeFragment.class));
		ListView idols = ranks.findViewById(R.id.discover_lianxi_ListView);
		StandIn.waitFor(() -> rows(idols) == 1);
		View first = row(idols, 0);
		assertEquals("星星", text(first, R.id.nameTextView));
		assertEquals("+4", text(first, R.id.renQiTextView));
		// The first row shows its rank badge image.
		assertEquals(View.VISIBLE, first.findViewById(R.id.numberImageView).getVisibility());
		ranks.findViewById(R.id.huoYueButton).performClick();
		ListView users = ranks.findViewById(R.id.discover_huoyue_ListView);
		StandIn.waitFor(() -> rows(users) == 1);
		// the spacer above the first ranked row is as high as the bar, from the first tap on
		assertEquals(ranks.findViewById(R.id.gongXianZhiRelativeLayout).getHeight(), users.getAdapter().getView(1, null, users).getHeight());
		assertEquals("铁粉", text(row(users, 0), R.id.nameTextView));
		assertEquals("4", text(row(users, 0), R.id.dayCntTextView));
		click(users, 0);
		// The row opens the user's home screen with the id as a long userid extra, compared with
		// the text id at index 1.
		assertEquals(Long.parseLong(fan[1]), next(StudentHomeActivity.class).getLongExtra("userid", 0));
		ranks.findViewById(R.id.lianXiButton).performClick();
		click(idols, 0);
		assertEquals(Long.parseLong(star[1]), next(StudentHomeActivity.class).getLongExtra("userid", 0));

		main.findViewById(R.id.tv2).performClick();
		AboutStudentActivity about = open(AboutStudentActivity.class, next(AboutStudentActivity.class));
		about.findViewById(R.id.btnRight).performClick();
		next(EditActivity.class);
		main.findViewById(R.id.tv3).performClick();
		next(DiscoverHomeFragment_school.class);
		main.findViewById(R.id.tv4).performClick();
		// The fourth entry opens a page through a view-action Intent rather than a screen of the
		// app.
		Intent web = next();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://info.example/events/assembly/eventsIndex", web.getDataString());
		main.findViewById(R.id.imageButtonRight).performClick();
		next(SearchActivity.class);
	}

	@Test
	public void ladderOrderAndPeriod() throws Exception {
		String[] a = idol("13900000011", "甲"), b = idol("13900000012", "乙");
		String[] f = user(server, "13900000013", "粉一"), g = user(server, "13900000014", "粉二");
		support(f, a, 3);
		// Two days pass between the two fans' support, so 甲's sign-in and 3 beans fall outside
		// today but stay inside this week.
		server.call("stub/clock", null, "days", "2");
		support(g, b, 0);
		user(server, "13900000015", "我");
		discover(server, "13900000015").findViewById(R.id.tv1).performClick();
		DiscoverHomeFragment ranks = open(DiscoverHomeFragment.class, next(DiscoverHomeFragment.class));
		ListView idols = ranks.findViewById(R.id.discover_lianxi_ListView), users = ranks.findViewById(R.id.discover_huoyue_ListView);
		ViewGroup segments = ranks.findViewById(R.id.segumentControll);
		StandIn.waitFor(() -> rows(idols) == 2);
		// today: only 乙 was supported
		assertEquals("乙", text(row(idols, 0), R.id.nameTextView));
		assertEquals("+1", text(row(idols, 0), R.id.renQiTextView));
		// 甲 is still listed for today, but with +0.
		assertEquals("+0", text(row(idols, 1), R.id.renQiTextView));
		ranks.findViewById(R.id.huoYueButton).performClick();
		StandIn.waitFor(() -> rows(users) == 1);
		assertEquals("粉二", text(row(users, 0), R.id.nameTextView));
		// this week: 甲 (sign-in + 3 beans) leads
		segments.getChildAt(1).performClick();
		StandIn.waitFor(() -> rows(users) == 2);
		assertEquals("粉一", text(row(users, 0), R.id.nameTextView));
		assertEquals("4", text(row(users, 0), R.id.dayCntTextView));
		ranks.findViewById(R.id.lianXiButton).performClick();
		StandIn.waitFor(() -> rows(idols) == 2);
		assertEquals("甲", text(row(idols, 0), R.id.nameTextView));
		assertEquals("+4", text(row(idols, 0), R.id.renQiTextView));
		// a week later only the total ranking still counts it
		server.call("stub/clock", null, "days", "7");
		// Nine days have passed in all, so the week shows +0. The child at index 2 of the segment
		// control is the period that still shows +4.
		ranks.onRefresh();
		StandIn.waitFor(() -> rows(idols) == 2 && text(row(idols, 0), R.id.renQiTextView).equals("+0"));
		segments.getChildAt(2).performClick();
		StandIn.waitFor(() -> rows(idols) == 2 && text(row(idols, 0), R.id.nameTextView).equals("甲"));
		assertEquals("+4", text(row(idols, 0), R.id.renQiTextView));
		ranks.findViewById(R.id.huoYueButton).performClick();
		StandIn.waitFor(() -> rows(users) == 2);
		// nobody gave anything today: the user ladder shows no rows
		segments.getChildAt(0).performClick();
		// shown counts named rows only, because the empty list may still hold header or spacer
		// views.
		StandIn.waitFor(() -> shown(users) == 0);
		// and a refresh that brings no rows ends
		pull(users);
		// Pulling the empty list must bring its header back to the idle label once the refresh
		// returns no rows.
		StandIn.waitFor(() -> header(users).equals("下拉刷新"));
	}

	/** Ranked rows the list shows on screen. */
	static int shown(ListView list) {
		// Counts laid-out children that have a nameTextView, not the adapter's total, so header,
		// spacer and off-screen rows are left out.
		int n = 0;
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i).findViewById(R.id.nameTextView) != null)
				n++;
		return n;
	}

	@Test
	public void appliedUserWaitsForReview() throws Exception {
		String[] me = user(server, "13900000021", "申请人");
		// The application is sent with document and video URLs, which leaves the user waiting for
		// review.
		call(server, me, "idol/info/applyBecomeIdol", "passportUrl", "a.png", "videoUrl", "a.mp4", "resourceUrl", "b.png");
		MainActivity main = discover(server, "13900000021");
		StandIn.waitFor(() -> main.findViewById(R.id.tv2).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.tv2).performClick();
		assertEquals("请等待审核", ShadowToast.getTextOfLatestToast());
		// Besides the toast, no screen may start from anywhere in the app.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
