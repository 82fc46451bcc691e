/*
 * One class serves two roles. Gson maps server JSON onto the snake_case fields by name, and
 * LiteOrm stores instances in the record table with db_id as an auto-increment key. Fields marked
 * @Ignore (select, img, recordSort, showday, imageUrls) are not columns; they hold list state or
 * parsed image data. All other fields are persisted, including uploadStatus and downloadStatus.
 */
package com.lorrimex.android.kone.model.kfriend;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 录音作品：服务器作品（Gson 解析，字段名与 JSON 键相同）及本地录音（kone_cloud.db）
 */
@Table("record")
public class RecordEntity implements Serializable {
	@Ignore
	private static final long serialVersionUID = 1L;
	/** 本地数据库编号 */
	@PrimaryKey(PrimaryKey.AssignType.AUTO_INCREMENT)
	private int db_id;
	/**
	 * id comes from the JSON and is separate from the local db_id key.
	 */
	private String id;
	private String user_id;
	private String title;
	private String avatar;
	private String attach;
	private String share;
	private String comment;
	@Column("like_num")
	private String like;
	private String add_time;
	private String status;
	private String nickname;
	private String user_signature;
	private String local_name;
	private String score;
	/**
	 * select is UI state: LiteOrm ignores it, but it is not transient, so Java serialization still
	 * carries it.
	 */
	@Ignore
	private boolean select;
	/**
	 * Unlike select, the upload and download status fields are real columns, so their values
	 * persist in the database.
	 */
	private int uploadStatus;
	private int downloadStatus;
	private String area_id;
	private String record_description;
	private String dianzan;
	private String plays;
	private String count;
	private String img2;
	private String share_times;
	/** JSON 中可能是路径数组、{path} 数组、"" 或 false */
	@Ignore
	private Object img;
	/**
	 * recordSort is write-only here: it is set through setRecordSort and never read in this class.
	 */
	@Ignore
	private int recordSort;
	/**
	 * showday is display state kept out of the table, like select.
	 */
	@Ignore
	private boolean showday;
	/** 由 img 得到的完整图片地址 */
	@Ignore
	private ArrayList<String> imageUrls;

	/**
	 * Gson calls a no-arg constructor when one exists. Fields missing from the JSON therefore keep
	 * their defaults: null strings, 0 ints and false flags.
	 */
	public RecordEntity() {
	}

	/**
	 * Positional constructor taking 23 values in declaration order, most of them Strings, so
	 * swapped arguments still compile. img2, share_times, img, recordSort, showday and imageUrls
	 * are not set and keep their defaults.
	 */
	public RecordEntity(int db_id, String id, String user_id, String title, String avatar, String attach,
			String share, String comment, String like, String add_time, String status,
			String nickname, String user_signature, String local_name, String score,
			boolean select, int uploadStatus, int downloadStatus, String area_id,
			String record_description, String dianzan, String plays, String count) {
		this.db_id = db_id;
		this.id = id;
		this.user_id = user_id;
		this.title = title;
		this.avatar = avatar;
		this.attach = attach;
		this.share = share;
		this.comment = comment;
		this.like = like;
		this.add_time = add_time;
		this.status = status;
		this.nickname = nickname;
		this.user_signature = user_signature;
		this.local_name = local_name;
		this.score = score;
		this.select = select;
		this.uploadStatus = uploadStatus;
		this.downloadStatus = downloadStatus;
		this.area_id = area_id;
		this.record_description = record_description;
		this.dianzan = dianzan;
		this.plays = plays;
		this.count = count;
	}

	/**
	 * There is no setter for db_id; it is written by the all-args constructor or reflectively.
	 */
	public int getDb_id() {
		return db_id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAttach() {
		return attach;
	}

	public void setAttach(String attach) {
		this.attach = attach;
	}

	public String getShare() {
		return share;
	}

	public void setShare(String share) {
		this.share = share;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getLike() {
		return like;
	}

	public void setLike(String like) {
		this.like = like;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	/**
	 * status has a getter but no setter, as do user_signature, plays and count. Outside the
	 * constructor, their values come from parsing or the database.
	 */
	public String getStatus() {
		return status;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUser_signature() {
		return user_signature;
	}

	public String getLocal_name() {
		return local_name;
	}

	public void setLocal_name(String local_name) {
		this.local_name = local_name;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public int getUploadStatus() {
		return uploadStatus;
	}

	public void setUploadStatus(int uploadStatus) {
		this.uploadStatus = uploadStatus;
	}

	public int getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	public String getArea_id() {
		return area_id;
	}

	public void setArea_id(String area_id) {
		this.area_id = area_id;
	}

	public String getRecord_description() {
		return record_description;
	}

	public void setRecord_description(String record_description) {
		this.record_description = record_description;
	}

	public String getDianzan() {
		return dianzan;
	}

	public void setDianzan(String dianzan) {
		this.dianzan = dianzan;
	}

	public String getPlays() {
		return plays;
	}

	public String getCount() {
		return count;
	}

	public String getImg2() {
		return img2;
	}

	public void setImg2(String img2) {
		this.img2 = img2;
	}

	public String getShare_times() {
		return share_times;
	}

	public void setShare_times(String share_times) {
		this.share_times = share_times;
	}

	/**
	 * Returns the raw Object Gson produced, such as an ArrayList, a String or a Boolean. This
	 * value is not stored in the table.
	 */
	public Object getImg() {
		return img;
	}

	public void setImg(Object img) {
		this.img = img;
	}

	public void setRecordSort(int recordSort) {
		this.recordSort = recordSort;
	}

	public boolean isShowday() {
		return showday;
	}

	public void setShowday(boolean showday) {
		this.showday = showday;
	}

	public ArrayList<String> getImageUrls() {
		return imageUrls;
	}

	/**
	 * Casts rather than copies. A list that is not an ArrayList, such as one from Arrays.asList,
	 * throws ClassCastException, and later changes the caller makes to the list show through here.
	 */
	public void setImageUrls(List<String> imageUrls) {
		this.imageUrls = (ArrayList<String>) imageUrls;
	}

}
