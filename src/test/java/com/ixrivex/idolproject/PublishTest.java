package com.ixrivex.idolproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import cn.ralnelin.AJAX;
import cn.ralnelin.CallBack;
import cn.ralnelin.Config;

import com.ixrivex.idolproject.phone.MainActivity;
import com.ixrivex.idolproject.phone.MediaPreviewActivity;
import com.ixrivex.idolproject.phone.ReleasEventActivity;
import com.ixrivex.idolproject.picture.Bimp;
import com.yixia.camera.model.MediaObject;
import com.yixia.camera.model.MediaRecorder;

import share.Share;

/** The photo post and the video post (recorded, Meipai) from the feed's camera button, and their rules. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {
	/**
	 * The rule starts a fresh server process around each test, before setUp runs, so setUp can
	 * register users on it.
	 */
	@Rule
	public StandIn server = new StandIn();
	/**
	 * The signed-in main screen every test starts from; menu() taps its camera button.
	 */
	Activity main;
	/**
	 * Temporary folder holding the album images and the recorded clip.
	 */
	File dir;

	@Before
	public void setUp() throws Exception {
		server.user("13800000001", "secret1", "小明");
		// signIn returns the intent SplashActivity started, and the main screen is built from it
		// as the app would open it.
		main = Robolectric.buildActivity(MainActivity.class, server.signIn("13800000001", "secret1")).setup().get();
		main.findViewById(R.id.homeRidaoButton).performClick();
		// The wait runs the main looper until the feed list and its adapter both exist.
		StandIn.waitFor(() -> feed() != null && feed().getAdapter() != null);
		dir = Files.createTempDirectory("device").toFile();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The provider is registered under the MediaStore authority "media", so inserts and
		// queries on MediaStore image URIs reach Media.
		Robolectric.setupContentProvider(Media.class, "media");
	}

	@After
	public void tearDown() {
		// the next test is a new app process
		Bimp.drr.clear();
		// Both Bimp lists and Media.full are static and would carry over, so each test begins with
		// no chosen photos and writable storage.
		Bimp.thubmp.clear();
		Media.full = false;
	}

	@Test
	public void photoPostFromAlbum() throws Exception {
		addImages(3);
		Activity pictures = start(menu(1));
		// click() fires the grid's item click; the first cell is the single "Camera" album that
		// addImages fills.
		click(((GridView) pictures.findViewById(R.id.gridview)).getChildAt(0));
		Activity grid = start(shadowOf(pictures).getNextStartedActivityForResult().intent);
		ViewGroup cells = (GridView) grid.findViewById(R.id.gridview);
		// Choosing cells 0 and 2 selects two of the three images.
		cells.getChildAt(0).findViewById(R.id.image).performClick();
		cells.getChildAt(2).findViewById(R.id.image).performClick();
		grid.findViewById(R.id.bt).performClick();
		assertTrue(pictures.isFinishing() && grid.isFinishing());
		Activity post = start(shadowOf(grid).getNextStartedActivity());
		// The post screen shows one tile per chosen photo plus one more tile: 2 + 1 = 3.
		assertEquals(3, ((GridLayout) post.findViewById(R.id.gridLayout)).getChildCount());
		publish(post, "今天的练习照片");
		JSONObject p = lastPost();
		assertEquals(0, p.getInt("type"));
		// One resource per uploaded photo, so 2 for the two chosen.
		assertEquals(2, p.getJSONArray("resources").length());
		assertEquals("今天的练习照片", feedTop().getString("content"));
	}

	@Test
	public void recordedVideoPost() throws Exception {
		Activity post = recordedVideo(start(menu(2)), dir);
		((EditText) post.findViewById(R.id.editText)).setText("第一次录的视频");
		// With tokens 0 the cookie is blank before the tap, so the first call is refused; the
		// cookie is then restored and publish succeeds on the retry.
		fails(server, post, 0, "提交失败！请重新上传");
		publish(post, null);
		JSONObject p = lastPost();
		assertEquals(2, p.getInt("type"));
		// The uploaded video has the size of the file recordedVideo wrote, so that file reached
		// the server unchanged.
		assertEquals(Files.size(new File(dir, "clip.mp4").toPath()), file(p.getString("video")).getLong("size"));
		assertEquals("image/jpeg", file(p.getJSONArray("resources").getString(0)).getString("type"));
		// The feed item's source is the server URL plus "files/" plus the stored video key.
		assertEquals(server.url + "files/" + p.getString("video"), feedTop().getJSONObject("video").getString("source"));
		assertEquals(0, server.state().getJSONArray("assignments").length());

		// the device makes no cover for a clip, or has no room to store it: the preview goes on with the recorder's
		MediaObject clip = new MediaObject("clip2", dir.getPath());
		// A fresh MediaObject with no decoder data registered, so on the first pass no cover can
		// be made.
		Intent toPreview = new Intent(main, MediaPreviewActivity.class).putExtra("extra_media_object", clip);
		// Pass 1: no metadata for the clip, so no cover. Then decodes adds it and full is set, so
		// pass 2 makes a cover but Media.openFile refuses the write. Both passes must hand on the
		// recorder's thumbnail path.
		for (int i = 0; i < 2; i++) {
			Activity preview = start(toPreview);
			preview.findViewById(R.id.title_right).performClick();
			assertEquals(clip.getOutputVideoThumbPath(), shadowOf(preview).getNextStartedActivity().getStringExtra("imageUrl"));
			decodes(clip.getOutputTempVideoPath());
			Media.full = true;
		}
	}

	/** From the choose screen: records a clip of 3 s, previews it and goes on; returns the publish screen. */
	public static Activity recordedVideo(Activity choose, File dir) throws Exception {
		choose.findViewById(R.id.torecord).performClick();
		Activity recorder = start(shadowOf(choose).getNextStartedActivity());
		File video = new File(dir, "clip.mp4");
		// A small file whose byte size recordedVideoPost later compares with the upload.
		Files.write(video.toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2' });
		MediaRecorder.sourcePath = video.getPath();
		recorder.findViewById(R.id.recordButton).performClick();
		// Advancing the main looper clock 3 s between the two taps gives the 3 s recording.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		recorder.findViewById(R.id.recordButton).performClick();
		recorder.findViewById(R.id.title_right).performClick();
		// The next screen is not started at once, so the wait polls until it has been.
		StandIn.waitFor(() -> shadowOf(recorder).peekNextStartedActivity() != null);
		Intent previewIntent = shadowOf(recorder).getNextStartedActivity();
		// Decoder data for the temp video is registered before the preview screen starts and reads
		// it.
		decodes(((MediaObject) previewIntent.getSerializableExtra("extra_media_object")).getOutputTempVideoPath());
		Activity preview = start(previewIntent);
		preview.findViewById(R.id.record_preview).performClick();
		preview.findViewById(R.id.title_right).performClick();
		return start(shadowOf(preview).getNextStartedActivity());
	}

	/** The device's decoder: a 320x240 clip of 1 s whose middle frame is the cover. */
	static void decodes(String path) {
		ShadowMediaMetadataRetriever.addMetadata(path, 18, "320");
		ShadowMediaMetadataRetriever.addMetadata(path, 19, "240");
		ShadowMediaMetadataRetriever.addMetadata(path, 9, "1000");
		// Frame times are in microseconds: 500000 is half of the 1000 ms length.
		ShadowMediaMetadataRetriever.addFrame(path, 500000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
	}

	@Test
	public void meipaiVideoPost() throws Exception {
		System.setProperty("meipai.host", "localhost");
		// A controller rather than start(), so the choose screen can be paused and resumed later.
		ActivityController<? extends Activity> controller = controller(menu(2));
		Activity choose = controller.get();
		choose.findViewById(R.id.toknowuse).performClick();
		assertTrue(start(shadowOf(choose).getNextStartedActivity()).findViewById(R.id.meipaisharinstructions) instanceof WebView);
		ComponentName app = new ComponentName("com.meitu.meipaimv", "com.meitu.meipaimv.Main");
		// Registers the external app as an installed launcher activity so the choose screen can
		// find and start it.
		shadowOf(choose.getPackageManager()).addActivityIfNotPresent(app);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(choose.getPackageManager()).addIntentFilterForActivity(app, launcher);
		choose.findViewById(R.id.onekeyreleased).performClick();
		assertEquals(app, shadowOf(choose).getNextStartedActivity().getComponent());
		// in the Meipai app the user copies a video's link, then comes back
		((ClipboardManager) choose.getSystemService(Context.CLIPBOARD_SERVICE))
				.setPrimaryClip(ClipData.newPlainText("", server.url + "meipai/8417"));
		// Resuming the choose screen makes it read the clipboard; the wait then polls for the
		// publish screen it starts.
		controller.pause().resume();
		StandIn.waitFor(() -> shadowOf(choose).peekNextStartedActivity() != null);
		Activity post = start(shadowOf(choose).getNextStartedActivity());
		assertEquals("Meipai video 8417", ((EditText) post.findViewById(R.id.editText)).getText().toString());
		// The cover is fetched asynchronously, so the wait runs the looper until the ImageView has
		// a drawable.
		StandIn.waitFor(() -> ((ImageView) post.findViewById(R.id.scaleImageView)).getDrawable() != null);
		assertEquals(0, ShadowToast.shownToastCount());
		// A blank cookie here gives the sign-in message rather than the upload failure.
		fails(server, post, 0, "请先登录");
		publish(post, null);
		JSONObject p = lastPost();
		// The post refers to the server's own video file, not an upload from the device.
		assertEquals(server.url + "files/meipai_video.mp4", p.getString("video"));
		assertEquals("Meipai video 8417", feedTop().getString("content"));
	}

	/** cn.ralnelin answers each call once, on the main thread: a Meipai link copied as styled text whose page can't be
	 * reached, an image that can't be downloaded, a plain request; a key never stored reads as none. */
	@Test
	public void meipaiLinkAndDownloadsAnswerOnce() throws Exception {
		System.setProperty("meipai.host", "localhost");
		// Synchronized because a callback could run on a worker thread; the suffix below records
		// that case.
		List<String> answers = Collections.synchronizedList(new ArrayList<String>());
		// Each answer is err as text, plus a marker if it ran off the main thread, so a wrong
		// thread breaks the match.
		CallBack note = (err, data) -> answers.add(err + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off the main thread"));
		((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE))
				.setPrimaryClip(ClipData.newPlainText("", new SpannableString("http://localhost:1/meipai/8417")));
		new Share(main).meipai(note);
		new AJAX(main).getImage("http://localhost:1/cover.png", null, true, note);
		new AJAX(main).getVoid(server.url + "stub/state", null, true, note);
		StandIn.waitFor(() -> answers.size() >= 3);
		// After all three answers, waiting 300 ms and idling again lets any second answer to a
		// call appear as a fourth entry.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		// The calls finish in no fixed order. Sorting gives "false" for the plain request and
		// "true" for the two failures.
		Collections.sort(answers);
		assertEquals("[false, true, true]", answers.toString());
		assertNull(new Config(main).getObject("never stored"));
	}

	/** The photo limit: 9 in all (camera + album), the minimum text, and no post after a failed upload until the retry. */
	@Test
	public void photoRules() throws Exception {
		addImages(9);
		// menu(0) returns the camera intent; cameraPhoto answers it and returns the post screen.
		Activity post = start(cameraPhoto(main, menu(0)));
		GridLayout tiles = (GridLayout) post.findViewById(R.id.gridLayout);
		// One camera photo plus the extra tile gives 2.
		assertEquals(2, tiles.getChildCount());
		tiles.getChildAt(1).performClick();
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.menusLinearLayout)).getChildAt(1).performClick();
		Intent toPictures = shadowOf(post).getNextStartedActivityForResult().intent;
		Activity pictures = start(toPictures);
		click(((GridView) pictures.findViewById(R.id.gridview)).getChildAt(0));
		Intent toGrid = shadowOf(pictures).getNextStartedActivityForResult().intent;
		Activity grid = start(toGrid);
		GridView cells = (GridView) grid.findViewById(R.id.gridview);
		// One photo is already chosen, so only 8 more fit and the ninth tap shows the limit
		// message.
		for (int i = 0; i < 9; i++) {
			cells.getChildAt(i).findViewById(R.id.image).performClick();
		}
		assertEquals("最多只能选择8张图片", ShadowToast.getTextOfLatestToast());
		grid.findViewById(R.id.bt).performClick();
		// Results are handed back by hand with code 0 and no data, so the 10 tiles below come from
		// state the album screens left, not from result data.
		shadowOf(pictures).receiveResult(toGrid, 0, null);
		assertTrue(grid.isFinishing() && pictures.isFinishing());
		shadowOf(post).receiveResult(toPictures, 0, null);
		// 1 camera photo + 8 album photos + the extra tile = 10.
		assertEquals(10, tiles.getChildCount());
		tiles.getChildAt(9).performClick();
		assertEquals("最多只能选9张", ShadowToast.getTextOfLatestToast());

		((EditText) post.findViewById(R.id.releaseventEditText)).setText("四个字呀");
		post.findViewById(R.id.btnRight).performClick();
		assertEquals("至少输入五个字", ShadowToast.getTextOfLatestToast());
		// No upload token was handed out, so the text check runs before any upload.
		assertEquals(0, server.state().getJSONObject("tokens").length());

		// one photo's upload fails, the others succeed
		server.call("stub/failUploads", null, "count", "1");
		((EditText) post.findViewById(R.id.releaseventEditText)).setText("九张照片一起发");
		post.findViewById(R.id.btnRight).performClick();
		// Nine photos with one upload failing leave 8 files whose keys start with IMAGE_PNG.
		StandIn.waitFor(() -> "提交失败！请重新上传".equals(ShadowToast.getTextOfLatestToast()) && uploads() == 8);
		// The pause and idle give any late post time to arrive, so the empty posts list proves
		// none was made.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		assertEquals(0, server.state().getJSONArray("posts").length());
		// the retry the message asks for sends all nine again
		publish(post, null);
		assertEquals(9, lastPost().getJSONArray("resources").length());
	}

	/** A photo that can't be read (not a picture, then gone), a refused upload token or a refused post: 发布 works again. */
	@Test
	public void photoPostRetries() throws Exception {
		Activity post = start(cameraPhoto(main, menu(0)));
		((EditText) post.findViewById(R.id.releaseventEditText)).setText("刚拍的一张照片");
		File photo = new File(Bimp.drr.get(0));
		byte[] jpeg = Files.readAllBytes(photo.toPath());
		// One byte replaces the JPEG, so the photo can't be read as a picture.
		Files.write(photo.toPath(), new byte[1]);
		// With -1 the cookie stays valid, so the failure comes only from the unreadable photo.
		fails(server, post, -1, "提交失败！请重新上传");
		photo.delete();
		fails(server, post, -1, "提交失败！请重新上传");
		Files.write(photo.toPath(), jpeg);
		// The original bytes are back; tokens 0 makes the server refuse the upload token.
		fails(server, post, 0, "提交失败！请重新上传");
		// The cookie is cleared once the server holds 3 tokens, so the post call is refused with
		// the sign-in message.
		fails(server, post, 3, "请先登录");
		publish(post, null);
		assertEquals(1, lastPost().getJSONArray("resources").length());
	}

	/**
	 * Taps the button (发布) and waits for the message once every call is answered. The session runs out (on the server)
	 * before the tap when tokens is 0, or once the server has handed out that many upload tokens (-1: never); then the
	 * user is signed in again.
	 */
	public static void fails(StandIn server, View button, int tokens, String message) throws Exception {
		// COOKIE in the app's Config is the session the app sends on each call.
		Config config = new Config(button.getContext());
		String cookie = config.getString("COOKIE");
		config.set("COOKIE", tokens == 0 ? "" : cookie);
		button.performClick();
		// Polls the server until it holds that many tokens; for 0 or -1 the loop ends at once.
		while (server.state().getJSONObject("tokens").length() < tokens) {
			Thread.sleep(10);
		}
		// With -1 the cookie is left as it was; otherwise it is blanked so every later call is
		// refused. For tokens 3, calls after the third token fail.
		config.set("COOKIE", tokens < 0 ? cookie : "");
		// Also waiting for AsyncTask workers to go idle keeps any call still in flight from seeing
		// the restored cookie.
		StandIn.waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast())
				&& ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
		config.set("COOKIE", cookie);
		// Resetting toasts keeps this message from satisfying the next check.
		ShadowToast.reset();
	}

	/**
	 * btnRight is the post screen's 发布 button.
	 */
	public static void fails(StandIn server, Activity post, int tokens, String message) throws Exception {
		fails(server, post.findViewById(R.id.btnRight), tokens, message);
	}

	/** The feed's camera menu: 0 take a photo, 1 album, 2 video; returns the screen it opened. */
	Intent menu(int item) {
		main.findViewById(R.id.imageButtonRight).performClick();
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.menusLinearLayout)).getChildAt(item).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	/** The host's camera: writes a photo where the intent asks and answers OK; returns the next screen. */
	Intent cameraPhoto(Activity from, Intent camera) throws Exception {
		if (camera == null) {
			// With no intent given, the camera intent is the one `from` started for result.
			camera = shadowOf(from).getNextStartedActivityForResult().intent;
		}
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The photo goes to the file path of the EXTRA_OUTPUT URI, as a real camera writes to the
		// given output.
		ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", new File(out.getPath()));
		// RESULT_OK with no data, since the photo is already at the agreed place.
		shadowOf(from).receiveResult(camera, Activity.RESULT_OK, null);
		return shadowOf(from).getNextStartedActivity();
	}

	public static void publish(Activity post, String text) throws Exception {
		if (text != null) {
			((EditText) post.findViewById(post instanceof ReleasEventActivity ? R.id.releaseventEditText : R.id.editText)).setText(text);
		}
		post.findViewById(R.id.btnRight).performClick();
		// The screen finishes once the post succeeds; the toast then confirms it.
		StandIn.waitFor(() -> post.isFinishing());
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
	}

	static Activity start(Intent intent) throws Exception {
		return controller(intent).get();
	}

	static ActivityController<? extends Activity> controller(Intent intent) throws Exception {
		// The class comes from the intent's component; setup() runs create, start and resume, then
		// the idle runs work they posted.
		ActivityController<? extends Activity> c = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		ShadowLooper.idleMainLooper();
		return c;
	}

	static void click(View cell) {
		GridView grid = (GridView) cell.getParent();
		// The index among the grid's children is used as the item position.
		grid.performItemClick(cell, grid.indexOfChild(cell), 0);
	}

	ListView feed() {
		return (ListView) main.findViewById(R.id.homeListView);
	}

	JSONObject feedTop() {
		// The feed has header views, so its adapter is wrapped; item 0 of the inner adapter is the
		// topmost post.
		return (JSONObject) ((HeaderViewListAdapter) feed().getAdapter()).getWrappedAdapter().getItem(0);
	}

	JSONObject lastPost() throws Exception {
		JSONArray posts = server.state().getJSONArray("posts");
		// Exactly one post must exist, so the one returned is the post the test made.
		assertEquals(1, posts.length());
		return posts.getJSONObject(0);
	}

	JSONObject file(String key) throws Exception {
		JSONArray files = server.state().getJSONArray("files");
		for (int i = 0; i < files.length(); i++) {
			// Scans files for the key; a missing key fails the test.
			if (files.getJSONObject(i).getString("key").equals(key)) {
				return files.getJSONObject(i);
			}
		}
		throw new AssertionError("no file " + key);
	}

	int uploads() {
		try {
			JSONArray files = server.state().getJSONArray("files");
			int n = 0;
			for (int i = 0; i < files.length(); i++) {
				// Counts only keys starting with IMAGE_PNG, the photo uploads.
				n += files.getJSONObject(i).getString("key").startsWith("IMAGE_PNG") ? 1 : 0;
			}
			return n;
		} catch (Exception e) {
			// Wrapped because waitFor's condition can't throw checked exceptions.
			throw new RuntimeException(e);
		}
	}

	/** Photos taken earlier, in the device's MediaStore. */
	void addImages(int n) throws Exception {
		for (int i = 0; i < n; i++) {
			File f = new File(dir, "IMG_" + i + ".jpg");
			ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", f);
			ContentValues v = new ContentValues();
			v.put("_data", f.getPath());
			// The same bucket name puts every image in one album, the first cell of the album
			// screen.
			v.put("bucket_display_name", "Camera");
			v.put("_size", f.length());
			// date_added i gives each image a distinct, ordered date.
			v.put("date_added", i);
			RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		}
	}

	/** The device's MediaStore images (a host has none): rows in a table, their files in a folder. */
	public static class Media extends ContentProvider {
		/** The device's storage is full: no file can be written. */
		static boolean full;
		/**
		 * In-memory database, since create(null) has no file; the table lives as long as the
		 * provider.
		 */
		SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("create table images (_id integer primary key, _data text, bucket_display_name text, _display_name text,"
					+ " mime_type text, _size integer, date_added integer, date_modified integer, is_pending integer)");
			return true;
		}

		String where(Uri uri, String selection) {
			String id = uri.getLastPathSegment();
			// A numeric last segment selects one row. E.g. .../images/media/5 gives "_id = 5",
			// while the collection URI .../images/media keeps the caller's selection.
			return id.matches("\\d+") ? "_id = " + id : selection;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return db.query("images", projection, where(uri, selection), args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			if (!values.containsKey("_data")) {
				// A row inserted without _data, as a new image to be written, gets a fresh cache
				// file path named by nanoTime.
				values.put("_data", new File(getContext().getCacheDir(), System.nanoTime() + ".jpg").getPath());
			}
			return ContentUris.withAppendedId(uri, db.insert("images", null, values));
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return db.update("images", values, where(uri, selection), args);
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return db.delete("images", where(uri, selection), args);
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// When full, any write mode fails as a full disk would; reads still open.
			if (full && mode.contains("w")) {
				throw new FileNotFoundException("No space left on device");
			}
			// The row's _data path is opened; for a collection URI every row matches and the first
			// is used.
			try (Cursor c = query(uri, new String[] { "_data" }, null, null, null)) {
				c.moveToFirst();
				return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}
	}
}
