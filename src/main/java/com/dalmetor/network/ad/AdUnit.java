package com.dalmetor.network.ad;

/**
 * The partner stays null until setPartner is called.
 */
public class AdUnit {
	private String adType;

	private String placement;

	private String partner;


	public AdUnit(String adType, String placement) {
		this.adType = adType;
		this.placement = placement;
	}

	public void setPartner(String partner) {
		this.partner = partner;
	}

}
