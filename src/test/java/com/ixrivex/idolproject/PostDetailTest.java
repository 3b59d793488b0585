/*
 * Robolectric tests that open a post's detail screen from the first feed row. They drive its
 * comments, replies, likes, beans, long-press sending and assignment rating, and check both the
 * views and the StandIn state. The tests reuse FeedTest's helpers. The comment list has one more
 * header than the feed, the post's own, so comment positions shift by one more.
 */
package com.ixrivex.idolproject;

import static com.ixrivex.idolproject.FeedTest.dialog;
import static com.ixrivex.idolproject.FeedTest.feed;
import static com.ixrivex.idolproject.FeedTest.follow;
import static com.ixrivex.idolproject.FeedTest.id;
import static com.ixrivex.idolproject.FeedTest.post;
import static com.ixrivex.idolproject.FeedTest.row;
import static com.ixrivex.idolproject.FeedTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.ixrivex.idolproject.phone.EventDetailActivity;
import com.ixrivex.idolproject.phone.LikeDetailActivity;
import com.ixrivex.idolproject.phone.MainActivity;
import com.ixrivex.idolproject.phone.uc.FeedCoinDialog;

/** A post's detail screen, opened from its feed row. */
@RunWith(RobolectricTestRunner.class)
public class PostDetailTest {
	@Rule
	public StandIn server = new StandIn();
	String me, other;
	long otherId;
	/**
	 * open() sets this, so a test can return to the feed row after acting on the detail screen.
	 */
	MainActivity main;

	@Before
	public void setUp() throws Exception {
		me = server.user("13900000001", "pw1", "我");
		other = server.user("13900000002", "pw2", "小红");
		otherId = id(server, other);
		// Each test follows the other account first, so that account's post becomes the first feed
		// row that open() taps.
		follow(server, me, otherId);
	}

	@Test
	public void commentReplyDeleteLikeAndBeans() throws Exception {
		long post = post(server, other, "详情", "a.png", "b.png");
		server.call("user/dynamic/comment", other, "dynamicId", "" + post, "text", "沙发");
		// After these two calls, the coin dialog below reads a balance of 5.
		server.call("stub/idol/approve", null, "userId", "" + otherId);
		server.call("idol/project/sign", me, "userId", "" + otherId);
		Activity detail = open();
		assertEquals("详情", StartTest.text(detail, R.id.homeDetail_stateTextView));
		assertEquals("共2张", StartTest.text(detail, R.id.homeDetail_photoCountTextView));
		ListView list = detail.findViewById(R.id.commentListView);
		assertEquals("沙发", text(comment(list, 0), R.id.text_messageMessage));

		StartTest.type(detail, R.id.commentEditText, "好看");
		detail.findViewById(R.id.sendButton).performClick();
		// The new comment lands on top at index 0, and the count text becomes 2.
		StandIn.waitFor(() -> comments(list) == 2);
		assertEquals("好看", text(comment(list, 0), R.id.text_messageMessage));
		assertEquals("2", StartTest.text(detail, R.id.commentCountTextView));

		View theirs = comment(list, 1);
		// comment(list, 1) is adapter position 3: list header 0, post header 1, comments from 2
		// on. Tapping it makes the next send a reply, and the server stores the hint prefix in the
		// content.
		list.performItemClick(theirs, 3, 3);
		assertEquals("回复给:小红", ((TextView) detail.findViewById(R.id.commentEditText)).getHint().toString());
		StartTest.type(detail, R.id.commentEditText, "谢谢");
		detail.findViewById(R.id.sendButton).performClick();
		StandIn.waitFor(() -> comments(list) == 3);
		JSONArray onServer = server.state().getJSONArray("comments");
		assertEquals("回复给:小红:谢谢", onServer.getJSONObject(2).getString("content"));

		// Newest first, the list now reads 谢谢, 好看, 沙发. Index 1 deletes 好看, and the server keeps
		// the other two in order.
		comment(list, 1).findViewById(R.id.deletebtn).performClick();
		StandIn.waitFor(() -> comments(list) == 2);
		onServer = server.state().getJSONArray("comments");
		assertEquals(2, onServer.length());
		assertEquals("沙发", onServer.getJSONObject(0).getString("content"));
		assertEquals("回复给:小红:谢谢", onServer.getJSONObject(1).getString("content"));
		assertEquals("2", StartTest.text(detail, R.id.commentCountTextView));

		// Liking switches the list to likes: one row, the own account's like, in place of the
		// comments.
		detail.findViewById(R.id.likeButton).performClick();
		StandIn.waitFor(() -> "1".equals(StartTest.text(detail, R.id.zanCountTextView)) && comments(list) == 1);
		assertEquals("赞了你", text(comment(list, 0), R.id.text_messageMessage));
		assertEquals("我", text(comment(list, 0), R.id.name_messageMessage));
		assertEquals(1, server.state().getJSONArray("likes").length());
		// the feed row got both counts, and the comments tab shows the comments as they are now
		View feedRow = row(main.findViewById(R.id.homeListView), 0);
		assertEquals("2", text(feedRow, R.id.commentCountTextView));
		assertEquals("1", text(feedRow, R.id.zanCountTextView));
		// Switching back to comments shows the two that remain, newest reply first.
		detail.findViewById(R.id.commentCountLinearLayout).performClick();
		assertEquals(2, comments(list));
		assertEquals("回复给:小红:谢谢", text(comment(list, 0), R.id.text_messageMessage));

		detail.findViewById(R.id.idolCountLinearLayout).performClick();
		android.app.Dialog coins = dialog(FeedCoinDialog.class);
		StandIn.waitFor(() -> "账户余额：5爱豆".equals(((TextView) coins.findViewById(R.id.idolCountTextView)).getText().toString()));
		((TextView) coins.findViewById(R.id.idolCountEditText)).setText("5");
		// Giving all 5 moves them: the giver's amount drops to 0 and the other account's
		// projectAmount rises to 5.
		coins.findViewById(R.id.giveButton).performClick();
		StandIn.waitFor(() -> "5".equals(StartTest.text(detail, R.id.idolCountTextView)));
		assertEquals(0, FeedTest.user(server, "我").getInt("amount"));
		assertEquals(5, FeedTest.user(server, "小红").getInt("projectAmount"));

		// a finger held on 发送 past half a second sends the comment once
		StartTest.type(detail, R.id.commentEditText, "按住");
		View send = detail.findViewById(R.id.sendButton);
		// DOWN, a real 600 ms sleep, then UP. Afterwards the server must hold exactly 3 comments,
		// not 4.
		send.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Thread.sleep(600);
		send.dispatchTouchEvent(MotionEvent.obtain(0, 600, MotionEvent.ACTION_UP, 1, 1, 0));
		StandIn.waitFor(() -> comments(list) >= 3);
		StandIn.answered();
		assertEquals(3, server.state().getJSONArray("comments").length());
	}

	@Test
	public void onlyOwnCommentsOfferDeleteAndASecondLikeIsRefused() throws Exception {
		long post = post(server, other, "详情");
		long theirs = server.call("user/dynamic/comment", other, "dynamicId", "" + post, "text", "沙发").getJSONObject("data").getLong("id");
		server.call("user/dynamic/comment", me, "dynamicId", "" + post, "text", "我的");
		server.call("user/dynamic/like", me, "dynamicId", "" + post);
		Activity detail = open();
		ListView list = detail.findViewById(R.id.commentListView);
		// The own comment 我的 was made last, so it is at index 0 with a visible delete button. The
		// other account's comment has the button gone.
		assertEquals(View.VISIBLE, comment(list, 0).findViewById(R.id.deletebtn).getVisibility());
		assertEquals(View.GONE, comment(list, 1).findViewById(R.id.deletebtn).getVisibility());
		// Deleting the other account's comment straight through the endpoint must not answer
		// 100000, and both comments remain.
		assertNotEquals(100000, server.call("user/dynamic/deleteComment", me, "commentId", "" + theirs).getInt("msgCode"));
		assertEquals(2, server.state().getJSONArray("comments").length());

		// The like was already made through the endpoint, so the button gives the refusal toast
		// and no second like is stored.
		detail.findViewById(R.id.likeButton).performClick();
		StandIn.waitFor(() -> "已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.state().getJSONArray("likes").length());
	}

	@Test
	public void anAssignmentIsRatedOncePerUser() throws Exception {
		long post = post(server, other, "作业", "cover.png", "lesson.mp4");
		server.call("school/course/submitAssignmen", other, "dynamicId", "" + post, "courseId", "1");
		Activity detail = open();
		View score = detail.findViewById(R.id.confirmButton);
		// Waits until the rating button shows for this assignment post.
		StandIn.waitFor(() -> score.getVisibility() == View.VISIBLE);
		((RatingBar) detail.findViewById(R.id.Imageratingbar)).setRating(3);
		((RatingBar) detail.findViewById(R.id.actionratingbar)).setRating(4);
		((RatingBar) detail.findViewById(R.id.potentialratingbar)).setRating(5);
		score.performClick();
		// Ratings 3, 4 and 5 add up to the 12 shown in both texts.
		StandIn.waitFor(() -> "感谢您为练习生支持了12个".equals(StartTest.text(detail, R.id.confirmTextView)));
		assertEquals(View.GONE, score.getVisibility());
		assertEquals("12", StartTest.text(detail, R.id.countTextView));
		assertEquals("3学分Get", StartTest.text(detail, R.id.getTextView));
		long assignment = server.state().getJSONArray("assignments").getJSONObject(0).getLong("id");
		// A second rating by the same user through the endpoint is refused, so one rating remains.
		assertNotEquals(100000, server.call("school/course/rateAssignment", me, "assignmentId", "" + assignment,
				"scoreA", "1", "scoreB", "1", "scoreC", "1").getInt("msgCode"));
		assertEquals(1, server.state().getJSONArray("ratings").length());

		detail.findViewById(R.id.btndetail).performClick();
		Activity raters = StartTest.next(detail);
		assertEquals(LikeDetailActivity.class, raters.getClass());
		ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) raters.findViewById(R.id.likelistview)).getRefreshableView();
		// The wait is for the adapter to reach 3 entries. row(list, 0) is then the single rater,
		// showing the three scores.
		StandIn.waitFor(() -> list.getAdapter().getCount() == 3);
		View rater = row(list, 0);
		assertEquals("我", text(rater, R.id.name_messageMessage));
		assertEquals("形象：3分 动作：4分 潜力：5分", text(rater, R.id.deletebtn));
		// a failed reload leaves the list told of the rows it dropped
		server.unreachable(((LikeDetailActivity) raters)::reloadData);
		assertEquals(list.getAdapter().getCount(), list.getCount());

		// A fresh detail screen built from the same intent shows the thank-you text and hides the
		// rating button, so the rating still holds when the post is opened again.
		Activity again = Robolectric.buildActivity(EventDetailActivity.class, detail.getIntent()).setup().get();
		StandIn.waitFor(() -> again.findViewById(R.id.confirmTextView).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, again.findViewById(R.id.confirmButton).getVisibility());
	}

	/** Opens the feed and, from its first row, the post's detail; waits for the post to show. */
	Activity open() throws Exception {
		main = feed(server, "13900000001", "pw1");
		// Taps the first feed row's detail area. StartTest.next returns the activity that click
		// started.
		row(main.findViewById(R.id.homeListView), 0).findViewById(R.id.toDetailLinearLayout).performClick();
		Activity detail = StartTest.next(main);
		assertEquals(EventDetailActivity.class, detail.getClass());
		StandIn.waitFor(() -> !StartTest.text(detail, R.id.homeDetail_nameTextView).isEmpty());
		return detail;
	}

	/** The rows below the list's own header and the post's header. */
	static int comments(ListView list) {
		// Subtracts the list header, the post header and one trailing view, so two comments mean
		// an adapter count of 5.
		return list.getAdapter().getCount() - 3;
	}

	static View comment(ListView list, int index) {
		// Adds one to what row() adds, skipping the post header, so comment 0 is adapter position
		// 2.
		return row(list, index + 1);
	}
}
