/*
 * Robolectric tests of the home tab's two grids of course assignments. Page 0 is ordered by total
 * rating and page 1 by time, newest first. Assignments are created through the server API as video
 * posts submitted to a course. open then signs in and waits until both grids have cells. pull
 * drives a PullToRefreshGridView with synthetic touch events to refresh or load more. posts reads
 * the post id behind each cell by clicking it, so order is checked through what the cells open.
 */
package com.ixrivex.idolproject.phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.ralnelin.Config;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.ixrivex.idolproject.R;
import com.ixrivex.idolproject.StandIn;

/** The home tab's hot and latest assignments. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
	@Rule
	public StandIn server = new StandIn();
	/**
	 * Set by open, and read by every grid helper through its fragments list.
	 */
	MainActivity main;

	@Before
	public void setUp() throws Exception {
		// The viewer that every test signs in as. The posts always come from other users.
		server.user("13700000001", "pw1", "观众");
	}

	@Test
	public void assignmentOpensItsPost() throws Exception {
		String post = assignment(server.user("13700000002", "pw2", "练习生"), 1);
		open();
		// A new assignment has no ratings, so its score shows 0.
		assertEquals(List.of(post), posts(0));
		assertEquals("0", ((TextView) grid(0).getChildAt(0).findViewById(R.id.totalScoreTextView)).getText().toString());
		grid(0).performItemClick(grid(0).getChildAt(0), 0, 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(EventDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(post, detail.getStringExtra("dynamicId"));
		// The segment control's second entry switches the pager to page 1, the latest grid.
		ViewGroup segments = (ViewGroup) main.findViewById(R.id.segumentControll);
		assertEquals("最新", ((TextView) segments.getChildAt(1)).getText().toString());
		segments.getChildAt(1).performClick();
		assertEquals(1, ((ViewPager) main.findViewById(R.id.classViewPager)).getCurrentItem());
		assertEquals(List.of(post), posts(1));
	}

	@Test
	public void hotByRatingsLatestByTimeRefreshAndMore() throws Exception {
		String b = server.user("13700000002", "pw2", "小B"), c = server.user("13700000003", "pw3", "小C");
		String postB = assignment(b, 1), postC = assignment(c, 2);
		String idB = server.call("school/course/assignmentDetail", b, "dynamicId", postB).getJSONObject("data").getString("id");
		// C's scores of 3, 4 and 5 give B's post a total of 12, which puts it first on the hot
		// page.
		server.call("school/course/rateAssignment", c, "assignmentId", idB, "scoreA", "3", "scoreB", "4", "scoreC", "5");
		open();
		// open waits only for each grid to have one cell, so page 1 is waited on until it holds
		// both posts.
		StandIn.waitFor(() -> grid(1).getCount() == 2);
		assertEquals(List.of(postB, postC), posts(0));
		assertEquals("12", ((TextView) grid(0).getChildAt(0).findViewById(R.id.totalScoreTextView)).getText().toString());
		assertEquals(List.of(postC, postB), posts(1));

		// A pull-up on the hot grid, followed by at least a second of waiting. Then C's post is
		// rated 15, so the refresh below puts C first.
		pull(0, false);
		long end = System.currentTimeMillis() + 1000;
		StandIn.waitFor(() -> System.currentTimeMillis() > end);
		String idC = server.call("school/course/assignmentDetail", c, "dynamicId", postC).getJSONObject("data").getString("id");
		server.call("school/course/rateAssignment", b, "assignmentId", idC, "scoreA", "5", "scoreB", "5", "scoreC", "5");
		pull(0, true);
		StandIn.waitFor(() -> ((TextView) grid(0).getChildAt(0).findViewById(R.id.totalScoreTextView)).getText().equals("15"));
		assertEquals(List.of(postC, postB), posts(0));

		List<String> more = new ArrayList<String>();
		for (int i = 0; i < 50; i++) {
			// Each new assignment goes to the front of the list to match the newest-first order.
			// With 50 of them, the latest grid's first page holds exactly these.
			more.add(0, assignment(c, 3));
		}
		pull(1, true);
		StandIn.waitFor(() -> grid(1).getCount() == 50);
		assertEquals(more, posts(1));
		// signed out at the server: the failed pulls stop spinning, and the page that failed comes next
		Config config = new Config(main);
		// Logging out at the server makes the cookie the app holds fail, so the next refresh and
		// load-more both fail.
		server.call("user/front/logout", config.getString("COOKIE"));
		pull(0, true);
		pull(1, false);
		StandIn.waitFor(() -> !pull(0).isRefreshing() && !pull(1).isRefreshing());
		// A new login's cookie is written into the app's Config under COOKIE, so the retries run
		// signed in.
		config.set("COOKIE", server.call("user/front/login", null, "cellPhoneNumber", "86-13700000001", "password", "pw1").getString("cookie"));
		pull(0, true);
		pull(1, false);
		// Page 0's refresh brings back 50 hot posts. Page 1 keeps its 50, and the retried
		// load-more adds the two older posts, 52 in all: C's post, then B's.
		StandIn.waitFor(() -> grid(0).getCount() == 50 && grid(1).getCount() == 52);
		assertEquals(List.of(postC, postB), posts(1).subList(50, 52));
		// past the last page a pull-up stops at once; after a refresh the next pages load again
		pull(0, false);
		pull(1, false);
		// The hot grid's pull-up adds its last two posts. The latest grid has nothing more, so its
		// pull-up must simply stop refreshing.
		StandIn.waitFor(() -> grid(0).getCount() == 52 && !pull(1).isRefreshing());
	}

	/** A video post of the user, handed in as an assignment of the course; returns the post's id. */
	String assignment(String cookie, int course) throws Exception {
		// sendDynamic with type 2, a cover and a video creates the post. submitAssignmen then
		// links it to the course and must answer msgCode 100000.
		String post = server.call("user/dynamic/sendDynamic", cookie, "type", "2", "text", "作业", "resourceUrl", "cover.png",
				"videoUrl", "v.mp4").getJSONObject("data").getString("id");
		assertEquals(100000, server.call("school/course/submitAssignmen", cookie, "dynamicId", post, "courseId", "" + course)
				.getInt("msgCode"));
		return post;
	}

	/** Signs in; the main screen opens on the home tab, whose grids fill from the server. */
	void open() {
		main = Robolectric.buildActivity(MainActivity.class, server.signIn("13700000001", "pw1")).setup().get();
		// fragments index 2 is HomeFragment. Both grids being non-empty means both first loads
		// have arrived.
		StandIn.waitFor(() -> main.fragments.get(2).isVisible() && grid(0).getCount() > 0 && grid(1).getCount() > 0);
	}

	GridView grid(int page) {
		HomeFragment home = (HomeFragment) main.fragments.get(2);
		// Before HomeFragment has built its pages, an empty detached GridView is returned, so
		// waits read a count of 0 instead of failing.
		return home.pages == null ? new GridView(main) : pull(page).getRefreshableView();
	}

	PullToRefreshGridView pull(int page) {
		return (PullToRefreshGridView) ((HomeFragment) main.fragments.get(2)).pages[page].findViewById(R.id.classGridView);
	}

	/** The posts the grid's cells open, in order. */
	List<String> posts(int page) {
		List<String> ids = new ArrayList<String>();
		GridView grid = grid(page);
		for (int i = 0; i < grid.getCount(); i++) {
			// Each click starts EventDetailActivity with the cell's post in dynamicId. Taking the
			// intent from the queue leaves it empty for the next click.
			grid.performItemClick(null, i, i);
			ids.add(shadowOf(main).getNextStartedActivity().getStringExtra("dynamicId"));
		}
		return ids;
	}

	/** A finger drags the grid down from its top (refresh) or up from its end (more), then lets go. */
	void pull(int page, boolean down) {
		PullToRefreshGridView view = pull(page);
		GridView grid = view.getRefreshableView();
		if (!down) {
			// For a pull-up, the grid is first moved to its last cell and the looper run, so the
			// drag starts at its end.
			grid.setSelection(grid.getCount() - 1);
			StandIn.waitFor(() -> true);
		}
		// A downward drag starts 10 pixels below the top and moves +20 per event. An upward drag
		// starts 10 above the bottom and moves -20.
		float y = down ? 10 : view.getHeight() - 10, step = down ? 20 : -20;
		long t = SystemClock.uptimeMillis();
		// Forty-one events 10 ms apart: one DOWN, 39 MOVEs and an UP. min(i, 39) keeps the UP at
		// the last MOVE's position, 39 steps or 780 pixels from the start.
		for (int i = 0; i <= 40; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 40 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, 50, y + step * Math.min(i, 39), 0));
		}
	}
}
