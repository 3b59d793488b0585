/*
 * Shows a preview image for a post and plays its video, either in PlayVideoActivity or inline on a
 * TextureView. BindData sets the preview and wires up the play button and the surface listener.
 * The MediaPlayer exists only between onSurfaceTextureAvailable and onSurfaceTextureDestroyed, so
 * an inline tap before the surface is ready does nothing. Inline playback stops and the preview
 * frame comes back on a local broadcast, when the view moves far off screen, when the texture
 * resizes or is destroyed, and when the video ends.
 */
package com.ixrivex.idolproject.phone.uc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import cn.ralnelin.String_;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrivex.idolproject.R;
import com.ixrivex.idolproject.phone.MainActivity;
import com.ixrivex.idolproject.phone.PlayVideoActivity;

import org.json.JSONObject;

/**
 * 一个view 看包 view_mytexture.xml 其中一个是SimpleDraweeView 显示截图,另一个是 TextureView ,代码设置MediaPlayer 播放资源
 * 
 */
public class MyTextureView extends FrameLayout
{
	Context _context;
	SimpleDraweeView videoImageView;
	TextureView textureView;

	public MyTextureView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		_context = context;

		// Both constructors inflate the same layout into this frame and look up the same four
		// views.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_mytexture, this);
		textureView = (TextureView) findViewById(R.id.textureView);
		videoImageViewFragment = (FrameLayout) findViewById(R.id.videoImageViewFragment);
		videoImageView = (SimpleDraweeView) findViewById(R.id.videoImageView);
		button = (Button) findViewById(R.id.playButton);

	}

	public MyTextureView(Context context)
	{
		super(context);
		_context = context;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_mytexture, this);
		textureView = (TextureView) findViewById(R.id.textureView);
		videoImageViewFragment = (FrameLayout) findViewById(R.id.videoImageViewFragment);
		videoImageView = (SimpleDraweeView) findViewById(R.id.videoImageView);
		button = (Button) findViewById(R.id.playButton);
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// While in a window, any local broadcast with this action stops inline playback and shows
		// the preview again.
		IntentFilter intentFilter = new IntentFilter("com.ixrivex.idolproject.phone.EventListFragment");
		LocalBroadcastManager.getInstance(_context).registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// Paired with the registration in onAttachedToWindow, so the receiver is held only while
		// the view is attached.
		LocalBroadcastManager.getInstance(_context).unregisterReceiver(broadcastReceiver);
		super.onDetachedFromWindow();
	}

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (mediaPlayer != null)
			{
				mediaPlayer.stop();
				videoImageViewFragment.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Shared by the button, the broadcast receiver and the surface callbacks. It is created when
	 * the texture becomes available, then released and set to null when the texture is destroyed.
	 */
	MediaPlayer mediaPlayer;
	Surface surface;
	/**
	 * Frame that holds the preview image. It is hidden while inline video plays and shown again
	 * whenever playback stops.
	 */
	FrameLayout videoImageViewFragment;
	Button button;

	/**
	 * Reads the first entry of the resources array for the preview URL and video.source for the
	 * video URL. usedAssignment picks the full-screen activity instead of inline playback.
	 */
	public void BindData(final JSONObject data)
	{
		if (data.optJSONArray("resources").optJSONObject(0) != null&&!String_.isEmpty(data.optJSONArray("resources").optJSONObject(0).optString("source")))
		{
			videoImageView.setImageURI(Uri.parse(data.optJSONArray("resources").optJSONObject(0).optString("source")));
		}

		button.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (data.optBoolean("usedAssignment"))
				{
					_context.startActivity(new Intent(_context, PlayVideoActivity.class).putExtra("url", data.optJSONObject("video").optString("source")));
				}
				else
				{
					if (mediaPlayer == null)
						return;
					// Each start resets the player and prepares it synchronously before starting,
					// so taps toggle: a playing video stops, and a stopped one plays again from
					// the beginning.
					if (!mediaPlayer.isPlaying())
					{
						try
						{
							mediaPlayer.reset();
							mediaPlayer.setDataSource(_context, Uri.parse(data.optJSONObject("video").optString("source")));
							mediaPlayer.prepare();
							mediaPlayer.start();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}

						// The exception is only printed, so the preview is hidden even when
						// preparing threw.
						videoImageViewFragment.setVisibility(View.INVISIBLE);
					}
					else
					{
						mediaPlayer.stop();
						videoImageViewFragment.setVisibility(View.VISIBLE);
					}
					// The completion listener is set on every inline tap, and it shows the preview
					// again when the video ends.
					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
					{

						@Override
						public void onCompletion(MediaPlayer mediaPlayer)
						{
							videoImageViewFragment.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		});
		textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener()
		{

			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture)
			{
				// Runs on every new frame. Playback stops when the view's top y is more than 300
				// pixels above the top of the screen or below MainActivity.windowHeight.
				int[] location = new int[2];
				textureView.getLocationOnScreen(location);
				Log.e("textureView", location[1] + "");
				if (location[1] < -300)
				{
					mediaPlayer.stop();
					videoImageViewFragment.setVisibility(View.VISIBLE);
				}

				if (location[1] > MainActivity.windowHeight)
				{
					mediaPlayer.stop();
					videoImageViewFragment.setVisibility(View.VISIBLE);

				}

			}

			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height)
			{
				// A size change stops playback instead of letting it go on over the resized
				// surface.
				mediaPlayer.stop();
				videoImageViewFragment.setVisibility(View.VISIBLE);

			}

			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture)
			{
				mediaPlayer.stop();
				videoImageViewFragment.setVisibility(View.VISIBLE);
				// The player and surface built for this texture go with it; true lets the view
				// release the texture.
				mediaPlayer.release();
				mediaPlayer = null;
				surface.release();
				return true;
			}

			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height)
			{

				// Wraps the new texture in a Surface and binds a new player to it. The data source
				// is set only when the play button is tapped.
				surface = new Surface(surfaceTexture);
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setSurface(surface);
			}
		});

	}
}
