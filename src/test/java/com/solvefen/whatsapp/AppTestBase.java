package com.solvefen.whatsapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.StandInSite;
import whatsapp.update.actualizar.R;

/**
 * Robolectric is the device: async tasks run inline, a stand-in site on 127.0.0.1 stands for the
 * web, and WhatsApp is installed at the version a test names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	protected final Application app = RuntimeEnvironment.getApplication();
	private HttpServer site;

	@Before
	public void runTasksInline() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopSite() {
		if (site != null)
			site.stop(0);
		System.clearProperty("whatsapp.com.url");
		System.clearProperty("play.store.url");
		System.clearProperty("more.apps.url");
	}

	/** Serves the folder and points the app's three addresses at it. */
	protected void serve(File root) throws IOException {
		site = StandInSite.start(root);
		String base = "http://127.0.0.1:" + site.getAddress().getPort();
		System.setProperty("whatsapp.com.url", base + "/android/");
		System.setProperty("play.store.url", base + "/store/apps/details?id=");
		System.setProperty("more.apps.url", base + "/more-apps.json");
	}

	/** Serves the given files, as pairs of path and content. */
	protected void site(String... pathsAndContents) throws IOException {
		for (int i = 0; i < pathsAndContents.length; i += 2) {
			File file = new File(folder.getRoot(), pathsAndContents[i]);
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), pathsAndContents[i + 1].getBytes("UTF-8"));
		}
		serve(folder.getRoot());
	}

	protected void installWhatsApp(String version, long updated) {
		PackageInfo whatsApp = new PackageInfo();
		whatsApp.packageName = "com.whatsapp";
		whatsApp.versionName = version;
		whatsApp.versionCode = 451;
		whatsApp.firstInstallTime = updated;
		whatsApp.lastUpdateTime = updated;
		shadowOf(app.getPackageManager()).installPackage(whatsApp);
	}

	/** Opens MainActivity as the launcher does. */
	protected MainActivity launch() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
		idle();
		return activity;
	}

	/** Delivers the scheduled alarm, and runs the service that its receiver starts. */
	protected void runPeriodicCheck() throws ClassNotFoundException {
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		idle();
		Intent service = shadowOf(app).getNextStartedService();
		Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service)
				.create().startCommand(0, 1);
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The version shown in the status row of the given container. */
	protected static String row(MainActivity activity, int container) {
		View row = activity.findViewById(container);
		return ((TextView) row.findViewById(R.id.txt_version_number)).getText().toString();
	}

	protected static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
