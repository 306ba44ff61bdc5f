package cn.evvetra.account;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import cn.evvetra.account.util.ConfigData;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;

import server.BookkeepingServer;

/**
 * Starts the replacement server (stubs/server) where the bookkeeping.server setting points, then
 * the app as Android does: Robolectric creates the manifest's application, then the launcher
 * activity is found by its intent and started, and its screen is written to target/start.png.
 * The README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		BookkeepingServer server = new BookkeepingServer(URI.create(ConfigData.URL_HOST).getPort(), System.out).start();
		try {
			startApp();
		} finally {
			server.stop();
		}
	}

	private void startApp() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0).get(0);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> activityClass =
				(Class<? extends Activity>) Class.forName(info.activityInfo.name);
		Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().visible().get();

		View screen = activity.getWindow().getDecorView().getRootView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File file = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		assertNotNull(activity.findViewById(R.id.fragment_edit_bill));
		System.out.println("Started " + activityClass.getName() + "; screen written to " + file.getAbsolutePath());
	}
}
