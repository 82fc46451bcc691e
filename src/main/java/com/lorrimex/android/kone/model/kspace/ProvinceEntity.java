/*
 * Maps one row of the T_Province table through LiteOrm annotations. The app assigns the ProSort
 * key itself rather than letting the database generate it, and only the province name can be read
 * back.
 */
package com.lorrimex.android.kone.model.kspace;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import java.io.Serializable;

/**
 * 省份实体类
 */
@Table("T_Province")
public class ProvinceEntity implements Serializable {
	/**
	 * Marked ignored so the ORM does not turn the serial constant into a table column.
	 */
	@Ignore
	private static final long serialVersionUID = 1L;
	@Column("ProSort")
	@PrimaryKey(PrimaryKey.AssignType.BY_MYSELF)
	private String proSort;
	@Column("ProName")
	private String proName;

	public String getProName() {
		return proName;
	}
}
