/*
 * Holds one platform row as getInforDBList reads it. That method sets the package-private fields
 * directly, which is how id and the token time and life, which have getters only, get their
 * values.
 */
package com.welnetro.thirdparty;

/**
 * 一个平台的绑定信息
 */
public class ThirdPartyShowObject {
	int id;
	String name;
	/**
	 * bind stores 1 and updateUnBindingDBItem stores 0.
	 */
	int binding_state;
	int be_used;
	String access_token;
	long access_token_time;
	long access_token_life;
	String uid;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getBinding_state() {
		return binding_state;
	}

	public void setBinding_state(int binding_state) {
		this.binding_state = binding_state;
	}

	public int getBe_used() {
		return be_used;
	}

	public void setBe_used(int be_used) {
		this.be_used = be_used;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public long getAccess_token_time() {
		return access_token_time;
	}

	public long getAccess_token_life() {
		return access_token_life;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
