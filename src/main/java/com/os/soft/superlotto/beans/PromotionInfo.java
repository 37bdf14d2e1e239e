/*
 * Serializable holder for a promotion: its id, whether the user already joined, and a url, each
 * with a getter and setter.
 */
package com.os.soft.superlotto.beans;

import java.io.Serializable;

/**
 * 活动信息（服务器json：id、alreadyJoined、url）
 */
public class PromotionInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private boolean alreadyJoined;
	private String url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean getAlreadyJoined() {
		return alreadyJoined;
	}

	public void setAlreadyJoined(boolean alreadyJoined) {
		this.alreadyJoined = alreadyJoined;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
