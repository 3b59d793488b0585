/*
 * Checks MessageCenterFragment, the messages tab of MainActivity, against the StandIn server.
 * setUp makes two users: me posts once and is approved through a stub, and other comments on the
 * post, likes it, calls sign on me and gives 3 beans, which leaves me four messages. The first
 * test checks their order, their texts and the screen each row opens. The second pages through 50
 * more comments and the filter tabs. The static helpers, from messages to id, are also imported by
 * UserPageTest.
 */
package com.ixrivex.idolproject.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.ralnelin.Config;

import com.ixrivex.idolproject.R;
import com.ixrivex.idolproject.StandIn;

/** The messages other users' actions leave, and the message tabs. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	/**
	 * Every user in these tests shares this password, and messages signs in with it.
	 */
	static final String PW = "pw123456";
	@Rule
	public StandIn server = new StandIn();
	String me, other, meId, otherId, post;

	@Before
	public void setUp() throws Exception {
		other = server.user("13600000002", PW, "阿花");
		me = server.user("13600000001", PW, "小明");
		meId = id(server, me);
		otherId = id(server, other);
		post = ok(server, me, "user/dynamic/sendDynamic", "type", "0", "text", "今天练舞").getJSONObject("data").getString("id");
		// The approval comes before the sign and bean calls, which ok requires to succeed.
		server.call("stub/idol/approve", null, "userId", meId);
		ok(server, other, "user/dynamic/comment", "dynamicId", post, "text", "跳得真好");
		ok(server, other, "user/dynamic/like", "dynamicId", post);
		ok(server, other, "idol/project/sign", "userId", meId);
		ok(server, other, "user/dynamic/contribute", "dynamicId", post, "priceAmount", "3");
	}

	@Test
	public void messagesOpenThePostAndTheSender() throws Exception {
		MessageCenterFragment f = messages(server, "13600000001");
		// The newest message comes first: the bean message, made last in setUp, is row 0, and the
		// comment, made first, is row 3.
		StandIn.waitFor(() -> f.adapter.getCount() == 4);
		assertEquals("喂了你3爱豆", text(row(f.list, 0), R.id.text_messageLike));
		assertEquals("对你进行了签到", text(row(f.list, 1), R.id.text_messageMessage));
		assertEquals("赞了你的动态", text(row(f.list, 2), R.id.text_messageLike));
		View comment = row(f.list, 3);
		assertEquals("阿花", text(comment, R.id.name_messageMessage));
		assertEquals("跳得真好", text(comment, R.id.text_messageMessage));
		// Once the list is loaded the server reports no unread messages left for me.
		assertEquals(0, ok(server, me, "user/info/unReadMessageCount").getInt("data"));

		// Each tap below makes the app start a screen, which next collects. The post id is read
		// from the JSON string in the data extra.
		comment.findViewById(R.id.todetailRelativeLayout).performClick();
		Intent detail = next(EventDetailActivity.class);
		assertEquals(post, new JSONObject(detail.getStringExtra("data")).getJSONObject("data").getString("id"));
		row(f.list, 2).findViewById(R.id.toDetailLinearLayout).performClick();
		assertEquals(post, new JSONObject(next(EventDetailActivity.class).getStringExtra("data")).getJSONObject("data").getString("id"));
		comment.findViewById(R.id.touxiang_messageMessage).performClick();
		// The avatar opens the sender's page, with the sender's id as a long under userid.
		assertEquals(Long.parseLong(otherId), next(StudentHomeActivity.class).getLongExtra("userid", 0));
	}

	@Test
	public void tabsFilterByTypeAndPage() throws Exception {
		// 50 more comments on top of setUp's four make 54 messages: a first page of 50, then 4
		// more.
		for (int i = 0; i < 50; i++)
			ok(server, other, "user/dynamic/comment", "dynamicId", post, "text", "第" + i + "条");
		MessageCenterFragment f = messages(server, "13600000001");
		StandIn.waitFor(() -> f.adapter.getCount() == 50);
		// a failed load-more stops its indicator and asks for the same page again
		server.unreachable(() -> f.list.getAdapter().getView(f.list.getCount() - 1, null, f.list).performClick());
		// Still 50 after the failed call; the next click loads the 4 left, making 54.
		assertEquals(50, f.adapter.getCount());
		f.list.getAdapter().getView(f.list.getCount() - 1, null, f.list).performClick();
		settle();
		assertEquals(54, f.adapter.getCount());

		// Each row holds the tab button, the message type the tab shows (-1 for all) and how many
		// the server holds: 51 comments (1 + 50), 1 like, 1 bean message, 0 of type 3 and 54 in
		// all.
		int[][] tabs = { { R.id.comment_messageMenu, 0, 51 }, { R.id.like_messageMenu, 1, 1 }, { R.id.aidou_messageMenu, 2, 1 },
				{ R.id.message_messageMenu, 3, 0 }, { R.id.allmessageRadioButton, -1, 54 } };
		for (int[] t : tabs) {
			f.getView().findViewById(t[0]).performClick();
			settle();
			// A tab reloads from the first page of at most 50, so 51 comments show as 50 and all
			// 54 as 50. The empty view shows only when the server has none of that type.
			assertEquals(Math.min(t[2], 50), f.adapter.getCount());
			assertEquals(t[2] == 0, f.emptyView.isShown());
			for (int i = 0; i < f.messages.length(); i++)
				assertTrue(t[1] == -1 || f.messages.getJSONObject(i).getInt("type") == t[1]);
		}
		// the reply for a tab left before it came is dropped
		f.getView().findViewById(R.id.like_messageMenu).performClick();
		f.getView().findViewById(R.id.comment_messageMenu).performClick();
		StandIn.waitFor(() -> f.adapter.getCount() >= 50);
		StandIn.answered();
		assertEquals(50, f.adapter.getCount());
		// A follow makes a message of type 3, shown first in that tab with its text.
		ok(server, other, "user/info/focusUser", "attentionOfUserId", meId);
		f.getView().findViewById(R.id.message_messageMenu).performClick();
		settle();
		assertEquals("关注了你", text(row(f.list, 0), R.id.text_messageMessage));
	}

	/** Signs in on the device and opens the messages tab. */
	static MessageCenterFragment messages(StandIn server, String phone) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, server.signIn(phone, PW)).setup().get();
		StandIn.waitFor(() -> new Config(main).getString("userId") != null);
		main.findViewById(R.id.messageRadioButton).performClick();
		StandIn.waitFor(() -> main.fragments.get(3).getView() != null);
		return (MessageCenterFragment) main.fragments.get(3);
	}

	static View row(ListView list, int i) {
		// Adds the header count so that i counts data rows from 0.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Waits until the server calls in flight are answered (their loading dialog is gone). */
	static void settle() {
		// Returns as soon as the newest dialog is not a ProgressDialog or is no longer showing.
		StandIn.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
	}

	/** The screen the app started next (waiting for the server call that leads to it). */
	static Intent next(Class<?> expected) {
		// Starts are read from the application's shadow, so any activity's or fragment's start is
		// seen. getNextStartedActivity removes the intent from the queue, so the next call sees
		// the one after it.
		StandIn.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	static JSONObject ok(StandIn server, String cookie, String path, String... kv) throws Exception {
		JSONObject r = server.call(path, cookie, kv);
		// Any msgCode other than 100000 fails the test, with the whole reply as the message.
		assertEquals(r.toString(), 100000, r.getInt("msgCode"));
		return r;
	}

	static String id(StandIn server, String cookie) throws Exception {
		// Reads the user's own id from selfDetailInfo, using that user's cookie.
		return ok(server, cookie, "user/info/selfDetailInfo").getJSONObject("data").getString("id");
	}
}
