package com.ixrivex.idolproject;

import static com.ixrivex.idolproject.FeedTest.feed;
import static com.ixrivex.idolproject.FeedTest.follow;
import static com.ixrivex.idolproject.FeedTest.id;
import static com.ixrivex.idolproject.FeedTest.menu;
import static com.ixrivex.idolproject.FeedTest.post;
import static com.ixrivex.idolproject.FeedTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.ixrivex.idolproject.phone.EditIntroduceActivity;
import com.ixrivex.idolproject.phone.MainActivity;
import com.ixrivex.idolproject.phone.ReportActivity;

/** Reporting a post from a feed row's or the detail's menu. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
	@Rule
	public StandIn server = new StandIn();
	/**
	 * Id of the second user's post, compared with each report's dynamicId.
	 */
	long post;

	@Before
	public void setUp() throws Exception {
		String me = server.user("13900000001", "pw1", "我");
		String other = server.user("13900000002", "pw2", "小红");
		follow(server, me, id(server, other));
		post = post(server, other, "可疑的动态", "a.png");
	}

	@Test
	public void reportWithReasonsAndText() throws Exception {
		MainActivity main = feed(server, "13900000001", "pw1");
		menu(row(main.findViewById(R.id.homeListView), 0), "举报");
		Activity report = StartTest.next(main);
		assertEquals(ReportActivity.class, report.getClass());
		// seqing, then guanggao, then yaoyan twice: the second tap clears yaoyan, leaving two
		// reasons, sent as "1,4".
		report.findViewById(R.id.seqingLinearLayout).performClick();
		report.findViewById(R.id.guanggaoLinearLayout).performClick();
		report.findViewById(R.id.yaoyanLinearLayout).performClick();
		report.findViewById(R.id.yaoyanLinearLayout).performClick();
		assertTrue(((CheckBox) report.findViewById(R.id.guanggaoCheckBox)).isChecked());

		edit(report, "骗钱的广告", true);
		assertEquals("骗钱的广告", StartTest.text(report, R.id.buchongTextView));
		report.findViewById(R.id.btnRight).performClick();
		StandIn.waitFor(report::isFinishing);
		assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
		JSONObject sent = server.state().getJSONArray("reports").getJSONObject(0);
		assertEquals(post, sent.getLong("dynamicId"));
		assertEquals("1,4", sent.getString("type"));
		assertEquals("骗钱的广告", sent.getString("reason"));
	}

	@Test
	public void aReasonIsNeededAndLeavingTheEditorKeepsTheTextEmpty() throws Exception {
		MainActivity main = feed(server, "13900000001", "pw1");
		row(main.findViewById(R.id.homeListView), 0).findViewById(R.id.toDetailLinearLayout).performClick();
		Activity detail = StartTest.next(main);
		// The detail loads asynchronously; the wait polls until the author name is filled in.
		StandIn.waitFor(() -> !StartTest.text(detail, R.id.homeDetail_nameTextView).isEmpty());
		detail.findViewById(R.id.imageButtonRight).performClick();
		FeedTest.menuItem("举报");
		Activity report = StartTest.next(detail);
		// With no reason chosen the report is not sent.
		report.findViewById(R.id.btnRight).performClick();
		assertEquals("请至少选择一个理由!", ShadowToast.getTextOfLatestToast());

		// Backing out of the editor leaves 未填写 on screen but sends an empty reason.
		edit(report, null, false);
		assertEquals("未填写", StartTest.text(report, R.id.buchongTextView));
		// yinsi alone is sent as type "6".
		report.findViewById(R.id.yinsiLinearLayout).performClick();
		report.findViewById(R.id.btnRight).performClick();
		StandIn.waitFor(report::isFinishing);
		JSONArray sent = server.state().getJSONArray("reports");
		assertEquals(1, sent.length());
		assertEquals(post, sent.getJSONObject(0).getLong("dynamicId"));
		assertEquals("6", sent.getJSONObject(0).getString("type"));
		assertEquals("", sent.getJSONObject(0).getString("reason"));
	}

	/** Opens the 补充 editor from the report screen; types and confirms, or backs out; hands the result back. */
	static void edit(Activity report, String text, boolean confirm) throws Exception {
		report.findViewById(R.id.buchongLinearLayout).performClick();
		// Peeking keeps the request intent so the editor's result can be returned against it.
		Intent started = shadowOf(report).peekNextStartedActivityForResult().intent;
		Activity editor = StartTest.next(report);
		assertEquals(EditIntroduceActivity.class, editor.getClass());
		if (confirm) {
			StartTest.type(editor, R.id.editintroductionEditText, text);
			editor.findViewById(R.id.btnRight).performClick();
		} else {
			editor.onBackPressed();
		}
		assertTrue(editor.isFinishing());
		// The editor's result code and intent are handed back by hand, as they would be when the
		// editor closes.
		shadowOf(report).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
	}
}
