package com.pelranex.clan;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Host setting: Android hands back the result an activity holds when it finishes, and drops one set
 * after finish(); Robolectric keeps the last one. This keeps the one held at finish, for
 * Screens.returnTo.
 */
@Implements(Activity.class)
public class FinishedResultShadow extends ShadowActivity {
	int finishedResultCode = Activity.RESULT_CANCELED;
	Intent finishedResultIntent;

	@Implementation
	protected void finish() {
		finishedResultCode = getResultCode();
		finishedResultIntent = getResultIntent();
		super.finish();
	}

	/** The same for ActivityGroup (the group zone), whose own Robolectric shadow can't take finish(). */
	@Implements(ActivityGroup.class)
	public static class Group extends FinishedResultShadow {
	}
}
