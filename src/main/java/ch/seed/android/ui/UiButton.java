/*
 * A Button whose background switches between a normal and a pressed drawable each time touch is
 * called with an up or down action.
 */
package ch.seed.android.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.Button;

public class UiButton extends Button
{
	/**
	 * Sentinel id: while a drawable field holds it, touch leaves the background alone, as with
	 * every button made by the two-argument constructor.
	 */
	public static final int NOT_INITIALIZED = -1;
	
	private final int m_bmpId;
	private final int m_downBmpId;
	
	public UiButton( Context context, int viewId_ ) {
		super(context);
		
		m_bmpId = NOT_INITIALIZED;
		m_downBmpId = NOT_INITIALIZED;
		super.setId(viewId_);
	}
	
	public UiButton( Context context, int viewId_, int bmpId_, int downBmpId_ ) {
		super(context);
		
		m_bmpId = bmpId_;
		m_downBmpId = downBmpId_;
		super.setId(viewId_);
				
		touch( MotionEvent.ACTION_UP, 0, 0 );	// the m_bmpId background drawable will be used
	}
	
	public int touch( int action_, float x_, float y_ ) {
		switch( action_ ) {
		case MotionEvent.ACTION_DOWN:
			if ( m_downBmpId != NOT_INITIALIZED )
				super.setBackgroundResource( m_downBmpId );			
			break;
		
		case MotionEvent.ACTION_UP:
		// Every action except ACTION_DOWN, such as move or cancel, restores the normal background.
		// The method always returns 0.
		default:
			if ( m_bmpId != NOT_INITIALIZED )
				super.setBackgroundResource( m_bmpId );
			break;
		}

		return 0;
	}
}
