/*
 * Tests StudentHomeActivity, a user's page, against the StandIn server, using the static helpers
 * of MessagesTest. setUp makes an approved star with profile fields, a picture post and a video
 * post submitted as an assignment, and has the star follow me, so that a follow message leads to
 * the page. The tests check the page's tabs, follow and unfollow, sign-in with its seventh-day
 * draw, beans checked against the balance, the path from the feed through a page to a detail and a
 * delete, and paging after a refresh and a failed load. starPage, open, click and give are the
 * shared steps.
 */
package com.ixrivex.idolproject.phone;

import static com.ixrivex.idolproject.phone.MessagesTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.ralnelin.Config;

import com.ixrivex.idolproject.R;
import com.ixrivex.idolproject.StandIn;
import com.ixrivex.idolproject.UserBLL;
import com.ixrivex.idolproject.phone.uc.FeedCoinDialog;
import com.ixrivex.idolproject.phone.uc.SignDialogAnother;
import com.ixrivex.idolproject.phone.uc.SignDialogAnother2;

/** A user's page: profile, posts, assignments, follow, beans, sign-in. */
@RunWith(RobolectricTestRunner.class)
public class UserPageTest {
	@Rule
	public StandIn server = new StandIn();
	String me, star, meId, starId;

	@Before
	public void setUp() throws Exception {
		star = server.user("13500000002", PW, "星星");
		me = server.user("13500000001", PW, "小明");
		meId = id(server, me);
		starId = id(server, star);
		server.call("stub/idol/approve", null, "userId", starId);
		ok(server, star, "user/info/changeUserInfo", "realName", "林星", "sex", "1", "location", "上海");
		ok(server, star, "user/dynamic/sendDynamic", "type", "0", "text", "新歌练习中", "resourceUrl", "a.png");
		// The video post (type 2) is made after the picture post, so it is newest and comes first
		// on the page.
		String video = ok(server, star, "user/dynamic/sendDynamic", "type", "2", "text", "基础发声作业", "videoUrl", "v.mp4", "resourceUrl", "c.png")
				.getJSONObject("data").getString("id");
		// The course tab lists this video, submitted to course 1.
		ok(server, star, "school/course/submitAssignmen", "dynamicId", video, "courseId", "1");
		// This follow leaves me one message, whose avatar userPage taps.
		ok(server, star, "user/info/focusUser", "attentionOfUserId", meId);
	}

	@Test
	public void userPage() throws Exception {
		MessageCenterFragment f = messages(server, "13500000001");
		StandIn.waitFor(() -> f.adapter.getCount() == 1);
		row(f.list, 0).findViewById(R.id.touxiang_messageMessage).performClick();
		StudentHomeActivity page = open(next(StudentHomeActivity.class));
		assertEquals("星星", text(page.headerView, R.id.usernameTextView));
		// The star follows me, but no one follows the star yet, so fansCount starts at 0.
		assertEquals("0", text(page.headerView, R.id.fansCount));
		StandIn.waitFor(() -> page.adapter.getCount() == 2);
		assertEquals("基础发声作业", ((JSONObject) page.adapter.getItem(0)).getString("content"));
		// The course tab lists the one submitted video. The info tab empties the list and shows
		// the profile set in setUp, with sex 1 shown as 女.
		click(page, R.id.usermenucouseRadioButton);
		StandIn.waitFor(() -> page.adapter.getCount() == 1);
		click(page, R.id.usermenuinfoRadioButton);
		assertEquals(0, page.adapter.getCount());
		assertTrue(page.infoLinearLayout.isShown());
		assertEquals("林星", text(page.userInfoView, R.id.nameTextView));
		assertEquals("女", text(page.userInfoView, R.id.sexTextView));
		assertEquals("上海", text(page.userInfoView, R.id.earthTextView));

		// Follow, then unfollow, which asks for confirmation first. follows counts the server's
		// rows from me to the star: 1, then 0.
		click(page, R.id.focusButton);
		StandIn.waitFor(() -> text(page.headerView, R.id.fansCount).equals("1"));
		assertEquals("已关注", text(page.headerView, R.id.focusButton));
		assertEquals(1, follows(meId, starId));
		click(page, R.id.focusButton);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StandIn.waitFor(() -> text(page.headerView, R.id.fansCount).equals("0"));
		assertEquals("关注", text(page.headerView, R.id.focusButton));
		assertEquals(0, follows(meId, starId));

		// A first sign-in gives 5 beans, and the draw button stays off before day 7.
		click(page, R.id.row_header_myhome_sign);
		StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SignDialogAnother);
		Dialog sign = ShadowDialog.getLatestDialog();
		assertEquals("签到获得了5爱豆", dtext(sign, R.id.tv_get));
		assertFalse(sign.findViewById(R.id.btn).isEnabled());
		assertEquals("已签到", text(page.headerView, R.id.row_header_myhome_sign));
		sign.findViewById(R.id.image).performClick();

		// Giving 3 of the 5 beans just earned leaves a balance of 2 and one bean row of 3.
		give(page, "3");
		StandIn.waitFor(() -> "您的支持将全部直达练习生！".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject state = server.state();
		assertEquals(3, state.getJSONArray("beans").getJSONObject(0).getInt("amount"));
		assertEquals(2, user(state, meId).getInt("amount"));

		// The fans list is type 0 and the following list type 1, both for the star's id.
		click(page, R.id.fansCountLinearLayout);
		Intent fans = next(CommontListActivity.class);
		assertEquals(0, fans.getIntExtra("type", -1));
		assertEquals(Long.parseLong(starId), fans.getLongExtra("userId", 0));
		click(page, R.id.focuscountLinearLayout);
		assertEquals(1, next(CommontListActivity.class).getIntExtra("type", -1));

		// the signed-in user's own posts, a page of one
		ok(server, me, "user/dynamic/sendDynamic", "type", "0", "text", "第一条", "resourceUrl", "a.png");
		ok(server, me, "user/dynamic/sendDynamic", "type", "0", "text", "第二条", "resourceUrl", "b.png");
		JSONObject[] mine = { null };
		// With these arguments the reply holds a single post, 第一条, the older of the two.
		new UserBLL(page).dynamic_userAllDynamic(2, 1, false, (err, data) -> mine[0] = (JSONObject) data);
		StandIn.waitFor(() -> mine[0] != null);
		assertEquals(1, mine[0].getJSONArray("data").length());
		assertEquals("第一条", mine[0].getJSONArray("data").getJSONObject(0).getString("content"));
	}

	@Test
	public void signInOnceADayAndTheSeventhDayDraw() throws Exception {
		// Each day after the first moves the server clock on by one day, and the page shows 签到
		// again after a refresh. Day n shows +5n, so days 1 to 7 give 5 + 10 + ... + 35 = 140.
		StudentHomeActivity page = starPage();
		for (int day = 1; day <= 7; day++) {
			if (day > 1) {
				server.call("stub/clock", null, "days", "1");
				page.onRefresh();
				StandIn.waitFor(() -> text(page.headerView, R.id.row_header_myhome_sign).equals("签到"));
			}
			click(page, R.id.row_header_myhome_sign);
			StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SignDialogAnother && ShadowDialog.getLatestDialog().isShowing());
			Dialog sign = ShadowDialog.getLatestDialog();
			assertEquals("+" + 5 * day, dtext(sign, R.id.tv_get2));
			// Only day 7 enables the draw button. Days 1 to 6 dismiss the dialog, so that each
			// next day's dialog is the latest.
			assertEquals(day == 7, sign.findViewById(R.id.btn).isEnabled());
			if (day < 7)
				sign.dismiss();
		}
		ShadowDialog.getLatestDialog().findViewById(R.id.btn).performClick();
		StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SignDialogAnother2);
		// The draw adds its own amount on top of the 140 from the seven sign-ins.
		int drawn = Integer.parseInt(dtext(ShadowDialog.getLatestDialog(), R.id.tv_get));
		assertEquals(140 + drawn, user(server.state(), meId).getInt("amount"));

		// A second tap on day 7 is refused with a toast, and the server keeps 7 sign rows.
		click(page, R.id.row_header_myhome_sign);
		settle();
		assertEquals("今天已签到，请不要重复签到", ShadowToast.getTextOfLatestToast());
		assertEquals(7, server.state().getJSONArray("signs").length());
	}

	@Test
	public void beansAboveTheBalanceAreRefused() throws Exception {
		StudentHomeActivity page = starPage();
		// me has 0 beans here, so giving 1 is refused: the dialog stays shown and no bean row is
		// made.
		give(page, "1");
		StandIn.waitFor(() -> "您的豆子余额不足啦!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(x -> x instanceof FeedCoinDialog && x.isShowing()));
		assertEquals(0, server.state().getJSONArray("beans").length());
	}

	@Test
	public void detailFromAPageLeavesTheFeedAndDeleteTakesTheRightRow() throws Exception {
		// me follows the star and posts twice, so the feed holds 4 posts, with me's newer post
		// first; row 2 opens the star's page.
		ok(server, me, "user/info/focusUser", "attentionOfUserId", starId);
		String first = ok(server, me, "user/dynamic/sendDynamic", "type", "0", "text", "我的第一条", "resourceUrl", "m.png").getJSONObject("data").getString("id");
		ok(server, me, "user/dynamic/sendDynamic", "type", "0", "text", "我的第二条", "resourceUrl", "n.png");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, server.signIn("13500000001", PW)).setup().get();
		StandIn.waitFor(() -> main.fragments.get(2).isAdded());
		main.findViewById(R.id.homeRidaoButton).performClick();
		EventListFragment feed = (EventListFragment) main.fragments.get(0);
		StandIn.waitFor(() -> feed.adapter != null && feed.adapter.getCount() == 4);

		row(feed.listView, 2).findViewById(R.id.headerImageView).performClick();
		StudentHomeActivity page = open(next(StudentHomeActivity.class));
		StandIn.waitFor(() -> page.adapter.getCount() == 2);
		// Row 1 on the star's page is the picture post. The like made in its detail must show in
		// the page's adapter.
		row(page.listView, 1).findViewById(R.id.toDetailLinearLayout).performClick();
		EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, next(EventDetailActivity.class)).setup().get();
		settle();
		detail.likeButton.performClick();
		StandIn.waitFor(() -> ((JSONObject) page.adapter.getItem(1)).optBoolean("likeed"));
		// The feed keeps its 4 rows and its order, since only the page's list took the like.
		assertEquals(4, feed.adapter.getCount());
		assertEquals("我的第二条", ((JSONObject) feed.adapter.getItem(0)).getString("content"));

		row(feed.listView, 0).findViewById(R.id.headerImageView).performClick();
		StudentHomeActivity mine = open(next(StudentHomeActivity.class));
		StandIn.waitFor(() -> mine.adapter.getCount() == 2);
		// Row 1 on me's page is the older post. The dialog view with id 2 deletes it: the page
		// drops that row, and the server no longer holds that post.
		row(mine.listView, 1).findViewById(R.id.moreImageButton).performClick();
		ShadowDialog.getLatestDialog().findViewById(2).performClick();
		StandIn.waitFor(() -> mine.adapter.getCount() == 1);
		assertEquals("我的第二条", ((JSONObject) mine.adapter.getItem(0)).getString("content"));
		JSONArray posts = server.state().getJSONArray("posts");
		for (int i = 0; i < posts.length(); i++)
			assertFalse(posts.getJSONObject(i).getString("id").equals(first));
	}

	@Test
	public void postsPageAgainAfterARefreshAndAFailedPage() throws Exception {
		// 49 more star posts plus the 2 from setUp make 51: a page of 50, then 1 more.
		for (int i = 0; i < 49; i++)
			ok(server, star, "user/dynamic/sendDynamic", "type", "0", "text", "第" + i + "条", "resourceUrl", "a.png");
		StudentHomeActivity page = starPage();
		StandIn.waitFor(() -> page.adapter.getCount() == 50);
		page.onLoadMore();
		StandIn.waitFor(() -> page.adapter.getCount() == 51);
		// A refresh goes back to the first page of 50. The failed load-more changes nothing, and
		// the next one still loads the 51st post.
		page.onRefresh();
		StandIn.waitFor(() -> page.adapter.getCount() == 50);
		server.unreachable(page::onLoadMore);
		page.onLoadMore();
		StandIn.waitFor(() -> page.adapter.getCount() == 51);
	}

	/** Signs in on the device and opens the idol's page (as a message's avatar does). */
	StudentHomeActivity starPage() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, server.signIn("13500000001", PW)).setup().get();
		// Waits for userId in Config, so the page opens with a signed-in session.
		StandIn.waitFor(() -> new Config(main).getString("userId") != null);
		return open(new Intent().putExtra("userid", Long.parseLong(starId)));
	}

	static StudentHomeActivity open(Intent intent) {
		StudentHomeActivity page = Robolectric.buildActivity(StudentHomeActivity.class, intent).setup().get();
		// Callers read the page only once its id is non-zero.
		StandIn.waitFor(() -> page.id != 0);
		return page;
	}

	static String dtext(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	static void click(StudentHomeActivity page, int id) {
		page.headerView.findViewById(id).performClick();
	}

	/** Taps 喂豆, waits for the balance, types the amount and gives. */
	static void give(StudentHomeActivity page, String beans) {
		click(page, R.id.coinButton);
		// settle waits for the balance reply, after which the dialog shows 账户余额.
		settle();
		Dialog d = ShadowDialog.getShownDialogs().stream().filter(x -> x instanceof FeedCoinDialog).findFirst().get();
		assertTrue(dtext(d, R.id.idolCountTextView).startsWith("账户余额"));
		((EditText) d.findViewById(R.id.idolCountEditText)).setText(beans);
		d.findViewById(R.id.giveButton).performClick();
	}

	int follows(String from, String to) throws Exception {
		JSONArray f = server.state().getJSONArray("follows");
		// Counts the follow rows from from to to, so a duplicate row would count as 2.
		int n = 0;
		for (int i = 0; i < f.length(); i++)
			if (f.getJSONObject(i).getString("from").equals(from) && f.getJSONObject(i).getString("to").equals(to))
				n++;
		return n;
	}

	static JSONObject user(JSONObject state, String id) throws Exception {
		// Looks a user up by id in a state snapshot; no match fails the test.
		JSONArray u = state.getJSONArray("users");
		for (int i = 0; i < u.length(); i++)
			if (u.getJSONObject(i).getString("id").equals(id))
				return u.getJSONObject(i);
		throw new AssertionError("no user " + id);
	}
}
