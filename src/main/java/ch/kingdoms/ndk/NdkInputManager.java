package ch.kingdoms.ndk;

import android.graphics.Point;
import android.view.MotionEvent;

import ch.kingdoms.market.KeyTranslator;

import java.util.concurrent.Semaphore;

/**
 * Passes key and touch input to native code. Key input is written into a Point shared with the
 * consumer, guarded by a semaphore.
 */
public class NdkInputManager {
	
	/**
	 * Only the sign bit is set, so the value is negative as an int.
	 */
	public static final int KEY_UNSETGAME = 0x80000000;
	
	private static final int MV_POINTER_PRESS_EVENT = 2003;  // Touch_Press Down
	private static final int MV_POINTER_RELEASE_EVENT = 2004;   // Touch_Press Up
	
	private static Point 	 key;
	private static Semaphore keySema;
	
	private static boolean isDown = false;
	

    public static void init (Point _key, Semaphore _keySema) {
    
    	NdkInputManager.key 	= _key;
    	NdkInputManager.keySema = _keySema;
    }
		
    public static void input (int _type, int _key) 
    { 
    	try 
    	{
    		// The pending key is stored as x = event type and y = key code, and it is written
    		// while holding the semaphore so the consumer never reads half an update.
    		keySema.acquire();
    		// While key 1112 is pending, new key input is dropped until the consumer clears it.
    		if (NdkInputManager.key.y == 1112) 
    		{	// ignore input while key 1112 is pending
	    	} else 
    		{		    	
    			NdkInputManager.key.x = _type;
    			NdkInputManager.key.y = _key;
    		}
    	} 
    	catch (InterruptedException e) 
    	{
			e.printStackTrace();
		} 
    	finally 
    	{
    		// Released even after an interrupt, although acquire may not have succeeded in that
    		// case. This can raise the permit count.
    		keySema.release();
    	} 
    }
	
	
	
	/*
	* It handles touch events.
	* @param _action
	* @param _x
	* @param _y
	* @param _w
	* @param _h
	*/
	public static void input (int _action, int _x, int _y, int _w, int _h) {
	
		callNativeHandleCletEvent(_action, _x, _y, _w, _h);
	}
	
	
	/**
	* It handles a Touch Event
	* @param _event
	* @param _w
	* @param _h
	*/
	public static void input (MotionEvent _event, int _w, int _h) {
		
		int x, y, count = _event.getPointerCount();
		
		// With more than one pointer down, the second pointer's position is used instead of the
		// first.
		if (count > 1) {
			x = (int) _event.getX(1);
			y = (int) _event.getY(1);
		}
		else {
			x = (int) _event.getX();
			y = (int) _event.getY();
		}
		
		// The mask keeps only the low action bits and drops the pointer index, e.g. 0x0105 becomes
		// 0x05.
		callNativeHandleCletEvent(_event.getAction() & 0x000000ff, x, y, _w, _h);
	}
	 
    public static void inputOk () {
    	NdkInputManager.input(KeyTranslator.KEY_PRESS, 1115);
    }
    
    public static void inputCancel () {
    	NdkInputManager.input(KeyTranslator.KEY_PRESS, 1116);
    }
    
    public static void inputLeft () {
    	NdkInputManager.input(KeyTranslator.KEY_PRESS, 1101);
    }
    
    public static void inputRight () {
    	NdkInputManager.input(KeyTranslator.KEY_PRESS, 1100);
    }
    
	/**
	* It handles touch events.
	* @param _action
	* @param _x
	* @param _y
	* @param _w
	* @param _h
	*/
	private static native void callNativeHandleCletEvent (int _action, int _x, int _y, int _w, int _h);


	/**
	 * It handles key press/release events.
	 * @param _action
	 * @param _keycode
	 */
	public native static void callNativeHandleCletKeyEvent (int _action, int _keycode);
}
