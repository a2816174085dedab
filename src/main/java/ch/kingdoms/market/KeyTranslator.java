/*
 * Turns a small set of incoming key codes into other key codes and passes each one, together with
 * the caller's press or release type, to NdkInputManager.input.
 */
package ch.kingdoms.market;

import ch.kingdoms.ndk.NdkInputManager;

public class KeyTranslator 
{
	/**
	 * Event types passed through as type_; the shown callers in NdkInputManager pass KEY_PRESS.
	 */
	public static final int KEY_RELEASE	= 999;
	public static final int KEY_PRESS	= 1000;
	
	public static final int POUND	= 18;
	public static final int UP		= 19;
	public static final int DOWN	= 20;
	public static final int LEFT	= 21;
	public static final int RIGHT	= 22;
	public static final int CLR		= 28;
	public static final int FIRE	= 47;
	
	public KeyTranslator() { }
		
	/**
	 * Any input_ outside the seven listed constants is dropped silently, and the result is 0
	 * whatever the input.
	 */
	public int translateKey (int type_, int input_) 
	{
		switch(input_)
		{
			case POUND: 
				NdkInputManager.input(type_, 1114);
				break;
				
			case UP: 
				NdkInputManager.input(type_, 1119);
				break;

			case DOWN: 
				NdkInputManager.input(type_, 1120);
				break;
					    
			case LEFT: 
				NdkInputManager.input(type_, 1101);
				break;
				    
			case RIGHT: 
				NdkInputManager.input(type_, 1100);
				break;    
				
			case CLR: 
				NdkInputManager.input(type_, 1116);
				break;
				
			case FIRE: 
				NdkInputManager.input(type_, 1115);
				break;	
		}
		return 0;
	}
}
