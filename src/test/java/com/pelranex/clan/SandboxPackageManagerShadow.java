package com.pelranex.clan;

import android.app.ApplicationPackageManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * Host setting: Robolectric's package manager lacks getSdkSandboxPackageName, which Android 15
 * asks when LocalActivityManager (the group zone's embedded screens) launches an activity.
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class SandboxPackageManagerShadow extends ShadowApplicationPackageManager {

	@Implementation
	protected String getSdkSandboxPackageName() {
		return "com.android.sdksandbox";
	}
}
