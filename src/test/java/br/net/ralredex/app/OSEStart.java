package br.net.ralredex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.net.ralredex.backend.BackendStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start (README: {@code mvn -B -ntp -q test -Dtest=OSEStart}): runs OSE in its host, Robolectric, as a device
 * would. The back-end stand-in starts first; Robolectric creates OSEApplication from the manifest; the launcher
 * activity gets the MAIN/LAUNCHER intent; the permissions the app asks for are granted as a user would; each activity
 * the app starts is followed, and each screen's activity and visible texts are printed. The last screen is saved as
 * target/ose-start.png. Normal test runs leave this class out (surefire excludes).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OSEStart {

	private final Application app = RuntimeEnvironment.getApplication();
	private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
	private final List<Object> answered = new ArrayList<>();

	@Test
	public void start() throws Exception {
		BackendStandIn backend = new BackendStandIn();
		backend.start(BackendStandIn.PORTA, new File("stubs/backend/data"));
		try {
			Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Intent next = launcher;
			for (int step = 0; step < 20; step++) {
				if (next != null) {
					open(next);
				} else if (!deliverResult() && !waitForNext()) {
					if (!granted()) {
						break;
					}
					// the user opens the app again from the launcher after granting
					next = launcher;
					continue;
				}
				next = shadowOf(app).getNextStartedActivity();
			}
			save(screens.peek().get());
		} finally {
			backend.stop();
		}
	}

	private void open(Intent intent) throws Exception {
		ResolveInfo info = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (info == null) {
			System.out.println("== (system) " + intent.getAction());
			return;
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		screens.push(controller);
		ShadowLooper.idleMainLooper();
		print(controller.get());
	}

	/** A finished screen hands its result to the screen below, as the system does. */
	private boolean deliverResult() {
		if (screens.isEmpty() || !screens.peek().get().isFinishing()) {
			return false;
		}
		Activity done = screens.pop().get();
		ShadowActivity shadow = shadowOf(done);
		System.out.println("== " + done.getClass().getName() + " finished, result " + shadow.getResultCode());
		if (!screens.isEmpty()) {
			Activity below = screens.peek().get();
			if (!below.isFinishing()) {
				shadowOf(below).receiveResult(done.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
				ShadowLooper.idleMainLooper();
			}
		}
		return true;
	}

	/** Lets the clock run, so delayed work (a splash timer) happens. */
	private boolean waitForNext() {
		for (int i = 0; i < 5; i++) {
			ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
			if (shadowOf(app).peekNextStartedActivity() != null || (!screens.isEmpty() && screens.peek().get().isFinishing())) {
				return true;
			}
		}
		return false;
	}

	/** Grants what a screen asked for, as a user tapping "Allow" in the system dialog. */
	private boolean granted() {
		for (ActivityController<? extends Activity> controller : screens) {
			Activity activity = controller.get();
			ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
			if (request != null && !activity.isDestroyed() && !answered.contains(request)) {
				answered.add(request);
				shadowOf(app).grantPermissions(request.requestedPermissions);
				int[] results = new int[request.requestedPermissions.length];
				activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
				System.out.println("== permissions granted by the user: " + String.join(", ", request.requestedPermissions));
				return true;
			}
		}
		return false;
	}

	private static void print(Activity activity) {
		List<String> texts = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), texts);
		System.out.println("== " + activity.getClass().getName() + (activity.getTitle() != null ? " \"" + activity.getTitle() + "\"" : ""));
		for (String text : texts) {
			System.out.println("   " + text);
		}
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

	private static void save(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		if (root.getWidth() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/ose-start.png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== last screen saved to " + png.getPath());
	}
}
