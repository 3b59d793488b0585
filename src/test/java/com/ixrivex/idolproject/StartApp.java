/*
 * Runs the app under Robolectric from its splash screen and follows each activity it starts until
 * one starts no other, then prints the visible text of that last screen and tries to draw it to a
 * PNG. The StandIn rule is opened in try-with-resources, stays open for the whole walk and is
 * closed at the end. settle drives each screen's main looper and returns the Intent of the next
 * screen. start rebuilds that screen from the Intent, and print walks the final window's view
 * tree.
 */
package com.ixrivex.idolproject;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.ixrivex.idolproject.phone.SplashActivity;

/** The start command (mvn test -Dtest=StartApp): starts the app, follows its screens, prints the last one, saves target/screen.png. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		try (StandIn server = new StandIn().start()) {
			Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
			Intent next;
			while ((next = settle(activity)) != null) {
				// Each screen is built with the Intent that started it, so its extras reach it
				// just as they would on a device.
				activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
						.setup().get();
			}
			View root = activity.getWindow().getDecorView();
			System.out.println("Screen: " + activity.getClass().getName());
			print(root);
			// Drawing or writing the PNG can throw, for example because Bitmap.createBitmap
			// rejects a zero width or height; any Throwable here is dropped, so the printed screen
			// is still the outcome.
			try {
				Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
				root.draw(new Canvas(bitmap));
				new File("target").mkdirs();
				try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				System.out.println("Saved target/screen.png");
			} catch (Throwable e) {
			}
		}
	}

	/** Idles the app for up to 3 s; returns the next screen it started within the app, or null. */
	static Intent settle(Activity activity) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			ShadowLooper.idleMainLooper();
			Intent next = shadowOf(activity).getNextStartedActivity();
			// An Intent with no component, such as a view action, is taken off the queue and
			// skipped, and polling goes on; only screens named by class are followed.
			if (next != null && next.getComponent() != null) {
				return next;
			}
		}
		return null;
	}

	static void print(View view) {
		// A view that is not shown hides its whole subtree, so the walk returns without visiting
		// the children.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty field prints its hint instead, so input boxes still show what they ask for.
			CharSequence s = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (s != null && s.length() > 0) {
				System.out.println("  " + view.getClass().getSimpleName() + ": " + s);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
