/*
 * Mutable bag of the logged-in user's account fields, all held as strings. Server responses fill
 * it and preferences storage persists it through Java serialization, so the session key and
 * password travel with the rest of the profile. Username, mobile, roleId, status and address have
 * setters but no getters in this class. Because the whole object is serialized, renaming or
 * retyping a field changes the stored form. The serialVersionUID is fixed, so older saved copies
 * still load, with any new fields left null.
 */
package com.lorrimex.android.kone.model.user;

import java.io.Serializable;

/**
 * 登录用户信息，由 ServerUtil 从 register/login/get_profile 的应答填入，AboutPreferences 保存
 */
public class UserEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userId;
	/**
	 * Session token that accompanies authenticated requests; replace it whenever a login response
	 * arrives.
	 */
	private String sessionKey;
	private String password;
	private String email;
	private String photo;
	private String nickname;
	private String sign;
	private String sex;
	/**
	 * Points balance as text; parse it before doing any arithmetic.
	 */
	private String integral;
	private String store;
	private String type;
	private String username;
	private String mobile;
	private String roleId;
	private String status;
	private String address;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getIntegral() {
		return integral;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}

	public String getStore() {
		return store;
	}

	public void setStore(String store) {
		this.store = store;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
