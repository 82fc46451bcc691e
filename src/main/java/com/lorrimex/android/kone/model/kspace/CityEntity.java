/*
 * Holds one row of table T_City for LiteOrm. The sort id, city name and province id are stored
 * columns, while the sort letters and province name are kept only in memory and stay null after a
 * load until a caller sets them.
 */
package com.lorrimex.android.kone.model.kspace;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;

import java.io.Serializable;

/**
 * 城市实体类
 *
 */

@Table("T_City")
public class CityEntity implements Serializable {
    /**
     * Primary key assigned by the caller rather than the database, so it must be set before the
     * entity is saved.
     */
    @Column("CitySort")
    @PrimaryKey(PrimaryKey.AssignType.BY_MYSELF)
    private String citySortId;
    @Column("CityName")
    private String name;
    @Column("ProID")
    private String proId;
    @Ignore
    private String sortLetters;
    @Ignore
    private String proviceName;

    public String getProviceName() {
        return proviceName;
    }

    public void setProviceName(String proviceName) {
        this.proviceName = proviceName;
    }

    public String getCitySortId() {
        return citySortId;
    }

    public void setCitySortId(String citySortId) {
        this.citySortId = citySortId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProId() {
        return proId;
    }

    public void setProId(String proId) {
        this.proId = proId;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

}
