package com.dalmetor.network.ad;

/**
 * The tag stays null until setTag is called.
 */
public class AdUnit {
	private String partner;

	private String placement;

	private String tag;


	public AdUnit(String par, String place) {
		partner = par;
		placement = place;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

}
