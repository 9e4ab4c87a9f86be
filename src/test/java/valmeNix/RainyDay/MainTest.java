package valmeNix.RainyDay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.Raldeza.Sound;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/**
 * The game's jobs, each reached as Main and the GL thread reach it; what Java hands the engine
 * is read from the engine stand-in's record. libGame binds to one class loader, so every test
 * shares this class's @Config and with it one Robolectric sandbox.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainTest.StreamRecordingSoundPool.class)
public class MainTest {
	
	/**
	 * Robolectric runs SoundPool's pause, resume, stop and setVolume as silent native calls and
	 * gives every play stream 1; this gives plays streams 101, 102 and so on, and records those
	 * calls as "pause 101" and so on.
	 */
	@Implements(SoundPool.class)
	public static class StreamRecordingSoundPool extends ShadowSoundPool {
		/**
		 * Static and shared by every SoundPool in the sandbox, in call order, so it must be
		 * cleared wherever a test compares the whole list.
		 */
		static final List<String> streamCalls = new ArrayList<>();
		/**
		 * Held per shadow, so every new SoundPool numbers its plays again from 101.
		 */
		private int lastStream = 100;
		
		@Implementation
		protected int _play(int soundID, float leftVolume, float rightVolume, int priority, int loop, float rate, int playerIId) {
			// The super call keeps ShadowSoundPool's playback record, which playbacks reads; its
			// own stream id is dropped.
			super._play(soundID, leftVolume, rightVolume, priority, loop, rate, playerIId);
			// Pre-increment, so the first play in a pool returns 101 and the second 102.
			return ++lastStream;
		}
		
		@Implementation
		protected void setVolume(int streamID, float leftVolume, float rightVolume) {
			// Only the left volume is recorded; Java prints 0.5f as "0.5", which is the form the
			// assertions use.
			streamCalls.add("volume " + streamID + " " + leftVolume);
		}
		
		@Implementation
		protected void pause(int streamID) {
			streamCalls.add("pause " + streamID);
		}
		
		@Implementation
		protected void resume(int streamID) {
			streamCalls.add("resume " + streamID);
		}
		
		@Implementation
		protected void stop(int streamID) {
			streamCalls.add("stop " + streamID);
		}
	}
	
	/**
	 * The same application that Launch.start uses, so a country or ringer mode set here is seen by
	 * the next Main it builds.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Replaced by each start, so a test that starts several times always checks the latest Main.
	 */
	private ActivityController<Main> controller;
	private Main main;
	private GameRenderer renderer;
	
	@Before
	public void forgetEarlierCalls() {
		// The native record lives as long as the loaded library, not the test, so calls left by an
		// earlier test are dropped here.
		Launch.takeEngineCalls();
		StreamRecordingSoundPool.streamCalls.clear();
	}
	
	private void start() {
		controller = Launch.start();
		main = controller.get();
		renderer = main._glView._renderer;
	}
	
	/**
	 * Started, with the surface created and the engine's record read so far dropped.
	 */
	private Sound startWithSurface() {
		// The tests reach the renderer's Sound only after onSurfaceCreated, which is why this
		// helper returns it.
		start();
		renderer.onSurfaceCreated(Launch.GL, null);
		// Drops the start-up and surface calls so a test sees only the engine calls its own steps
		// cause.
		Launch.takeEngineCalls();
		StreamRecordingSoundPool.streamCalls.clear();
		return sound();
	}
	
	private Sound sound() {
		// Fields are read by name at run time, so renaming one in GameRenderer or Sound breaks
		// these tests only when they run.
		return ReflectionHelpers.getField(renderer, "_sound");
	}
	
	private MediaPlayer music() {
		return ReflectionHelpers.getField(sound(), "music");
	}
	
	private List<ShadowSoundPool.Playback> playbacks(int clip) {
		// The clip is a raw resource id; getResourcePlaybacks lists that clip's plays in order, so
		// get(0) is its first play in this pool.
		SoundPool pool = ReflectionHelpers.getField(sound(), "sounds");
		return ((ShadowSoundPool) Shadow.extract(pool)).getResourcePlaybacks(clip);
	}
	
	/**
	 * The GL thread draws a frame, then the UI thread runs what it posted.
	 */
	private void frame() {
		renderer.onDrawFrame(Launch.GL);
		// Runs what the renderer posted to the UI thread, such as ad visibility; without it the
		// view changes would not be seen yet.
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	private void touch(int action, float... xy) {
		// Values come in x, y pairs, one pair per pointer; 11, 21, 30, 40 gives two pointers, (11,
		// 21) and (30, 40), with ids 0 and 1.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Dispatched on the GL view as the UI thread would; times, meta state and flags are zero
		// and both precisions are 1.
		main._glView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords,
				0, 0, 1, 1, 0, 0, 0, 0));
	}
	
	@Test
	public void startPicksTheAdByCountry() {
		start();
		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
		assertSame(main._glView, ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0));
		assertEquals(View.INVISIBLE, main._admob.getVisibility());
		assertNull(main._cauly);
		// With no country set, the AdMob view is built and the engine is told false.
		assertEquals("korea false\n", Launch.takeEngineCalls());
		
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setNetworkCountryIso("kr");
		start();
		assertEquals(View.INVISIBLE, main._cauly.getVisibility());
		assertNull(main._admob);
		assertEquals("korea true\n", Launch.takeEngineCalls());
		
		// The network country is cleared, so this start can only find kr through the SIM.
		shadowOf(telephony).setNetworkCountryIso("");
		shadowOf(telephony).setSimCountryIso("kr");
		start();
		assertTrue(main._korea);
		assertEquals("korea true\n", Launch.takeEngineCalls());
	}
	
	@Test
	public void silentAndVibrateMuteTheGame() {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		int[] modes = { AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_NORMAL };
		// Matched by index with modes: silent and vibrate play at 0, normal at 1.
		float[] volumes = { 0f, 0f, 1f };
		for (int i = 0; i < modes.length; i++) {
			audio.setRingerMode(modes[i]);
			// Each pass starts a fresh Main and pool, so get(0) is the play made in this pass.
			startWithSurface().playEffect(0, 0);
			assertEquals(volumes[i], playbacks(R.raw.rainy).get(0).leftVolume, 0f);
		}
	}
	
	@Test
	public void surfaceCreatedInitialisesOnceThenReloads() throws Exception {
		start();
		Launch.takeEngineCalls();
		renderer.onSurfaceCreated(Launch.GL, null);
		ApplicationInfo info = main.getPackageManager().getApplicationInfo("valmeNix.RainyDay", 0);
		// The init line carries the installed package's sourceDir and dataDir, read here from the
		// package manager.
		assertEquals("soundcallback\nadcallback\ninit " + info.sourceDir + " " + info.dataDir + "\n",
				Launch.takeEngineCalls());
		sound().playEffect(8, 0);
		assertEquals(1, playbacks(R.raw.umbrellaopen).size());
		sound().playMusic(0, 1);
		assertTrue(music().isPlaying());
		
		renderer.onSurfaceCreated(Launch.GL, null);
		assertEquals("reload\n", Launch.takeEngineCalls());
		// Stream 101 from the first playEffect is resumed by the second onSurfaceCreated.
		assertTrue(StreamRecordingSoundPool.streamCalls.contains("resume 101"));
	}
	
	@Test
	public void surfaceChangedResizesTheEngine() {
		start();
		Launch.takeEngineCalls();
		renderer.onSurfaceChanged(Launch.GL, Launch.WIDTH, Launch.HEIGHT);
		assertEquals("resize 0 0 800 480\n", Launch.takeEngineCalls());
	}
	
	@Test
	public void framesStepTheEngineAndShowOrHideTheAd() {
		startWithSurface();
		frame();
		frame();
		assertEquals("step\nstep\n", Launch.takeEngineCalls());
		
		renderer.OnViewAd();
		frame();
		assertEquals(View.VISIBLE, main._admob.getVisibility());
		renderer.OnHideAd();
		frame();
		assertEquals(View.INVISIBLE, main._admob.getVisibility());
		
		// Paused, a drawn frame hands the engine no step.
		controller.pause();
		Launch.takeEngineCalls();
		frame();
		assertEquals("", Launch.takeEngineCalls());
	}
	
	@Test
	public void adPositionMovesTheAdLayer() {
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		for (String country : new String[] { "us", "kr" }) {
			shadowOf(telephony).setNetworkCountryIso(country);
			startWithSurface();
			// Only the country's ad view exists; the other field is null.
			View ad = main._korea ? main._cauly : main._admob;
			LinearLayout layer = (LinearLayout) ad.getParent();
			renderer.OnSetAdPos(Gravity.BOTTOM);
			renderer.OnViewAd();
			frame();
			assertEquals(Gravity.BOTTOM, layer.getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
			assertEquals(View.VISIBLE, ad.getVisibility());
			
			// The same position again is not posted.
			layer.setGravity(Gravity.TOP);
			frame();
			assertEquals(Gravity.TOP, layer.getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
		}
	}
	
	@Test
	public void touchesReachTheEngine() {
		start();
		Launch.takeEngineCalls();
		touch(MotionEvent.ACTION_DOWN, 10, 20);
		touch(MotionEvent.ACTION_MOVE, 11, 21, 30, 40);
		// Pointer index 1 is packed above the action bits; the expected record shows that only
		// that pointer's point, (31, 41), is sent.
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 12, 22, 31, 41);
		// Likewise for pointer up, only index 1's point, (32, 42), is sent.
		touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 13, 23, 32, 42);
		touch(MotionEvent.ACTION_UP, 14, 24);
		assertEquals("touchstart 0\ntouch 10 20\ntouchend\n"
				+ "touchstart 1\ntouch 11 21\ntouch 30 40\ntouchend\n"
				+ "touchstart 0\ntouch 31 41\ntouchend\n"
				+ "touchstart 2\ntouch 32 42\ntouchend\n"
				+ "touchstart 2\ntouch 14 24\ntouchend\n", Launch.takeEngineCalls());
	}
	
	@Test
	public void accelerometerReachesTheEngine() {
		start();
		Launch.takeEngineCalls();
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		SensorEvent event = SensorEventBuilder.newBuilder(
				sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[] { 1.5f, -2f, 9.75f }).build();
		shadowOf(sensors).sendSensorEventToListeners(event);
		assertEquals("accelerometer 1.5 -2 9.75\n", Launch.takeEngineCalls());
		
		// Paused, the view hears no sensor.
		controller.pause();
		Launch.takeEngineCalls();
		shadowOf(sensors).sendSensorEventToListeners(event);
		assertEquals("", Launch.takeEngineCalls());
		controller.resume();
		shadowOf(sensors).sendSensorEventToListeners(event);
		assertEquals("accelerometer 1.5 -2 9.75\n", Launch.takeEngineCalls());
	}
	
	@Test
	public void pauseResumeAndDestroy() {
		Sound sound = startWithSurface();
		MediaPlayer music = music();
		sound.playMusic(0, 1);
		// Loop -1 keeps the effect on stream 101, which pause and resume then reach.
		sound.playEffect(0, -1);
		controller.pause();
		assertFalse(music.isPlaying());
		assertTrue(StreamRecordingSoundPool.streamCalls.contains("pause 101"));
		assertEquals("pause\n", Launch.takeEngineCalls());
		
		controller.resume();
		renderer.onSurfaceCreated(Launch.GL, null);
		assertTrue(music.isPlaying());
		assertTrue(StreamRecordingSoundPool.streamCalls.contains("resume 101"));
		
		Launch.takeEngineCalls();
		// Cleared so that the calls made by destroy alone are checked.
		StreamRecordingSoundPool.streamCalls.clear();
		controller.pause().stop().destroy();
		assertTrue(StreamRecordingSoundPool.streamCalls.contains("stop 63"));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
		assertEquals("pause\ndone\n", Launch.takeEngineCalls());
	}
	
	@Test
	public void effectsPlayResumeAndPause() {
		Sound sound = startWithSurface();
		sound.SetMasterVolume(0.5f);
		sound.setEffectVolume(0.5f);
		StreamRecordingSoundPool.streamCalls.clear();
		sound.playEffect(1, 0);
		ShadowSoundPool.Playback played = playbacks(R.raw.thunder).get(0);
		// 0.25 is master 0.5 times effect volume 0.5.
		assertEquals(0.25f, played.leftVolume, 0f);
		assertEquals(0, played.loop);
		
		sound.playEffect(1, -1);
		// Playing effect 1 again adds no new play; the record shows its stream resumed instead.
		assertEquals(1, playbacks(R.raw.thunder).size());
		sound.stopEffect(1);
		// List.of equality needs exactly these two calls, in this order, since the clear before
		// playEffect.
		assertEquals(List.of("resume 101", "pause 101"), StreamRecordingSoundPool.streamCalls);
		
		// Volume changes reach the effect's stream.
		sound.SetMasterVolume(1f);
		sound.setEffectVolume(0.8f);
		// With master at 1, the stream gets 1 × 0.5 = 0.5 and then 1 × 0.8 = 0.8.
		assertTrue(StreamRecordingSoundPool.streamCalls.containsAll(List.of("volume 101 0.5", "volume 101 0.8")));
	}
	
	@Test
	public void musicLoopsPausesResumesAndStops() {
		Sound sound = startWithSurface();
		MediaPlayer music = music();
		// Invalid-state calls are emulated as the real player handles them, so state errors show
		// up in the checks below.
		shadowOf(music).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		// Resuming before any play leaves the player silent.
		sound.resumeMusic();
		assertFalse(music.isPlaying());
		
		sound.playMusic(0, 0);
		assertTrue(music.isPlaying());
		assertFalse(music.isLooping());
		sound.pauseMusic();
		assertFalse(music.isPlaying());
		sound.resumeMusic();
		assertTrue(music.isPlaying());
		
		sound.pauseMusic();
		sound.playMusic(0, 1);
		assertTrue(music.isLooping());
		// After stop the player is in STOPPED, and the next playMusic must still start it.
		sound.stopMusic(0);
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(music).getState());
		sound.playMusic(0, 1);
		assertTrue(music.isPlaying());
	}
	
	@Test
	public void musicPlaysAtMasterTimesMusicVolume() {
		Sound sound = startWithSurface();
		renderer.SetMasterVolume(0.5f);
		sound.setMusicVolume(0.8f);
		sound.playMusic(0, 1);
		// 0.4 is master 0.5 times music volume 0.8; the tolerance allows float rounding.
		assertEquals(0.4f, shadowOf(music()).getLeftVolume(), 1e-6f);
	}
	
	@Test
	public void vibrationLasts200Milliseconds() {
		startWithSurface().Vibration();
		// The shadow Vibrator keeps the length of the last vibrate call.
		assertEquals(200, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}
}
