/*
 * Creates MixerService and registers its binder with the shadow application under the service's
 * component name, so the activity's bind request gets that binder. MainActivity is then built and
 * set up, and the main looper is idled. The decor view is drawn into an ARGB bitmap with native
 * graphics and saved as a PNG, and the absolute path is printed. The service is destroyed at the
 * end; the activity is left as it is.
 */
package com.ralralix.mixer;

import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ralralix.mixer.service.MixerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way Android does: MixerApplication from the manifest, MixerService bound
 * through bindService, MainActivity launched. Saves a picture of the screen under target/.
 * Run: mvn test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
	@Test
	public void start() throws Exception {
		ServiceController<MixerService> service = Robolectric.buildService(MixerService.class).create();
		// Registered before the activity is built, so a bindService call made while it is set up
		// receives this binder.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), MixerService.class),
				service.get().onBind(null));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs work posted during setup so the drawing shows the settled screen.
		shadowOf(activity.getMainLooper()).idle();

		View decor = activity.getWindow().getDecorView();
		// The size comes from the layout done during setup; Bitmap.createBitmap throws if either
		// side is zero.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/main-screen.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Main screen: " + png);
		service.destroy();
	}
}
