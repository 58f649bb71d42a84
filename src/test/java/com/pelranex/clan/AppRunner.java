package com.pelranex.clan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the app as its launcher would: starts an activity, runs the main looper while background
 * work finishes, and follows each activity it starts.
 */
public class AppRunner {
	public Activity current;

	public AppRunner() {
		// Robolectric's ActivityThread has no system context, which LocalActivityManager (the
		// group zone's embedded screens) needs to launch an activity.
		ActivityThread thread = ActivityThread.currentActivityThread();
		if (ReflectionHelpers.getField(thread, "mSystemContext") == null) {
			ReflectionHelpers.setField(thread, "mSystemContext",
					org.robolectric.RuntimeEnvironment.getApplication().getBaseContext());
		}
	}

	/** Starts the manifest's launcher (SplashActivity) and follows it until the app settles. */
	public Activity launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.pelranex.clan");
		intent.setComponent(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(intent, 0).activityInfo.getComponentName());
		return start(intent);
	}

	public Activity start(Intent intent) {
		ActivityController<? extends Activity> controller;
		try {
			controller = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		current = controller.setup().get();
		return settle();
	}

	/** Runs the looper until no activity is started for a while, following each started one. */
	public Activity settle() {
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() - quietSince < 1500) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
			Intent next = shadowOf(current).getNextStartedActivity();
			if (next != null && next.getComponent() != null
					&& next.getComponent().getPackageName().equals("com.pelranex.clan")) {
				return start(next);
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return current;
	}

	/** Types into a field of the current screen. */
	public AppRunner type(int id, String text) {
		((TextView) current.findViewById(id)).setText(text);
		return this;
	}

	/** Taps a view of the current screen and lets the app settle. */
	public Activity click(int id) {
		current.findViewById(id).performClick();
		return settle();
	}

	/** Texts of the visible TextViews (buttons and fields included) of the current screen. */
	public List<String> visibleTexts() {
		List<String> texts = new ArrayList<>();
		collect(current.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
			if (text != null && text.length() > 0) {
				texts.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
