package com.ixrivex.idolproject.discover;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.ixrivex.idolproject.R;
import com.ixrivex.idolproject.StandIn;
import com.ixrivex.idolproject.phone.MainActivity;

/** Shared steps of the discover, course and search tests. */
final class Ui {
	static final String PW = "pw123456";

	static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** The next screen the app started; fails if none. */
	static Intent next() {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no screen started", i);
		return i;
	}

	static Intent next(Class<?> expected) {
		Intent i = next();
		org.junit.Assert.assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Registers a user; returns {cookie, id}. */
	static String[] user(StandIn s, String phone, String nick) throws Exception {
		String cookie = s.user(phone, PW, nick);
		return new String[] { cookie, s.call("user/info/selfDetailInfo", cookie).getJSONObject("data").getString("id") };
	}

	static JSONObject call(StandIn s, String[] u, String path, String... kv) throws Exception {
		JSONObject r = s.call(path, u[0], kv);
		org.junit.Assert.assertEquals(r.toString(), 100000, r.getInt("msgCode"));
		return r;
	}

	/** Signs in on the device as phone and opens tab 1 (发现). */
	static MainActivity discover(StandIn s, String phone) {
		MainActivity main = open(MainActivity.class, s.signIn(phone, PW));
		StandIn.waitFor(() -> main.getFragmentManager().findFragmentById(R.id.mainFrameLayout) != null);
		main.findViewById(R.id.exploreRadioButton).performClick();
		StandIn.waitFor(() -> main.findViewById(R.id.tv1) != null);
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		return main;
	}

	/** The bound row view of data index i (after the list's headers). */
	static View row(ListView list, int i) {
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static void click(ListView list, int i) {
		int p = i + list.getHeaderViewsCount();
		list.performItemClick(null, p, p);
	}

	/** Taps the list's footer, which loads the next page. */
	static void more(ListView list) {
		((View) list.findViewById(R.id.xlistview_footer_content).getParent()).performClick();
	}

	/** The pull-to-refresh header's text: 下拉刷新 once a refresh has ended. */
	static String header(ListView list) {
		return text(list, R.id.xlistview_header_hint_textview);
	}
}
