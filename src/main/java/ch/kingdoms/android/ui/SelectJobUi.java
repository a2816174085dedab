/*
 * Builds a vertical screen for choosing the hero's class, made of three strips: a class-name image
 * at the top, left and right arrow buttons in the middle, and a scrollable description with an OK
 * button at the bottom. Each arrow sends a left or right input to the native side, then reads the
 * hero's job back and updates the text and image to match. OK opens a yes/no confirmation: yes
 * sends ok input and closes two pop-up levels, no sends cancel and closes one. Every handler acts
 * only while the event layer level equals the value captured during construction.
 */
package ch.kingdoms.android.ui;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import ch.android.api.ui.ChImageButton;
import ch.android.api.ui.ChImageView;
import ch.android.api.ui.ChLinearLayout;
import ch.android.api.ui.ChRelativeLayout;
import ch.android.api.ui.ChTextView;
import ch.android.api.ui.ChViewGen;
import ch.android.api.util.DisplayInfo;
import ch.kingdoms.ndk.NdkInputManager;
import ch.kingdoms.ndk.NdkTextLoader;
import ch.kingdoms.ndk.NdkUiEventManager;
import ch.kingdoms.ndk.data.HeroStatus;

import com.openfeint.api.R;

public class SelectJobUi extends ChLinearLayout {
	/**
	 * The job last read from the native side; its description is script text jobNum + 20.
	 */
	private int jobNum;
	
	public SelectJobUi(final Activity activity, DisplayInfo di) {
		super(activity.getApplicationContext());
		
		this.setOrientation(ChLinearLayout.VERTICAL);
		jobNum = 0;
		
		Context context = activity.getApplicationContext();
		ChRelativeLayout classNameLayout = new ChRelativeLayout(context);
		classNameLayout.setBackgroundResource( R.drawable.select_job_top );
		
		final ChImageView classNameView = new ChImageView(context);
		
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
		rlp.addRule( RelativeLayout.CENTER_IN_PARENT );
		classNameLayout.addView( classNameView, rlp );
		
		ChRelativeLayout heroMotionLayout = new ChRelativeLayout(context);
		heroMotionLayout.setBackgroundResource( R.drawable.select_job_center );
		ChImageButton leftBtn  = new ChImageButton( context, R.drawable.left_btn, R.drawable.left_btn );		
		ChImageButton rightBtn = new ChImageButton( context, R.drawable.right_btn, R.drawable.right_btn );
		
		rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlp.addRule(RelativeLayout.CENTER_VERTICAL);
		// Margins scale with density, so at density 2 each arrow sits 20 px from its edge.
		rlp.leftMargin = (int) (10 * di.density);
		heroMotionLayout.addView(leftBtn, rlp);

		rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlp.addRule(RelativeLayout.CENTER_VERTICAL);
		rlp.rightMargin = (int) (10 * di.density);
		heroMotionLayout.addView(rightBtn, rlp);
		
		ChLinearLayout bottomLayout = new ChLinearLayout(context);
		bottomLayout.setOrientation( ChLinearLayout.VERTICAL );	
		bottomLayout.setBackgroundResource( R.drawable.select_job_bottom );
		final ChTextView txtView = new ChTextView(context);
		
		ScrollView txtScrollView = new ScrollView(context);
		txtScrollView.addView( txtView, new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT ));
		
		ChImageButton okBtn = new ChImageButton( context, R.drawable.ok_up_btn, R.drawable.ok_down_btn );
		
		// The description area is a fixed 260 x 64 dp box, so longer text scrolls inside the
		// ScrollView.
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams( (int)(260 * di.density), (int)(64 * di.density));
		llp.gravity = Gravity.CENTER_HORIZONTAL;
		bottomLayout.addView( txtScrollView, llp );
		llp = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		llp.gravity = Gravity.CENTER_HORIZONTAL;

		bottomLayout.addView( okBtn, llp );
		
		this.addView( classNameLayout, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT) );
		// The middle strip is a fixed 321 dp wide, for example 481 px at density 1.5.
		this.addView( heroMotionLayout, new LinearLayout.LayoutParams((int)(321 * di.density),
				LayoutParams.WRAP_CONTENT));
		this.addView( bottomLayout, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT) );
		
		// Clicks are only handled while this view is the topmost event layer
		final int layerLevel = ChViewGen.getEventLayerLevel() + 1;
		
		leftBtn.setOnClickListener( new OnClickListener()
		{
			public void onClick( View v )
			{		
				if( layerLevel == ChViewGen.getEventLayerLevel() )
				{
					setJobText( true, txtView, classNameView );
				}
			}
		});
		
	    rightBtn.setOnClickListener( new OnClickListener()
		{

			public void onClick( View v ) 
			{
				if( layerLevel == ChViewGen.getEventLayerLevel() )
				{
					setJobText( false, txtView, classNameView );
				}
			}
		});
	    
	    okBtn.setOnClickListener( new OnClickListener()
		{
			public void onClick( View v )
			{	
				if(layerLevel == ChViewGen.getEventLayerLevel())
			    {
					
					// A new listener is made for each OK press, so its isClicked flag guards only
					// this one confirmation, and repeated taps inside it are ignored after the
					// first.
					OnClickListener ocl = new OnClickListener()
					{
							private boolean isClicked = false;
							public void onClick( View v )
							{
								// The flag is set before the id check, so even a click with an id
								// matching neither case disables later clicks.
								if(!isClicked) {
									isClicked = true;

									switch( v.getId() )
									{
										case 10050:
																NdkInputManager.inputOk();
																// Closes two pop-up levels, while the cancel branch
																// closes only one, leaving the pop-up beneath the
																// confirmation open.
																ChViewGen.closePopUpView();
																ChViewGen.closePopUpView();
																break;
										case 10051:  
																NdkInputManager.inputCancel();
																ChViewGen.closePopUpView();
																break;
										default: break;
									}
								}
							}
					};
					ChViewGen.popUpConfirmYesNoView(activity,
							NdkTextLoader.getGameMenuTxt(89), ocl);
			     }
			}
		});
	    
	    // The initial image and text assume job 0, matching the jobNum set above.
	    setClassName( classNameView, 0 );
	    txtView.setText( NdkTextLoader.getScriptTxt( 20 ) );
	}	
	
	/**
	 * Sends the direction input, waits, then rereads the hero from native code and sets jobNum;
	 * for example, a job of 2 shows script text 22 and the archer image.
	 */
	private void setJobText( boolean isLeft, ChTextView txtView, ChImageView classNameView  )
	{
		if( isLeft )
		{
			NdkInputManager.inputLeft();
		}
		else
		{
			NdkInputManager.inputRight();
		}
		
		// Short pause before reading the hero info back from the native side
		try {
			// This blocks the calling thread, which for these click handlers is the UI thread; if
			// interrupted, the trace is printed and the read still goes ahead.
			Thread.sleep( 100 );
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		HeroStatus hero = NdkUiEventManager.callNativeGetHeroInfo();
		jobNum = hero.getJob();
		txtView.setText( NdkTextLoader.getScriptTxt( jobNum + 20 ));
		setClassName( classNameView, jobNum );		
	}
	
	/**
	 * Jobs 0 to 3 each map to a class-name image; any other value leaves the previous image in
	 * place.
	 */
	private void setClassName( ImageView imgView, int job )
	{
		switch( job )
		{
		case 0: 
			imgView.setImageResource( R.drawable.class_knight_txt ); 
			break;
		
		case 1:
			imgView.setImageResource( R.drawable.class_warrior_txt );
			break;
			
		case 2:
			imgView.setImageResource( R.drawable.class_archer_txt );
			break;
			
		case 3:
			imgView.setImageResource( R.drawable.class_wizard_txt );
			break;
		}
	}
}
