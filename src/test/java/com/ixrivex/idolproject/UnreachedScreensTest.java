/*
 * Builds screens and list adapters directly from hand-made Intents and checks them against state
 * set up through the StandIn rule. Before each test, two users exist, the first is signed in, and
 * the second owns one post whose id is kept in post. The FeedTest and PublishTest helpers add
 * posts, read rows and drive uploads. start builds a screen either from a given class or from the
 * component of an Intent a previous screen started. The Sensor shadow replaces the camera shutter,
 * so photo screens receive real JPEG bytes.
 */
package com.ixrivex.idolproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.ixrivex.idolproject.phone.AboutCenterActivity;
import com.ixrivex.idolproject.phone.AssignmentDetailActivity;
import com.ixrivex.idolproject.phone.FeedCoinActivity;
import com.ixrivex.idolproject.phone.MyEditDataActivity;
import com.ixrivex.idolproject.phone.ReleasEventActivity2;
import com.ixrivex.idolproject.phone.TakingPictureActivity;
import com.ixrivex.idolproject.phone.uc.HomeAdapter;
import com.ixrivex.idolproject.phone.uc.HomeAdapter3;
import com.ixrivex.idolproject.picture.Bimp;
import com.ixrivex.idolproject.wxapi.WXEntryActivity;
import com.ixrivex.idolproject.yxapi.YXEntryActivity;

/** The screens nothing in the app reaches, each started by the Intent it reads. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UnreachedScreensTest.Sensor.class)
public class UnreachedScreensTest {
	@Rule
	public StandIn server = new StandIn();
	/**
	 * Hold what server.user returns for each user; the tests pass them to server.call as the
	 * caller and to FeedTest.id to get numeric ids.
	 */
	String me, other;
	/**
	 * Id of other's post from setUp. Screens are given it as a long or as a String, depending on
	 * the screen.
	 */
	long post;

	@Before
	public void setUp() throws Exception {
		me = server.user("13700000001", "pw1", "我");
		other = server.user("13700000002", "pw2", "小红");
		server.signIn("13700000001", "pw1");
		post = FeedTest.post(server, other, "第一条", "a.png");
	}

	@Test
	public void feedCoinGivesBeansToPost() throws Exception {
		// After these two calls the coin screen shows a balance of 5. Giving 3 below leaves amount
		// at 2, since 5 − 3 = 2.
		server.call("stub/idol/approve", null, "userId", "" + FeedTest.id(server, other));
		server.call("idol/project/sign", me, "userId", "" + FeedTest.id(server, other));
		Activity coin = start(FeedCoinActivity.class, new Intent().putExtra("dynamicId", post));
		StandIn.waitFor(() -> "账户余额：5爱豆".equals(text(coin, R.id.idolCountTextView)));
		((EditText) coin.findViewById(R.id.idolCountEditText)).setText("12345678901234567890");
		coin.findViewById(R.id.giveButton).performClick();
		assertEquals("您的豆子余额不足啦!", ShadowToast.getTextOfLatestToast());
		((EditText) coin.findViewById(R.id.idolCountEditText)).setText("3");
		coin.findViewById(R.id.giveButton).performClick();
		StandIn.waitFor(coin::isFinishing);
		assertEquals(2, FeedTest.user(server, "我").getInt("amount"));
		// The gift is stored against the same post id the Intent carried.
		assertEquals(post, server.state().getJSONArray("beans").getJSONObject(0).getLong("dynamicId"));
	}

	@Test
	public void assignmentDetailShowsPostAndComments() throws Exception {
		server.call("user/dynamic/comment", me, "dynamicId", "" + post, "text", "好看");
		// This screen is given dynamicId as a String, unlike the coin screen, which gets a long.
		Activity detail = start(AssignmentDetailActivity.class, new Intent().putExtra("dynamicId", "" + post));
		ListView list = detail.findViewById(R.id.commentListView);
		// ListView wraps its adapter in a HeaderViewListAdapter once a header view is added. The
		// test waits for that wrapper, then idles the main looper so pending posts run before
		// fields are read.
		StandIn.waitFor(() -> list.getAdapter() instanceof HeaderViewListAdapter);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("小红", text(detail, R.id.homeDetail_nameTextView));
		assertEquals("第一条", text(detail, R.id.homeDetail_stateTextView));
		HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
		// The wrapped adapter counts comments only, so the one comment made above gives 1.
		assertEquals(1, rows.getWrappedAdapter().getCount());
		assertEquals("好看", FeedTest.text(rows.getWrappedAdapter().getView(0, null, list), R.id.text_messageMessage));
	}

	@Test
	public void cameraAndAlbumPhotosArePublished() throws Exception {
		// Registers PublishTest's provider under the media authority, so the image insert below
		// and the album screen's queries reach it.
		Robolectric.setupContentProvider(PublishTest.Media.class, "media");
		// Bimp.drr is static and holds picked paths, so entries left by an earlier test are
		// cleared first.
		Bimp.drr.clear();
		Activity camera = start(TakingPictureActivity.class, new Intent());
		camera.findViewById(R.id.TakingButton).performClick();
		// A null class makes start use the component of the Intent that the shutter click started.
		Activity picture = start(null, shadowOf(camera).getNextStartedActivity());
		assertNotNull(((ImageView) picture.findViewById(R.id.pictureImageView)).getDrawable());
		picture.findViewById(R.id.confirmButton).performClick();
		// Confirming the photo closes both the camera screen and the preview screen.
		assertTrue(camera.isFinishing() && picture.isFinishing());
		ActivityController<? extends Activity> c = Robolectric.buildActivity(ReleasEventActivity2.class,
				shadowOf(picture).getNextStartedActivity()).setup();
		Activity release = c.get();
		GridLayout tiles = release.findViewById(R.id.gridLayout);
		// Two tiles follow the single camera shot; the album pick below brings the count to three.
		assertEquals(2, tiles.getChildCount());
		// and one from the album
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg");
		// The album image is 80 high, unlike the camera's 40, so the final height check can tell
		// which picture set it.
		ImageIO.write(new BufferedImage(30, 80, BufferedImage.TYPE_INT_RGB), "jpg", f);
		ContentValues v = new ContentValues();
		v.put("_data", f.getPath());
		v.put("bucket_display_name", "Camera");
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		// The tile at index 1 opens a menu dialog whose entry at index 1 leads to the album
		// screen, started for a result.
		tiles.getChildAt(1).performClick();
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.menusLinearLayout)).getChildAt(1).performClick();
		// The release screen is paused before leaving and resumed after the result, as on a
		// device. The new tile only appears after the resume.
		c.pause();
		Intent toAlbum = shadowOf(release).getNextStartedActivityForResult().intent;
		Activity album = start(null, toAlbum);
		PublishTest.click(((GridView) album.findViewById(R.id.gridview)).getChildAt(1));
		Activity grid = start(null, shadowOf(album).getNextStartedActivityForResult().intent);
		((GridView) grid.findViewById(R.id.gridview)).getChildAt(0).findViewById(R.id.image).performClick();
		grid.findViewById(R.id.bt).performClick();
		// The result comes back with code 0 and no data Intent, yet the tile count still rises to
		// 3.
		shadowOf(release).receiveResult(toAlbum, 0, null);
		c.resume();
		assertEquals(3, tiles.getChildCount());
		((EditText) release.findViewById(R.id.releaseventEditText)).setText("刚拍的照片");
		// a failed upload, a refused upload token, a refused post: 发布 works again
		server.call("stub/failUploads", null, "count", "1");
		PublishTest.fails(server, release, -1, "提交失败！请重新上传");
		PublishTest.fails(server, release, 0, "提交失败！请重新上传");
		PublishTest.fails(server, release, 5, "请先登录");
		release.findViewById(R.id.btnRight).performClick();
		StandIn.waitFor(release::isFinishing);
		// Index 1, because the post from setUp is at index 0.
		JSONObject p = server.state().getJSONArray("posts").getJSONObject(1);
		assertEquals("刚拍的照片", p.getString("text"));
		// Two resources, although three tiles were shown.
		assertEquals(2, p.getJSONArray("resources").length());
		assertEquals(80, p.getInt("height"));
	}

	/** A picture that can't be read is left out; with none left the text goes out alone. */
	@Test
	public void unreadablePictureLeavesTextOnly() throws Exception {
		File bad = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bad.jpg");
		// A single zero byte does not decode as an image, so the screen shows no tile for it.
		Files.write(bad.toPath(), new byte[1]);
		Bimp.drr.clear();
		Bimp.drr.add(bad.getPath());
		Activity release = start(ReleasEventActivity2.class, new Intent());
		assertEquals(0, ((GridLayout) release.findViewById(R.id.gridLayout)).getChildCount());
		((EditText) release.findViewById(R.id.releaseventEditText)).setText("只有文字的动态");
		release.findViewById(R.id.btnRight).performClick();
		StandIn.waitFor(release::isFinishing);
		JSONObject p = server.state().getJSONArray("posts").getJSONObject(1);
		assertEquals("只有文字的动态", p.getString("text"));
		assertEquals(0, p.getJSONArray("resources").length());
	}

	@Test
	public void otherScreensOpen() throws Exception {
		// These screens are started with a null Intent, which buildActivity accepts.
		assertEquals("编辑资料", text(start(MyEditDataActivity.class, null), R.id.title));
		assertTrue(start(AboutCenterActivity.class, null).findViewById(R.id.aboutMoreWebView) instanceof WebView);
		// Both entry screens are finishing right after setup when started with no Intent.
		assertTrue(start(WXEntryActivity.class, null).isFinishing() && start(YXEntryActivity.class, null).isFinishing());
	}

	@Test
	public void oldFeedAdaptersResetRecycledRows() throws Exception {
		// This screen serves only as the Context the two adapters need.
		Activity a = start(AboutCenterActivity.class, null);
		// Two type 2 posts have a video and a cover, type 0 has one image, and type 1 has nothing.
		// Rows are rebound in that order to check that a recycled row drops what the previous bind
		// set.
		JSONArray posts = new JSONArray("[{type:2,resources:[{source:'a.png'}],video:{source:'a.mp4'},ownUser:{}},"
				+ "{type:2,resources:[{source:'b.png'}],video:{source:'b.mp4'},ownUser:{}},{type:0,resources:[{source:'c.png'}],ownUser:{}},{type:1,resources:[],ownUser:{}}]");
		// HomeAdapter: a row playing a video, bound to another video, then to an image and a voice post
		HomeAdapter home = new HomeAdapter(a, posts, 0);
		View row = home.getView(0, null, null);
		row.findViewById(R.id.ideoImageViewLinearLayout).performClick();
		assertTrue(((VideoView) row.findViewById(R.id.videoView)).isPlaying());
		// Binding the playing row to the second video stops playback and shows the cover layer
		// again.
		home.getView(1, row, null);
		assertFalse(((VideoView) row.findViewById(R.id.videoView)).isPlaying());
		assertEquals(View.VISIBLE, row.findViewById(R.id.videoImageViewFragment).getVisibility());
		home.getView(2, row, null);
		// After an image post and then an empty type 1 post, neither the image block nor the video
		// block may stay visible.
		home.getView(3, row, null);
		assertEquals(View.GONE, row.findViewById(R.id.typeOneLinearLayout).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.typeTwoLayout).getVisibility());
		// HomeAdapter3: play, stop, play again, then the row is bound to an image post
		HomeAdapter3 home3 = new HomeAdapter3(a, posts, 0);
		View row3 = home3.getView(0, null, null);
		ViewGroup video = row3.findViewById(R.id.typeTwoLayout);
		// The child count is taken before any play, so the last check shows that playing left no
		// extra views in the video layout.
		int children = video.getChildCount();
		for (int i = 0; i < 3; i++) {
			row3.findViewById(R.id.ideoImageViewLinearLayout).performClick();
		}
		// After three taps, an odd count, the video is playing again.
		assertTrue(((VideoView) video.getChildAt(0)).isPlaying());
		home3.getView(2, row3, null);
		assertEquals(children, video.getChildCount());
	}

	Activity start(Class<? extends Activity> screen, Intent intent) throws Exception {
		// The class is taken from the Intent's component, so in that case the Intent must be
		// explicit.
		if (screen == null) {
			screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static String text(Activity a, int id) {
		// Searches the whole decor view, so text anywhere in the window, including the title bar,
		// is found.
		return FeedTest.text(a.getWindow().getDecorView(), id);
	}

	/** The device's camera sensor: a 60x40 JPEG for every shot (Robolectric's camera gives empty data). */
	@Implements(Camera.class)
	public static class Sensor extends ShadowCamera {
		/**
		 * Only the jpeg callback is called, synchronously, with the encoded bytes and a null
		 * Camera; shutter and raw are never called. An encoding failure is rethrown unchecked.
		 */
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", out);
				jpeg.onPictureTaken(out.toByteArray(), null);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}
}
