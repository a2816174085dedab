/*
 * Holds a banner's image source and link strings; the no-argument constructor leaves both null.
 */
package ch.lib.gsonobjects;

public class BannerInfo {
	private String imageSrc;
	private String link;

	public BannerInfo(){};
	
	public BannerInfo(String imageSrc, String link) {
		this.imageSrc = imageSrc;
		this.link = link;
	}

	public String getImageSrc() {
		return imageSrc;
	}

	public String getLink() {
		return link;
	}
}
