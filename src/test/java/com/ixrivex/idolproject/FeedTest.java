/*
 * Robolectric tests that sign in, open the feed tab of MainActivity and drive its rows against the
 * StandIn rule. They check both the views and the JSON state the rule keeps (posts, likes, beans,
 * users). Static helpers create data through the rule's endpoints and find list rows by adapter
 * position. They skip the header view before the data rows and the one extra view after them;
 * PostDetailTest reuses them.
 */
package com.ixrivex.idolproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.ixrivex.idolproject.phone.HotelPhotosActivity;
import com.ixrivex.idolproject.phone.MainActivity;
import com.ixrivex.idolproject.phone.PlayVideoActivity;
import com.ixrivex.idolproject.phone.ReportActivity;
import com.ixrivex.idolproject.phone.SearchActivity;
import com.ixrivex.idolproject.phone.uc.FeedCoinDialog;

/** The feed tab, its rows and their actions. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
	@Rule
	public StandIn server = new StandIn();
	/**
	 * Cookies returned by StandIn.user for the two accounts; otherId is the second account's user
	 * id.
	 */
	String me, other;
	long otherId;

	@Before
	public void setUp() throws Exception {
		me = server.user("13900000001", "pw1", "我");
		other = server.user("13900000002", "pw2", "小红");
		otherId = id(server, other);
	}

	@Test
	public void feedShowsPostsAndRowActionsReachTheServer() throws Exception {
		follow(server, me, otherId);
		long theirs = post(server, other, "第一条", "a.png", "b.png");
		post(server, me, "我的动态", "c.png");
		// After the approve and sign calls, the coin dialog below reads a balance of 5.
		server.call("stub/idol/approve", null, "userId", "" + otherId);
		server.call("idol/project/sign", me, "userId", "" + otherId);
		MainActivity main = feed(server, "13900000001", "pw1");
		ListView list = main.findViewById(R.id.homeListView);
		// The own post was made last, so it is on top at index 0. The other account's two-image
		// post is index 1.
		assertEquals(2, rows(list));
		assertEquals("我", text(row(list, 0), R.id.nameTextView));
		View row = row(list, 1);
		assertEquals("小红", text(row, R.id.nameTextView));
		assertEquals("第一条", text(row, R.id.stateTextView));
		assertEquals("共2张", text(row, R.id.photoCountTextView));

		row.findViewById(R.id.likeLinearLayout).performClick();
		// Like and bean requests finish asynchronously, so the test polls with waitFor instead of
		// asserting right after the click.
		StandIn.waitFor(() -> "1".equals(text(row, R.id.zanCountTextView)));
		assertEquals(1, server.state().getJSONArray("likes").length());

		row.findViewById(R.id.idolLinearLayout).performClick();
		android.app.Dialog coins = dialog(FeedCoinDialog.class);
		StandIn.waitFor(() -> "账户余额：5爱豆".equals(((TextView) coins.findViewById(R.id.idolCountTextView)).getText().toString()));
		((TextView) coins.findViewById(R.id.idolCountEditText)).setText("3");
		coins.findViewById(R.id.giveButton).performClick();
		StandIn.waitFor(() -> "3".equals(text(row, R.id.idolCountTextView)));
		// Giving 3 from 5 leaves amount 2, and the bean record points at the other account's post.
		assertEquals(2, user(server, "我").getInt("amount"));
		assertEquals(theirs, server.state().getJSONArray("beans").getJSONObject(0).getLong("dynamicId"));

		ViewPager pager = row.findViewById(R.id.imageViewPager);
		// Tapping the pager's first page opens the full-screen photo screen, which holds both
		// images.
		pager.getChildAt(0).performClick();
		Intent photos = shadowOf(main).getNextStartedActivity();
		assertEquals(HotelPhotosActivity.class.getName(), photos.getComponent().getClassName());
		Activity full = Robolectric.buildActivity(HotelPhotosActivity.class, photos).setup().get();
		assertEquals(2, ((ViewPager) full.findViewById(R.id.viewpager)).getAdapter().getCount());

		// Deleting the own post leaves only the other account's row, both in the list and in the
		// server's posts.
		menu(row(list, 0), "删除");
		StandIn.waitFor(() -> rows(list) == 1);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		JSONArray posts = server.state().getJSONArray("posts");
		assertEquals(1, posts.length());
		assertEquals(theirs, posts.getJSONObject(0).getLong("id"));
		assertEquals("小红", text(row(list, 0), R.id.nameTextView));
	}

	@Test
	public void pagingLoadsFiftyAtATimeUntilTheEnd() throws Exception {
		follow(server, me, otherId);
		for (int i = 1; i <= 51; i++) {
			post(server, other, "第" + i + "条");
		}
		MainActivity main = feed(server, "13900000001", "pw1");
		ListView list = main.findViewById(R.id.homeListView);
		// The first page holds 50 of the 51 posts, newest first.
		assertEquals(50, rows(list));
		assertEquals("第51条", text(row(list, 0), R.id.stateTextView));
		// a failed load-more is asked for again by the next one
		server.unreachable(() -> end(list));
		// The failed load-more added nothing. The next end() asks again and brings in the 51st
		// row, the oldest post.
		assertEquals(50, rows(list));
		end(list);
		StandIn.waitFor(() -> rows(list) == 51);
		assertEquals("第1条", text(row(list, 50), R.id.stateTextView));
		// With every post loaded, tapping the footer leaves its content hidden instead of loading
		// more.
		View more = list.findViewById(R.id.xlistview_footer_content);
		((View) more.getParent()).performClick();
		assertEquals(View.GONE, more.getVisibility());

		post(server, other, "第52条");
		// A pull refresh reloads only the first page: 50 rows with the new post on top. One more
		// load-more then gives all 52.
		pull(list);
		StandIn.waitFor(() -> rows(list) == 50 && "第52条".equals(text(row(list, 0), R.id.stateTextView)));
		end(list);
		StandIn.waitFor(() -> rows(list) == 52);
	}

	@Test
	public void secondLikeOwnBeansAndOverBalanceGiftAreRefused() throws Exception {
		follow(server, me, otherId);
		post(server, other, "别人的");
		post(server, me, "自己的");
		MainActivity main = feed(server, "13900000001", "pw1");
		ListView list = main.findViewById(R.id.homeListView);
		View theirs = row(list, 1);
		theirs.findViewById(R.id.likeLinearLayout).performClick();
		StandIn.waitFor(() -> "1".equals(text(theirs, R.id.zanCountTextView)));
		// A second like on the same post gives the toast. Neither the server's likes nor the shown
		// count change.
		theirs.findViewById(R.id.likeLinearLayout).performClick();
		StandIn.waitFor(() -> "已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.state().getJSONArray("likes").length());
		assertEquals("1", text(theirs, R.id.zanCountTextView));

		// The own post at index 0 refuses beans with a toast straight away, before any dialog
		// opens.
		row(list, 0).findViewById(R.id.idolLinearLayout).performClick();
		assertEquals("不能给自己喂豆", ShadowToast.getTextOfLatestToast());
		// Without a sign call the balance reads 0. Both a 20-digit amount, beyond long range, and
		// an amount of 1 are refused, and the dialog stays open.
		theirs.findViewById(R.id.idolLinearLayout).performClick();
		android.app.Dialog coins = dialog(FeedCoinDialog.class);
		StandIn.waitFor(() -> "账户余额：0爱豆".equals(((TextView) coins.findViewById(R.id.idolCountTextView)).getText().toString()));
		((TextView) coins.findViewById(R.id.idolCountEditText)).setText("99999999999999999999");
		coins.findViewById(R.id.giveButton).performClick();
		assertEquals("您的豆子余额不足啦!", ShadowToast.getTextOfLatestToast());
		// The reset keeps the second toast check from passing on the first toast.
		ShadowToast.reset();
		((TextView) coins.findViewById(R.id.idolCountEditText)).setText("1");
		coins.findViewById(R.id.giveButton).performClick();
		assertEquals("您的豆子余额不足啦!", ShadowToast.getTextOfLatestToast());
		assertTrue(coins.isShowing());
		assertEquals(0, server.state().getJSONArray("beans").length());
		assertEquals("喂豆", text(theirs, R.id.idolCountTextView));
	}

	@Test
	public void onlyOwnPostsOfferDelete() throws Exception {
		follow(server, me, otherId);
		long theirs = post(server, other, "别人的");
		post(server, me, "自己的");
		MainActivity main = feed(server, "13900000001", "pw1");
		ListView list = main.findViewById(R.id.homeListView);
		// Only the own post's menu lists 删除. The dialog is dismissed before the next row's menu is
		// opened.
		assertEquals("[举报, 分享, 删除]", menu(row(list, 0), null));
		ShadowDialog.getLatestDialog().dismiss();
		assertEquals("[举报, 分享]", menu(row(list, 1), null));
		// Deleting the other account's post straight through the endpoint must not answer 100000,
		// and both posts remain.
		assertNotEquals(100000, server.call("user/dynamic/delete", me, "dynamicId", "" + theirs).getInt("msgCode"));
		assertEquals(2, server.state().getJSONArray("posts").length());
	}

	@Test
	public void emptyFeedMenuAndAssignmentOpenTheirScreens() throws Exception {
		MainActivity main = feed(server, "13900000001", "pw1");
		ListView list = main.findViewById(R.id.homeListView);
		// With nothing followed, the feed shows its empty layout, and that layout's button opens
		// search.
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout).getVisibility());
		main.findViewById(R.id.btn_to).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		follow(server, me, otherId);
		long video = post(server, other, "作业", "cover.png", "lesson.mp4");
		server.call("school/course/submitAssignmen", other, "dynamicId", "" + video, "courseId", "1");
		long photo = post(server, other, "照片", "p.png");
		// Tapping the home tab again reloads the feed, which picks up the two new posts.
		main.findViewById(R.id.homeRidaoButton).performClick();
		StandIn.waitFor(() -> rows(list) == 2);
		assertEquals(View.VISIBLE, list.getVisibility());

		// Row 0 is the photo post, made after the video, and the report screen gets its id.
		menu(row(list, 0), "举报");
		Intent report = shadowOf(main).getNextStartedActivity();
		assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
		assertEquals(photo, report.getLongExtra("id", 0));
		menu(row(list, 0), "分享");
		// Sharing starts a chooser. Its wrapped intent's text begins with the post text, a newline
		// and the first image's file URL, and ends with the view link for the post id.
		String shared = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class)
				.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(shared, shared.startsWith("照片\n" + server.url + "files/p.png"));
		assertTrue(shared, shared.endsWith("dynamic/view?id=" + photo));

		row(list, 1).findViewById(R.id.playButton).performClick();
		Intent play = shadowOf(main).getNextStartedActivity();
		assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(server.url + "files/lesson.mp4", play.getStringExtra("url"));
		// Building the player with that intent checks that it starts without throwing.
		Robolectric.buildActivity(PlayVideoActivity.class, play).setup();
	}

	/** Posts as this user (cookie) with these files uploaded: a video post if one is an .mp4 (the others
	 * are its cover), else a photo post; returns the post's id. */
	static long post(StandIn s, String cookie, String text, String... files) throws Exception {
		String token = s.call("user/dynamic/requestUploadToken", cookie).getString("data");
		String video = "";
		java.util.List<String> images = new java.util.ArrayList<String>();
		// Each file is uploaded under its own name as key, using one token. A .mp4 becomes the
		// video (the last one if there are several), and the other files join resourceUrl,
		// comma-separated. So ("作业", "cover.png", "lesson.mp4") sends resourceUrl cover.png and
		// videoUrl lesson.mp4.
		for (String f : files) {
			s.call("upload", null, "token", token, "key", f, "file", f);
			if (f.endsWith(".mp4")) {
				video = f;
			} else {
				images.add(f);
			}
		}
		// Type is 0 for a photo post and 2 for a video post; height is always 240.
		return s.call("user/dynamic/sendDynamic", cookie, "type", video.isEmpty() ? "0" : "2", "text", text, "height", "240",
				"resourceUrl", String.join(",", images), "videoUrl", video).getJSONObject("data").getLong("id");
	}

	static long id(StandIn s, String cookie) throws Exception {
		return s.call("user/info/selfDetailInfo", cookie).getJSONObject("data").getLong("id");
	}

	static void follow(StandIn s, String cookie, long userId) throws Exception {
		s.call("user/info/focusUser", cookie, "attentionOfUserId", "" + userId);
	}

	/**
	 * Finds the user by nickname in the rule's state, and fails the test with that nickname when
	 * none matches.
	 */
	static JSONObject user(StandIn s, String nick) throws Exception {
		JSONArray users = s.state().getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getString("nickName").equals(nick)) {
				return users.getJSONObject(i);
			}
		}
		throw new AssertionError(nick);
	}

	/** Signs in, opens the main screen and its feed tab, and waits for the first page. */
	static MainActivity feed(StandIn s, String phone, String password) {
		// signIn yields the intent MainActivity starts with. The first wait lets the fragment
		// container fill before the tab is tapped.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, s.signIn(phone, password)).setup().get();
		StandIn.waitFor(() -> main.findViewById(R.id.mainFrameLayout) != null && ((ViewGroup) main.findViewById(R.id.mainFrameLayout)).getChildCount() > 0);
		main.findViewById(R.id.homeRidaoButton).performClick();
		// The wait ends when the list has rows or the empty layout shows, so an empty feed also
		// ends it.
		StandIn.waitFor(() -> main.findViewById(R.id.homeListView) != null
				&& (rows(main.findViewById(R.id.homeListView)) > 0 || main.findViewById(R.id.layout).getVisibility() == View.VISIBLE));
		return main;
	}

	static <T extends android.app.Dialog> T dialog(Class<T> type) {
		// Returns the first dialog of the given class among those shown, and fails with the class
		// when none is found.
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			if (type.isInstance(d)) {
				return type.cast(d);
			}
		}
		throw new AssertionError(type);
	}

	static int rows(ListView list) {
		// Subtracts one header and one footer from the adapter count, so a header, 50 posts and a
		// footer give 50. With no adapter yet the count is 0.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 2;
	}

	/** Scrolls the list to data row index and returns its view. */
	static View row(ListView list, int index) {
		// Position index + 1 skips the header. Idling the main looper lays the list out so the
		// child exists, and the child is then found relative to the first visible position.
		list.setSelection(index + 1);
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(index + 1 - list.getFirstVisiblePosition());
	}

	/** Scrolls to the end of the list, past its last row. */
	static void end(ListView list) {
		// Brings the last data row into view, then scrolls one more list height so the footer
		// shows, which the paging test uses to trigger a load-more.
		row(list, rows(list) - 1);
		list.scrollListBy(list.getHeight());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens a row's more menu and taps the item with this text; with null, returns the menu's items. */
	static String menu(View row, String item) {
		row.findViewById(R.id.moreImageButton).performClick();
		return menuItem(item);
	}

	/** Taps the item with this text in the menu just opened; with null, returns the menu's items. */
	static String menuItem(String item) {
		ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.menusLinearLayout);
		java.util.List<String> texts = new java.util.ArrayList<String>();
		// Clicks every child whose text matches and collects all the texts, so the result reads
		// like "[举报, 分享]".
		for (int i = 0; i < items.getChildCount(); i++) {
			TextView b = (TextView) items.getChildAt(i);
			texts.add(b.getText().toString());
			if (b.getText().toString().equals(item)) {
				b.performClick();
			}
		}
		return texts.toString();
	}

	/** A finger drags the list down from its top and lets go. */
	public static void pull(ListView list) {
		// After scrolling to the top, the finger drags from y 10 to y 400 over 20 ms, all at x 10.
		long t = SystemClock.uptimeMillis();
		row(list, 0);
		list.scrollListBy(-list.getHeight());
		shadowOf(Looper.getMainLooper()).idle();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 400, 0));

		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
