/*
 * Read-only membership grade description parsed by Gson; the content field holds markup meant for
 * rendering, not plain text.
 */
package com.lorrimex.android.kone.model.mall;

import java.io.Serializable;

/**
 * 会员等级说明（Gson 解析），content 为 HTML
 */
public class GradeEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title;
	private String integral;
	private String content;

	public String getTitle() {
		return title;
	}

	public String getIntegral() {
		return integral;
	}

	public String getContent() {
		return content;
	}
}
