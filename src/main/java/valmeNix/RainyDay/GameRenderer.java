/*
 * Connects GLSurfaceView callbacks to a native engine through JNI and owns the game's Sound
 * instance. The first onSurfaceCreated sets GL state, loads sound and starts the native engine
 * with the APK path; later surface creations only reload native resources and resume sound. Each
 * frame clears the screen and steps the native engine unless _pause is set. The ad state set
 * through OnViewAd, OnHideAd and OnSetAdPos is applied in onDrawFrame, with visibility changes
 * posted through a Handler created on the constructing thread.
 */
package valmeNix.RainyDay;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Handler;

import com.Raldeza.Sound;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

class GameRenderer implements GLSurfaceView.Renderer {
	
	private Context context;
	public int offsetX;
	public int offsetY;
	private native void nativeDefaultInit(String apkFilePath, String dataDirectory);
	private native void nativeDefaultResize(int x, int y, int width, int height);
	private native void nativeDefaultStep();
	private native void nativeDefaultDone();	
	private native void nativeDefaultTouchStart(int type);
	private native void nativeDefaultTouchEnd();
	private native void nativeDefaultTouch(float x, float y);
	private native void nativeDefaultAccelerometer(float x, float y, float z);
	private native void nativeDefaultPause();
	private native void nativeDefaultReload();
	private native void nativeAdCallback();
	
	private Sound _sound;
	public boolean _pause = false;
	public boolean _init = false;
	
	boolean _viewAd = false;
	int _adPos = 0;
	Handler handler;
	private Main _main;
	float _masterVolume;
	
	public GameRenderer(Context context, Main main) {
		this.context = context;
		_main = main;
		_masterVolume = 1.0f;
		handler = new Handler();
	}
	
	class GLConfigChooser implements GLSurfaceView.EGLConfigChooser {
		public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
			return null;
		}
	}
	
	public void SetMasterVolume(float volume) {
		_masterVolume = volume;
		// A volume set before _sound exists is kept and applied when onSurfaceCreated creates it.
		if (_sound != null)
			_sound.SetMasterVolume(volume);
	}
	
    public void Pause(){

     	if(_sound != null)
     		_sound.Pause();

     	// With _pause set, onDrawFrame skips clearing and stepping the native engine.
     	_pause = true;
     	nativeDefaultPause();
     	
        System.out.println("pause!");
    }
    
    public void Resume(){
    	synchronized(this){
    		notify();
    	}
    	
    	// Drawing resumes on the next frame; sound is resumed by onSurfaceCreated when the surface
    	// is created again.
    	_pause = false;
    }
	
	
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		
		System.out.println("create ready");
		// After the first init, a new surface only reloads native resources and resumes the sounds
		// Pause paused.
		if(_init){
			nativeDefaultReload();
			_sound.Resume();
		}else{		
			System.out.println("create");
			gl.glDisable(GL10.GL_DITHER);
			gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
			gl.glShadeModel(GL10.GL_SMOOTH);
			gl.glEnable(GL10.GL_DEPTH_TEST);
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo appInfo;
			try{
				// Looks up this app's own package to get the APK path and data directory for the
				// native engine; a failed lookup throws a RuntimeException.
				appInfo = packageManager.getApplicationInfo("valmeNix.RainyDay", 0);
			}catch (final PackageManager.NameNotFoundException e){
				e.printStackTrace();
				throw new RuntimeException("Unable to locate assets, aborting...");
			}
			String apkFilePath = appInfo.sourceDir;
			_sound = new Sound();
			_sound.loadSound(context);
			// Applies any master volume set before the Sound object existed.
			_sound.SetMasterVolume(_masterVolume);
			System.out.println("native ad install");
			nativeAdCallback();
			// Sound and the ad callback are set up before native init, and _init is set only after
			// it returns.
			nativeDefaultInit(apkFilePath, appInfo.dataDir);
			_init = true;
		
		}
		
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		
		System.out.println("chagne screen");
		
		// Offsets stay 0, so the viewport fills the surface and Touch passes coordinates
		// unchanged.
		offsetX = 0;
		offsetY = 0;

		gl.glViewport(offsetX, offsetY, width, height);
		gl.glScissor(offsetX, offsetY, width, height);
		nativeDefaultResize( offsetX, offsetY, width, height );
	}
	
	public void onDrawFrame(GL10 gl) {
		
		synchronized(this){
			notify();
		}
		
		Thread.yield();

		if( !_pause ){
			// Runs on the GL thread, so view changes are posted to the handler's thread; the
			// IsAdView check posts only when the shown state differs from the wanted one.
			if(_viewAd){
				// Called every frame; Main ignores a position that hasn't changed.
				_main.SetAdPos( _adPos );
				if(!_main.IsAdView()){
					handler.post(new Runnable() {
						@Override
						public void run() {
							_main.ViewAd();
						}
					});
				}
			}else{
				if(_main.IsAdView()){
					handler.post(new Runnable() {
						@Override
						public void run() {
							_main.HideAd();
						}
					});
				}
			}			
			
			// Clears to white before the native engine draws.
			gl.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
			nativeDefaultStep();
		}
	}
	
	public void Destroy(){
		// Setting _pause first makes any frame still running skip the native step before sound is
		// released and the native engine shut down.
		_pause = true;
		synchronized(this){
			notify();
		}
		
		Thread.yield();
		_sound.stopAllEffect();
		_sound.release();
		System.out.println("native destory start");
		nativeDefaultDone();
		System.out.println("native destory end");
	}
	
	
	public void TouchStart( int type ){
		nativeDefaultTouchStart( type );
	}
	
	public void TouchEnd(){
		nativeDefaultTouchEnd();
	}
	
	/**
	 * Shifts the position into viewport space.
	 */
	public void Touch( float x, float y ){
		nativeDefaultTouch( x - offsetX, y - offsetY );
	}
	
	public void AccelerometerUpdate( float x, float y , float z ){
		nativeDefaultAccelerometer( x , y , z );
	}
	
	public void OnViewAd(){
		_viewAd = true;
	}
	
	public void OnHideAd(){
		_viewAd = false;
	}
	
	public void OnSetAdPos( int pos ){
		_adPos = pos;
	}
}
