package cn.ralrinor.adsdk;

import android.graphics.Bitmap;

/**
 * Stand-in for the ralrinor SDK's ad: holds what AdSdkUtil reads from an ad reply and the images it loads.
 * The show style is the reply's "st", and the image of a style-1 ad is its background ("bg").
 * No reply key names an extra image.
 */
public class AdData
{
    private String     rsd;
    private String     st;
    private String     oValue;
    private String     iconUrl;
    private String     title;
    private String     subtitle;
    private String     stc;
    private String     rValue;
    private String     backgroundUrl;
    private String     pictureUrl;
    private String     wallPictureUrl;
    private Bitmap     iconBitmap;
    private Bitmap     imageBitmap;
    private Bitmap     extraImageBitmap;
    private Bitmap     pictureBitmap;
    private Bitmap     wallPictureBitmap;


    public void setRsd( String rsd )
    {
        this.rsd = rsd;
    }


    public void setSt( String st )
    {
        this.st = st;
    }


    public void setOValue( String oValue )
    {
        this.oValue = oValue;
    }


    public void setIconUrl( String iconUrl )
    {
        this.iconUrl = iconUrl;
    }


    public void setTitle( String title )
    {
        this.title = title;
    }


    public void setSubtitle( String subtitle )
    {
        this.subtitle = subtitle;
    }


    public void setStc( String stc )
    {
        this.stc = stc;
    }


    public void setRValue( String rValue )
    {
        this.rValue = rValue;
    }


    public void setBackgroundUrl( String backgroundUrl )
    {
        this.backgroundUrl = backgroundUrl;
    }


    public void setPictureUrl( String pictureUrl )
    {
        this.pictureUrl = pictureUrl;
    }


    public void setWallPictureUrl( String wallPictureUrl )
    {
        this.wallPictureUrl = wallPictureUrl;
    }


    public void setIconBitmap( Bitmap iconBitmap )
    {
        this.iconBitmap = iconBitmap;
    }


    public void setImageBitmap( Bitmap imageBitmap )
    {
        this.imageBitmap = imageBitmap;
    }


    public void setExtraImageBitmap( Bitmap extraImageBitmap )
    {
        this.extraImageBitmap = extraImageBitmap;
    }


    public void setPictureBitmap( Bitmap pictureBitmap )
    {
        this.pictureBitmap = pictureBitmap;
    }


    public void setWallPictureBitmap( Bitmap wallPictureBitmap )
    {
        this.wallPictureBitmap = wallPictureBitmap;
    }


    public String getRsd()
    {
        return rsd;
    }


    public String getShowStyle()
    {
        return st;
    }


    public String getIconUrl()
    {
        return iconUrl;
    }


    public String getImageUrl()
    {
        return backgroundUrl;
    }


    public String getExtraImageUrl()
    {
        return null;
    }


    public String getPictureUrl()
    {
        return pictureUrl;
    }


    public String getWallPictureUrl()
    {
        return wallPictureUrl;
    }

}
