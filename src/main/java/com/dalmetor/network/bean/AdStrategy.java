package com.dalmetor.network.bean;

import java.io.Serializable;

/**
 * One partner/placement entry of a scene config.
 */
public class AdStrategy implements Serializable {
	private String partener;
	private String placement;
	/**
	 * Lower values are tried first. Equal values keep their parsed order, because the sort is
	 * stable.
	 */
	private int sort;
	private String ext;

	public AdStrategy() {
	}

	public String getPartener() {
		return this.partener;
	}

	public void setPartener(String par) {
		this.partener = par;
	}

	public String getPlacement() {
		return this.placement;
	}

	public void setPlacement(String place) {
		this.placement = place;
	}

	public int getSort() {
		return this.sort;
	}

	public void setSort(int so) {
		this.sort = so;
	}

	public String getExt() {
		return this.ext;
	}

	public void setExt(String e) {
		this.ext = e;
	}
}
