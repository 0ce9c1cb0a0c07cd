/*
 * Wraps one private SharedPreferences file behind typed getters and setters. String reads fall
 * back to "", and every write goes through apply(). Instances keep no state of their own apart
 * from the preferences handle, so any number can be created and they all see the same values;
 * ParamBuilder, for example, makes a new one on each call. Each alias method only forwards to one
 * canonical method. getUserId is the one getter that also writes.
 */
package com.lorratix.app.session;

import android.content.Context;
import android.content.SharedPreferences;

import org.brisarex.android.util.UUIDUtils;

/**
 * The logged-in user's state, kept in SharedPreferences: login flags, account, tokens, share
 * content, the chosen course type and cached type/region lists. Some values are read and written
 * under two names by different screens (item0..5 and type8/5/1/2/6/7, courseType(s)Json,
 * area/regions, twoDCode/qrCode, choicesChanged/needRefresh); each pair shares one key.
 */
public class UserSession {

	/**
	 * Renaming this file name would orphan every stored value, including the install id that
	 * getUserId has already made.
	 */
	private static final String PREFS_NAME = "user_session";

	/**
	 * Kept only for getScreenWidth, which needs its resources.
	 */
	private final Context context;
	private final SharedPreferences prefs;

	public UserSession(Context context) {
		this.context = context;
		// MODE_PRIVATE keeps the file readable only by this app.
		this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private String get(String key) {
		// A missing key and a stored empty string read the same, and neither reads as null.
		return prefs.getString(key, "");
	}

	private void put(String key, String value) {
		// apply() updates the in-memory copy at once and writes to disk in the background, so the
		// next get in the process already sees the new value.
		prefs.edit().putString(key, value).apply();
	}

	private boolean getFlag(String key, boolean def) {
		// The default is chosen per key: login and auto-login default to false, while first_open
		// and notifications default to true.
		return prefs.getBoolean(key, def);
	}

	private void putFlag(String key, boolean value) {
		prefs.edit().putBoolean(key, value).apply();
	}

	/* login state */

	public void setLoginStatus(boolean login) {
		putFlag("login_status", login);
	}

	/**
	 * Same key as setLoginStatus, which isLoginStatue reads.
	 */
	public void setLoggedIn(boolean login) {
		setLoginStatus(login);
	}

	public boolean isLoginStatue() {
		// Reads false until a login has been recorded.
		return getFlag("login_status", false);
	}

	public void setAutoLogin(boolean auto) {
		putFlag("auto_login", auto);
	}

	public boolean isAutoLogin() {
		return getFlag("auto_login", false);
	}

	public void setAuthorized(boolean authorized) {
		putFlag("authorized", authorized);
	}

	public void setUsername(String username) {
		put("username", username);
	}

	public String getUsername() {
		return get("username");
	}

	public void setPassword(String password) {
		put("password", password);
	}

	public String getPassword() {
		return get("password");
	}

	public void setToken(String token) {
		put("token", token);
	}

	public String getToken() {
		return get("token");
	}

	public void setKeyToken(String keyToken) {
		// ParamBuilder.buildParams sends this value as the "key" parameter on plain requests.
		put("keytoken", keyToken);
	}

	public String getKeyToken() {
		return get("keytoken");
	}

	public void setSecKey(String secKey) {
		put("seckey", secKey);
	}

	/**
	 * This install's id, made once: a guest's keytoken is "0_" + this id.
	 */
	public String getUserId() {
		// Creates the id on first read: it finds "", stores a new UUIDUtils.createUUId() value,
		// and returns that same value on later calls. ParamBuilder sends it as "mac".
		String id = get("user_id");
		// An absent id and an empty stored id both count as "no id yet".
		if ("".equals(id)) {
			id = UUIDUtils.createUUId();
			put("user_id", id);
		}
		return id;
	}

	public String getGuestKeySuffix() {
		// Same value as getUserId, so asking for the suffix also creates the id if none is stored
		// yet.
		return getUserId();
	}

	/* app start */

	public boolean isFirstOpen(Context ctx) {
		// Defaults to true, so a fresh install counts as a first open until setFirstOpen(false) is
		// called. The ctx argument is not read.
		return getFlag("first_open", true);
	}

	public void setFirstOpen(boolean first) {
		putFlag("first_open", first);
	}

	public int getPreVersionCode() {
		// Reads 0 before any version has been stored, so any positive version code compares as
		// newer.
		return prefs.getInt("pre_version_code", 0);
	}

	public void setPreVersionCode(int versionCode) {
		prefs.edit().putInt("pre_version_code", versionCode).apply();
	}

	public void setOpenedFromWelcome(boolean fromWelcome) {
		putFlag("opened_from_welcome", fromWelcome);
	}

	public boolean isNotificationEnabled() {
		// Notifications count as on until the user turns them off.
		return getFlag("notification_enabled", true);
	}

	public void setNotificationEnabled(boolean enabled) {
		putFlag("notification_enabled", enabled);
	}

	public int getScreenWidth() {
		// Not stored; this is read from the live display metrics on each call, so it follows
		// rotation.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/* share content */

	public void setShareImagePath(String path) {
		put("share_image_path", path);
	}

	public String getShareImagePath() {
		return get("share_image_path");
	}

	public void setQrCodeUrl(String url) {
		// setTwoDCodeUrl and getShareImageUrl both go through this qr_code_url key.
		put("qr_code_url", url);
	}

	public String getQrCodeUrl() {
		return get("qr_code_url");
	}

	public void setTwoDCodeUrl(String url) {
		setQrCodeUrl(url);
	}

	public String getShareImageUrl() {
		// Reads the same key as getQrCodeUrl.
		return getQrCodeUrl();
	}

	public void setQrCodeHtmlUrl(String url) {
		put("qr_code_html_url", url);
	}

	public void setTwoDCodeHtmlUrl(String url) {
		setQrCodeHtmlUrl(url);
	}

	public String getAppShareUrl() {
		// Reads the value written by setQrCodeHtmlUrl or setTwoDCodeHtmlUrl.
		return get("qr_code_html_url");
	}

	public void setSharedUrl(String url) {
		put("shared_url", url);
	}

	public String getSharedUrl() {
		return get("shared_url");
	}

	public void setShareContent(String json) {
		put("share_content", json);
	}

	/* courses */

	public void saveCourseType(String json) {
		// The course_type key is separate from course_types_json, which the courseType(s)Json
		// methods use. The two do not alias each other.
		put("course_type", json);
	}

	public String getCourseType() {
		return get("course_type");
	}

	public boolean isNeedRefresh() {
		// need_refresh is shared with setChoicesChanged and reads false until one of the two
		// setters writes true.
		return getFlag("need_refresh", false);
	}

	public void setNeedRefresh(boolean refresh) {
		putFlag("need_refresh", refresh);
	}

	public void setChoicesChanged(boolean changed) {
		setNeedRefresh(changed);
	}

	public void setCoursesChanged(boolean changed) {
		// courses_changed, lessons_changed, mine_changed and balance_changed each have their own
		// key. Unlike setChoicesChanged, none of these setters touches need_refresh.
		putFlag("courses_changed", changed);
	}

	public void setLessonsChanged(boolean changed) {
		putFlag("lessons_changed", changed);
	}

	public void setMineChanged(boolean changed) {
		putFlag("mine_changed", changed);
	}

	public void setBalanceChanged(boolean changed) {
		putFlag("balance_changed", changed);
	}

	public String getCourseTypeJson() {
		// The getCourseTypesJson and setCourseTypesJson aliases use this same key.
		return get("course_types_json");
	}

	public void setCourseTypeJson(String json) {
		put("course_types_json", json);
	}

	public String getCourseTypesJson() {
		return getCourseTypeJson();
	}

	public void setCourseTypesJson(String json) {
		setCourseTypeJson(json);
	}

	public String getAreaJson() {
		// The regions_json key is shared with getRegionsJson and setRegionsJson.
		return get("regions_json");
	}

	public void setAreaJson(String json) {
		put("regions_json", json);
	}

	public String getRegionsJson() {
		return getAreaJson();
	}

	public void setRegionsJson(String json) {
		setAreaJson(json);
	}

	/*
	 * The six exam-type slots of the filter. Slot n holds the type with id 8, 5, 1, 2, 6, 7 for
	 * n = 0..5; the type-id names read the same keys.
	 */

	private String slot(int n, String field) {
		// Builds the key as "slot", then n, then "_", then the field. For example, slot(2, "name")
		// reads "slot2_name".
		return get("slot" + n + "_" + field);
	}

	private void setSlot(int n, String field, String value) {
		put("slot" + n + "_" + field, value);
	}

	/**
	 * Each field has one getter and one setter per slot, for slots 0 to 5.
	 */
	public String getItem0Opened() { return slot(0, "opened"); }
	public String getItem1Opened() { return slot(1, "opened"); }
	public String getItem2Opened() { return slot(2, "opened"); }
	public String getItem3Opened() { return slot(3, "opened"); }
	public String getItem4Opened() { return slot(4, "opened"); }
	public String getItem5Opened() { return slot(5, "opened"); }
	public void setItem0Opened(String v) { setSlot(0, "opened", v); }
	public void setItem1Opened(String v) { setSlot(1, "opened", v); }
	public void setItem2Opened(String v) { setSlot(2, "opened", v); }
	public void setItem3Opened(String v) { setSlot(3, "opened", v); }
	public void setItem4Opened(String v) { setSlot(4, "opened", v); }
	public void setItem5Opened(String v) { setSlot(5, "opened", v); }
	public String getItem0Id() { return slot(0, "id"); }
	public String getItem1Id() { return slot(1, "id"); }
	public String getItem2Id() { return slot(2, "id"); }
	public String getItem3Id() { return slot(3, "id"); }
	public String getItem4Id() { return slot(4, "id"); }
	public String getItem5Id() { return slot(5, "id"); }
	public void setItem0Id(String v) { setSlot(0, "id", v); }
	public void setItem1Id(String v) { setSlot(1, "id", v); }
	public void setItem2Id(String v) { setSlot(2, "id", v); }
	public void setItem3Id(String v) { setSlot(3, "id", v); }
	public void setItem4Id(String v) { setSlot(4, "id", v); }
	public void setItem5Id(String v) { setSlot(5, "id", v); }
	public String getItem0Name() { return slot(0, "name"); }
	public String getItem1Name() { return slot(1, "name"); }
	public String getItem2Name() { return slot(2, "name"); }
	public String getItem3Name() { return slot(3, "name"); }
	public String getItem4Name() { return slot(4, "name"); }
	public String getItem5Name() { return slot(5, "name"); }
	public void setItem0Name(String v) { setSlot(0, "name", v); }
	public void setItem1Name(String v) { setSlot(1, "name", v); }
	public void setItem2Name(String v) { setSlot(2, "name", v); }
	public void setItem3Name(String v) { setSlot(3, "name", v); }
	public void setItem4Name(String v) { setSlot(4, "name", v); }
	public void setItem5Name(String v) { setSlot(5, "name", v); }

	/**
	 * Maps a type id to its slot. For example, getType1Name goes through getItem2Name to the key
	 * "slot2_name".
	 */
	public String getType8Opened() { return getItem0Opened(); }
	public String getType5Opened() { return getItem1Opened(); }
	public String getType1Opened() { return getItem2Opened(); }
	public String getType2Opened() { return getItem3Opened(); }
	public String getType6Opened() { return getItem4Opened(); }
	public String getType7Opened() { return getItem5Opened(); }
	/**
	 * The setters use the same id-to-slot mapping as the getters above them, so a type name and
	 * its item name always write the same key.
	 */
	public void setType8Opened(String v) { setItem0Opened(v); }
	public void setType5Opened(String v) { setItem1Opened(v); }
	public void setType1Opened(String v) { setItem2Opened(v); }
	public void setType2Opened(String v) { setItem3Opened(v); }
	public void setType6Opened(String v) { setItem4Opened(v); }
	public void setType7Opened(String v) { setItem5Opened(v); }
	public String getType8Id() { return getItem0Id(); }
	public String getType5Id() { return getItem1Id(); }
	public String getType1Id() { return getItem2Id(); }
	public String getType2Id() { return getItem3Id(); }
	public String getType6Id() { return getItem4Id(); }
	public String getType7Id() { return getItem5Id(); }
	public void setType8Id(String v) { setItem0Id(v); }
	public void setType5Id(String v) { setItem1Id(v); }
	public void setType1Id(String v) { setItem2Id(v); }
	public void setType2Id(String v) { setItem3Id(v); }
	public void setType6Id(String v) { setItem4Id(v); }
	public void setType7Id(String v) { setItem5Id(v); }
	public String getType8Name() { return getItem0Name(); }
	public String getType5Name() { return getItem1Name(); }
	public String getType1Name() { return getItem2Name(); }
	public String getType2Name() { return getItem3Name(); }
	public String getType6Name() { return getItem4Name(); }
	public String getType7Name() { return getItem5Name(); }
	public void setType8Name(String v) { setItem0Name(v); }
	public void setType5Name(String v) { setItem1Name(v); }
	public void setType1Name(String v) { setItem2Name(v); }
	public void setType2Name(String v) { setItem3Name(v); }
	public void setType6Name(String v) { setItem4Name(v); }
	public void setType7Name(String v) { setItem5Name(v); }
}
