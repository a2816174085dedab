/*
 * Static helpers that create an ImageButton with a given view id and image, and later detach its
 * drawable's callback when the button is discarded.
 */
package ch.seed.android.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;

public class ViewGen
{
	
	public static View createImageBtn( Context _context, int _id, int _imgId )
	{
		ImageButton imgBtn = new ImageButton( _context );
		imgBtn.setId( _id );
		imgBtn.setImageResource( _imgId );
		return imgBtn;
	}
	
	public static void cleanUpImgButton( ImageButton _imgBtn )
	{
		cleanUpDrawable( _imgBtn.getDrawable() );
	}
	
	private static void cleanUpDrawable( Drawable _drawable )
	{
		if( _drawable != null )
		{
			// Clearing the callback stops the drawable from keeping a reference to its view; a
			// button with no drawable is skipped.
			_drawable.setCallback( null );
		}		
	}
	
}
