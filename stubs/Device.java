/*
 * Stand-in for the Android device, for Positron's tests: not a part of the app. stubs/adb runs it
 * for "am instrument [-e name value]... package/instrumentation". Under Robolectric, it creates the
 * instrumentation with the Instrumentation that Robolectric gives, starts it with the arguments and
 * runs until it ends. It plays Android's part where Robolectric doesn't: it launches each activity
 * that the app starts, and gives MediaPlayer media info for the app's raw resources.
 */
import android.app.Instrumentation;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.intent.IntentMonitorRegistry;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class Device {

	@Test
	public void run() throws Exception {
		String[] arguments = System.getProperty("instrument").split(" ");
		String[] component = arguments[arguments.length - 1].split("/");
		final Instrumentation robolectric = InstrumentationRegistry.getInstrumentation();

		for (Field raw : Class.forName(component[0] + ".R$raw").getFields()) {
			DataSource source = DataSource.toDataSource("android.resource://" + component[0] + "/" + raw.getInt(null));
			ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(100, 0));
		}
		IntentMonitorRegistry.getInstance().addIntentCallback(intent -> new Handler(Looper.getMainLooper()).post(() -> robolectric.startActivitySync(intent)));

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
}
