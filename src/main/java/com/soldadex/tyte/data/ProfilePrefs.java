/*
 * Keeps one SharedPreferences file per user ID and converts values between the server's profile
 * settings and local preference keys. Server data comes in through
 * setSharedPreferencesFromJSONAProfileSettings and setSharedPreferencesFromJSONAProfileTexts,
 * which write keys prefixed "user." or "app.". When a Preference changes,
 * propagateSharedPreferenceToServer reads the value already stored under that same key and sends
 * it through TyteApi, and shared listeners show failures as toasts. The same file also holds
 * local-only state: the last online status, nav drawer flags, a fetch timestamp and per-partner
 * chat drafts. A key written by the import methods must match a case label in
 * propagateSharedPreferenceToServer, or changes to it are not sent back.
 */
package com.soldadex.tyte.data;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.widget.Toast;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.GSON;
import com.soldadex.tyte.data.api.TyteApi;
import com.soldadex.tyte.data.api.model.HeightUnit;
import com.soldadex.tyte.data.api.model.OnlineStatus;
import com.soldadex.tyte.data.api.model.UserData;
import com.soldadex.tyte.data.api.model.WeightUnit;
import com.soldadex.tyte.data.api.requests.GenericJSONDictionaryResponse;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Abfragemethoden für die Einstellungen des eigenen Users.
 *
 */
public class ProfilePrefs
{
    /**
     * Key under which setOnlineStatus stores the OnlineStatus as GSON JSON and from which
     * getOnlineStatus reads it back.
     */
    public static final String PREF_LastOnlineStatus = "onlineStatus";

    public static final String PREF_UserOpenedNavDrawer = "nav_opened";
    public static final String PREF_UserSwipedNavDrawer = "nav_swiped";

    private static final String PREF_LAST_TIME_APPSETTINGS_FETCHED_BY_MAINACTIVITY = "LASTTIMEAPPSETTINGSFETCHEDBYMAINACTIVITY";

    /**
     * One instance per user ID, shared by the whole process. get(int) fills it lazily, so repeated
     * calls for an ID return the same object, including its onlineStatusCache.
     */
    static Hashtable<Integer, ProfilePrefs> userprefs = new Hashtable<>();

    /**
     * Get the prefs object for given userID
     *
     * @param userID
     */
    public static ProfilePrefs get(int userID)
    {
        // The first request for an ID creates and stores the instance. Later requests reuse it.
        if (!userprefs.containsKey(userID))
            userprefs.put(userID, new ProfilePrefs(userID));
        return userprefs.get(userID);
    }

    /**
     * Get the prefs object for the curently logged in user
     */
    public static ProfilePrefs get()
    {
        UserData loginUser = AppPrefs.get().getLoginUser();
        // With no logged-in user, ID 0 is used, so values go to the file "user_0_preferences".
        return get(loginUser ==null ? 0 : loginUser.userID);
    }

    SharedPreferences pref;
    private String prefName;

    private ProfilePrefs(int userID)
    {
        // For example, userID 42 gives "user_42_preferences", which keeps each user's settings in
        // a separate file.
        prefName = "user_"+userID+"_preferences";
        pref = SoldaDex.APP().getPreferences(prefName);
    }

    public int getInt(String pref_key){
        // A key that was never set reads as 0.
        return pref.getInt(pref_key, 0);
    }

    public void setInt(String pref_key, int pref_value){
        pref.edit().putInt(pref_key, pref_value).apply();
    }

    /**
     * Copies a numeric JSON value into the editor as an int, cutting off any fraction through
     * intValue, so 175.0 becomes 175. A missing or non-numeric value removes the preference key,
     * so a value from an earlier import does not survive a new import.
     */
    public void safeSetInt(Editor edit, String jsonkey, Map<String,Object> json, String prefkey)
    {
        Object obj = json.get(jsonkey);
        if (obj != null && obj instanceof Number)
            edit.putInt(prefkey, ((Number) obj).intValue());
        else
            edit.remove(prefkey);
    }
    /**
     * Returns defaultValue only when the key is absent or maps to null. Any other value is cast to
     * Number and truncated to an int.
     */
    public int safeGetInt(Map<String,Object> json, String key, int defaultValue)
    {
        Object obj = json.get(key);
        return (obj != null) ? ((Number) obj).intValue() : defaultValue;
    }
    /**
     * Same lookup as safeGetInt, but keeps the full long range, which the birthday seconds value
     * needs.
     */
    public long safeGetLong(Map<String,Object> json, String key, long defaultValue)
    {
        Object obj = json.get(key);
        return (obj != null) ? ((Number) obj).longValue() : defaultValue;
    }

    /**
     * Prefix for keys that mirror server profile fields. The case labels in
     * propagateSharedPreferenceToServer are built from the same prefix.
     */
    private static final String ProfilePrefServerStringPrefix = "user.";
    /**
     * Prefix for push-notification, unit and app-level keys, which are stored in the same
     * preference file.
     */
    private static final String ProfilePrefPushUnderStringPrefix = "app.";

    /** Copies the app-wide in-app notification and bar settings into this profile's preferences.
     */
    public void setSharedPreferencesFromAppPrefs()
    {
        // All puts go into one editor and are written together by the apply call at the end.
        Editor edit = pref.edit();

        SharedPreferences appPref = AppPrefs.get().pref;

        // These defaults apply only when the app-wide value was never set: messages, media, likes
        // and hot default to on, while visitors and favorites-online default to off.
        edit.putBoolean("app.inapp_notification_visitors", appPref.getBoolean("app.inapp_notification_visitors",false));
        edit.putBoolean("app.inapp_notification_messages", appPref.getBoolean("app.inapp_notification_messages", true));
        edit.putBoolean("app.inapp_notification_media_unlocked", appPref.getBoolean("app.inapp_notification_media_unlocked", true));
        edit.putBoolean("app.inapp_notification_favorites_online", appPref.getBoolean("app.inapp_notification_favorites_online", false));
        edit.putBoolean("app.inapp_notification_likes", appPref.getBoolean("app.inapp_notification_likes", true));
        edit.putBoolean("app.inapp_notification_hot", appPref.getBoolean("app.inapp_notification_hot", true));
        edit.putBoolean("app.bar_sound", appPref.getBoolean("app.bar_sound", true));
        edit.putBoolean("app.bar_autohide", appPref.getBoolean("app.bar_autohide", false));

        edit.apply();
    }

    /** Stores the profile settings received from the server in the shared preferences.
     */
    public void setSharedPreferencesFromJSONAProfileSettings(Map<String,Object> json)
    {
        String key = null;
        Editor edit = pref.edit();

        // Nickname and mail come from the stored login user, not from json. Without a login, any
        // earlier values stay as they were.
        UserData loginUser = AppPrefs.get().getLoginUser();
        if (loginUser != null) {
            edit.putString(ProfilePrefServerStringPrefix + "nickname", loginUser.nickname);
            edit.putString(ProfilePrefServerStringPrefix + "usermail", loginUser.emailAddress);
        }

        // Maps showmap to two checkboxes: 1 (ProfileShowMapNo) sets both false, 2 (Loose) sets
        // only showmylocation, and 3 (Exact) sets both. A missing value reads as 0 and sets both
        // false. The showmap case in propagateSharedPreferenceToServer rebuilds the number from
        // the two flags.
        long showmap = safeGetInt(json, "showmap", 0);
        edit.putBoolean(ProfilePrefServerStringPrefix + "showmylocation", (showmap > 1));
        edit.putBoolean(ProfilePrefServerStringPrefix + "showmyexactlocation", (showmap > 2));
        // The server sends seconds since the epoch and the preference stores milliseconds, so a
        // value of 5 becomes 5000.
        edit.putLong(ProfilePrefServerStringPrefix + "birthdaymsecssince1970", safeGetLong(json, "birthunix", 0)*1000);
        // The assignment inside the argument reuses the JSON key as the preference suffix, so
        // "languages" is stored as "user.languages".
        safeSetInt(edit, key = "languages", json, ProfilePrefServerStringPrefix + key);
        edit.putBoolean(ProfilePrefServerStringPrefix + "allowmediasharing", (safeGetInt(json, "sharemedia", 0)!=0));
        // Only hpvisibility 4 counts as checked. On the way back,
        // propagateSharedPreferenceToServer sends 4 or 1.
        edit.putBoolean(ProfilePrefServerStringPrefix + "qualityvisitsrequired", (safeGetInt(json, "hpvisibility", 0)==4));
        // A missing showgb defaults to -1 and reads as false. Only 1 enables it, and
        // propagateSharedPreferenceToServer sends back 1 or -1.
        edit.putBoolean(ProfilePrefServerStringPrefix + "guestbookenabled", (safeGetInt(json, "showgb", -1)==1));
        safeSetInt(edit, key = "height", json, ProfilePrefServerStringPrefix + key);
        safeSetInt(edit, key = "weight", json, ProfilePrefServerStringPrefix + key);
        // For example, "body" is stored under "user.pref_body_type", the key that the
        // pref_body_type case sends back as ProfileParameterBodyBuild.
        safeSetInt(edit, key = "body", json, ProfilePrefServerStringPrefix + "pref_" + key + "_type");
        // Here the JSON key and the preference suffix differ, so both are written out in full
        // rather than reusing key.
        safeSetInt(edit, "bodyhair", json, ProfilePrefServerStringPrefix + "stats_" + "body_hair");
        safeSetInt(edit, "beard", json, ProfilePrefServerStringPrefix + "stats_" + "facial_hair");
        safeSetInt(edit, key = "skin", json, ProfilePrefServerStringPrefix + "stats_" + key + "_type");
        safeSetInt(edit, "affine", json, ProfilePrefServerStringPrefix + "stats_" + "orientation");
        safeSetInt(edit, key = "relationship", json, ProfilePrefServerStringPrefix + "stats_" + key + "_status");
        safeSetInt(edit, "typesiam", json, ProfilePrefServerStringPrefix + "stats_" + "i_am");
        safeSetInt(edit, "typesilike", json, ProfilePrefServerStringPrefix + "stats_" + "i_like");
        safeSetInt(edit, "lookingfor", json, ProfilePrefServerStringPrefix + "stats_" + "looking_for");
        safeSetInt(edit, "fuck", json, ProfilePrefServerStringPrefix + "stats_" + "position");
        // "cock" is stored under "user.cocksize".
        safeSetInt(edit, key = "cock", json, ProfilePrefServerStringPrefix + key + "size");
        safeSetInt(edit, "safe", json, ProfilePrefServerStringPrefix + "pref_" + "safer_sex");
        safeSetInt(edit, "smoke", json, ProfilePrefServerStringPrefix + "stats_" + "smoking");
        // Unlike the fields above, onprep and push are read without a default, so json has to
        // carry both as numbers. Any nonzero onprep counts as true.
        edit.putBoolean(ProfilePrefServerStringPrefix + "onprep", ((Number) json.get("onprep")).intValue() != 0);

        // The flag is set only when showmenearby is exactly 1. A missing value counts as 0.
        edit.putBoolean(ProfilePrefPushUnderStringPrefix + "push_notification_favorites_nearby_notify_others", safeGetInt(json, ProfileParameterNearbyNotifyOthers, 0)==1);
        // push is a bitmask, and each checkbox tests one bit. For example, push 9 (1 + 8) turns on
        // messages and media unlocked and leaves the rest off.
        long push = ((Number) json.get(ProfileParameterPush)).intValue();
        edit.putBoolean(ProfilePrefPushUnderStringPrefix + "push_notification_messages", (push& ProfileSettingsOptionPushMessages)!=0);
        edit.putBoolean(ProfilePrefPushUnderStringPrefix + "push_notification_smileys_hot", (push&ProfileSettingsOptionPushSmileysAndHot)!=0);
        edit.putBoolean(ProfilePrefPushUnderStringPrefix + "push_notification_media_unlocked", (push&ProfileSettingsOptionPushMediaAccessGranted)!=0);
        edit.putBoolean(ProfilePrefPushUnderStringPrefix + "push_notification_favorited", (push&ProfileSettingsOptionPushAddedAsFavorite)!=0);
        edit.putBoolean(ProfilePrefPushUnderStringPrefix + "push_notification_favorites_nearby_notify_me", (push& ProfileSettingsOptionPushFavoriteNearby)!=0);

        // The unit codes are stored as ints. The region_*unit cases later compare them with
        // HeightUnitMetric and the other unit constants.
        safeSetInt(edit, ProfileParameterHeightUnit, json, ProfilePrefPushUnderStringPrefix + "region_heightunit");
        safeSetInt(edit, ProfileParameterWeightUnit, json, ProfilePrefPushUnderStringPrefix + "region_weightunit");

        edit.apply();
    }

    /**
     * Stores the five homepage texts under "user.hp.*". An absent text is put as null, which makes
     * the Android editor remove that key.
     */
    public void setSharedPreferencesFromJSONAProfileTexts(Map<String, Object> texts)
    {
        Editor edit = pref.edit();
        edit.putString(ProfilePrefServerStringPrefix + "hp.welcome", (String) texts.get(ProfileTextWelcome));
        edit.putString(ProfilePrefServerStringPrefix + "hp.look", (String) texts.get(ProfileTextLooks));
        edit.putString(ProfilePrefServerStringPrefix + "hp.interests", (String) texts.get(ProfileTextGeneralInterests));
        edit.putString(ProfilePrefServerStringPrefix + "hp.search", (String) texts.get(ProfileTextLookingFor));
        edit.putString(ProfilePrefServerStringPrefix + "hp.sex", (String) texts.get(ProfileTextSexualInterests));
        edit.apply();
    }

    /**
     * Success listener shared by most propagations. A response that carries an error is shown as a
     * short toast with its localized message.
     */
    Response.Listener<GenericJSONDictionaryResponse> listener = new Response.Listener<GenericJSONDictionaryResponse>()
    {
        @Override
        public void onResponse(GenericJSONDictionaryResponse response)
        {
            if (response.hasError()) {
                Toast.makeText(SoldaDex.APP(), response.error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Used when the request itself fails. It shows a generic long toast instead of a server
     * message.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error)
        {
            Toast.makeText(SoldaDex.APP(), SoldaDex.RES().getString(R.string.setting_changed_failure), Toast.LENGTH_LONG).show();
        }
    };


    /** Sends the changed preference to the server, if it is handled herein.
     * @return true if it handled this setting, otherwise false.
     */
    public boolean propagateSharedPreferenceToServer(Preference pref)
    {
        // A null Preference counts as not handled, so the caller falls back to its own handling.
        if(pref==null)
            return false;

        // The Preference key selects the case. Each value is read from this.pref, because the
        // parameter hides the field. The change must already be persisted in this profile's file,
        // or the old value is sent.
        final String p = pref.getKey();
        TyteApi api = SoldaDex.API();
        switch (p)
        {
            case ProfilePrefServerStringPrefix+"stats_relationship_status":
            {
                // Bitmap-style settings send the stored int unchanged. A missing key sends 0.
                api.setBitmapProfileSetting(ProfileParameterRelationshipState, this.pref.getInt(p,0), listener, errorListener);
            }break;
            case ProfilePrefServerStringPrefix+"stats_body_hair":
            {
                api.setBitmapProfileSetting(ProfileParameterBodyHair, this.pref.getInt(p,0), listener, errorListener);
            }break;
            case ProfilePrefServerStringPrefix+"stats_skin_type":
            {
                api.setBitmapProfileSetting(ProfileParameterSkinType, this.pref.getInt(p,0), listener, errorListener);
            }break;
            case ProfilePrefServerStringPrefix+"stats_facial_hair":
            {
                api.setBitmapProfileSetting(ProfileParameterFacialHair, this.pref.getInt(p,0), listener, errorListener);
            }break;
            case ProfilePrefServerStringPrefix+"stats_orientation":
            {
                api.setBitmapProfileSetting(ProfileParameterSexualAffinity, this.pref.getInt(p,0), listener, errorListener);
            }break;
            case ProfilePrefServerStringPrefix+"pref_body_type":
            {
                api.setBitmapProfileSetting(ProfileParameterBodyBuild, this.pref.getInt(p,0), listener, errorListener);
            }break;
            case ProfilePrefServerStringPrefix+"stats_i_am":
            {
                api.setBitmapProfileSetting(ProfileParameterOfferedUserTypes, this.pref.getInt(p,0), listener, errorListener);
            }break;
            case ProfilePrefServerStringPrefix+"stats_looking_for":
            {
                api.setBitmapProfileSetting(ProfileParameterDesiredActivities, this.pref.getInt(p,0), listener, errorListener);
            }break;
            case ProfilePrefServerStringPrefix+"stats_i_like":
            {
                api.setBitmapProfileSetting(ProfileParameterDesiredUserTypes, this.pref.getInt(p,0), listener, errorListener);
            }break;
            case ProfilePrefServerStringPrefix+"stats_position":
            {
                api.setBitmapProfileSetting(ProfileParameterSex, this.pref.getInt(p,0), listener, errorListener);
            }break;
            case ProfilePrefServerStringPrefix+"height":
            {
                // Height and weight go as decimal strings through setProfileSetting, not as
                // bitmaps.
                api.setProfileSetting(ProfileParameterHeight, Integer.valueOf(this.pref.getInt(p,0)).toString(), listener, errorListener);
            }break;
            case ProfilePrefServerStringPrefix+"cocksize":
            {
                api.setBitmapProfileSetting(ProfileParameterPenisSize, this.pref.getInt(p,0), listener, errorListener);
            }break;
            case ProfilePrefServerStringPrefix+"weight":
            {
                api.setProfileSetting(ProfileParameterWeight, Integer.valueOf(this.pref.getInt(p,0)).toString(), listener, errorListener);
            }break;
            case ProfilePrefServerStringPrefix+"onprep":
            {
                // true is sent as "1" and false as "-2". sharemedia and showmenearby use the same
                // encoding.
                api.setProfileSetting(ProfileParameterOnPrEP, this.pref.getBoolean(p,false)?"1":"-2", listener, errorListener);
            }break;
            case ProfilePrefServerStringPrefix+"stats_smoking":
            {
                api.setBitmapProfileSetting(ProfileParameterSmoking, this.pref.getInt(p,0), listener, errorListener);
            }break;
            case ProfilePrefServerStringPrefix+"pref_safer_sex":
            {
                api.setBitmapProfileSetting(ProfileParameterSaferSex, this.pref.getInt(p,0), listener, errorListener);
            }break;

            case ProfilePrefServerStringPrefix+"qualityvisitsrequired":
            {
                // If the server answers with a premium error, the checkbox is unchecked to show
                // the refusal. The response then goes on to the shared listener, which shows the
                // toast.
                api.setProfileSetting(ProfileParameterProfileVisibility, this.pref.getBoolean(p,false)?"4":"1",
                        response -> {
                            if (response.premiumError() != null) ((CheckBoxPreference) pref).setChecked(false);
                            listener.onResponse(response);
                        }, errorListener);
            }break;
            case ProfilePrefServerStringPrefix+"allowmediasharing":
            {
                api.setProfileSetting(ProfileParameterFriendMediaSharingAllowed, this.pref.getBoolean(p,false)?"1":"-2", listener, errorListener);
            }break;
            case ProfilePrefServerStringPrefix+"guestbookenabled":
            {
                api.setProfileSetting(ProfileParameterGuestbookVisibility, this.pref.getBoolean(p,true)?"1":"-1", listener, errorListener);
            }break;
            // Both keys produce one showmap request. Location off gives 1 whatever the exact flag
            // says; on with exact gives 3; on without exact gives 2. The long is concatenated to
            // "" to make a string.
            case ProfilePrefServerStringPrefix+"showmylocation":
            case ProfilePrefServerStringPrefix+"showmyexactlocation":
            {
                api.setProfileSetting(ProfileParameterShowMap, "" + (this.pref.getBoolean(ProfilePrefServerStringPrefix + "showmylocation", false)
                        ? (this.pref.getBoolean(ProfilePrefServerStringPrefix + "showmyexactlocation", false) ? ProfileShowMapExact : ProfileShowMapLoose)
                        : ProfileShowMapNo), listener, errorListener);
            }break;

            case ProfilePrefServerStringPrefix+"languages":
            {
                api.setBitmapProfileSetting(ProfileParameterLanguages, this.pref.getInt(p,0), listener, errorListener);
            }break;

            case ProfilePrefServerStringPrefix+"usermail":
            {
                // The mail address uses its own API call rather than a generic profile setting. A
                // missing value sends "".
                api.changeEmailAddressTo(this.pref.getString(p,""), listener, errorListener);
            }break;
            case ProfilePrefServerStringPrefix+"birthdaymsecssince1970":
            {
                // Converts the stored milliseconds back to day, month and year.
                // Calendar.getInstance uses the device's default time zone. All three values go in
                // one setProfileSettings request.
                long birthday_long = this.pref.getLong(p,0);
                Date birthdate = new Date(birthday_long);
                int byear, bmonth, bday;
                Calendar cal = Calendar.getInstance();
                cal.setTime( birthdate );
                byear = cal.get( Calendar.YEAR );
                bmonth = cal.get( Calendar.MONTH) + 1;// Calendar months are zero based
                bday = cal.get( Calendar.DAY_OF_MONTH );
                Map<String, String> birthday_json_params = new HashMap<>();
                birthday_json_params.put(ProfileParameterBirthDayDay, Integer.valueOf(bday).toString());
                birthday_json_params.put(ProfileParameterBirthMonth, Integer.valueOf(bmonth).toString());
                birthday_json_params.put(ProfileParameterBirthYear, Integer.valueOf(byear).toString());
                api.setProfileSettings(birthday_json_params, listener, errorListener);
            }break;

            case ProfilePrefPushUnderStringPrefix+"push_notification_messages":
            case ProfilePrefPushUnderStringPrefix+"push_notification_smileys_hot":
            case ProfilePrefPushUnderStringPrefix+"push_notification_media_unlocked":
            case ProfilePrefPushUnderStringPrefix+"push_notification_favorited":
            case ProfilePrefPushUnderStringPrefix+"push_notification_favorites_nearby_notify_me":
            {
                // Rebuilds the whole push bitmask from all five flags, whichever one changed. The
                // flag values are distinct powers of two, so adding them equals a bitwise OR. For
                // example, messages and favorited on and the rest off gives 1 + 4 = 5. The nearby
                // flag defaults to true, the others to false.
                api.setProfileSetting(ProfileParameterPush,
                        ("" +
                                ((this.pref.getBoolean(ProfilePrefPushUnderStringPrefix+"push_notification_messages",false)?ProfileSettingsOptionPushMessages:0L) +
                                        (this.pref.getBoolean(ProfilePrefPushUnderStringPrefix+"push_notification_smileys_hot",false)?ProfileSettingsOptionPushSmileysAndHot:0L) +
                                        (this.pref.getBoolean(ProfilePrefPushUnderStringPrefix+"push_notification_media_unlocked",false)?ProfileSettingsOptionPushMediaAccessGranted:0L) +
                                        (this.pref.getBoolean(ProfilePrefPushUnderStringPrefix +"push_notification_favorited",false)?ProfileSettingsOptionPushAddedAsFavorite:0L) +
                                        (this.pref.getBoolean(ProfilePrefPushUnderStringPrefix +"push_notification_favorites_nearby_notify_me",true)?ProfileSettingsOptionPushFavoriteNearby:0L))), listener, errorListener);
            }break;
            case ProfilePrefPushUnderStringPrefix+"push_notification_favorites_nearby_notify_others":
            {
                // This flag defaults to on. A premium error re-checks the box, then the shared
                // listener reports the response.
                api.setProfileSetting(ProfileParameterNearbyNotifyOthers, this.pref.getBoolean(p,true)?"1":"-2",
                        response -> {
                            if (response.premiumError() != null) ((CheckBoxPreference) pref).setChecked(true);
                            listener.onResponse(response);
                        }, errorListener);
            }break;
            case ProfilePrefPushUnderStringPrefix+"region_heightunit":
            {
                // Only after the server accepts the change is the login user's heightUnit updated
                // and saved. Any value other than the two known codes falls back to centimeters.
                int unitheight = this.pref.getInt(p, 0);
                api.setBitmapProfileSetting(ProfileParameterHeightUnit, unitheight, response -> {
                    if (!response.hasError()) {
                        UserData user = AppPrefs.get().getLoginUser();
                        switch (unitheight) {
                            case ProfilePrefs.HeightUnitMetric:
                                user.heightUnit = HeightUnit.CENTIMETER;
                                break;
                            case ProfilePrefs.HeightUnitImperial:
                                user.heightUnit = HeightUnit.FEETINCHES;
                                break;
                            default:
                                user.heightUnit = HeightUnit.CENTIMETER;
                        }
                        AppPrefs.get().setLoginUser(user);
                    }
                }, errorListener);
            }break;
            case ProfilePrefPushUnderStringPrefix+"region_weightunit":
            {
                // Same flow for weight: UK maps to stone-pounds, US to pounds, and anything else
                // to kilograms.
                int unitweight = this.pref.getInt(p, 0);
                api.setBitmapProfileSetting(ProfileParameterWeightUnit, unitweight, response -> {
                    if (!response.hasError()) {
                        UserData user = AppPrefs.get().getLoginUser();
                        switch (unitweight) {
                            case ProfilePrefs.WeightUnitMetric:
                                user.weightUnit = WeightUnit.KILOGRAM;
                                break;
                            case ProfilePrefs.WeightUnitImperialUS:
                                user.weightUnit = WeightUnit.POUNDS;
                                break;
                            case ProfilePrefs.WeightUnitImperialUK:
                                user.weightUnit = WeightUnit.STONEPOUNDS;
                                break;
                            default:
                                user.weightUnit = WeightUnit.KILOGRAM;
                        }
                        AppPrefs.get().setLoginUser(user);
                    }
                }, errorListener);
            }break;

            // Homepage texts go through setProfileText. A missing value sends "".
            case ProfilePrefServerStringPrefix+"hp.welcome":
            {
                api.setProfileText(ProfileTextWelcome, this.pref.getString(p,""), listener, errorListener);
            }break;
            case ProfilePrefServerStringPrefix+"hp.look":
            {
                api.setProfileText(ProfileTextLooks, this.pref.getString(p,""), listener, errorListener);
            }break;
            case ProfilePrefServerStringPrefix+"hp.interests":
            {
                api.setProfileText(ProfileTextGeneralInterests, this.pref.getString(p,""), listener, errorListener);
            }break;
            case ProfilePrefServerStringPrefix+"hp.search":
            {
                api.setProfileText(ProfileTextLookingFor, this.pref.getString(p,""), listener, errorListener);
            }break;
            case ProfilePrefServerStringPrefix+"hp.sex":
            {
                api.setProfileText(ProfileTextSexualInterests, this.pref.getString(p,""), listener, errorListener);
            }break;
            // An unknown key returns false, so the caller handles that preference itself.
            default:return false;
        }
        return true;
    }

    /**
     * Unit codes, each a different single bit. They are stored in "app.region_heightunit" and
     * "app.region_weightunit" and sent as bitmap settings.
     */
    public static final int HeightUnitMetric = 0x200;
    public static final int HeightUnitImperial = 0x400;
    public static final int WeightUnitMetric = 0x800;
    public static final int WeightUnitImperialUK = 0x1000;
    public static final int WeightUnitImperialUS = 0x2000;

    public static final String ProfileParameterHeightUnit = "unitheight";
    public static final String ProfileParameterWeightUnit = "unitweight";

    public static final String ProfileParameterPush = "push";
    public static final String ProfileParameterNearbyNotifyOthers = "showmenearby";
    public static final String ProfileParameterPenisSize = "cock";
    public static final String ProfileParameterFacialHair = "beard";
    public static final String ProfileParameterLanguages = "languages";
    public static final String ProfileParameterSaferSex = "safe";
    public static final String ProfileParameterOnPrEP = "onprep";
    public static final String ProfileParameterSmoking = "smoke";
    public static final String ProfileParameterHeight = "height";
    public static final String ProfileParameterWeight = "weight";
    public static final String ProfileParameterBodyHair = "bodyhair";
    public static final String ProfileParameterSkinType = "skin";
    public static final String ProfileParameterSex = "fuck";
    public static final String ProfileParameterBodyBuild = "body";
    public static final String ProfileParameterOralSex = "blowjob";
    public static final String ProfileParameterOfferedUserTypes = "typesiam";
    public static final String ProfileParameterDesiredActivities = "lookingfor";
    public static final String ProfileParameterDesiredUserTypes = "typesilike";
    public static final String ProfileParameterFriendMediaSharingAllowed = "sharemedia";
    public static final String ProfileParameterOnlineStatus = "onlinestatus";
    public static final String ProfileParameterGuestbookVisibility = "showgb";
    public static final String ProfileParameterProfileVisibility = "hpvisibility";
    public static final String ProfileParameterNotifications = "notifications";
    public static final String ProfileParameterShowMap = "showmap";
    /**
     * showmap levels, rebuilt from the two location checkboxes in the showmap case.
     */
    public static final long ProfileShowMapNo = 1;
    public static final long ProfileShowMapLoose = 2;
    public static final long ProfileShowMapExact = 3;
    public static final String ProfileParameterBirthDay = "birthunix";
    public static final String ProfileParameterBirthDayDay = "birthday";
    public static final String ProfileParameterBirthMonth = "birthmonth";
    public static final String ProfileParameterBirthYear = "birthyear";

    public static final String ProfileParameterRelationshipState = "relationship";
    public static final String ProfileParameterShowOnProfile = "showonhp";
    public static final String ProfileParameterSexualAffinity = "affine";

    /**
     * Push flag bits, each a distinct power of two. The declaration order differs from bit order:
     * AddedAsFavorite is 4 and MediaAccessGranted is 8.
     */
    public static final long ProfileSettingsOptionPushMessages = 1L;
    public static final long ProfileSettingsOptionPushSmileysAndHot = 2L;
    public static final long ProfileSettingsOptionPushMediaAccessGranted = 8L;
    public static final long ProfileSettingsOptionPushAddedAsFavorite = 4L;
    public static final long ProfileSettingsOptionPushFavoriteNearby = 16L;

    /**
     * Server keys for the homepage texts, used both in the import and in the hp.* cases.
     */
    public static final String ProfileTextWelcome = "welcome";
    public static final String ProfileTextLooks = "looks";
    public static final String ProfileTextGeneralInterests = "interest";
    public static final String ProfileTextLookingFor = "search";
    public static final String ProfileTextSexualInterests = "sex";

    /**
     * In-memory copy of the stored status, so the JSON is parsed at most once per instance.
     * Because instances are cached per user, this copy lasts as long as the process.
     */
    private OnlineStatus onlineStatusCache;

    public OnlineStatus getOnlineStatus()
    {
        // Looks in the cache first, then the stored JSON, then the login user. The login user's
        // status is returned without being cached, so later calls check the preference file again.
        if (onlineStatusCache == null)
        {
            String json = pref.getString(PREF_LastOnlineStatus, null);
            if (json != null)
                onlineStatusCache = GSON.fromJson(json, OnlineStatus.class);
            else
            {
                UserData loginUser = AppPrefs.get().getLoginUser();
                if (loginUser != null)
                    return loginUser.onlineStatus;
            }
        }
        return onlineStatusCache;
    }

    /**
     * A null value removes the stored key and clears the cache, so the next read falls back to the
     * login user's status.
     */
    public void setOnlineStatus(OnlineStatus value)
    {
        Editor edit = pref.edit();
        if (value == null)
            edit.remove(PREF_LastOnlineStatus);
        else
            edit.putString(PREF_LastOnlineStatus, GSON.toJson(value));
        edit.apply();
        onlineStatusCache = value;
    }

    /**
     * The nav drawer flags default to false until set.
     */
    public boolean getUserOpenedNavDrawer() {
        return pref.getBoolean(PREF_UserOpenedNavDrawer, false);
    }

    public void setUserOpenedNavDrawer(boolean value) {
        pref.edit().putBoolean(PREF_UserOpenedNavDrawer, value).apply();
    }

    public boolean getUserSwipedNavDrawer() {
        return pref.getBoolean(PREF_UserSwipedNavDrawer, false);
    }

    public void setUserSwipedNavDrawer(boolean value) {
        pref.edit().putBoolean(PREF_UserSwipedNavDrawer, value).apply();
    }

    /**
     * The timestamp when we did the last update to the appsettings fetching from mainactivity.
     */
    public long getLastTimeAppsettingsFetchedByMainActivity() {
        // Returns 0 when no fetch has been recorded. The value is stored exactly as the caller
        // passed it.
        return pref.getLong(PREF_LAST_TIME_APPSETTINGS_FETCHED_BY_MAINACTIVITY, 0);
    }

    public void setLastTimeAppsettingsFetchedByMainActivity(long timestamp) {
        pref.edit().putLong(PREF_LAST_TIME_APPSETTINGS_FETCHED_BY_MAINACTIVITY, timestamp).apply();
    }

    /**
     * One key per chat partner; for example, partner 7 gives "chat.unfinishedChatMessage.7".
     */
    String unfinishedChatMessagePrefKey(int partnerUserID) {
        return "chat.unfinishedChatMessage."+partnerUserID;
    }

    public String getUnfinishedChatMessage(int partnerUserID) {
        return pref.getString(unfinishedChatMessagePrefKey(partnerUserID), null);
    }

    public void setUnfinishedChatMessage(int partnerUserID, String message) {
        Editor edit = pref.edit();
        // A null or empty draft removes the key, so getUnfinishedChatMessage then returns null
        // rather than "".
        if (message == null || message.length() <= 0)
            edit.remove(unfinishedChatMessagePrefKey(partnerUserID));
        else
            edit.putString(unfinishedChatMessagePrefKey(partnerUserID), message);
        edit.apply();
    }

    /**
     * Returns the live SharedPreferences instance. Writes through it use the same storage as this
     * class's accessors.
     */
    public SharedPreferences getPref()
    {
        return pref;
    }

    /**
     * The name that was passed to SoldaDex.APP().getPreferences when the instance was created.
     */
    public String getPrefName()
    {
        return prefName;
    }
}
