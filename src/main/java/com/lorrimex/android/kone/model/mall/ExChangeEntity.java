/*
 * Read-only record of one points exchange, parsed by Gson. Field names must match the JSON keys
 * exactly. Every value arrives as a string, including points and expiry, so callers parse numbers
 * themselves.
 */
package com.lorrimex.android.kone.model.mall;

import java.io.Serializable;
import java.util.List;

/**
 * 我的兑换（Gson 解析），expire_time 为秒，status "2" 表示已取消
 */
public class ExChangeEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String goods_id;
	private String goods_name;
	private String integral;
	private String expire_time;
	private String status;
	/**
	 * Image URLs for the exchanged item; Gson leaves this null when the key is absent from the
	 * JSON.
	 */
	private List<String> attachs;

	public String getId() {
		return id;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public String getIntegral() {
		return integral;
	}

	public String getExpire_time() {
		return expire_time;
	}

	public String getStatus() {
		return status;
	}

	public List<String> getAttachs() {
		return attachs;
	}
}
