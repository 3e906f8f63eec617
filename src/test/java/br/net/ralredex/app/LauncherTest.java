package br.net.ralredex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import br.net.ralredex.api.permissions.CheckPermission;
import br.net.ralredex.api.services.OSEController;
import br.net.ralredex.ecma.view.app.RequestPermissionActivity;
import br.net.ralredex.ecma.view.app.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	private Intent launch(Application app) {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Robolectric.buildActivity(OSEActivity.class, intent).setup();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void launcherStartsThroughTheApplicationAndAsksForPermissions() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof OSEApplication);
		assertEquals(app, OSEController.getApplicationContext());
		assertEquals(RequestPermissionActivity.class.getName(), launch(app).getComponent().getClassName());
	}

	@Test
	public void launcherWithPermissionsShowsTheSplash() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(CheckPermission.PERMISSIONS);
		assertEquals(SplashActivity.class.getName(), launch(app).getComponent().getClassName());
	}
}
