package com.mireza.findcat;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.Signature;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The host's part of a start, as a device and its launcher do it; the app's own code does the rest. */
final class Host {
	static ActivityController<MainActivity> start() {
		// The activity is landscape; Robolectric leaves the package unsigned, has no media decoder and
		// grants no install-time permission.
		RuntimeEnvironment.setQualifiers("w800dp-h480dp-land");
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] {new Signature("0123456789abcdef")};
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.find),
				new ShadowMediaPlayer.MediaInfo(300, 0));
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// setup() gives no window focus, on which the catalog is built.
		controller.windowFocusChanged(true);
		return controller;
	}
}
