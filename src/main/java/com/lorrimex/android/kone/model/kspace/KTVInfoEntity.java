/*
 * Serializable KTV information type that holds no data fields, only its serialization version.
 */
package com.lorrimex.android.kone.model.kspace;

import java.io.Serializable;

/**
 * KTV 信息
 */
public class KTVInfoEntity implements Serializable {
	/**
	 * A fixed version lets saved instances still load after compatible changes.
	 */
	private static final long serialVersionUID = 1L;


}
