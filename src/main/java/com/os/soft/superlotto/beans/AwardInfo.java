/*
 * Serializable holder for award status, with a flag and a url, each read and set through a getter
 * and setter pair.
 */
package com.os.soft.superlotto.beans;

import java.io.Serializable;

/**
 * 中奖信息（服务器json：haveAward、url）
 */
public class AwardInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean haveAward;
	private String url;

	public boolean getHaveAward() {
		return haveAward;
	}

	public void setHaveAward(boolean haveAward) {
		this.haveAward = haveAward;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
