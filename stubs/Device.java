/*
 * Stand-in for the Android device, for Positron's tests: not a part of the app. stubs/adb runs it
 * for "am instrument [-e name value]... package/instrumentation". Under Robolectric, it creates the
 * instrumentation with the Instrumentation that Robolectric gives, starts it with the arguments and
 * runs until it ends. It plays Android's part where Robolectric doesn't: it launches each activity
 * that the app starts, delivers the input events that an Instrumentation injects to the app's
 * windows, and gives MediaPlayer media info for the app's raw resources.
 */
import android.app.Activity;
import android.app.Instrumentation;
import android.hardware.input.IInputManager;
import android.hardware.input.InputManagerGlobal;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.intent.IntentCallback;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;
import androidx.test.runner.intent.IntentMonitorRegistry;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class Device {

	/**
	 * The intent monitor holds its callbacks weakly.
	 */
	private static IntentCallback launcher;

	@Test
	public void run() throws Exception {
		String[] arguments = System.getProperty("instrument").split(" ");
		String[] component = arguments[arguments.length - 1].split("/");
		final Instrumentation robolectric = InstrumentationRegistry.getInstrumentation();

		for (Field raw : Class.forName(component[0] + ".R$raw").getFields()) {
			DataSource source = DataSource.toDataSource("android.resource://" + component[0] + "/" + raw.getInt(null));
			ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(100, 0));
		}
		InputManagerGlobal input = InputManagerGlobal.getInstance();
		IInputManager service = ReflectionHelpers.getField(input, "mIm");
		ReflectionHelpers.setField(input, "mIm", Proxy.newProxyInstance(IInputManager.class.getClassLoader(), new Class<?>[] { IInputManager.class },
				(proxy, method, args) -> method.getName().startsWith("injectInputEvent") ? deliver(robolectric, (InputEvent) args[0]) : method.invoke(service, args)));
		launcher = intent -> new Handler(Looper.getMainLooper()).post(() -> robolectric.startActivitySync(intent));
		IntentMonitorRegistry.getInstance().addIntentCallback(launcher);

		Bundle extras = new Bundle();
		for (int i = 0; i < arguments.length - 2; i++) {
			if (arguments[i].equals("-e")) {
				extras.putString(arguments[i + 1], arguments[i + 2]);
			}
		}
		Instrumentation instrumentation = (Instrumentation) Class.forName(component[1]).getConstructor(Instrumentation.class).newInstance(robolectric);
		instrumentation.onCreate(extras);
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("Instr: ")) {
				thread.join();
			}
		}
	}

	/**
	 * Delivers an input event to the newest window of an activity that is not finishing, whatever
	 * its stage, as Android's window manager does once finished activities are gone.
	 */
	private static boolean deliver(Instrumentation robolectric, InputEvent event) {
		boolean[] handled = new boolean[1];
		robolectric.runOnMainSync(() -> {
			Set<IBinder> alive = new HashSet<>();
			for (Stage stage : Stage.values()) {
				for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage)) {
					if (!activity.isFinishing()) {
						alive.add(activity.getWindow().getDecorView().getApplicationWindowToken());
					}
				}
			}
			List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
			View window = windows.get(windows.size() - 1);
			for (View each : windows) {
				if (alive.contains(each.getApplicationWindowToken())) {
					window = each;
				}
			}
			if (event instanceof KeyEvent) {
				handled[0] = window.dispatchKeyEvent((KeyEvent) event);
			} else {
				MotionEvent motion = (MotionEvent) event;
				handled[0] = motion.isFromSource(InputDevice.SOURCE_TRACKBALL) ? window.dispatchTrackballEvent(motion) : window.dispatchPointerEvent(motion);
			}
		});
		return handled[0];
	}
}
