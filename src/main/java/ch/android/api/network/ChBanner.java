/*
 * Shows a randomly chosen promotional banner over the activity. A background thread loads the
 * banner list from a database cache, refreshing it from the server when the cache is missing or
 * more than a week old. It picks one entry, downloads its image, scales it to the screen width and
 * posts the view building to the UI handler. Tapping the image opens its link. Tapping the close
 * button removes the overlay and sets a static flag that stops later popUp calls in this process.
 */
package ch.android.api.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ch.kingdoms.android.db.DBAdapter;
import ch.lib.gsonobjects.BannerInfo;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.openfeint.api.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.util.Random;

public class ChBanner
{
	private Bitmap bannerBmp;
	private ImageView closeBtn;
	private ImageView bannerView;
	private RelativeLayout layout;
	
	private final Activity activity;
	private final Handler uiHandler;
	private final DBAdapter dba;

	/**
	 * Static, so closing the banner once suppresses banners for every instance until the process
	 * restarts.
	 */
	private static boolean isOffBanner = false;
	
	public ChBanner(Activity activity, Handler uiHandler, DBAdapter dba)
	{
		this.activity = activity;
		this.uiHandler = uiHandler;
		this.dba = dba;
	}

	/**
	 * Returns at once; all database, network and decoding work runs on a new thread. If the cached
	 * list exists but fails to parse, bannerInfos stays null and nothing is shown. A refetch
	 * happens only when the timestamp is missing or stale, or the list itself is missing.
	 */
	public void popUp()
	{
		if (!isOffBanner)
		{
			try
			{
				Thread thread = new Thread(new Runnable() {
					public void run()
					{
						boolean isNeedUpdate = false;
						byte[] updateTimeBytes = dba.getData("bannerinfoupdatetime");
						if (updateTimeBytes == null)
						{
							isNeedUpdate = true;
						}
						else
						{
							ByteBuffer bb = ByteBuffer.wrap(updateTimeBytes);
							// The timestamp is the 8-byte big-endian long written by putLong after
							// a successful fetch.
							long updateTime = bb.getLong();
							long currentTime = System.currentTimeMillis();
							// Seven days is 604,800,000 ms, which still fits in an int, so the
							// multiplication does not overflow.
							if ((currentTime - updateTime) > (86400000 * 7))
							{
								isNeedUpdate = true;
							}
						}
						
						BannerInfo[] bannerInfos = null;
						if (!isNeedUpdate)
						{
							byte[] bytes = dba.getData("bannerinfo");
							if (bytes == null)
							{
								isNeedUpdate = true;
							}
							else
							{
								JsonParser jp = new JsonParser();
								try
								{
									bannerInfos = parse(jp.parse(new String(bytes, "UTF-8")).getAsJsonArray());
								}
								catch (JsonSyntaxException e)
								{
									e.printStackTrace();
								}
								catch (UnsupportedEncodingException e)
								{
									e.printStackTrace();
								}
							}
						}

						if (isNeedUpdate)
						{
							try
							{
								URL url = new URL("http://game-server.example/bannerinfo");
								URLConnection conn = url.openConnection();
								
								JsonParser jp = new JsonParser();
								JsonArray ja = jp.parse(new InputStreamReader(conn.getInputStream())).getAsJsonArray();
								// The array text is cached only after parsing succeeds, and the
								// timestamp after that; a network failure leaves both stored
								// values untouched.
								bannerInfos = parse(ja);
								dba.setData("bannerinfo", ja.toString().getBytes());
								
								ByteBuffer bb = ByteBuffer.allocate(8);
								bb.putLong(System.currentTimeMillis());
								dba.setData("bannerinfoupdatetime", bb.array());
								Log.d("KD", "update data");
							}
							catch (MalformedURLException e)
							{
								// 서버 접속장애
								e.printStackTrace();
							}
							catch (IOException e)
							{
								// 서버 접속장애
								e.printStackTrace();
							}
						}
						
						// Nothing is shown when the list is empty or every load path failed.
						if (bannerInfos != null && bannerInfos.length > 0)
						{
							BannerInfo bannerInfo = selectOne(bannerInfos);
							popUpBanner(bannerInfo.getImageSrc(), bannerInfo.getLink());
						}
					}
				});
				thread.start();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Runs on the caller's background thread: download and decoding happen here, and only view
	 * creation is posted to the UI thread.
	 */
	private void popUpBanner(String imgSrc, final String link)
	{
		try
		{
			URL url = new URL(imgSrc); 
			URLConnection conn = url.openConnection();
			final int size = conn.getContentLength();
			
			BufferedInputStream bis = new BufferedInputStream(conn.getInputStream(), size);
			bannerBmp = null;
			bannerBmp = BitmapFactory.decodeStream(bis);
			
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			
			// Scales to full screen width while keeping the aspect ratio: a 320x50 image on a
			// 480-pixel-wide screen becomes 480x75.
			Bitmap resizedBmp = Bitmap.createScaledBitmap(bannerBmp, dm.widthPixels, (int)((float)dm.widthPixels/(float)bannerBmp.getWidth() * bannerBmp.getHeight()), false);
			bannerBmp.recycle();
			bannerBmp = resizedBmp;

			uiHandler.post(new Runnable() {
				public void run()
				{
					if (bannerBmp != null)
					{
						final Context context = activity.getApplicationContext();
						closeBtn = new ImageView(context);
						closeBtn.setImageResource(R.drawable.banner_close);
						bannerView = new ImageView(context);
						bannerView.setImageBitmap(bannerBmp);

						layout = new RelativeLayout(context);
						RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
						layout.addView(bannerView, rlp);
						RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						rlp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						rlp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						layout.addView(closeBtn, rlp1);
						// The overlay fills the activity, with the banner at top centre and the
						// close button at top right.
						activity.addContentView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

						closeBtn.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v)
							{
								removeView();
								isOffBanner = true;
							}
						});
						
						bannerView.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v)
							{
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(link));
								activity.startActivity(intent);
							}
						});
					}
				}
			});
			bis.close();
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Picks a random index seeded from the clock. It takes the entry's link from just after the
	 * first '='; with no '=', indexOf gives -1 and the whole link is used. If that text names this
	 * game's own package, the next entry is taken instead, wrapping around: with 3 entries, index
	 * 2 becomes 0. Only one step is taken.
	 */
	private BannerInfo selectOne(BannerInfo[] objs)
	{
		Random rand = new Random(System.currentTimeMillis());
		int num = rand.nextInt(objs.length);
		
		// skip a banner that links to this game itself
		if (objs[num].getLink().substring((objs[num].getLink().indexOf("=") + 1)).equalsIgnoreCase("ch.kingdoms.market"))
		{
			num = (num + 1) % objs.length;
		}
		
		return objs[num];
	}

	/**
	 * Converts each JSON element to a BannerInfo with Gson, keeping order and length; an empty
	 * array gives an empty result.
	 */
	private BannerInfo[] parse(JsonArray ja)
	{
		Gson gson = new Gson();
		BannerInfo[] bannerInfos = new BannerInfo[ja.size()];
		for (int i = 0; i < bannerInfos.length; i++)
		{
			bannerInfos[i] = gson.fromJson(ja.get(i), BannerInfo.class);
		}
		return bannerInfos;
	}

	/**
	 * Detaches the overlay if it is attached and drops the image views and their drawable
	 * callbacks; does nothing when no banner was built.
	 */
	public void removeView()
    {
       if(layout != null)
       {
           ViewGroup vg = (ViewGroup)(layout.getParent());
           if(vg != null)
           {
        	   vg.removeView(layout);
        	   layout = null;
           }
           
           closeBtn.getDrawable().setCallback(null);
           closeBtn = null;
           bannerView.getDrawable().setCallback(null);
           bannerView = null;
       }
    }
}
