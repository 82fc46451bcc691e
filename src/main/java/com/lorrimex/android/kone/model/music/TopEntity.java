/*
 * Empty serializable placeholder that carries only its serial version field.
 */
package com.lorrimex.android.kone.model.music;

import java.io.Serializable;

/**
 * 主页排行（Gson 解析后序列化缓存）
 */
public class TopEntity implements Serializable {
	private static final long serialVersionUID = 1L;


}
