package valmeNix.RainyDay;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts the game with Robolectric as its Android host: mvn test -Dtest=Launch. Surefire's default
 * includes skip this class, so mvn test runs the tests alone; they start the game through it too.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	
	/**
	 * The landscape surface that the GL thread hands the renderer.
	 */
	static final int WIDTH = 800;
	static final int HEIGHT = 480;
	
	/**
	 * Stand-in for the GL context: takes every call and draws nothing. All of the game's own GL
	 * calls return void.
	 */
	static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, (proxy, method, args) -> null);
	
	static{
		// Main loads it too; loaded here, the engine's record can be read before Main is built.
		System.loadLibrary("Game");
	}
	
	/**
	 * The calls that the native engine stand-in was handed since the last read, a line each.
	 */
	static native String takeEngineCalls();
	
	/**
	 * The host's part that Robolectric lacks, then Main built as Android builds it.
	 */
	static ActivityController<Main> start() {
		// The bgm clip's length; without it MediaPlayer.create gives null.
		ShadowMediaPlayer.addMediaInfo(
				DataSource.toDataSource("android.resource://valmeNix.RainyDay/" + R.raw.bgm),
				new ShadowMediaPlayer.MediaInfo(500, 0));
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		return Robolectric.buildActivity(Main.class).setup();
	}
	
	@Test
	public void launch() {
		ActivityController<Main> controller = start();
		// The GL thread's part.
		GameRenderer renderer = controller.get()._glView._renderer;
		renderer.onSurfaceCreated(GL, null);
		renderer.onSurfaceChanged(GL, WIDTH, HEIGHT);
		for (int frame = 0; frame < 3; frame++) {
			renderer.onDrawFrame(GL);
		}
		controller.pause().stop().destroy();
	}
}
