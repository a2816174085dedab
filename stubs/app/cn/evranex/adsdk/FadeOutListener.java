package cn.evranex.adsdk;

/**
 * Stand-in for the evranex SDK's listener of the ad dialog's panel fading out. The dialog gives no way to its panel, so nothing is done at the end.
 */
class FadeOutListener extends FadeInListener {

	FadeOutListener(AdClickListener.AdDialog dialog) {
		super(dialog);
	}
}
