package com.soldadex.tyte.data;

import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.preference.Preference;

import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.GSON;
import com.soldadex.tyte.data.api.model.UserData;
import com.soldadex.tyte.data.api.requests.InfoBarRequest;
import com.soldadex.tyte.ui.actions.SessionSuspendedDidChangeAction;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

public class AppPrefs {

	public static final String PREF_TOS = "tos";
	public static final String PREF_TOSVersion = "tosversion";
	public static final String PREF_AgreedTOS = "agreedTOS";
	public static final String PREF_TutorialAlreadyShown = "TutorialAlreadyShown";
	public static final String PREF_AppStarted = "appStarted";
	public static final String PREF_TimeTOS = "timeTOS";
	public static final String PREF_ContentUriSupported = "ContentUriSupported";
	public static final String PREF_SessionSuspended = "SessionSuspended";
	public static final String PREF_LastUserData = "loginUser";
	public static final String PREF_LastLoggedInNick = "lastLoggedInNick";
	public static final String PREF_ApiServer = "apiServer";
	public static final String PREF_ApiServerList = "apiServersList";
	public static final String PREF_lastNotificationPermAsked = "notificationPermAsk";

	/**
	 * Creates an {@link EnumSet} of {@link InfoBarRequest.Type} and
	 * if the user decided to hide one of them, it's added to the EnumSet.
	 * Else (user wants it), it isn't added into the EnumSet.
	 *
	 * @return EnumSet with excluded types of InfoBarRequest, or null if none are excluded
	 */
	public static EnumSet<InfoBarRequest.Type> infoBarTypesToExclude() {
		EnumSet<InfoBarRequest.Type> infoBarTypes = EnumSet.noneOf(InfoBarRequest.Type.class);
		SharedPreferences prefs = get().pref;

		// Visitors and favorites default to false, so they are excluded until the user turns them
		// on. These defaults must match those in ensureDefaultValues.
		if (!prefs.getBoolean("app.inapp_notification_visitors", false))
			infoBarTypes.add(InfoBarRequest.Type.Visits);
		if (!prefs.getBoolean("app.inapp_notification_messages", true))
			infoBarTypes.add(InfoBarRequest.Type.Messages);
		if (!prefs.getBoolean("app.inapp_notification_media_unlocked", true))
			infoBarTypes.add(InfoBarRequest.Type.Releases);
		if (!prefs.getBoolean("app.inapp_notification_favorites_online",false))
			infoBarTypes.add(InfoBarRequest.Type.Favorites);
		if (!prefs.getBoolean("app.inapp_notification_likes", true))
			infoBarTypes.add(InfoBarRequest.Type.Smileys);
		if(!prefs.getBoolean("app.inapp_notification_hot", true))
			infoBarTypes.add(InfoBarRequest.Type.Hots);
		// Callers get null, never an empty set, when every type is wanted.
		return infoBarTypes != null && infoBarTypes.size() > 0 ? infoBarTypes : null;
	}

	private String getLoggedInPrimaryNickname() {
		// With no login user the suffix is empty, so every per-nickname TOS key falls back to one
		// key shared by all logged-out states.
		if (getLoginUser() != null && getLoginUser().profiles != null && getLoginUser().profiles.firstProfile != null) {
			return getLoginUser().profiles.firstProfile.nickname; }
		return "";
	}

	//region Terms of Service Prefs
	/**
	 * Stores the terms of service message for the logged in nickname.
	 *
	 * @param message terms of service message
	 */
	public void setTermsOfService(String message) {
		pref.edit().putString(PREF_TOS + "_" + getLoggedInPrimaryNickname(), message).apply();
	}

	/**
	 * Returns the stored terms of service message for the logged in nickname.
	 *
	 * @return stored terms of service message, or null
	 */
	public String getTermsOfService() {
		return pref.getString(PREF_TOS + "_" + getLoggedInPrimaryNickname(), null);

	}

	/**
	 * Stores the terms of service version for the logged in nickname.
	 *
	 * @param version of terms of service which was last received
	 */
	public void setTermsOfServiceVersion(String version) {
		pref.edit().putString(PREF_TOSVersion + "_" + getLoggedInPrimaryNickname(), version).apply();
	}

	/**
	 * Returns the stored terms of service version for the logged in nickname.
	 *
	 * @return stored terms of service version, or null
	 */
	public String getTermsOfServiceVersion() {
		return pref.getString(PREF_TOSVersion + "_" + getLoggedInPrimaryNickname(), null);
	}

	/**
	 * Agree to TermsOfService
	 *
	 * @param hasAgreed true or false
	 */
	public void setAgreed2TOS(boolean hasAgreed) {
		pref.edit().putBoolean(PREF_AgreedTOS + "_" + getLoggedInPrimaryNickname(), hasAgreed).apply();
	}

	/**
	 * Whether user has agreed to TermsOfService
	 *
	 * @return true or false
	 */
	public boolean getAgreed2TOS() {
		return pref.getBoolean(PREF_AgreedTOS + "_" + getLoggedInPrimaryNickname(), false);
	}

	public void updateLastNotificationPermissionAskTime() {
		pref.edit().putLong(PREF_lastNotificationPermAsked, System.currentTimeMillis()).apply();
	}

	public boolean isLastNotificationPermissionAskTimeOlderThanMinutes(int minutes) {
		long oldValue = pref.getLong(PREF_lastNotificationPermAsked, 0);
		// return true if time difference more than `minutes`
		return (System.currentTimeMillis() - oldValue) / (1000*60) > minutes;
	}
	//endregion

	// Tutorial Preferences
	//region Tutorial Prefs
	/**
	 * Stores a boolean value that indicates if the tutorial was already viewed by the user.
	 *
	 * @param alreadyShown - boolean parameter that stores true or false depending if the tutorial was already shown or not.
	 */
	public void setTutorialAlreadyShown(boolean alreadyShown) {
		pref.edit().putBoolean(PREF_TutorialAlreadyShown, alreadyShown).apply();
	}

	/**
	 * Gets the value of the variable that indicates if the tutorial has already shown to the user or not.
	 *
	 * @return - true (tutorial already shown to the user) or false (tutorial was never shown or didn't completed.)
	 */
	public boolean wasTutorialAlreadyShown() {
		return pref.getBoolean(PREF_TutorialAlreadyShown, false);
	}
	//endregion

	/**
	 * The value of the counter param is incremented.
	 */
	public void increaseAppStartedCount() {
		pref.edit().putInt(PREF_AppStarted, appStartedCount() + 1).apply();
	}

	/**
	 * Returns value for the counter param.
	 *
	 * @return - integer value AppStarted param.
	 */
	public int appStartedCount() {
		return pref.getInt(PREF_AppStarted, 0);
	}

	//region TermsOfService Time Management methods
	/**
	 * Sets the time when the TermsOfService info was last checked for the logged in nickname.
	 *
	 * @param time value to update the PrefTimeTOS
	 */
	public void setLastCheckTOS(long time) {
		pref.edit().putLong(PREF_TimeTOS + "_" + getLoggedInPrimaryNickname(), time).apply();
	}

	/**
	 * returns date for the last time that the TOS was checked
	 *
	 * @return value stored in the PREF_TimeTOS param
	 */
	public long getLastCheckedTOS() {
		return pref.getLong(PREF_TimeTOS + "_" + getLoggedInPrimaryNickname(), 0);
	}
	//endregion

	//region setUriErrorHappened
	public void setUriErrorHappened() {
		// The counter stops at 2, so it only ever holds 0, 1 or 2 and cannot overflow.
		int currentCount = pref.getInt(PREF_ContentUriSupported, 0);
		if(currentCount < 2)
			currentCount ++;
		pref.edit().putInt(PREF_ContentUriSupported, currentCount).apply();
	}

	/**
	 * Only a count of exactly 1 reports unsupported. 0 (no error yet) and 2 (capped, after a
	 * second error) both report supported again.
	 */
	public boolean contentUriSupported() {
		return pref.getInt(PREF_ContentUriSupported, 0) != 1;
	}
	//endregion setUriErrorHappened

	//region SessionSuspend functions
	/**
	 * Checks if the User Session has been marked as suspended.
	 *
	 * @return true if the session is suspended, false otherwise.
	 */
	public boolean isSessionSuspended() {
		return pref.getBoolean(PREF_SessionSuspended, false);
	}

	/**
	 * Sets if the Session has been suspended or not, and posts an event to all app listeners that the
	 * Session Suspended configuration has changed.
	 *
	 * @param hasBeenSuspended whether the session is suspended
	 */
	public void setSessionHasBeenSuspended(boolean hasBeenSuspended) {
		pref.edit().putBoolean(PREF_SessionSuspended, hasBeenSuspended).apply();
		// apply() updates the in-memory values at once, so listeners that call isSessionSuspended
		// already see the new value.
		SessionSuspendedDidChangeAction.post(hasBeenSuspended);
	}
	//endregion

	@Nullable
	private UserData userDataCache;
	public @Nullable UserData getLoginUser()
	{
		// The parsed user is cached for the singleton's lifetime. When nothing is stored the cache
		// stays null, and the JSON is looked up again on every call.
		if (userDataCache == null)
		{
			String userJson = pref.getString(PREF_LastUserData, null);
			if (userJson!=null)
				userDataCache = GSON.fromJson(userJson, UserData.class);
		}
		return userDataCache;
	}

	public void setLoginUser(@Nullable UserData user)
	{
		SharedPreferences.Editor ed = pref.edit();
		if (user==null) {
			ed.remove(PREF_LastUserData); // logout
		} else {
			// Prefer the raw JSON as received. It is used once and then cleared, so later saves of
			// the same object serialize it with GSON.
			String json = user.rawJson!=null ? user.rawJson : GSON.toJson(user);
			user.rawJson = null; // not used more
			ed.putString(PREF_LastUserData, json);
			ed.putString(PREF_LastLoggedInNick, user.nickname);
		}
		ed.apply();
		// Keep the cache in step with what was just written, so getLoginUser needs no re-parse.
		userDataCache = user;
	}

	public @Nullable String getLastLoggedInNickname() {
		// Logout removes only the user data, so this nickname survives it. The stored user is only
		// a fallback.
		String nick = pref.getString(PREF_LastLoggedInNick, null);
		if (nick!=null) return nick;
		UserData user = getLoginUser();
		return user!=null ? user.nickname : null;
	}

	public @Nullable String getApiServerOverride()
	{
		return pref.getString(PREF_ApiServer, null);
	}

	public void setApiServerOverride(@Nullable String apiServer)
	{
		SharedPreferences.Editor ed = pref.edit();
		if (apiServer==null) ed.remove(PREF_ApiServer); else ed.putString(PREF_ApiServer, apiServer);
		ed.apply();
	}

	public Set<String> getApiServerList()
	{
		// Hand setApiServerList a new set rather than the one returned here.
		Set<String> ips = pref.getStringSet(PREF_ApiServerList, null);
		// It is documented, that you must not modify returned value.
		return ips == null ? new HashSet<>() : ips;
	}

	public void setApiServerList(Set<String> ips) {
		SharedPreferences.Editor ed = pref.edit();
		if (ips == null) ed.remove(PREF_ApiServerList); else ed.putStringSet(PREF_ApiServerList, ips);
		ed.apply();
	}

	/**
	 * The permission string itself is the key. An unset key counts as a first ask.
	 */
	public void firstTimeAskingPermission(String permission, boolean value) {
		pref.edit().putBoolean(permission, value).apply();
	}
	public boolean isFirstTimeAskingPermission(String permission) {
		return pref.getBoolean(permission, true);
	}

	//region SingleTone
	static final AppPrefs instance = new AppPrefs();
	public static AppPrefs get() {
		return instance;
	}
	//endregion

	public void ensureDefaultValues() {
		// Each key keeps its current value or gets its default, so every setting is explicitly
		// stored afterwards.
		SharedPreferences.Editor txn = pref.edit();
		txn.putBoolean("app.inapp_notification_visitors", pref.getBoolean("app.inapp_notification_visitors",false));
		txn.putBoolean("app.inapp_notification_messages", pref.getBoolean("app.inapp_notification_messages", true));
		txn.putBoolean("app.inapp_notification_media_unlocked", pref.getBoolean("app.inapp_notification_media_unlocked", true));
		txn.putBoolean("app.inapp_notification_favorites_online", pref.getBoolean("app.inapp_notification_favorites_online", false));
		txn.putBoolean("app.inapp_notification_likes", pref.getBoolean("app.inapp_notification_likes", true));
		txn.putBoolean("app.inapp_notification_hot", pref.getBoolean("app.inapp_notification_hot", true));
		txn.putBoolean("app.bar_sound", pref.getBoolean("app.bar_sound", true));
		txn.putBoolean("app.bar_autohide", pref.getBoolean("app.bar_autohide", false));
		txn.apply();
	}

	public boolean propagateSharedPreferenceToAppPrefs(Preference preference) {
		if(preference == null) return false;
		String key = preference.getKey();

		// The listed keys are copied from ProfilePrefs, with false when missing there, and the
		// success toast is shown. Any other key returns false so the caller can handle it.
		switch (key) {
			case "app.inapp_notification_visitors":
			case "app.inapp_notification_messages":
			case "app.inapp_notification_media_unlocked":
			case "app.inapp_notification_favorites_online":
			case "app.inapp_notification_likes":
			case "app.inapp_notification_hot":
			case "app.bar_sound":
			case "app.bar_autohide": {
				SharedPreferences.Editor txn = pref.edit();
				txn.putBoolean(key, ProfilePrefs.get().pref.getBoolean(key, false));
				txn.apply();
				Toast.makeText(SoldaDex.APP(), SoldaDex.RES().getString(R.string.setting_changed_success),Toast.LENGTH_SHORT).show();
				return true;
			}

			default:
				return false;
		}
	}

	//region Preference
	final SharedPreferences pref;

	public SharedPreferences getPref() {
		return pref;
	}

	private AppPrefs() {
		// The file name is derived from the application class name, so renaming that class
		// switches to a different, empty preference file.
		String preferenceName = SoldaDex.class.getName() + "_preferences";
		pref = SoldaDex.APP().getPreferences(preferenceName);
	}
	//endregion
}
