/*
 * Tests the my tab of MainActivity: setUp signs in the single server user, taps myRadioButton and
 * keeps the MyHomeFragment header. editProfile goes through the editors of EditDataActivity and
 * checks the user record on the server. faceFromAlbumAndCover adds a photo to a Robolectric media
 * provider and runs it through the album, grid and cut screens. The two bank tests buy through
 * Bank and WXPayEntryActivity and check orders and balance in server.state(). Robolectric only
 * records the intents an app starts, so start builds each next screen from its intent.
 */
package com.ixrivex.idolproject.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.drawable.ArrayDrawable;
import com.facebook.drawee.drawable.DrawableParent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.ralnelin.PayDoneDialog;

import com.ixrivex.idolproject.IdolApplication;
import com.ixrivex.idolproject.PublishTest;
import com.ixrivex.idolproject.R;
import com.ixrivex.idolproject.StandIn;
import com.ixrivex.idolproject.UserBLL;
import com.ixrivex.idolproject.picture.TestPicActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.ixrivex.idolproject.wxapi.WXPayEntryActivity;

/** The my tab: profile edit, face and cover, the bean bank and its pay rules. */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest {
	@Rule
	public StandIn server = new StandIn();
	/**
	 * Set in setUp: the signed-in main activity and the my tab's header view, which most helpers
	 * read.
	 */
	MainActivity main;
	View header;

	@Before
	public void setUp() throws Exception {
		server.user("13600000001", "pw1", "我自己");
		main = Robolectric.buildActivity(MainActivity.class, server.signIn("13600000001", "pw1")).setup().get();
		// Waiting on index 2 lets the first screen settle before my is tapped; index 4 is the my
		// tab's fragment.
		StandIn.waitFor(() -> main.fragments.get(2).isAdded());
		main.findViewById(R.id.myRadioButton).performClick();
		StandIn.waitFor(() -> ((MyHomeFragment) main.fragments.get(4)).headerView != null);
		header = ((MyHomeFragment) main.fragments.get(4)).headerView;
		// The nickname shows once the profile reply has come back.
		StandIn.waitFor(() -> text(R.id.usernameTextView).equals("我自己"));
	}

	@Test
	public void editProfile() throws Exception {
		header.findViewById(R.id.settingImageButton).performClick();
		header.findViewById(R.id.edit_data).performClick();
		// The edit screen is built from the intent the header's menu started.
		EditDataActivity edit = Robolectric.buildActivity(EditDataActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("我自己", text(edit, R.id.nickNameTextView));

		Activity name = editor(edit, R.id.nickNameButton);
		((EditText) name.findViewById(R.id.editdataEditText)).setText("新名字");
		done(edit, name, R.id.nickNameTextView, "新名字");
		Activity sex = editor(edit, R.id.sexButton);
		sex.findViewById(R.id.checkwomanButton).performClick();
		done(edit, sex, R.id.sexTextView, "女");
		// The birthday is chosen in a dialog on the same screen, not in an editor screen.
		// DatePicker months count from 0, so month 4 shows as 05 in 1998-05-20.
		edit.findViewById(R.id.birthDayButton).performClick();
		Dialog date = ShadowDialog.getLatestDialog();
		((DatePicker) date.findViewById(R.id.editbrithdayDatePicker)).updateDate(1998, 4, 20);
		date.findViewById(R.id.confirm).performClick();
		StandIn.waitFor(() -> text(edit, R.id.birthDayTextView).equals("1998-05-20"));
		Activity tags = editor(edit, R.id.tagsButton);
		ViewGroup choices = (ViewGroup) tags.findViewById(R.id.tagsLinearLayout);
		// Eight tag choices load from the server. Children 0 and 2 are picked, and the server
		// saves them as tags [1,3].
		StandIn.waitFor(() -> choices.getChildCount() == 8);
		choices.getChildAt(0).performClick();
		choices.getChildAt(2).performClick();
		// textView 0 and value null skip the text wait, because tags show as chips in myViewGroup,
		// 2 for the 2 picks.
		done(edit, tags, 0, null);
		StandIn.waitFor(() -> ((ViewGroup) edit.findViewById(R.id.myViewGroup)).getChildCount() == 2);

		edit.onBackPressed();
		StandIn.waitFor(() -> text(R.id.usernameTextView).equals("新名字"));
		JSONObject me = user();
		// Choosing checkwomanButton saves sex 1, which the info tab below shows as 女.
		assertEquals(1, me.getInt("sex"));
		assertEquals("1998-05-20T00:00:00", me.getString("birthDay"));
		assertEquals("[1,3]", me.getJSONArray("tags").toString());
		Object[] saved = { null };
		// Tags set straight through UserBLL replace the earlier list, so only [2] is left.
		new UserBLL(main).info_setTags(2, (err, data) -> saved[0] = err);
		StandIn.waitFor(() -> saved[0] != null);
		assertEquals("[2]", user().getJSONArray("tags").toString());
		header.findViewById(R.id.usermenuinfoRadioButton).performClick();
		assertTrue(header.findViewById(R.id.userInfoView).isShown());
		assertEquals("女", text(R.id.sexTextView));
	}

	@Test
	public void faceFromAlbumAndCover() throws Exception {
		// Registers PublishTest.Media for the media authority, then adds one 400x300 jpg in the
		// Camera bucket, so the album has one bucket with one photo.
		Robolectric.setupContentProvider(PublishTest.Media.class, "media");
		File photo = new File(Files.createTempDirectory("album").toFile(), "IMG_1.jpg");
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		ContentValues v = new ContentValues();
		v.put("_data", photo.getPath());
		v.put("bucket_display_name", "Camera");
		v.put("_size", photo.length());
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);

		header.findViewById(R.id.userIconImageView).performClick();
		Intent album = shadowOf(main).getNextStartedActivity();
		assertEquals(TestPicActivity.class.getName(), album.getComponent().getClassName());
		// type 2 marks a face pick, and type 3 below a cover pick.
		assertEquals(2, album.getIntExtra("type", 0));
		Activity pictures = Robolectric.buildActivity(TestPicActivity.class, album).setup().get();
		GridView buckets = (GridView) pictures.findViewById(R.id.gridview);
		// Bucket 0 is the only one, Camera. Its grid is started for a result, and its first photo
		// goes to the cut screen.
		buckets.performItemClick(buckets.getChildAt(0), 0, 0);
		Activity grid = start(shadowOf(pictures).getNextStartedActivityForResult().intent);
		((GridView) grid.findViewById(R.id.gridview)).getChildAt(0).findViewById(R.id.image).performClick();
		cut(shadowOf(grid).getNextStartedActivity());
		// The face must be saved on the server, and the header must show a bitmap wider than 24
		// pixels.
		StandIn.waitFor(() -> !user().optString("faceSrc").isEmpty() && shown(R.id.userIconImageView) > 24);
		// file finds the saved key among the server's files, to check that it was stored as a
		// jpeg.
		assertEquals("image/jpeg", file(user().getString("faceSrc")).getString("type"));

		header.findViewById(R.id.backgroundImageView).performClick();
		album = shadowOf(main).getNextStartedActivity();
		assertEquals(3, album.getIntExtra("type", 0));
		// The cover is cut from the photo path directly, without going through the album screens
		// again.
		cut(new Intent(main, CutPictureActivity.class).putExtra("type", 3).putExtra("imageUrl", photo.getPath()));
		StandIn.waitFor(() -> !user().optString("centerCover").isEmpty() && shown(R.id.backgroundImageView) > 0);
		// Face and cover must be saved under different keys.
		assertFalse(user().getString("centerCover").equals(user().getString("faceSrc")));
	}

	@Test
	public void unpaidPurchaseCreditsNothing() throws Exception {
		ActivityController<Bank> bank = bank();
		Intent answer = buy(bank.get(), R.id.buyButton1);
		// The bank is paused while the pay answer screen runs and resumed after it; the check for
		// a pay-done dialog is made after the resume.
		bank.pause();
		// The intent the bank started is opened as it is, and it must toast 订单已取消 and finish.
		Activity pay = start(answer);
		assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
		assertTrue(pay.isFinishing());
		bank.resume();
		assertFalse(ShadowDialog.getLatestDialog() instanceof PayDoneDialog);
		assertEquals("0", text(bank.get(), R.id.idol_coin_count));
		// The order exists on the server but is neither paid nor credited, and the balance stays
		// 0.
		JSONObject order = server.state().getJSONArray("orders").getJSONObject(0);
		assertFalse(order.getBoolean("paid") || order.getBoolean("credited"));
		assertEquals(0, user().getInt("amount"));
	}

	@Test
	public void onlyPaidOrdersCreditAndOnlyOnce() throws Exception {
		ActivityController<Bank> bank = bank();
		buy(bank.get(), R.id.buyButton);
		String unpaid = server.state().getJSONArray("orders").getJSONObject(0).getString("prepayId");
		// An order that is not paid yet is refused by wxCheckOrder with 订单未支付.
		assertEquals("订单未支付", server.call("user/payment/wxCheckOrder", cookie(), "prepayId", unpaid).getString("msg"));

		// The buyer pays in WeChat: its server tells the app's server, and WeChat answers the app with ERR_OK.
		buy(bank.get(), R.id.buyButton);
		JSONArray orders = server.state().getJSONArray("orders");
		// stub/wxpay/pay marks the newest order, the last one in orders, as paid.
		server.call("stub/wxpay/pay", null, "prepayId", orders.getJSONObject(orders.length() - 1).getString("prepayId"));
		// The answer is built by hand with ERR_OK, so the same intent can be replayed below.
		Intent answer = new Intent(bank.get(), WXPayEntryActivity.class).putExtra("wxapi_errCode", BaseResp.ErrCode.ERR_OK);
		bank.pause();
		start(answer);
		StandIn.waitFor(() -> "交易成功".equals(ShadowToast.getTextOfLatestToast()));
		// One paid buyButton order adds 60 to the balance.
		assertEquals(60, user().getInt("amount"));
		bank.resume();
		StandIn.waitFor(() -> text(bank.get(), R.id.idol_coin_count).equals("60"));

		// Replaying the same answer must not credit again. The app puts 订单已处理 in
		// IdolApplication.payfailmsg and shows it in a dialog on resume, and the balance stays 60.
		bank.pause();
		start(answer);
		StandIn.waitFor(() -> "订单已处理".equals(IdolApplication.payfailmsg));
		bank.resume();
		assertEquals("订单已处理", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv)).getText().toString());
		assertEquals(60, user().getInt("amount"));

		// With the server closed the check call fails, which leaves 支付失败.
		server.close();
		start(answer);
		StandIn.waitFor(() -> "支付失败".equals(IdolApplication.payfailmsg));
	}

	/** The bean bank, opened from the my tab's settings. */
	ActivityController<Bank> bank() {
		header.findViewById(R.id.settingImageButton).performClick();
		header.findViewById(R.id.bank_aidou).performClick();
		// The bank is built from the intent that the settings menu started.
		return Robolectric.buildActivity(Bank.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	/** Buys with the button through WeChat pay; returns the pay service's answer to the app. */
	Intent buy(Activity bank, int button) {
		bank.findViewById(button).performClick();
		// The dialog's btn1 chooses WeChat pay.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn1).performClick();
		// Waits for the order reply, after which the bank starts the pay screen.
		StandIn.waitFor(() -> shadowOf(bank).peekNextStartedActivity() != null);
		return shadowOf(bank).getNextStartedActivity();
	}

	/** Taps the row, opens the editor it started for a result. */
	Activity editor(EditDataActivity edit, int row) {
		edit.findViewById(row).performClick();
		// The editor is started for a result, so done hands its result back by hand.
		return start(shadowOf(edit).getNextStartedActivityForResult().intent);
	}

	/** Confirms the editor, hands its result back; the saved value shows. */
	void done(EditDataActivity edit, Activity editor, int textView, String value) {
		editor.findViewById(R.id.btnRight).performClick();
		assertTrue(editor.isFinishing());
		// receiveResult delivers the editor's result code and intent to edit's onActivityResult,
		// which Robolectric does not do on its own.
		shadowOf(edit).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		if (value != null) {
			StandIn.waitFor(() -> text(edit, textView).equals(value));
		}
	}

	void cut(Intent intent) {
		assertEquals(CutPictureActivity.class.getName(), intent.getComponent().getClassName());
		// Tapping ok makes the app save the cut picture; callers then wait on the server state.
		start(intent).findViewById(R.id.okButton).performClick();
	}

	int shown(int image) {
		return width(((ImageView) header.findViewById(image)).getDrawable());
	}

	/** Width of the bitmap inside a drawee's drawables (0 while it shows none). */
	static int width(Drawable d) {
		// For an ArrayDrawable the layers are searched in order, and the first with a bitmap wins.
		// If none has one, d itself is checked below as a wrapper or a bitmap.
		for (int i = 0, w; d instanceof ArrayDrawable && i < ((ArrayDrawable) d).getNumberOfLayers(); i++) {
			if ((w = width(((ArrayDrawable) d).getDrawable(i))) > 0) {
				return w;
			}
		}
		// A wrapper is unwrapped recursively; anything else, null included, gives 0.
		return d instanceof DrawableParent ? width(((DrawableParent) d).getDrawable())
				: d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
	}

	Activity start(Intent intent) {
		return Robolectric.buildActivity(intentClass(intent), intent).setup().get();
	}

	@SuppressWarnings("unchecked")
	static Class<? extends Activity> intentClass(Intent intent) {
		try {
			// Loads the class named in the intent's component, so that any screen the app starts
			// can be set up; an unknown name fails the test.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	String cookie() {
		// The session cookie the app saved, used to call the server as the signed-in user.
		return new cn.ralnelin.Config(main).getString("COOKIE");
	}

	JSONObject user() {
		try {
			// Index 0 is the one user setUp made, so this holds only while no other user is added.
			return server.state().getJSONArray("users").getJSONObject(0);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	JSONObject file(String key) throws Exception {
		// Looks a stored file up by key; none found fails the test.
		org.json.JSONArray files = server.state().getJSONArray("files");
		for (int i = 0; i < files.length(); i++) {
			if (files.getJSONObject(i).getString("key").equals(key)) {
				return files.getJSONObject(i);
			}
		}
		throw new AssertionError("no file " + key);
	}

	String text(int id) {
		return ((TextView) header.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
