/*
 * Shows the game's OpenGL surface, owns its GameRenderer and forwards touch, accelerometer and
 * lifecycle events to it. Each touch report is a group: TouchStart(type), one Touch per position,
 * then TouchEnd, with type 0 for a press, 1 for a move and 2 for a lift. The accelerometer
 * listener is registered in the constructor, unregistered in onPause and registered again in
 * onResume.
 */
package valmeNix.RainyDay;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

class GameGLSurfaceView extends GLSurfaceView {
	
	GameRenderer _renderer;
	SensorManager sensorManager;
	Sensor mSensor;
	SensorEventListener sensorListener;
	
    public GameGLSurfaceView(Context context, Main main) {
        super(context);
        _renderer = new GameRenderer(context, main);
        // Asks for a config without a depth buffer; GLSurfaceView requires this call to come
        // before setRenderer.
        setEGLConfigChooser(false);
        setRenderer(_renderer);
        setKeepScreenOn(true);
        setFocusable(true);
        initAccelerometer();
    }
    
    public void SetMasterVolume(float volume) {
    	_renderer.SetMasterVolume(volume);
    }
    
	@Override  
	public boolean onTouchEvent(final MotionEvent event) {
	    int action = event.getAction();
	    // Masking drops the pointer-index bits so multi-touch actions match the case labels.
	    int actionCode = action&MotionEvent.ACTION_MASK;
	    switch (actionCode) {  
	    	case MotionEvent.ACTION_DOWN:{
	    		_renderer.TouchStart(0);	
	    		float x = event.getX();
	    		float y = event.getY();
	    		_renderer.Touch( x , y );
	    		_renderer.TouchEnd();	
	    		break;
	    	}
	        case MotionEvent.ACTION_UP:
	        // A cancel is reported the same as a lift.
	        case MotionEvent.ACTION_CANCEL:{
	    		_renderer.TouchStart(2);
	    		float x = event.getX();
	    		float y = event.getY();
	    		_renderer.Touch( x , y );
	    		_renderer.TouchEnd();
	    		break;
	        }
	    	case MotionEvent.ACTION_MOVE:{
	    			_renderer.TouchStart( 1 );
	    			System.out.print("touch move :");
	    			// Every active pointer's position goes into one group, so the native side sees
	    			// all fingers of the move together.
	    			for( int i = 0 ; i < event.getPointerCount(); i++ ){
	    				_renderer.Touch( event.getX(i) , event.getY(i) );
	    			}
	    			_renderer.TouchEnd();		
	    		break;
	    	}
	    	case MotionEvent.ACTION_POINTER_DOWN:{
				// Gets the index of the pointer that changed; for a second finger going down,
				// action 0x0105 gives (0x0105 & 0xff00) >> 8 = 1.
				int pointerIndex = (action&MotionEvent.ACTION_POINTER_INDEX_MASK)>>MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				
				_renderer.TouchStart( 0 );				
	    		float x = event.getX(pointerIndex);
	    		float y = event.getY(pointerIndex);
	    		_renderer.Touch( x , y );
	    		_renderer.TouchEnd();				
	    		break;	    		
	    	}
	        case MotionEvent.ACTION_POINTER_UP: {
	        	int pointerIndex = (action&MotionEvent.ACTION_POINTER_INDEX_MASK)>>MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	        	
	        	_renderer.TouchStart(2);
	    		float x = event.getX(pointerIndex);
	    		float y = event.getY(pointerIndex);
	    		_renderer.Touch( x , y );
	    		_renderer.TouchEnd();
	    		break;
	        }
	    }             
	    // The event is always consumed, so no other view sees it.
	    return true;  
	}
	
	protected void initAccelerometer() {
		sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE); // 센서 메니저 얻기
		mSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER); // 필요한 센서 얻기
		sensorListener = new SensorEventListener() {
			public void onSensorChanged(SensorEvent event) { 
				float[] values = event.values;
				// The three values are the x, y and z acceleration in m/s².
				_renderer.AccelerometerUpdate( values[0] , values[1] , values[2] );
			}
		
			public void onAccuracyChanged(Sensor sensor, int accuracy) { 
			} 
		};

		sensorManager.registerListener(sensorListener, mSensor, SensorManager.SENSOR_DELAY_GAME);
	}
	
	public void Destroy(){
		_renderer.Destroy();
	}
	
	@Override
	public void onPause(){
		
		synchronized(this){
			// Wakes a thread waiting on this view's monitor, if any, before the GL thread is
			// paused.
			notify();
		}
		
		// super.onPause pauses the GL thread first; the renderer then pauses sound and the native
		// engine.
		super.onPause();
		_renderer.Pause();
		// Stops sensor callbacks while paused; onResume registers the listener again.
		sensorManager.unregisterListener(sensorListener);
	}
	
	@Override
	public void onResume(){
		synchronized(this){
			notify();
		}
		
		super.onResume();
		_renderer.Resume();	
		sensorManager.registerListener(sensorListener, mSensor, SensorManager.SENSOR_DELAY_GAME);
	}
	
}
