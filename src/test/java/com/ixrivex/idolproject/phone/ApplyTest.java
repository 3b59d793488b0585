/*
 * Robolectric tests of the trainee application wizard. The path runs from the discover tab through
 * the about screen into EditActivity, whose three fragments take a profile form, three photo slots
 * and a video. Each sub-screen is built by hand from the intent its host recorded, because
 * Robolectric starts no screens itself. The test drives it, and its result is handed back with
 * receiveResult. setUp mounts external storage, resets EditPhotoFragment's static state and
 * registers a media provider holding two album images for the album path. Both tests end by
 * checking the server's stored user and application records.
 */
package com.ixrivex.idolproject.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.ixrivex.idolproject.R;
import com.ixrivex.idolproject.PublishTest;
import com.ixrivex.idolproject.StandIn;
import com.ixrivex.idolproject.picture.ImageGridActivity;
import com.ixrivex.idolproject.picture.TestPicActivity;
import com.yixia.camera.model.MediaRecorder;

/** Apply to become a trainee through the three-step wizard. */
@RunWith(RobolectricTestRunner.class)
public class ApplyTest {
	/**
	 * Each test gets a new server, so users[0] and applications[0] below are always this test's
	 * records.
	 */
	@Rule
	public StandIn server = new StandIn();

	@Before
	public void setUp() throws Exception {
		// The photo and video steps write files, which needs external storage to read as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// EditPhotoFragment keeps isFinish and imageUrls in static fields, which would otherwise
		// carry over from an earlier test in the same process.
		EditPhotoFragment.isFinish = false;
		EditPhotoFragment.imageUrls.clear();
		// PublishTest.Media is registered under the media authority, so MediaStore queries from
		// the album screens see the rows inserted below.
		Robolectric.setupContentProvider(PublishTest.Media.class, "media");
		File dir = Files.createTempDirectory("album").toFile();
		// Writes two real 80x60 JPEGs, IMG_0 and IMG_1, each with a date_added equal to its index.
		// album() maps cell 0 to IMG_1, the larger date_added, and cell 1 to IMG_0.
		for (int i = 0; i < 2; i++) {
			File f = new File(dir, "IMG_" + i + ".jpg");
			ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", f);
			ContentValues v = new ContentValues();
			v.put("_data", f.getPath());
			v.put("bucket_display_name", "Camera");
			v.put("date_added", i);
			RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		}
	}

	/**
	 * Runs all three steps with valid input and checks the stored profile. It then checks that
	 * each uploaded URL ends in the md5 of the chosen file's name stem, and that afterwards the
	 * discover entry only shows a wait message.
	 */
	@Test
	public void applyThroughTheWizard() throws Exception {
		server.user("13900000015", "pw", "小申");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, server.signIn("13900000015", "pw")).setup().get();
		main.findViewById(R.id.exploreRadioButton).performClick();
		// Waits until the entry is shown, not just present, so the click lands on a visible view.
		StandIn.waitFor(() -> main.findViewById(R.id.tv2) != null && main.findViewById(R.id.tv2).isShown());
		// Empties the queue of screens started while the tab opened, so the next captured intent
		// is the one this click starts.
		drain();
		main.findViewById(R.id.tv2).performClick();
		Activity about = open(shadowOf(main).getNextStartedActivity(), AboutStudentActivity.class);
		about.findViewById(R.id.btnRight).performClick();
		EditActivity edit = (EditActivity) open(shadowOf(about).getNextStartedActivity(), EditActivity.class);
		// EditActivity.fragments is static. Index 0 is the profile form, 1 the photos and 2 the
		// video.
		View form = EditActivity.fragments.get(0).getView();
		// The form fills from the server's profile asynchronously. Waiting on the nickname ensures
		// that load has landed before any field is typed into.
		StandIn.waitFor(() -> text(form, R.id.nickNameTextView).equals("小申"));

		((EditText) form.findViewById(R.id.realnameEdittext)).setText("张小申");
		((EditText) form.findViewById(R.id.phoneEdittext)).setText("13900000015");
		((EditText) form.findViewById(R.id.emailEdittext)).setText("xs@example.com");
		form.findViewById(R.id.sexButton).performClick();
		sub(edit, ChoiceSexActivity.class, a -> {
			a.findViewById(R.id.checkwomanButton).performClick();
			a.findViewById(R.id.btnRight).performClick();
		});
		form.findViewById(R.id.birthDayButton).performClick();
		// The birthday picker is a Dialog. Confirming its default date is enough, and the date it
		// shows is compared with the stored birthDay below.
		Dialog date = ShadowDialog.getLatestDialog();
		date.findViewById(R.id.confirm).performClick();
		form.findViewById(R.id.earthButton).performClick();
		sub(edit, com.mrwujay.cascade.activity.MainActivity.class, a -> {
			ListView list = (ListView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
			// Three item clicks walk the cascade list through province, city and district.
			// Positions 2, 1 and 2 give the region asserted next.
			for (int i : new int[] { 2, 1, 2 }) {
				list.performItemClick(null, i, i);
			}
		});
		assertEquals("广东省 深圳市 宝安区", text(form, R.id.earthTextView));
		form.findViewById(R.id.tagsButton).performClick();
		sub(edit, TagsActivity.class, a -> {
			// TagsActivity builds its eight buttons only after it has loaded the tags, so the
			// click waits for all of them. Button 1 is stored as tag 2, as the [2] below shows.
			StandIn.waitFor(() -> ((TagsActivity) a).buttons.size() == 8);
			((TagsActivity) a).buttons.get(1).performClick();
			a.findViewById(R.id.btnRight).performClick();
		});
		form.findViewById(R.id.descriptionButton).performClick();
		sub(edit, EditIntroduceActivity.class, a -> {
			((EditText) a.findViewById(R.id.editintroductionEditText)).setText("爱跳舞");
			a.findViewById(R.id.btnRight).performClick();
		});
		edit.findViewById(R.id.btnRight).performClick();
		// Pressing next saves the form. The step moves on to fragment 1 only after the save, and
		// only then is the server's record read.
		StandIn.waitFor(() -> edit.mFragment == EditActivity.fragments.get(1));
		// The record is this test's only user. Sex 1 comes from the woman choice and tags [2] from
		// button 1.
		JSONObject me = server.state().getJSONArray("users").getJSONObject(0);
		assertEquals("张小申|13900000015|xs@example.com|1|广东省 深圳市 宝安区|[2]|爱跳舞", me.getString("realName") + "|"
				+ me.getString("mobilePhone") + "|" + me.getString("email") + "|" + me.getInt("sex") + "|"
				+ me.getString("location") + "|" + me.getJSONArray("tags") + "|" + me.getString("description"));
		// birthDay is stored as the date the form shows with a zero time appended.
		assertEquals(text(form, R.id.birthDayTextView) + "T00:00:00", me.getString("birthDay"));

		View photos = EditActivity.fragments.get(1).getView();
		// iv_zj is filled by camera, iv_bs by album cell 1 (IMG_0) and iv_bsz by album cell 0
		// (IMG_1). names keeps their stems in slot order for the URL check below.
		String[] names = { photo(edit, photos.findViewById(R.id.iv_zj)), album(edit, photos.findViewById(R.id.iv_bs), 1),
				album(edit, photos.findViewById(R.id.iv_bsz), 0) };
		edit.findViewById(R.id.btnRight).performClick();
		StandIn.waitFor(() -> EditActivity.fragments.get(2).getView() != null);

		EditActivity.fragments.get(2).getView().findViewById(R.id.iv_video).performClick();
		Activity recorder = open(shadowOf(edit).getNextStartedActivity(), EditMediaRecorderActivity.class);
		File video = File.createTempFile("clip", ".mp4");
		Files.write(video.toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2' });
		// Set before the record button is pressed, so the clip is in place when recording starts.
		MediaRecorder.sourcePath = video.getPath();
		recorder.findViewById(R.id.recordButton).performClick();
		// Advances the main looper three seconds between the start and stop taps, so the recording
		// has a length.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		recorder.findViewById(R.id.recordButton).performClick();
		recorder.findViewById(R.id.title_right).performClick();
		// The recorder starts the preview screen only after it has finished processing, so the
		// test waits until an intent is queued before taking it.
		StandIn.waitFor(() -> shadowOf(recorder).peekNextStartedActivity() != null);
		Activity preview = open(shadowOf(recorder).getNextStartedActivity(), EditMediaPreviewActivity.class);
		// a photo that is gone, the session running out before the photos go up and before the video: 提交 works again
		View commit = preview.findViewById(R.id.commitButton);
		// imageUrls[2] is the third slot's file. Deleting it makes the first submit fail, and it
		// is written back before the next attempts.
		File photo = new File(EditPhotoFragment.imageUrls.get(2));
		byte[] jpeg = Files.readAllBytes(photo.toPath());
		photo.delete();
		PublishTest.fails(server, commit, -1, "提交失败！请重新上传");
		Files.write(photo.toPath(), jpeg);
		// Each failure ends with the same toast and leaves the commit button usable, which the
		// final successful click shows.
		PublishTest.fails(server, commit, 0, "提交失败！请重新上传");
		PublishTest.fails(server, commit, 6, "提交失败！请重新上传");
		commit.performClick();
		// Success finishes the wizard, and the preview and recorder finish with it.
		StandIn.waitFor(() -> edit.isFinishing());
		assertEquals("申请成功，请等待审核", ShadowToast.getTextOfLatestToast());
		assertTrue(preview.isFinishing() && recorder.isFinishing());

		JSONObject app = server.state().getJSONArray("applications").getJSONObject(0);
		// passportUrl holds the first photo and resourceUrl the other two, separated by commas.
		// Joining and splitting them gives the three URLs in slot order.
		String[] parts = (app.getString("passportUrl") + "," + app.getString("resourceUrl")).split(",");
		for (int i = 0; i < 3; i++) {
			// md5 is applied to each name stem, so each URL must end in the hash of the file
			// chosen for its slot.
			assertTrue(parts[i], parts[i].endsWith(EditMediaPreviewActivity.md5(names[i])));
		}
		assertTrue(app.getString("videoUrl").startsWith("VIEDO_MP4_"));
		// The first photo's URL must also appear among the server's stored files, which shows the
		// upload reached it.
		assertTrue(server.state().getJSONArray("files").toString().contains(parts[0]));

		// isSubmitedApply turns true on the discover fragment once the app learns the application
		// was sent. Only then does a tap on the entry show a toast and start no screen.
		StandIn.waitFor(() -> ((DiscoverHomeFragment_find) main.fragments.get(1)).isSubmitedApply);
		drain();
		main.findViewById(R.id.tv2).performClick();
		assertEquals("请等待审核", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/**
	 * Seeds a profile with an invalid email. The form step must refuse to save until both email
	 * and name are valid. The photo step needs a selfie, and the video step cannot be reached
	 * while the photo step is incomplete.
	 */
	@Test
	public void aStepWithMissingDataDoesNotAdvance() throws Exception {
		String me = server.user("13900000016", "pw", "小缺");
		// The email value fails the form's format check, which the first press of next reports.
		server.call("user/info/changeUserInfo", me, "realName", "王缺", "mobilePhone", "13900000016", "email", "abc",
				"location", "北京市 北京市 东城区", "Tags", "3,", "description", "简介");
		// Signing in here only stores the session. EditActivity is built directly, without going
		// through the discover tab.
		server.signIn("13900000016", "pw");
		// left before the profile has loaded (its late reply finds the step gone); then turned: one step, none laid over another
		Robolectric.buildActivity(EditActivity.class).create().start().stop().destroy();
		EditActivity edit = Robolectric.buildActivity(EditActivity.class).setup().recreate().get();
		assertEquals(1, ((ViewGroup) edit.findViewById(R.id.editFrameLayout)).getChildCount());
		View form = EditActivity.fragments.get(0).getView();
		StandIn.waitFor(() -> text(form, R.id.realnameEdittext).equals("王缺"));
		edit.findViewById(R.id.btnRight).performClick();
		assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.emailEdittext)).setText("q@example.com");
		((EditText) form.findViewById(R.id.realnameEdittext)).setText("");
		// The step icon is tapped as well as the next button, and an empty name is caught there
		// before any save.
		edit.findViewById(R.id.photoImageView).performClick();
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		// The sleep and the empty wait give any save request time to reach the server. The
		// unchanged email below then shows that none was sent.
		Thread.sleep(500);
		StandIn.waitFor(() -> true);
		assertTrue(edit.mFragment == EditActivity.fragments.get(0));
		assertEquals("abc", server.state().getJSONArray("users").getJSONObject(0).getString("email"));

		((EditText) form.findViewById(R.id.realnameEdittext)).setText("王缺");
		edit.findViewById(R.id.btnRight).performClick();
		StandIn.waitFor(() -> edit.mFragment == EditActivity.fragments.get(1));
		assertEquals("上传本人照片", text(edit.getWindow().getDecorView(), R.id.title));
		assertEquals("q@example.com", server.state().getJSONArray("users").getJSONObject(0).getString("email"));
		// With no photo chosen, next stops with a toast, and nothing is uploaded.
		edit.findViewById(R.id.btnRight).performClick();
		assertEquals("请至少上传一张自拍~~", ShadowToast.getTextOfLatestToast());
		View photos = EditActivity.fragments.get(1).getView();
		photo(edit, photos.findViewById(R.id.iv_zj));
		photo(edit, photos.findViewById(R.id.iv_bs));
		// Two slots filled by camera are not enough for the video icon to open step three, and the
		// wizard stays on fragment 1.
		edit.findViewById(R.id.videoImageView).performClick();
		assertEquals("请先完善第2步的资料", ShadowToast.getTextOfLatestToast());
		assertTrue(edit.mFragment == EditActivity.fragments.get(1));
	}

	/**
	 * Checks the intent's target class before building, so a wrong screen fails at once instead of
	 * creating the wrong activity.
	 */
	static Activity open(Intent i, Class<? extends Activity> c) {
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	interface Step {
		void on(Activity a) throws Exception;
	}

	/** Runs the screen the host started for a result, then hands its result back to the host. */
	static void sub(Activity host, Class<? extends Activity> c, Step step) throws Exception {
		// Takes the host's latest for-result start. After step drives the screen, it must have
		// finished, and its result code and intent go back to the host.
		IntentForResult r = shadowOf(host).getNextStartedActivityForResult();
		Activity a = open(r.intent, c);
		step.on(a);
		assertTrue(a.isFinishing());
		shadowOf(host).receiveResult(r.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		// Clears any screens the host started while handling the result.
		drain();
	}

	/** Fills a photo slot by camera: the camera writes the file; returns its name stem. */
	static String photo(Activity host, View slot) throws Exception {
		// Item 0 of the slot's chooser dialog is the camera.
		IntentForResult r = menu(host, slot, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, r.intent.getAction());
		// The camera intent carries the target file's Uri in EXTRA_OUTPUT. Writing a JPEG there
		// does what the camera would before RESULT_OK is delivered.
		File out = new File(((Uri) r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", out);
		shadowOf(host).receiveResult(r.intent, Activity.RESULT_OK, null);
		drain();
		// The stem is the file name without .jpg, the same form that is hashed into the uploaded
		// URL.
		return out.getName().replace(".jpg", "");
	}

	/** Fills a photo slot with the album's image at cell; returns its name stem. */
	static String album(Activity host, View slot, int cell) throws Exception {
		// Item 1 opens the album picker. The first album is chosen, then the given cell of its
		// image grid.
		IntentForResult r = menu(host, slot, 1);
		Activity albums = open(r.intent, TestPicActivity.class);
		((GridView) albums.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		Activity grid = open(shadowOf(albums).getNextStartedActivityForResult().intent, ImageGridActivity.class);
		// The image grid fills its cells after setup, so the looper is run before a cell is looked
		// up.
		ShadowLooper.idleMainLooper();
		((ViewGroup) grid.findViewById(R.id.gridview)).getChildAt(cell).findViewById(R.id.image).performClick();
		assertTrue(albums.isFinishing() && grid.isFinishing());
		// The result code comes from the album screen, which finished together with the grid after
		// the pick. No data intent is passed.
		shadowOf(host).receiveResult(r.intent, shadowOf(albums).getResultCode(), null);
		drain();
		// Cell 0 is IMG_1 and cell 1 is IMG_0, so for example cell 1 gives "IMG_0".
		return "IMG_" + (1 - cell);
	}

	static IntentForResult menu(Activity host, View slot, int item) {
		// Tapping the slot opens a chooser dialog. item picks one of its entries, and the host's
		// resulting for-result start is returned.
		slot.performClick();
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.menusLinearLayout)).getChildAt(item).performClick();
		return shadowOf(host).getNextStartedActivityForResult();
	}

	static void drain() {
		// Pops every queued started screen, so the next lookup sees only screens started
		// afterwards.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
