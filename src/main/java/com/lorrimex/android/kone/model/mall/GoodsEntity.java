/*
 * Read-only points-mall product parsed by Gson. The point price and stock amount arrive as
 * strings, and the image list may be null if the JSON omits it.
 */
package com.lorrimex.android.kone.model.mall;

import java.io.Serializable;
import java.util.List;

/**
 * 积分商城商品（Gson 解析），attachs 为商品图片
 */
public class GoodsEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String goods_name;
	private String integral;
	private String amount;
	/**
	 * Gson leaves this null when the key is missing, so check before indexing.
	 */
	private List<String> attachs;

	public String getId() {
		return id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public String getIntegral() {
		return integral;
	}

	public String getAmount() {
		return amount;
	}

	public List<String> getAttachs() {
		return attachs;
	}
}
