package com.dalmetor.network.bean;

import java.io.Serializable;

/**
 * One ad source for a scene, filled from JSON. AdConfigManager orders a scene's strategies
 * ascending by sort, so lower values are tried first. The banner ads use placement as the
 * network's ad unit id.
 */
public class AdStrategy implements Serializable {
	private String partener;
	private String placement;
	private int sort;
	private String ext;

	public AdStrategy() {
	}

	public String getPartener() {
		return this.partener;
	}

	public void setPartener(String partener) {
		this.partener = partener;
	}

	public String getPlacement() {
		return this.placement;
	}

	public void setPlacement(String placement) {
		this.placement = placement;
	}

	public int getSort() {
		return this.sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public String getExt() {
		return this.ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}
}
