/*
 * Chooses the screen either from the package's launch intent or from the "activity" system
 * property, allowing only two named registration classes. It builds that activity visible,
 * advances one second of looper time, walks the decor view to print its texts, and draws the decor
 * view into a bitmap saved as PNG.
 */
package tw.org.miroria.android.LifeStudydrm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test (surefire's default names leave it out): starts the manifest's launcher
 * Activity, or the other versions' registration screen named by -Dactivity=..., through its intent,
 * prints the screen's visible texts and writes target/screen.png. Every other screen lies behind a
 * licence check, which stays in force.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

	@Test
	public void start() throws Exception {
		String name = System.getProperty("activity", "");
		// A fixed ANDROID_ID makes any screen that reads it show the same value on every run.
		Settings.Secure.putString(Fields.app().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f3a9c07d2b684");
		// An empty property selects the launch intent; otherwise an explicit intent is built for
		// the named class.
		Intent intent = name.isEmpty()
				? Fields.app().getPackageManager().getLaunchIntentForPackage(Fields.app().getPackageName())
				: new Intent().setClassName(Fields.app(), name);
		// asSubclass throws ClassCastException when the named class is not an Activity.
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// The launch intent skips this check. A named class outside the two listed ones is refused
		// before any activity is built.
		if (!name.isEmpty() && !Arrays.asList(tw.org.miroria.android.lifestudy.Register.class,
				tw.org.miroria.android.lifestudydrm.UnRegister.class).contains(screen)) {
			throw new IllegalArgumentException("Only the launcher or the other versions' registration screens start here.");
		}
		// visible() attaches the window so the decor view is laid out. createBitmap needs a width
		// and height above zero.
		Activity activity = Robolectric.buildActivity(screen, intent).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		View root = activity.getWindow().getDecorView();
		System.out.println("== " + screen.getName());
		print(root);
		// NATIVE graphics mode makes draw produce real pixels in this ARGB_8888 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative, so FileOutputStream throws FileNotFoundException unless the
		// working directory contains target.
		try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		System.out.println("== screen written to target/screen.png");
	}

	/**
	 * Walks the tree depth-first with parents before children. Views that are INVISIBLE or GONE
	 * are skipped together with their subtrees, and empty texts are skipped. Buttons and edit
	 * fields are TextViews, so their labels print too.
	 */
	static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
		}
	}
}
