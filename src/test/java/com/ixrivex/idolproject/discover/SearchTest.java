/*
 * Robolectric tests of the discover search screens, run against a local server rule. Each test
 * registers users through the server API, signs one of them in on the device and opens the search
 * screen from the discover tab. It then checks both the rendered rows and the follows the server
 * has recorded. The Ui helpers sign in, capture started screens and read rows. tagged gives a new
 * user tags so the tag bar has someone to list. follows counts follow records in the server's
 * state, so a toggle in the UI can be confirmed on the server side.
 */
package com.ixrivex.idolproject.discover;

import static com.ixrivex.idolproject.FeedTest.pull;
import static com.ixrivex.idolproject.discover.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ixrivex.idolproject.R;
import com.ixrivex.idolproject.StandIn;
import com.ixrivex.idolproject.phone.CommontListActivity;
import com.ixrivex.idolproject.phone.MainActivity;
import com.ixrivex.idolproject.phone.SearchActivity;
import com.ixrivex.idolproject.phone.StudentHomeActivity;

/** Users by tag, follow from a row, search by nickname, fans and follows. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	/**
	 * JUnit builds a new test instance for each test, so every test gets its own server with no
	 * users or follows left over from another.
	 */
	@Rule
	public StandIn server = new StandIn();

	@Before
	public void start() throws Exception {
	}

	/**
	 * Registers a user and sets its tags through changeUserInfo as a comma-separated list of tag
	 * numbers such as "1,2". Ui.call fails the test unless msgCode is 100000. The returned pair is
	 * {cookie, id}, so callers use [1] as the user id.
	 */
	String[] tagged(String phone, String nick, String tags) throws Exception {
		String[] u = user(server, phone, nick);
		call(server, u, "user/info/changeUserInfo", "Tags", tags);
		return u;
	}

	/** How many follows from -> to the server holds. */
	int follows(String from, String to) throws Exception {
		JSONArray all = server.state().getJSONArray("follows");
		int n = 0;
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).getString("from").equals(from) && all.getJSONObject(i).getString("to").equals(to))
				n++;
		return n;
	}

	/**
	 * Taps the main screen's right title button, which must start SearchActivity. It builds that
	 * activity from the captured intent and waits until the list has at least one row, so callers
	 * can read rows straight away. Callers therefore need at least one user listed under the
	 * default tag.
	 */
	SearchActivity search(MainActivity main) {
		main.findViewById(R.id.imageButtonRight).performClick();
		SearchActivity search = open(SearchActivity.class, next(SearchActivity.class));
		ListView list = search.findViewById(R.id.search_listview);
		StandIn.waitFor(() -> rows(list) > 0);
		return search;
	}

	/**
	 * Two users share tag 1, and the dancer also has tag 2. The default tag lists both of them. A
	 * row's follow label writes exactly one follow, a row tap opens that user's home, and a
	 * nickname search reaches the dancer through a separate results screen.
	 */
	@Test
	public void tagsFollowAndNicknameSearch() throws Exception {
		String[] sing = tagged("13900000041", "唱将", "1"), dance = tagged("13900000042", "舞者", "1,2");
		String[] me = user(server, "13900000043", "我");
		SearchActivity search = search(discover(server, "13900000043"));
		ViewGroup bar = (ViewGroup) ((ViewGroup) search.findViewById(R.id.search_hScrollview)).getChildAt(0);
		// The bar holds eight tag entries, and the first is selected on entry, which its visible
		// underline shows.
		assertEquals(8, bar.getChildCount());
		assertEquals("唱歌", text(bar.getChildAt(0), R.id.tv));
		assertEquals(View.VISIBLE, bar.getChildAt(0).findViewById(R.id.line).getVisibility());
		ListView list = search.findViewById(R.id.search_listview);
		// Both users carry tag 1, so the default tag lists two. Row 1 is the singer, which leaves
		// the dancer at row 0.
		assertEquals(2, rows(list));
		View row = row(list, 1);
		assertEquals("唱将", text(row, R.id.contentTextView));
		TextView label = row.findViewById(R.id.personCountTextView);
		assertEquals("+ 关注", label.getText().toString());
		label.performClick();
		// The label changes only after the follow request returns, so the test waits for the new
		// text before it checks the server's count.
		StandIn.waitFor(() -> label.getText().toString().equals("已关注"));
		assertEquals(1, follows(me[1], sing[1]));
		// click adds the header count to the index, as row does, so index 1 here is the same
		// singer row.
		click(list, 1);
		assertEquals(Long.parseLong(sing[1]), next(StudentHomeActivity.class).getLongExtra("userid", 0));

		((EditText) search.findViewById(R.id.search_et)).setText("舞");
		// The search button does not filter this list. It starts CommontListActivity and passes
		// the typed text in the "nikename" extra.
		search.findViewById(R.id.search_tv).performClick();
		Intent byName = next(CommontListActivity.class);
		assertEquals("舞", byName.getStringExtra("nikename"));
		CommontListActivity found = open(CommontListActivity.class, byName);
		assertEquals("搜索结果", text(found, R.id.title));
		ListView results = found.findViewById(R.id.commontListView);
		// The single character matches only the dancer's nickname, so the results settle at
		// exactly one row.
		StandIn.waitFor(() -> rows(results) == 1);
		assertEquals("舞者", text(row(results, 0), R.id.nameTextView));
		click(results, 0);
		assertEquals(Long.parseLong(dance[1]), next(StudentHomeActivity.class).getLongExtra("userid", 0));
	}

	/**
	 * The star follows me first, so the same pair is tested from the search row, from my fans list
	 * and from my follows list. Each toggle is checked both by the label or icon and by the
	 * server's follow count.
	 */
	@Test
	public void followTogglesBothWays() throws Exception {
		String[] star = tagged("13900000051", "星", "1"), me = user(server, "13900000052", "我");
		// Only the follow from the star to me exists at this point, so my count toward the star
		// starts at 0.
		call(server, star, "user/info/focusUser", "attentionOfUserId", me[1]);
		SearchActivity search = search(discover(server, "13900000052"));
		// Only one user is tagged, so row 0 is the star.
		TextView label = row(search.findViewById(R.id.search_listview), 0).findViewById(R.id.personCountTextView);
		label.performClick();
		StandIn.waitFor(() -> label.getText().toString().equals("已关注"));
		assertEquals(1, follows(me[1], star[1]));
		// A second tap on the same label unfollows, which removes the record and brings the count
		// back to 0.
		label.performClick();
		StandIn.waitFor(() -> label.getText().toString().equals("+ 关注"));
		assertEquals(0, follows(me[1], star[1]));

		// my fans: the star follows me; following back and undoing it from the row
		CommontListActivity fans = open(CommontListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CommontListActivity.class).putExtra("type", 0).putExtra("userId", Long.parseLong(me[1])));
		// type 0 opens the fans of userId under this title. type 1, further down, opens the users
		// that userId follows.
		assertEquals("粉丝列表", text(fans, R.id.title));
		ListView list = fans.findViewById(R.id.commontListView);
		StandIn.waitFor(() -> rows(list) == 1);
		ImageView icon = row(list, 0).findViewById(R.id.statusImageView);
		assertEquals(R.drawable.user_list_attention, shadowOf(icon.getDrawable()).getCreatedFromResId());
		icon.performClick();
		// Following back switches the icon to user_list_attentioned and adds one follow from me to
		// the star.
		StandIn.waitFor(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.user_list_attentioned);
		assertEquals(1, follows(me[1], star[1]));

		// my follows: mutual now; unfollow and follow again
		CommontListActivity focus = open(CommontListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CommontListActivity.class).putExtra("type", 1).putExtra("userId", Long.parseLong(me[1])));
		assertEquals("关注列表", text(focus, R.id.title));
		ListView list2 = focus.findViewById(R.id.commontListView);
		StandIn.waitFor(() -> rows(list2) == 1);
		ImageView icon2 = row(list2, 0).findViewById(R.id.statusImageView);
		// The star still follows me, so after my follow back the follows list shows the pair as
		// mutual. Unfollowing drops the icon to plain attention with a count of 0. Tapping again
		// restores mutual with a count of 1.
		assertEquals(R.drawable.user_list_mutual_attention, shadowOf(icon2.getDrawable()).getCreatedFromResId());
		icon2.performClick();
		StandIn.waitFor(() -> shadowOf(icon2.getDrawable()).getCreatedFromResId() == R.drawable.user_list_attention);
		assertEquals(0, follows(me[1], star[1]));
		icon2.performClick();
		StandIn.waitFor(() -> shadowOf(icon2.getDrawable()).getCreatedFromResId() == R.drawable.user_list_mutual_attention);
		assertEquals(1, follows(me[1], star[1]));
	}

	/**
	 * Fifty-one follows make a first page of 50 rows and a second page of 1. The test uses them to
	 * check load-more, a refresh back to one page, a load-more lost to an unreachable server, and
	 * refreshes that fail or return nothing.
	 */
	@Test
	public void userListPagesAfterARefreshAndAFailure() throws Exception {
		String[] me = user(server, "13900000071", "我"), star = null;
		// star ends as the last of the 51 users. That user follows nobody, so its follows list
		// further down is empty.
		for (int i = 0; i < 51; i++)
			call(server, me, "user/info/focusUser", "attentionOfUserId", (star = user(server, "" + (13800000100L + i), "星" + i))[1]);
		// Only the signed-in session is needed, so the returned main screen is ignored and the
		// list screen is opened directly by intent.
		discover(server, "13900000071");
		ListView list = open(CommontListActivity.class, new Intent(RuntimeEnvironment.getApplication(), CommontListActivity.class)
				.putExtra("type", 1).putExtra("userId", Long.parseLong(me[1]))).findViewById(R.id.commontListView);
		StandIn.waitFor(() -> rows(list) == 50);
		more(list);
		StandIn.waitFor(() -> rows(list) == 51);
		// pull comes from FeedTest. A refresh reloads only the first page, so the list drops from
		// 51 back to 50.
		pull(list);
		StandIn.waitFor(() -> rows(list) == 50);
		// a failed load-more ends, and the next one asks for the same page
		server.unreachable(() -> more(list));
		more(list);
		StandIn.waitFor(() -> rows(list) == 51);
		// a refresh tells the list of the rows it drops, and a failed one ends
		server.unreachable(() -> {
			pull(list);
			assertEquals(list.getAdapter().getCount(), list.getCount());
		});
		// Once the failed refresh has ended, the header returns to its idle hint.
		assertEquals("下拉刷新", header(list));
		// an empty list's refresh ends too
		ListView none = open(CommontListActivity.class, new Intent(RuntimeEnvironment.getApplication(), CommontListActivity.class)
				.putExtra("type", 1).putExtra("userId", Long.parseLong(star[1]))).findViewById(R.id.commontListView);
		// The star follows nobody, so this list starts empty and stays empty, yet its refresh must
		// still end and reset the header.
		pull(none);
		StandIn.waitFor(() -> header(none).equals("下拉刷新"));
	}

	/**
	 * Picking a tag from the popup grid closes the popup and lists only that tag's users. Picking
	 * a bar entry whose tag nobody carries must then empty the list.
	 */
	@Test
	public void tagPopupAndEmptyTag() throws Exception {
		tagged("13900000061", "歌手", "1");
		tagged("13900000062", "说唱歌手", "3");
		user(server, "13900000063", "我");
		SearchActivity search = search(discover(server, "13900000063"));
		ListView list = search.findViewById(R.id.search_listview);
		search.findViewById(R.id.search_imagetype).performClick();
		// The tag button shows a PopupWindow, which the application shadow returns as the latest
		// popup.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		GridView grid = popup.getContentView().findViewById(R.id.gridview);
		assertEquals(8, grid.getAdapter().getCount());
		assertEquals("说唱", ((TextView) grid.getAdapter().getView(2, null, grid).findViewById(R.id.searchtag_tv)).getText().toString());
		// Grid position 2 lists the user whose tags value is "3". This is the same index-plus-one
		// pairing that lists tag 1 users under entry 0.
		grid.performItemClick(null, 2, 2);
		StandIn.waitFor(() -> rows(list) == 1 && text(row(list, 0), R.id.contentTextView).equals("说唱歌手"));
		assertFalse(popup.isShowing());
		// 跳舞 has nobody: the list empties instead of keeping the last tag's users
		ViewGroup bar = (ViewGroup) ((ViewGroup) search.findViewById(R.id.search_hScrollview)).getChildAt(0);
		bar.getChildAt(1).findViewById(R.id.tv).performClick();
		StandIn.waitFor(() -> rows(list) == 0);
		// Selecting bar entry 1 also moves the underline to it. This is checked after the list has
		// emptied.
		assertEquals(View.VISIBLE, bar.getChildAt(1).findViewById(R.id.line).getVisibility());
	}
}
