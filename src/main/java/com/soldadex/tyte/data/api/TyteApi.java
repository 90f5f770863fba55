package com.soldadex.tyte.data.api;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.soldadex.tyte.AppConfig;
import com.soldadex.tyte.Foreground;
import com.soldadex.tyte.GlideApp;
import com.soldadex.tyte.LocationManager;
import com.soldadex.tyte.R;
import com.soldadex.tyte.Sounds;
import com.soldadex.tyte.ToastLog;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.AppPrefs;
import com.soldadex.tyte.data.ProfilePrefs;
import com.soldadex.tyte.data.api.model.AppSettingsResponse;
import com.soldadex.tyte.data.api.model.AugmentedLocation;
import com.soldadex.tyte.data.api.model.AutoCompleteResults;
import com.soldadex.tyte.data.api.model.ChatAction;
import com.soldadex.tyte.data.api.model.ChatActionResponse;
import com.soldadex.tyte.data.api.model.ChatFilter;
import com.soldadex.tyte.data.api.model.ChatResponse;
import com.soldadex.tyte.data.api.model.EmailVerifiedResponse;
import com.soldadex.tyte.data.api.model.GuestbookData;
import com.soldadex.tyte.data.api.model.GuestbookItem;
import com.soldadex.tyte.data.api.model.HomepageInfoBlock;
import com.soldadex.tyte.data.api.model.InfoBarEvent;
import com.soldadex.tyte.data.api.model.LikeResponse;
import com.soldadex.tyte.data.api.model.MediaRating;
import com.soldadex.tyte.data.api.model.Medium;
import com.soldadex.tyte.data.api.model.MessageAction;
import com.soldadex.tyte.data.api.model.MessageActionResponse;
import com.soldadex.tyte.data.api.model.MessagecenterConversation;
import com.soldadex.tyte.data.api.model.MessagecenterConversations;
import com.soldadex.tyte.data.api.model.MessagecenterFilter;
import com.soldadex.tyte.data.api.model.MessagecenterSortBy;
import com.soldadex.tyte.data.api.model.NotificationData;
import com.soldadex.tyte.data.api.model.OnlineStatus;
import com.soldadex.tyte.data.api.model.PaymentArticle;
import com.soldadex.tyte.data.api.model.PaymentArticles;
import com.soldadex.tyte.data.api.model.Photo;
import com.soldadex.tyte.data.api.model.PicSearchResponse;
import com.soldadex.tyte.data.api.model.PremiumStatus;
import com.soldadex.tyte.data.api.model.Profile;
import com.soldadex.tyte.data.api.model.ProfileAction;
import com.soldadex.tyte.data.api.model.ProfileActionResponse;
import com.soldadex.tyte.data.api.model.ProfileData;
import com.soldadex.tyte.data.api.model.ProfileListItem;
import com.soldadex.tyte.data.api.model.ProfileType;
import com.soldadex.tyte.data.api.model.ReportReason;
import com.soldadex.tyte.data.api.model.ResponseBase;
import com.soldadex.tyte.data.api.model.SetLocationResponse;
import com.soldadex.tyte.data.api.model.SetStatusResponse;
import com.soldadex.tyte.data.api.model.ShoutboxData;
import com.soldadex.tyte.data.api.model.TopListResponse;
import com.soldadex.tyte.data.api.model.UploadResponse;
import com.soldadex.tyte.data.api.model.UsePhotoAsProfilePhotoResponse;
import com.soldadex.tyte.data.api.model.UserData;
import com.soldadex.tyte.data.api.model.UserListData;
import com.soldadex.tyte.data.api.model.UserManagmentAction;
import com.soldadex.tyte.data.api.model.UserManagmentResponse;
import com.soldadex.tyte.data.api.model.UserMediaListResponse;
import com.soldadex.tyte.data.api.model.UserMediaResponse;
import com.soldadex.tyte.data.api.model.UserStatusResponse;
import com.soldadex.tyte.data.api.model.VidSearchResponse;
import com.soldadex.tyte.data.api.model.Video;
import com.soldadex.tyte.data.api.model.VideoComment;
import com.soldadex.tyte.data.api.requests.AgreeTermsRequest;
import com.soldadex.tyte.data.api.requests.AppSettingsRequest;
import com.soldadex.tyte.data.api.requests.ChatActionRequest;
import com.soldadex.tyte.data.api.requests.ChatRequest;
import com.soldadex.tyte.data.api.requests.ChatTypeRequest;
import com.soldadex.tyte.data.api.requests.DeletePicturesRequest;
import com.soldadex.tyte.data.api.requests.DeleteVideosRequest;
import com.soldadex.tyte.data.api.requests.EmailVerifiedRequest;
import com.soldadex.tyte.data.api.requests.GenericJSONDictionaryRequest;
import com.soldadex.tyte.data.api.requests.GenericJSONDictionaryResponse;
import com.soldadex.tyte.data.api.requests.GeoAutoCompleteRequest;
import com.soldadex.tyte.data.api.requests.GsonRequest;
import com.soldadex.tyte.data.api.requests.GuestbookRequest;
import com.soldadex.tyte.data.api.requests.InfoBarRequest;
import com.soldadex.tyte.data.api.requests.LikeRequest;
import com.soldadex.tyte.data.api.requests.LoginRequest;
import com.soldadex.tyte.data.api.requests.LogoutRequest;
import com.soldadex.tyte.data.api.requests.MessageActionRequest;
import com.soldadex.tyte.data.api.requests.MessageSpamRequest;
import com.soldadex.tyte.data.api.requests.MessagecenterRequest;
import com.soldadex.tyte.data.api.requests.MoveMediaRequest;
import com.soldadex.tyte.data.api.requests.NotificationRequest;
import com.soldadex.tyte.data.api.requests.PicSearchRequest;
import com.soldadex.tyte.data.api.requests.PopupRequest;
import com.soldadex.tyte.data.api.requests.PremiumArticlesRequest;
import com.soldadex.tyte.data.api.requests.PremiumPurchasedRequest;
import com.soldadex.tyte.data.api.requests.PremiumPurchasedResponse;
import com.soldadex.tyte.data.api.requests.PremiumStatusRequest;
import com.soldadex.tyte.data.api.requests.ProfileActionRequest;
import com.soldadex.tyte.data.api.requests.ProfileDataRequest;
import com.soldadex.tyte.data.api.requests.RegisterPushTokenRequest;
import com.soldadex.tyte.data.api.requests.SendMailConfirmRequest;
import com.soldadex.tyte.data.api.requests.SetLocationRequest;
import com.soldadex.tyte.data.api.requests.SetStatusRequest;
import com.soldadex.tyte.data.api.requests.ShoutboxRequest;
import com.soldadex.tyte.data.api.requests.SwitchProfileRequest;
import com.soldadex.tyte.data.api.requests.TopListRequest;
import com.soldadex.tyte.data.api.requests.TyteStringRequest;
import com.soldadex.tyte.data.api.requests.UsePhotoAsProfilePhotoRequest;
import com.soldadex.tyte.data.api.requests.UserDataRequest;
import com.soldadex.tyte.data.api.requests.UserManagmentRequest;
import com.soldadex.tyte.data.api.requests.UserMediaListRequest;
import com.soldadex.tyte.data.api.requests.UserMediaRequest;
import com.soldadex.tyte.data.api.requests.UserSearchRequest;
import com.soldadex.tyte.data.api.requests.UserStatusRequest;
import com.soldadex.tyte.data.api.requests.VidSearchRequest;
import com.soldadex.tyte.gcm.GcmPrefs;
import com.soldadex.tyte.ui.activities.MainActivity;
import com.soldadex.tyte.utils.DebugUtils;
import com.soldadex.tyte.utils.UIHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import okhttp3.Cookie;

/**
 * Central gateway to the server API. Most calls notify an optional listener and also post the
 * result, or a TypedApiError tagged with a class, to the Otto bus, so screens can react without
 * holding a listener.
 */
public class TyteApi {

    private static final String LOGTAG = "TyteApi";

    public static final int UserSearchSortAlphabetic = 5;

    /**
     * Picks "pic" or "vid" in the upload URL, and the part's file extension and content type.
     */
    public enum MediaType { PHOTO, VIDEO }
    /**
     * value, not the ordinal, is what goes into the upload URL.
     */
    public enum PrivacyMode {
        Public(0), Private(1), Chat(2);
        PrivacyMode(int value) {
            this.value = value;
        }
        private int value;
    }

    /**
     * Public interface to get callbacks from the upload functions.
     */
    public interface UploadListener {
        /**
         * Called when the picture or video upload has finished. Note that the picture or video
         * has only been uploaded to the server, but processing may not be finished when this
         * callback is invoked.
         *
         * @param uri The URI of the uploaded media element.
         * @param response The full UploadResponse object or {@code null} if there was an error.
         * @param error An {@link Error} object that may contain an error that has occured.
         */
        void onUploadFinished(@NonNull Uri uri, @Nullable UploadResponse response, @Nullable Error error);

        /**
         * Called when new progress is available. Note that the image may have been processed
         * by the compression step before the upload, so the actual amount of bytes to upload
         * may differ.
         *
         * @param uri The URI of the uploaded media element.
         * @param numBytesUploaded The number of bytes uploaded until now.
         * @param totalNumBytes The total number of bytes to upload.
         */
        void onUploadProgressed(@NonNull Uri uri, long numBytesUploaded, long totalNumBytes);
    }

    public enum Size {
        Small,
        Big,
        Huge
    }

    /**
     * Builds the single Volley queue that every API call here goes through, with a disk cache in
     * the "volley" folder under the app cache directory. The instance registers itself on the bus.
     */
    @Inject
    public TyteApi(@NonNull SoldaDex soldaDex, @NonNull Bus bus, @NonNull HttpStack httpStack) {
        app = soldaDex;
        this.bus = bus;
        res = app.getResources();
        bus.register(this);

        // This is the place where we create a global request Queue instance.
        File cacheDir = new File(soldaDex.getCacheDir(), "volley");
        BasicNetwork network = new BasicNetwork(httpStack);
        // 100 MiB = 104,857,600 bytes.
        int maxDiskCacheBytes = 100 * 1024 * 1024;
        requestQueue = new RequestQueue(new DiskBasedCache(cacheDir, maxDiskCacheBytes), network);
        requestQueue.start();

        // The User-Agent header for Glide loads is captured once here and reused for every image
        // request.
        glideHeaders = new LazyHeaders.Builder().setHeader("User-Agent", SoldaDex.APP().getUserAgent()).build();
    }

    public void setSessionSuspended(boolean newIsSuspended) {
        if (newIsSuspended) {
            suspendSession();
        } else {
            continueSession();
        }
    }

    /**
     * The session is suspended while the app is in the background and continued when it comes back.
     */
    @Subscribe
    public void onForegroundTransition(Foreground.Transition transition) {
        setSessionSuspended(transition.toBackground());
    }

    /**
     * Null nicknames are ignored. The set is created on first use. Nicknames are compared exactly,
     * with case.
     */
    public void setProfileNeedsReload(String  nickname, boolean profileNeedsReload) {
        if (nickname == null) return;

        if(profileNeedsReload) {
            if (invalidatedProfiles == null) invalidatedProfiles = new HashSet<>();
            invalidatedProfiles.add(nickname);
        } else {
            if (invalidatedProfiles != null) invalidatedProfiles.remove(nickname);
        }
    }

    public boolean profileNeedsReload(String nickname) {
        if (nickname == null) return false;

        return invalidatedProfiles != null ? invalidatedProfiles.contains(nickname) : false;
    }

    /**
     * Any URL starting with "http" (https included) is returned as is. url must not be null. A
     * non-empty server override in AppPrefs takes the place of the configured base.
     */
    public String constructAbsoluteUrl(String url) {

        if(url.startsWith("http")) {
            return url;
        }

        String apiBaseUrl =  SoldaDex.RES().getString(R.string.url_apiBaseUrl);
        String apiBaseUrlOverride = AppPrefs.get().getApiServerOverride();

        if (!TextUtils.isEmpty(apiBaseUrlOverride)) {
            apiBaseUrl = apiBaseUrlOverride;
        }

        // Only one duplicated slash is removed: "base/" + "/api" gives "base/api". A base without
        // a trailing slash and a path without a leading one are joined with no slash at all.
        if (apiBaseUrl.endsWith("/") && url.startsWith("/")) {
            apiBaseUrl = apiBaseUrl.substring(0, apiBaseUrl.length() - 1);
        }

        return apiBaseUrl + url;
    }

    /* Private methods */

    private void addToRequestQueue(Request<?> req) {
        // While the session is suspended, requests are dropped without notice: neither listener is
        // called and nothing reaches the bus. Every queued request gets the shared retry policy,
        // replacing any policy the request set itself.
        if (!AppPrefs.get().isSessionSuspended()) {
            req.setRetryPolicy(retryPolicy);
            requestQueue.add(req);
        }
    }

    private void cancelAllRequests() {
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

    //! Returns the user data, available after a successful login. May be null
    public UserData getUserData() { return AppPrefs.get().getLoginUser(); }

    //! Returns the active profile, or null if we are not logged in or there are no profiles.
    @Nullable
    public Profile getActiveProfile() {
        // The logged-in nickname is matched against the first profile, ignoring case. If it does
        // not match, the second profile is returned whether or not it matches. A null first
        // profile yields null.
        UserData user = getUserData();
        if (user == null) {
            return null;
        }
        String activeNickname = user.nickname;

        if (user.profiles == null) {
            return null;
        }
        Profile firstProfile = user.profiles.firstProfile;
        return firstProfile == null || firstProfile.nickname.equalsIgnoreCase(activeNickname)
                ? firstProfile : user.profiles.secondProfile;
    }

    //! Returns true if there is actual user data available.
    public boolean isUserLoggedIn() {
        return getUserData() != null;
    }

    /**
     * Get user settings.
     *
     * @param responseListener
     * @param errorListener
     */
    public void fetchProfileSettings(final Response.Listener<GenericJSONDictionaryResponse> responseListener, Response.ErrorListener errorListener) {
        addToRequestQueue(new GenericJSONDictionaryRequest(ProfileSettingsUrlString, FetchProfileSettingsParameters, responseListener, errorListener));
    }

    /**
     * Set user settings.
     * @param settings
     * @param responseListener
     * @param errorListener
     */
    public void setProfileSettings(Map<String, String> settings, final Response.Listener<GenericJSONDictionaryResponse> responseListener, Response.ErrorListener errorListener) {
        addToRequestQueue(new GenericJSONDictionaryRequest(ProfileSettingsUrlString, settings, responseListener, errorListener));
    }

    public void setProfileSetting(String key, String value, Response.Listener<GenericJSONDictionaryResponse> responseListener, Response.ErrorListener errorListener) {
        HashMap<String, String> settings = new HashMap<String, String>();
        settings.put(key,  value);
        setProfileSettings(settings, responseListener, errorListener);
    }

    public void setBitmapProfileSetting(String key, int specialPicId, Response.Listener<GenericJSONDictionaryResponse> responseListener, Response.ErrorListener errorListener) {
        // A picture id of 0 is sent as "-2". Any other id is sent unchanged, so 15 is sent as
        // "15".
        int pid = specialPicId == 0 ? -2 : specialPicId;
        setProfileSetting(key, Integer.toString(pid), responseListener, errorListener);
    }

    /* account settings api*/

    public void sendMailConfirm(final Response.Listener<ResponseBase> responseListener, Response.ErrorListener errorListener) {
        // Pattern used by many calls below: the listener is called first, then the response is
        // posted to the bus. Errors go to the error listener and then to the bus, wrapped in
        // TypedApiError with the request class as tag.
        addToRequestQueue(
                new SendMailConfirmRequest(
                    (ResponseBase response) -> {
                        if (responseListener != null) {
                            responseListener.onResponse(response);
                        }
                        bus.post(response);
                    },
                    (VolleyError error) -> {
                        if (errorListener != null) {
                            errorListener.onErrorResponse(error);
                        }
                        bus.post(new TypedApiError(error, SendMailConfirmRequest.class));
                    }
                )
        );
    }

    /**
     * On success the user data is fetched again before the listener is called. The listener gets
     * the original change response, not the user data. responseListener must be non-null. A failed
     * refetch reaches errorListener instead.
     */
    public void changeEmailAddressTo(String address, final Response.Listener<GenericJSONDictionaryResponse> responseListener, Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();

        params.put("action", "change-email");
        params.put("email", address);

        addToRequestQueue(
            new GenericJSONDictionaryRequest(RegUrlString, params,
                (resp)-> {
                    fetchUserData(data -> responseListener.onResponse(resp), errorListener);
                }
                , errorListener)
        );
    }

    public void changePassword(String oldPassword, String newPassword, @Nullable Response.Listener<GenericJSONDictionaryResponse> responseListener, @Nullable Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();

        params.put("action", "change-password");
        params.put("oldpass", oldPassword);
        params.put("newpass", newPassword);
        addToRequestQueue(new GenericJSONDictionaryRequest(RegUrlString, params, responseListener, errorListener));
    }

    /**
     * Call this function to reset the password for an account associated with the specified nickname.
     * @param nickname An account nickname
     * @param responseListener
     * @param errorListener
     */
    public void resetPassword(String nickname, Response.Listener<GenericJSONDictionaryResponse> responseListener, Response.ErrorListener errorListener) {

        Map<String, String> params = new HashMap<>();
        params.put("action", "reset-password");
        params.put("nickname", nickname);

        addToRequestQueue(new GenericJSONDictionaryRequest(ActionUrlString, params, responseListener, errorListener));
    }

    /* session api */

    void suspendSession() {

        if (!AppPrefs.get().isSessionSuspended()) {
            cancelAllRequests();
            // We're still logged in, so we have to send a logout request to the server.
            addToRequestQueue(new GenericJSONDictionaryRequest(LogoutUrlString, null,
                (GenericJSONDictionaryResponse response)-> {
                    if (!response.hasError()) {
                        AppPrefs.get().setSessionHasBeenSuspended(true);
                        // The queue is stopped before the second cancel, so anything added between
                        // the first cancel and this answer is dropped too.
                        requestQueue.stop();
                        cancelAllRequests();
                        app.disconnectStream();
                    }
                }, null));
        } else {
            AppPrefs.get().setSessionHasBeenSuspended(true);
        }
        // LocationManager is told at once in both branches, without waiting for the logout answer.
        LocationManager.SessionSuspended();
    }

    /**
     * Resuming does nothing unless the session is marked suspended.
     */
    void continueSession() {
        if(AppPrefs.get().isSessionSuspended()) {
            // Requests left over from before the suspension are cancelled before the stopped queue
            // is started again.
            cancelAllRequests();
            requestQueue.start();
            SoldaDex.APP().onProfileChanged();
            // The flag must be cleared before fetchUserData below, or addToRequestQueue would drop
            // that request.
            AppPrefs.get().setSessionHasBeenSuspended(false);

            if(AppPrefs.get().getLoginUser() != null) {
                fetchUserData(null, null);
            }
        }
    }

    /**
     * Each key is sent with an empty value. The map is unmodifiable, so requests can share it.
     */
    static final Map<String, String> FetchProfileSettingsParameters;
    static {
        String[] params = {
                "hpvisibility",
                "showgb",
                "showmenearby",
                "birthunix",
                "height",
	            "weight",
	            "body",
                "bodyhair",
                "beard",
	            "languages",
                "skin",
                "affine",
                "relationship",
                "typesiam",
                "typesilike",
                "lookingfor",
                "fuck",
                "cock",
                "safe",
                "smoke",
                "showonhp",
                "showmap",
                "onprep",
	            "sharemedia",
                "push",
                "unitweight",
                "unitheight"
        };
        Map<String, String> paramMap = new HashMap<>();
        for (String key : params) {
            paramMap.put(key, "");
        }
        FetchProfileSettingsParameters = Collections.unmodifiableMap(paramMap);
    }

    static final Map<String, String> fetchProfileTextsParameters;
    static {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("action", "get-user-info");
        paramMap.put("typ", "user");
        fetchProfileTextsParameters = Collections.unmodifiableMap(paramMap);
    }

    public void fetchProfileTexts(final Response.Listener<GenericJSONDictionaryResponse> responseListener, Response.ErrorListener errorListener) {
        addToRequestQueue(new GenericJSONDictionaryRequest(RegUrlString, fetchProfileTextsParameters, responseListener, errorListener));
    }

    //! Pass a map of profile items that you want updated.
    public void setProfileTexts(Map<String, String> texts, final Response.Listener<GenericJSONDictionaryResponse> responseListener, Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        params.putAll(texts);
        // action and typ are put after the caller's texts, so they win over any keys of the same
        // name.
        params.put("action", "update-user-info");
        params.put("typ", "user");
        addToRequestQueue(new GenericJSONDictionaryRequest(RegUrlString, params, responseListener, errorListener));
    }
    public void setProfileText(String key, String text, Response.Listener<GenericJSONDictionaryResponse> responseListener, Response.ErrorListener errorListener) {
        HashMap<String, String> texts = new HashMap<>();
        texts.put(key,  text);
        setProfileTexts(texts, responseListener, errorListener);
    }

    /*
     * register users
     */

    /**
     * Check whether the specified nickname can be registered.
     *
     * @param nickname The nickname to check
     */
    public void registerCheckNickname(String nickname, final Response.Listener<GenericJSONDictionaryResponse> responseListener, Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();

        params.put("action", "nickname-check");
        params.put("nickname", nickname);
        addToRequestQueue(new GenericJSONDictionaryRequest(RegUrlString, params, responseListener, errorListener));
    }

    /**
     * Register a new User.
     *
     * @param registerGuid A unique device registration GUID.
     * @param nickname The nickname to register.
     * @param password The password to use.
     * @param email The e-mail address to use.
     * @param bday The user's birthdate.
     * @param responseListener The listener that will be called when a response arrives
     * @param errorListener Called when an error occurs
     */
    public void registerUser(String registerGuid, final String nickname, final String password, final String email, Date bday, final Response.Listener<UserData> responseListener, Response.ErrorListener errorListener) {
        // Calendar.MONTH is zero-based, hence +1: 5 March gives MONTH 2, sent as "3". Day, month
        // and year are read in the device's default time zone.
        final int bdayYear, bdayMonth, bdayDay;
        Calendar cal = new GregorianCalendar();
        cal.setTime(bday);
        bdayYear = cal.get(Calendar.YEAR);
        bdayMonth = cal.get(Calendar.MONTH) + 1;
        bdayDay = cal.get(Calendar.DAY_OF_MONTH);

        Map<String, String> params = new HashMap<>();

        params.put("action", "insert-user");
        params.put("registerGuid", registerGuid);
        params.put("nickname", nickname);
        params.put("email", email);
        params.put("birthday", Integer.valueOf(bdayDay).toString());
        params.put("birthmonth", Integer.valueOf(bdayMonth).toString());
        params.put("birthyear", Integer.valueOf(bdayYear).toString());
        // The password is sent only when non-empty. Without one, the login that follows uses null
        // credentials with the second profile type.
        if(password != null && password.length() > 0) {
            params.put("password", password);
        }
        addToRequestQueue(new GenericJSONDictionaryRequest(RegUrlString, params,
                            (GenericJSONDictionaryResponse response) -> {
                                // Only a new account has a password; a second profile is added to
                                // the logged-in account.
                                boolean loginWithPassword = (password != null && password.length() > 0);
                                // On a server error the listener gets a new UserData holding only
                                // the error, after a logout when a new account was registered.
                                // responseListener must be non-null on this path.
                                if(response.hasError()) {
                                    UserData userData = new UserData();
                                    userData.error = response.error;

                                    if (loginWithPassword) logout();
                                    responseListener.onResponse(userData);
                                } else  {
                                    login(loginWithPassword ? nickname : null,
                                            loginWithPassword ? password : null,
                                            loginWithPassword ? null : ProfileType.SECOND_PROFILE,
                                            responseListener,
                                            errorListener);
                                }
                            }, errorListener));
    }

    /**
     * Initiates the deletion process of an account.
     *
     * @param responseListener Called with the response data.
     * @param errorListener Called when an error occurs.
     */
    public void initProfileDeletion(final Response.Listener<GenericJSONDictionaryResponse> responseListener, Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "deleteinit");
        addToRequestQueue(new GenericJSONDictionaryRequest(RegUrlString, params, responseListener, errorListener));
    }

    /**
     * Deletes an account.
     *
     * @param deletionGuid The GUID of the deletion process.
     * @param password The password of the profile to be deleted.
     * @param getNews {@code true} to send the "getNews" flag with the deletion.
     * @param reason An optional numeric reason for the account deletion.
     * @param reasonText An optional text describing the reason for the account deletion.
     * @param responseListener Called with the response data after profile deletion.
     * @param errorListener Called when an error occurs.
     */
    public void deleteProfile(String deletionGuid, String password, boolean getNews, Integer reason, String reasonText, final Response.Listener<GenericJSONDictionaryResponse> responseListener, Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "delete");
        params.put("deleteGUID", deletionGuid);
        params.put("pwd", password);
        if(getNews) {
            params.put("getNews", "1");
        }
        if(reason != null) {
            params.put("reason", reason.toString());
        }
        if(reasonText != null && reasonText.length() > 0) {
            params.put("description", reasonText);
        }
        addToRequestQueue(new GenericJSONDictionaryRequest(RegUrlString, params, responseListener, errorListener));
    }

    /**
     * Like or unlike a photo or video.
     *
     * @param media The media element to like.
     * @param like {@code true} to like, {@code false} to unlike.
     * @param responseListener Called when the (un-) like request has been completed.
     * @param errorListener Called in case of an error.
     */
    public void likeMediaElement(Medium media, boolean like, Response.Listener<LikeResponse> responseListener, Response.ErrorListener errorListener) {
        // Exactly one of the photo and video id is set, according to the runtime class. A Medium
        // that is neither sends both as null.
        LikeRequest request =
                new LikeRequest(like,
                        (media instanceof Photo) ? media.getId() : null,
                        (media instanceof Video) ? media.getId() : null,
                    (LikeResponse response) -> {
                        if (responseListener != null) {
                            responseListener.onResponse(response);
                        }
                        bus.post(response);
                    },
                    (VolleyError error) -> {
                        if (errorListener != null) {
                            errorListener.onErrorResponse(error);
                        }
                        bus.post(new TypedApiError(error, LikeRequest.class));
                    }
                );
        addToRequestQueue(request);
    }

    /**
     * Rate a video or picture.
     *
     * @param medium The video/picture.
     * @param rating The rating to apply.
     * @param responseListener The response listener that handles the response.
     * @param errorListener The error listener called in case of an error.
     */
    public void rateMediaElement(Medium medium, int rating, final Response.Listener<GenericJSONDictionaryResponse> responseListener, Response.ErrorListener errorListener) {
        boolean isVideo = medium instanceof Video;
        int mediaID = medium.getId();

        Map<String, String> params = new HashMap<>();
        params.put("action", "Rating");
        params.put("id", Integer.valueOf(mediaID).toString());
        params.put("rating", Integer.valueOf(rating).toString());
        // act is "2" for videos and "1" for any other medium.
        params.put("act", isVideo ? "2" : "1");

        addToRequestQueue(
            new GenericJSONDictionaryRequest(MediaRatingUrlString, params,
                  responseListener,
                  errorListener)
        );
    }

    /**
     * Fetch the ratings of this video/picture.
     *
     * @param mediaDescr Id of the media element.
     * @param responseListener The listener that is called when the list is received
     * @param errorListener Called when an error occured.
     */
    public void fetchMediaRatings(Medium.MediaDescriptor mediaDescr, final Response.Listener<List<MediaRating>> responseListener, Response.ErrorListener errorListener) {
        // Photos send type "5" with "pid", anything else sends type "6" with "vid".
        Map<String, String> params = new HashMap<>();
        boolean isPhoto = mediaDescr.type == Medium.Type.PHOTO;

        if (isPhoto) {
            params.put("type", "5");
            params.put("pid", Integer.valueOf(mediaDescr.id).toString());

        } else {
            params.put("type", "6");
            params.put("vid", Integer.valueOf(mediaDescr.id).toString());
        }

        addToRequestQueue(new GenericJSONDictionaryRequest(MediaUrlString, params,
                                                            (GenericJSONDictionaryResponse response) -> {
                                                                try {
                                                                    List<Map> rdata = (List<Map>)response.getDictionary().get("ratings");
                                                                    List<MediaRating> ratings = new ArrayList<>();

                                                                    // Each raw map is written back to JSON and parsed
                                                                    // again to get a typed MediaRating. Null results are
                                                                    // skipped.
                                                                    for (Map rd : rdata) {
                                                                        String json = GSON.toJson(rd);
                                                                        MediaRating rating = GSON.fromJson(json, MediaRating.class);
                                                                        if (rating != null) ratings.add(rating);
                                                                    }
                                                                    responseListener.onResponse(ratings);
                                                                } catch (Exception xcpt) {
                                                                    if (errorListener != null) {
                                                                        errorListener.onErrorResponse(null);
                                                                    }
                                                                }
                                                            }, errorListener));
    }

    /**
     * Call this whenever the user has clicked on a link in the verification e-mail.
     *
     * @param responseListener Listener called with response
     * @param errorListener
     */
    public void emailVerified(final Response.Listener<EmailVerifiedResponse> responseListener, Response.ErrorListener errorListener) {
        EmailVerifiedRequest request = new EmailVerifiedRequest(
                (EmailVerifiedResponse response) -> {
                    if (responseListener != null) {
                        responseListener.onResponse(response);
                    }
                    bus.post(response);
                },
                (VolleyError error) -> {
                    if (errorListener != null) {
                        errorListener.onErrorResponse(error);
                    }
                    bus.post(new TypedApiError(error, EmailVerifiedResponse.class));
                });
        addToRequestQueue(request);
    }

    /**
     * Call this after a successful login or when the objects in your model change and you
     * require new data.
     */
    public void fetchUserData(final Response.Listener<UserData> responseListener, Response.ErrorListener errorListener) {
        // A response with success false clears the stored login user. A network error keeps the
        // stored user and only disconnects the stream. The listener runs before the bus post.
        UserDataRequest request =
            new UserDataRequest((UserData userData)-> {
                if (userData.success) {
                    AppPrefs.get().setLoginUser(userData);
                    app.connectStream();
                } else {
                    // We got a user data object, but we are obviously not
                    // logged in with it, so we clear it.
                    AppPrefs.get().setLoginUser(null);
                    app.disconnectStream();
                }
                if (responseListener != null) {
                    responseListener.onResponse(userData);
                }
                bus.post(userData);
            }, (VolleyError error) -> {
                // We can't request user data, which means we currently can't connect the stream.
                app.disconnectStream();
                if (errorListener != null) {
                    errorListener.onErrorResponse(error);
                }
                bus.post(new TypedApiError(error, UserData.class));
            });
        addToRequestQueue(request);
    }

    /**
     * Login asynchronously.
     *
     * @param nickname The nickname to use for login or null to log in with deviceID.
     * @param password The password to use for login or null to log in with deviceID.
     * @param firstOrSecond A profile to login with this time.
     * @param responseListener Listener called with response
     */
    public void login(String nickname, String password, ProfileType firstOrSecond, final Response.Listener<UserData> responseListener, Response.ErrorListener errorListener) {
        // On success, user data is stored before app settings are fetched. On failure, the current
        // settings are cleared and fetched again without a login. Network errors are posted to the
        // bus as the raw VolleyError, not wrapped in TypedApiError.
        addToRequestQueue(
            new LoginRequest(nickname, password, null, firstOrSecond, (UserData userData) -> {
                if (userData.success) {
                    AppPrefs.get().setLoginUser(userData);
                    app.connectStream();

                    fetchAppSettings(null, null);
                } else {
                    // We got a user data object, but we are obviously not
                    // logged in with it, so we clear it.
                    AppPrefs.get().setLoginUser(null);
                    AppSettingsResponse.setCurrentAppSettings(null);
                    fetchAppSettings(null, null);
                    app.disconnectStream();
                }

                if (responseListener != null) {
                    responseListener.onResponse(userData);
                }
                bus.post(userData);
            }, (error) -> {
                app.disconnectStream();
                if (errorListener != null) {
                    errorListener.onErrorResponse(error);
                }
                bus.post(error);
            })
        );
    }

    /**
     * Instruct the server to logout the active user. Local login data is cleared immediately.
     */
    public void logout() {
        // Local login state is cleared before the request is sent, so the app counts as logged out
        // at once, even if the server never answers.
        ProfilePrefs.get().setOnlineStatus(null);
        AppPrefs.get().setLoginUser(null);
        SoldaDex.APP().onProfileChanged();

        addToRequestQueue(
                new LogoutRequest(GcmPrefs.getRegID(),
                        response ->
                        {
                            // Cookies are cleared only once the server has answered, on success or
                            // failure, so they still exist when the logout request goes out. While
                            // the session is suspended the request is dropped and these callbacks
                            // never run.
                            SoldaDex.APP().clearCookies();
                        },
                        (VolleyError error) ->
                        {
                            SoldaDex.APP().clearCookies();
                        }
        ));

        app.disconnectStream();
    }

    /**
     * Make an API call to switch between the first and second profile.
     *
     * @param firstOrSecond
     * @param responseListener
     * @param errorListener
     */
    public void switchProfile(ProfileType firstOrSecond, final Response.Listener<UserData> responseListener, Response.ErrorListener errorListener) {
        // onProfileChanged runs before the new user data is stored, then MainActivity is restarted
        // through its switch intent. With success false nothing local changes, but the listener
        // and bus still get the data.
        addToRequestQueue(
                new SwitchProfileRequest(firstOrSecond, (userData)-> {
                    if (userData.success) {
                        SoldaDex.APP().onProfileChanged();
                        AppPrefs.get().setLoginUser(userData);
                        app.startActivity(MainActivity.newSwitchIntent(app));
                        app.connectStream();
                    }
                    if (responseListener != null) {
                        responseListener.onResponse(userData);
                    }
                    bus.post(userData);
                },(error) -> {
                    app.disconnectStream();
                    if (errorListener != null) {
                        errorListener.onErrorResponse(error);
                    }
                    bus.post(error);
                })
        );
    }


    /* media API */

    /**
     * Call to Delete videos
     *
     * @param videoIds
     *            a comma separated list of videoIds to be deleted
     * @param responseListener
     *            The response listener that will receive the response when api call is finished
     * @param errorListener
     *            The error listener that will handle the error when something goes wrong
     */
    public void deleteVideos(String videoIds, Response.Listener<ResponseBase> responseListener, Response.ErrorListener errorListener) {
        addToRequestQueue(
                new DeleteVideosRequest(videoIds,
                    (ResponseBase response) -> {
                        if (responseListener != null) {
                            responseListener.onResponse(response);
                        }
                        bus.post(response);
                    },
                    (VolleyError error) -> {
                        if (errorListener != null) {
                            errorListener.onErrorResponse(error);
                        }
                        bus.post(new TypedApiError(error, DeleteVideosRequest.class));
                    }
                )
        );
    }

    /**
     * Call to Delete pictures
     *
     * @param pictureIds
     *            a comma separated list of pictureIds to be deleted
     * @param responseListener
     *            The response listener that will receive the response when api call is finished
     * @param errorListener
     *            The error listener that will handle the error when something goes wrong
     */
    public void deletePictures(String pictureIds, Response.Listener<ResponseBase> responseListener, Response.ErrorListener errorListener) {
        addToRequestQueue(
                new DeletePicturesRequest(pictureIds,
                    (ResponseBase response) -> {
                        if (responseListener != null) {
                            responseListener.onResponse(response);
                        }
                        bus.post(response);
                    },
                    (VolleyError error) -> {
                        if (errorListener != null) {
                            errorListener.onErrorResponse(error);
                        }
                        bus.post(new TypedApiError(error, DeletePicturesRequest.class));
                    }
                )
        );
    }

    /**
     * Report a picture or video being inappropriate or spammy.
     *
     * @param media The media element to report as inappropriate.
     * @param report A short text describing what is inappropriate or spammy.
     * @param responseListener Called when the request has finished.
     * @param errorListener
     */
    public void reportMediaElement(Medium media, String report, Response.Listener<GenericJSONDictionaryResponse> responseListener, Response.ErrorListener errorListener) {
        final int id = media.getId();

        Map<String, String> params = new HashMap<>();

        params.put("action", "report-media");

        if (media instanceof Video) {
            params.put("vid", Integer.valueOf(id).toString());
        } else {
            params.put("pid", Integer.valueOf(id).toString());
        }
        if (report != null && report.length() > 0) {
            params.put("rsn", report);
        }
        params.put("uid", Integer.valueOf(media.userID).toString());

        addToRequestQueue(
            new GenericJSONDictionaryRequest(ActionUrlString, params,
                                             responseListener, errorListener)
        );
    }

    /**
     * Call this to add or remove a medium from the users favorites.
     *
     * @param media
     * @param favorited
     * @param responseListener
     * @param errorListener
     */
    public void setMediaElementAsFavorite(Medium media, boolean favorited, final Response.Listener<Medium> responseListener, Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "favmedia");
        params.put((media instanceof Video) ? "vid" : "pid", Integer.valueOf(media.getId()).toString());
        params.put("do", favorited ? "add" : "remove");

        addToRequestQueue(new GenericJSONDictionaryRequest(ActionUrlString, params,
                        (GenericJSONDictionaryResponse response) -> {
                            // Only on success is isFavorite changed on the passed instance, and
                            // that same instance goes to the listener. A server error is turned
                            // into a VolleyError that carries the localized message.
                            if(!response.hasError()) {
                                media.isFavorite = favorited;
                                if (responseListener != null) {
                                    responseListener.onResponse(media);
                                }
                            } else {
                                if (errorListener != null) {
                                    errorListener.onErrorResponse(new VolleyError(response.error.getLocalizedMessage()));
                                }
                            }
                        }, errorListener));
    }

    /**
     * Call to move one or more media to a target folder
     *
     * @param pictureIds
     *            A comma separated list of picture ids to move. May be null.
     * @param videoIds
     *            A comma separated list of video ids to move. May be null.
     * @param targetFolderId
     *            The target folder.
     * @param responseListener
     *            The response listener that will receive the response when api call is finished
     * @param errorListener
     *            The error listener that will handle the error when something goes wrong
     */
    public void moveMedia(String pictureIds, String videoIds, String targetFolderId, Response.Listener<ResponseBase> responseListener, Response.ErrorListener errorListener) {
        addToRequestQueue(
                new MoveMediaRequest(pictureIds, videoIds, targetFolderId,
                    (ResponseBase response) -> {
                        if (responseListener != null) {
                            responseListener.onResponse(response);
                        }
                        bus.post(response);
                    },
                    (VolleyError error) -> {
                        if (errorListener != null) {
                            errorListener.onErrorResponse(error);
                        }
                        bus.post(new TypedApiError(error, MoveMediaRequest.class));
                    }
                )
        );
    }

    /**
     * Use photo as user's main profile picture
     *
     * @param pictureID
     *            a pictures ID to be set as new profile image
     * @param responseListener
     *            The response listener that will receive the response when api call is finished
     * @param errorListener
     *            The error listener that will handle the error when something goes wrong
     */
    public void usePhotoAsProfilePhoto(int pictureID, Response.Listener<UsePhotoAsProfilePhotoResponse> responseListener, Response.ErrorListener errorListener) {
        addToRequestQueue(
                new UsePhotoAsProfilePhotoRequest(pictureID,
                    (UsePhotoAsProfilePhotoResponse response) -> {
                        if (responseListener != null) {
                            responseListener.onResponse(response);
                        }
                        bus.post(response);

                        // We have changed our cached user data, so reload!
                        fetchUserData(null, null);
                    },
                    (VolleyError error) -> {
                        if (errorListener != null) {
                            errorListener.onErrorResponse(error);
                        }
                        bus.post(new TypedApiError(error, UsePhotoAsProfilePhotoResponse.class));
                    }
                )
        );
    }

    /**
     * Fetch a number of comments for a video.
     * @param video The video element to fetch comments for.
     * @param responseListener The listener that is notified about fetched comments. May be called with an empty or null array.
     * @param errorListener Error callback on problems.
     */
    public void fetchVideoComments(Video video, final Response.Listener<VideoComment[]> responseListener, Response.ErrorListener errorListener) {
        GsonRequest<CommentsForVideoResponse> request = new GsonRequest<>(
                SoldaDex.RES().getString(R.string.url_vids), Request.Method.POST,
                CommentsForVideoResponse.class,
                (CommentsForVideoResponse commentResponse) -> {
                    if (commentResponse.hasError() && errorListener != null) {
                        errorListener.onErrorResponse(new VolleyError(commentResponse.error));
                    }
                    responseListener.onResponse(commentResponse.comments);
                }, errorListener);
        // Comments are never served from the Volley cache, so each call reaches the server.
        request.setShouldCache(false);
        Map<String, String> params = request.getParams();

        params.put("query", "show");
        params.put("videoID", Integer.toString(video.vid));
        // The number of comments requested is fixed at 100.
        params.put("commentscount", Integer.toString(100));

        addToRequestQueue(request);
    }

    /**
     * Add a new comment to a video.
     * @param video The video element to add a comment to.
     * @param comment The comment text.
     * @param responseListener Called when the request finishes.
     */
    public void addVideoComment(Video video, String comment, final Response.Listener<VolleyError> responseListener) {
        // One callback serves both outcomes: null means success, a VolleyError means a server or
        // network error. The network path passes the error through by method reference.
        Map<String, String> params = new HashMap<>();
        params.put("action", "videocomment");
        params.put("do", "add");
        params.put("videoid", Integer.toString(video.vid));
        params.put("commenttext", comment);

        addToRequestQueue(new GenericJSONDictionaryRequest(ActionUrlString, params,
                        (GenericJSONDictionaryResponse response) ->
                        {
                            responseListener.onResponse(response.hasError() ? new VolleyError(response.error) : null);
                        },
                        responseListener::onResponse));
    }

    /**
     * Delete a previously added comment to a video.
     * @param video The video element the comment to delete belongs to.
     * @param commentId The numeric ID of the comment to delete.
     * @param responseListener The listener that is notified about a success or failure of the deletion.
     *                         If @p result is null, the deletion was successful.
     */
    public void deleteVideoComment(Video video, int commentId, final Response.Listener<VolleyError> responseListener) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "videocomment");
        params.put("do", "delete");
        params.put("videoid", Integer.toString(video.vid));
        params.put("commentid", Integer.toString(commentId));

        addToRequestQueue(new GenericJSONDictionaryRequest(ActionUrlString, params,
                response ->
                {
                    responseListener.onResponse(response.hasError() ? new VolleyError(response.error) : null);
                },
                responseListener::onResponse));
    }

    /**
     * Toggle whether a video should be commentable or not.
     * @param video The owned video in question.
     * @param isCommentable if @p true, the video will be commentable, if @p false, not.
     * @param responseListener The listener that notifies about success or failure.
     */
    public void setVideoCommentable(Video video, boolean isCommentable, final Response.Listener<VolleyError> responseListener) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "videocomment");
        params.put("videoid", Integer.toString(video.vid));
        // The commentable flag is sent as 1 for true and -2 for false.
        params.put("ica", Integer.toString(isCommentable ? 1 : -2));

        addToRequestQueue(new GenericJSONDictionaryRequest(ActionUrlString, params,
                response ->
                {
                    responseListener.onResponse(response.hasError() ? new VolleyError(response.error) : null);
                },
                responseListener::onResponse));
    }

    /**
     * Deliver almost all meaningful data to display a profile.
     *
     * @param nickname The nickname of the profile to display.
     * @param responseListener The listener that will receive the extracted data.
     * @param errorListener If null, errors are posted to the bus.
     */
    public void fetchProfileData(String nickname, final Response.Listener<ProfileData> responseListener, @Nullable Response.ErrorListener errorListener) {
        // Here the bus is posted before the listener. Errors go to the bus only when no
        // errorListener is given; a given errorListener replaces the bus post.
        addToRequestQueue(
                new ProfileDataRequest(nickname, HomepageInfoBlock.MOST,
                                       (ProfileData data) -> { bus.post(data); if (responseListener != null) {responseListener.onResponse(data); }},
                        // errorListener default handler calls bus
                                       errorListener==null?(error)->bus.post(new TypedApiError(error, ProfileData.class)):errorListener));
    }

    /**
     * Get entries of a profile guest book.
     *
     * @param nick Profile guest book to be fetched
     * @param offset First guest book entry index (zero-based) to be fetched
     * @param limit Maximum number of returned items (if available)
     * @param responseListener
     * @param errorListener
     */
    public void fetchGuestbookEntries(String nick, int offset, int limit, final Response.Listener<GuestbookData> responseListener, Response.ErrorListener errorListener) {
        addToRequestQueue(new GuestbookRequest(nick, offset, limit, responseListener, errorListener));
    }

    public void deleteGuestbookItems(List<GuestbookItem> selectedItems, final Response.Listener<List<GuestbookItem>> responseListener, Response.ErrorListener errorListener) {
        StringBuilder commaSeparatedIDs = new StringBuilder();

        // Ids are joined with commas and no spaces: items 3, 7 and 9 give "3,7,9". An empty list
        // sends "".
        for (GuestbookItem item : selectedItems) {
            if (commaSeparatedIDs.length() > 0) commaSeparatedIDs.append(",");
            commaSeparatedIDs.append(item.id);
        }
        Map<String, String> params = new HashMap<>();
        params.put("action", "gb-delete-entry");
        params.put("ids", commaSeparatedIDs.toString());

        addToRequestQueue(new GenericJSONDictionaryRequest(GuestbookUrlString, params, (GenericJSONDictionaryResponse response) -> {
            // A server error gives the listener null instead of the items, and errorListener is
            // not called for it.
            if (responseListener != null) responseListener.onResponse(response.hasError() ? null : selectedItems);
        }, errorListener));
    }

    /**
     * Add an entry on a guest book.
     *
     * @param entry The text of this guest book entry.
     * @param nickname Nickname of the profile on which's guest book you want to post an entry.
     * @param responseListener The listener that receives the entry after submission.
     * @param errorListener Called when failed.
     */
    public void postGuestbookItem(String entry, String nickname, final Response.Listener<GuestbookItem> responseListener, Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "gb-post-entry");
        params.put("tonick", nickname);
        params.put("post", entry);

        addToRequestQueue(new GenericJSONDictionaryRequest(GuestbookUrlString, params, (GenericJSONDictionaryResponse response) -> {
            // A server error is only shown as a Toast, and neither listener is called. On success
            // the item is parsed from the raw JSON, so responseListener must be non-null.
            if (response.hasError()) {
                Toast.makeText(SoldaDex.APP().getBaseContext(), response.error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            } else {
                GuestbookItem item = GSON.instance.fromJson(response.rawJson, GuestbookItem.class);
                responseListener.onResponse(item);
            }
        }, errorListener));
    }

    /**
     * Query the server for an auto-completed location by using the given @p query string.
     * @param query The query string for auto complete.
     * @param responseListener The listener that is called with the server response.
     * @param errorListener The error listener that is called with a volley error if an error occurred.
     */
    public void fetchGeoAutoComplete(String query, final Response.Listener<AutoCompleteResults> responseListener, Response.ErrorListener errorListener) {
        addToRequestQueue(
        new GeoAutoCompleteRequest(query,
            (AutoCompleteResults results) -> {
                bus.post(results);
                if (responseListener != null) {
                    responseListener.onResponse(results);
                }
            },
            // default errorListener is to signal events
            errorListener==null?(error)->bus.post(new TypedApiError(error, AutoCompleteResults.class)):errorListener));
    }

    /**
     * This differs from agreeTerms only in the extra true passed to AgreeTermsRequest.
     */
    public void disagreeTerms(String termsVersion, Response.Listener<ResponseBase> responseListener, Response.ErrorListener errorListener) {
        addToRequestQueue(
                new AgreeTermsRequest(termsVersion, true,
                    (ResponseBase response) -> {
                        if (responseListener != null) {
                            responseListener.onResponse(response);
                        }
                        bus.post(response);
                    },
                    (VolleyError error) -> {
                        if (errorListener != null) {
                            errorListener.onErrorResponse(error);
                        }
                        bus.post(new TypedApiError(error, AgreeTermsRequest.class));
                    }
                )
        );
    }

    public void agreeTerms(String termsVersion, Response.Listener<ResponseBase> responseListener, Response.ErrorListener errorListener) {
        addToRequestQueue(
                new AgreeTermsRequest(termsVersion,
                    (ResponseBase response) -> {
                        if (responseListener != null) {
                            responseListener.onResponse(response);
                        }
                        bus.post(response);
                    },
                    (VolleyError error) -> {
                        if (errorListener != null) {
                            errorListener.onErrorResponse(error);
                        }
                        bus.post(new TypedApiError(error, AgreeTermsRequest.class));
                    }
                )
        );
    }

    /**
     * Create a comment to a given Guest Book Entry.
     *
     * @param comment Comment text.
     * @param entry The guest book entry to which the comment refers.
     * @param responseListener The listener that receives the entry after submission.
     * @param errorListener Called when failed.
     */
     public void postGuestbookComment(String comment, GuestbookItem entry, final Response.Listener<GuestbookItem> responseListener, Response.ErrorListener errorListener) {
         Map<String, String> params = new HashMap<>();
         params.put("action", "gb-post-comment");
         params.put("id", Integer.valueOf(entry.id).toString());
         params.put("comment", comment);

         addToRequestQueue(new GenericJSONDictionaryRequest(GuestbookUrlString, params, (GenericJSONDictionaryResponse response) -> {
             if (response.hasError()) {
                 Toast.makeText(SoldaDex.APP().getBaseContext(), response.error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
             } else {
                 GuestbookItem item = GSON.instance.fromJson(response.rawJson, GuestbookItem.class);
                 responseListener.onResponse(item);
             }
         }, errorListener));
     }


    /**
     * Delete the comments of the given Guest Book Entries.
     *
     * @param selectedItems The Guest Book Entries where the attached comments should removed. On success their comments are cleared, too.
     * @param responseListener The listener informed about the deletion.
     * @param errorListener Called when failed.
     */
    public void deleteGuestbookComments(List<GuestbookItem> selectedItems, final Response.Listener<List<GuestbookItem>> responseListener, Response.ErrorListener errorListener) {
        StringBuilder commaSeparatedIDs = new StringBuilder();

        for (GuestbookItem item : selectedItems) {
            if (commaSeparatedIDs.length() > 0) commaSeparatedIDs.append(",");
            commaSeparatedIDs.append(item.id);
        }
        Map<String, String> params = new HashMap<>();
        params.put("action", "gb-delete-comment");
        params.put("ids", commaSeparatedIDs.toString());

        // With a null responseListener nothing happens at all. A server error is not reported, and
        // the items keep their comments.
        addToRequestQueue(new GenericJSONDictionaryRequest(GuestbookUrlString, params, (GenericJSONDictionaryResponse response) -> {
            if (responseListener != null) {
                if(response.hasError()) {
                    if(errorListener != null) {
                        errorListener.onErrorResponse(new VolleyError(response.error.getLocalizedMessage()));
                    }
                } else {
                    // Local comments are cleared only after the server has confirmed the deletion.
                    for(GuestbookItem item: selectedItems) item.comment = null;
                    responseListener.onResponse(selectedItems);
                }
            }

        }, errorListener));
    }


    /* person management */

    /**
     * Perform moderation on a given user.
     * @param action The action to perform.
     * @param pid The ID of the profile to take action on.
     * @param nickname The nickname of the profile to take action on.
     * @param message An optional message for the moderation. Can be null.
     * @param responseListener The listener that is notified about success or failure.
     * @param errorListener The error listener that is called if an error occurred.
     */
    public void manageUser(@Nullable UserManagmentAction action, @Nullable Integer pid, @Nullable String nickname, @Nullable String message, @Nullable final Response.Listener<UserManagmentResponse> responseListener, @Nullable Response.ErrorListener errorListener) {
        addToRequestQueue(new UserManagmentRequest(action, pid, nickname, message,
                (UserManagmentResponse response) -> {
                    if (responseListener != null) {
                        responseListener.onResponse(response);
                    }
                    bus.post(response);
                },
                (VolleyError error) -> {
                    if (errorListener != null) {
                        errorListener.onErrorResponse(error);
                    }
                    bus.post(new TypedApiError(error, UserManagmentResponse.class));
                }
        ));
    }

    /**
     * Perform an action on a given user's profile.
     * @param action The action to perform.
     * @param uid The ID of the profile to take action on.
     * @param responseListener The listener that is notified about success or failure.
     * @param errorListener The error listener that is called if an error occurred.
     */
    public void profileAction(@Nullable ProfileAction action, int uid, final Response.Listener<ProfileActionResponse> responseListener, @Nullable Response.ErrorListener errorListener) {
        addToRequestQueue(new ProfileActionRequest(action, uid,
                (ProfileActionResponse response) -> {
                    if (responseListener != null) {
                        responseListener.onResponse(response);
                    }
                    bus.post(response);
                },
                (VolleyError error) -> {
                    if (errorListener != null) {
                        errorListener.onErrorResponse(error);
                    }
                    bus.post(new TypedApiError(error, ProfileActionResponse.class));
                }
        ));
    }

    /**
     * Maps the "reportreasons" array of the response.
     */
    public class ReportReasonsResponse extends ResponseBase {
        @SerializedName("reportreasons")
        public ReportReason[] reportReasons;
    }

    public void fetchReportReasons( final Response.Listener<ReportReason[]> responseListener, @Nullable Response.ErrorListener errorListener) {
        GsonRequest<ReportReasonsResponse> request = new GsonRequest<>( SoldaDex.RES().getString(R.string.url_public), Request.Method.POST,
                ReportReasonsResponse.class,
                (ReportReasonsResponse response) -> {
                    if (response.hasError() && errorListener != null) {
                        errorListener.onErrorResponse(new VolleyError(response.error));
                    }
                    responseListener.onResponse(response.reportReasons);
                }, errorListener);

        // Unlike video comments, report reasons may be served from the Volley cache.
        request.setShouldCache(true);
        Map<String, String> params = request.getParams();
        params.put("action", "report");

        addToRequestQueue(request);
    }

    /**
     * Report a member profile or homepage.
     * @param pid User ID of the profile which is reported.
     * @param reasons The selected reasons.
     * @param comment Additional free-text comment.
     * @param callback Invoked after request is processed, with {@code null} on success or an error otherwise.
     */
    public void reportProfile(int pid, @NonNull ReportReason[] reasons, @Nullable String comment, Response.Listener<VolleyError> callback) {
        // Join reasons and optional comment into a single reason string.
        List<String> reasonID = new ArrayList<>();
        // Reason ids are joined with ", ", then the comment is appended the same way. Ids 2 and 5
        // with "spam" give "2, 5, spam". With no reasons, a comment alone gives ", spam".
        for (ReportReason reason : reasons) reasonID.add(Integer.toString(reason.id));
        String multipleReasons = TextUtils.join(", ", reasonID);
        if (comment != null && comment.length() > 0) {
            multipleReasons += ", " + comment;
        }

        Map<String, String> params = new HashMap<>();
        params.put("uid", Integer.toString(pid));
        params.put("action", "report-hp");
        params.put("rsn", multipleReasons);

        addToRequestQueue(new GenericJSONDictionaryRequest(ActionUrlString, params,
                (GenericJSONDictionaryResponse response) -> {
                    callback.onResponse(response.hasError() ? new VolleyError(response.error) : null);
                }, callback::onResponse));
    }


    /**
     * Call to report a single message as spam.
     * @param reportedMessageSpamID The ID of the reported message.
     * @param reportMessage A message describing the reason for the report.
     * @param responseListener The listener that is notified about success or failure.
     * @param errorListener The error listener that is called if an error occurred.
     */
    public void markSpam(Long reportedMessageSpamID, String reportMessage, final Response.Listener<ResponseBase> responseListener, Response.ErrorListener errorListener) {
        addToRequestQueue(
                new MessageSpamRequest(reportedMessageSpamID, reportMessage,
                    (ResponseBase response) -> {
                        if (responseListener != null) {
                            responseListener.onResponse(response);
                        }
                        bus.post(response);
                    },
                    (VolleyError error) -> {
                        if (errorListener != null) {
                            errorListener.onErrorResponse(error);
                        }
                        bus.post(new TypedApiError(error, MessageSpamRequest.class));
                    }
                )
        );
    }

    /**
     * Perform action on given message id.
     * @param action The action to perform.
     * @param messageId The id the action applies to.
     * @param duration A duration passed along with the action.
     * @param responseListener The listener that is notified about success or failure.
     * @param errorListener The error listener that is called if an error occurred.
     */
    public void messageAction(@Nullable MessageAction action, long messageId, int duration, final Response.Listener<MessageActionResponse> responseListener, Response.ErrorListener errorListener) {
        addToRequestQueue(
                        new MessageActionRequest(action, messageId, duration,
                                (MessageActionResponse response) -> {
                                    if (responseListener != null) {
                                        responseListener.onResponse(response);
                                    }
                                    bus.post(response);
                                },
                                (VolleyError error) -> {
                            if (errorListener != null) {
                                errorListener.onErrorResponse(error);
                            }
                            bus.post(new TypedApiError(error, MessageActionRequest.class));
                        }
                    )
        );
    }


    public void setLocation(String label, float latitude, float longitude, @Nullable Integer zoom, @Nullable String city,  @Nullable String zip, @Nullable String cc, @Nullable final Response.Listener<SetLocationResponse> responseListener, @Nullable Response.ErrorListener errorListener) {
        if(AppConfig.LOCSOUNDS) {
            Sounds.play(Sounds.soundIdNewPos);
        }

        ToastLog.d(LOGTAG,"setLocation: " + label + ": " + latitude + "; " + longitude);

        addToRequestQueue(
                new SetLocationRequest(label, latitude, longitude, zoom, city, zip, cc,
                           (SetLocationResponse response) -> {
                               if (responseListener != null) {
                                   responseListener.onResponse(response);
                               }
                               bus.post(response);
                             },
                           (VolleyError error) -> {
                               if (errorListener != null) {
                                   errorListener.onErrorResponse(error);
                               }
                               bus.post(new TypedApiError(error, SetLocationResponse.class));
                             }
                )
        );
    }

    //! Set a labelled location from an AugmentedLocation. Does nothing if it has no location.
    public void setLocation(String label, AugmentedLocation augLoc, final Response.Listener<AugmentedLocation> responseListener, Response.ErrorListener errorListener) {
        Location location = augLoc.location;
        Address address = augLoc.address;

        // Without a location nothing is sent, and no listener is ever called.
        if (location != null) {
            // Coordinates are narrowed from double to float, keeping about 7 significant digits.
            // The listener gets the same location and address, tagged with the pid from the
            // response.
            setLocation(label,
                    (float)location.getLatitude(), (float)location.getLongitude(),
                    SoldaDex.acc2Zoom(location.getAccuracy()),
                    augLoc.region(),
                    address != null ? address.getPostalCode() : null,
                    address != null ? address.getCountryCode() : null,
                    (response) -> {if (responseListener != null) responseListener.onResponse(new AugmentedLocation(augLoc.location, augLoc.address, response.pid));},
                    errorListener);
        }
    }

    /**
     * Get the current home location.
     */
    public void getHomeLocation(final Response.Listener<AugmentedLocation> responseListener, Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        params.put("act", "list");

        addToRequestQueue(
                new GenericJSONDictionaryRequest(PositionsUrlString, params,
                        (GenericJSONDictionaryResponse response) -> {
                            if (!response.hasError()) {
                                Map info = null;
                                int pid = -1;

                                // Identify current position and find pid of it.

                                List<Map> posList = (List<Map>)response.getDictionary().get("pos");
                                // Only the first entry flagged "cur" counts. Its id is read from
                                // "id", else from "pid". An entry with neither is logged and
                                // treated as no home location.
                                for (Map d : posList) {
                                    boolean isCurrent = (boolean)d.get("cur");
                                    if (isCurrent) {
                                        info = d;
                                        Object objId = d.get("id");             // The id may come as "id" or as "pid".
                                        if (objId == null) objId = d.get("pid");
                                        if (objId != null && objId instanceof Number) {
                                            pid = ((Number)objId).intValue();
                                        } else {
                                            Log.e("TyteAPI", "Bad location data. Locations are expected to have a id or pid attribute. Ignoring.");
                                            info = null;
                                        }
                                        break;
                                    }
                                }

                                // Create AugmentedLocation.

                                if (info != null) {
                                    // The result arrives asynchronously, after an address has been
                                    // looked up for these coordinates with zoom 19.0f.
                                    AugmentedLocation.createWithAddress(
                                            new LatLng((Double) info.get("lat"),
                                                       (Double) info.get("lon")),
                                            19.0f, pid,
                                            (loc) -> {responseListener.onResponse(loc);});
                                } else {
                                    // responseListener must be non-null. It gets null when no
                                    // current position exists.
                                    responseListener.onResponse(null);      // No home location set.
                                }
                            } else {
                                if (errorListener != null)
                                    errorListener.onErrorResponse(new VolleyError(response.error));
                            }
                        }, errorListener));
    }

    public void setHomeLocation(AugmentedLocation loc, final Response.Listener<AugmentedLocation> responseListener, Response.ErrorListener errorListener) {
        setLocation("userpos", loc, responseListener, errorListener);
    }

    /**
     * Remove current location from location database, wiping the (user-made) choice of a home location.
     */
    public void clearHomeLocation(final Response.Listener<Boolean> responseListener, Response.ErrorListener errorListener) {
        Map<String, String> params1 = new HashMap<>();
        params1.put("act", "list");

        // First list the positions, then delete the current one with a second request.

        addToRequestQueue(
                new GenericJSONDictionaryRequest(PositionsUrlString, params1,
                        (GenericJSONDictionaryResponse response1) -> {
                            if (!response1.hasError()) {
                                Integer pid = null;
                                Map info = null;

                                // Find info of current pos so we get the pos id.

                                List<Map> posList = (List<Map>)response1.getDictionary().get("pos");
                                for (Map d : posList) {
                                    boolean isCurrent = (boolean) d.get("cur");
                                    if (isCurrent) {
                                        info = d;
                                        break;
                                    }
                                }

                                // Delete pos if we have one.

                                if (info != null) {
                                    // Only "id" is read here, unlike getHomeLocation, so an entry
                                    // carrying just "pid" is reported as an error.
                                    Number id = ((Number) info.get("id"));
                                    if (id == null) {
                                        if (errorListener != null) errorListener.onErrorResponse(new VolleyError("Position has no ID!"));
                                        return;
                                    }
                                    pid = id.intValue();

                                    Map<String, String> params2 = new HashMap<>();
                                    params2.put("act", "delete");
                                    params2.put("id", pid.toString());

                                    // The delete is a second request that goes through the same
                                    // queue, so it is dropped if the session is suspended between
                                    // the two requests.
                                    addToRequestQueue(
                                            new GenericJSONDictionaryRequest(PositionsUrlString, params2,
                                                    (GenericJSONDictionaryResponse response2) -> {
                                                        if(response2.hasError()) {
                                                            if (errorListener != null)
                                                                errorListener.onErrorResponse(new VolleyError(response2.error));
                                                        } else {
                                                            if (responseListener != null) responseListener.onResponse(true);
                                                        }
                                                    },
                                                    errorListener));
                                } else {
                                    // Nothing to do, there is no home location.
                                    if (responseListener != null) responseListener.onResponse(false);
                                }
                            } else {
                                if (errorListener != null)
                                    errorListener.onErrorResponse(new VolleyError(response1.error));
                            }
                        }, errorListener));

    }


    /**
     * api version and general server warnings
     *
     * @param responseListener
     *            The response listener that will receive the response when api call is finished
     * @param errorListener
     *            The error listener that will handle the error when something goes wrong
     */
    public void fetchAppSettings(@Nullable final Response.Listener<AppSettingsResponse> responseListener, @Nullable Response.ErrorListener errorListener) {
        addToRequestQueue(
            new AppSettingsRequest(
                (AppSettingsResponse response) -> {
                    // A server-side error stores null as the current settings. Successful
                    // responses are not posted to the bus; only network errors are.
                    AppSettingsResponse.setCurrentAppSettings(response.hasError() ? null : response);
                    if (responseListener != null) {
                        responseListener.onResponse(response);
                    }
                },
                (VolleyError error) -> {
                    if (errorListener != null) {
                        errorListener.onErrorResponse(error);
                    }
                    bus.post(new TypedApiError(error, AppSettingsResponse.class));
                }
            )
        );
    }

    /**
     * Fetch the number of unread items in info bar.
     *
     * @param types The Types that should be fetched from the server
     * @param responseListener
     *            The response listener that will receive the response when api call is finished
     * @param errorListener
     *            The error listener that will handle the error when something goes wrong
     */
    public void getInfoBar(EnumSet<InfoBarRequest.Type> types, final Response.Listener<InfoBarEvent> responseListener, @Nullable Response.ErrorListener errorListener) {
        addToRequestQueue(
                new InfoBarRequest(types, null,
                    (InfoBarEvent response) -> {
                        if (responseListener != null) {
                            responseListener.onResponse(response);
                        }
                        bus.post(response);
                    },
                    (VolleyError error) -> {
                        if (errorListener != null) {
                            errorListener.onErrorResponse(error);
                        }
                        bus.post(new TypedApiError(error, InfoBarRequest.class));
                    }
                )
        );
    }

    /**
     * Reset the number of unread items in info bar.
     *
     * @param types The Types that should be reset on the server
     * @param responseListener The optional response listener that will receive the response when api call is finished
     * @param errorListener The optional error listener that will handle the error when something goes wrong
     */
    public void resetInfoBar(EnumSet<InfoBarRequest.Type> types, @Nullable Response.Listener<InfoBarEvent> responseListener, @Nullable Response.ErrorListener errorListener) {
        // Resetting never posts to the bus.
        addToRequestQueue(
                new InfoBarRequest(null, types,
                        (InfoBarEvent response) -> {
                            if (responseListener != null) {
                                responseListener.onResponse(response);
                            }
                        },
                        (VolleyError error) -> {
                            if (errorListener != null) {
                                errorListener.onErrorResponse(error);
                            }
                        }
                )
        );
    }



    /* toplist api */

    /**
     * Call to request a page of the top list from the server.
     *
     * @param page The page to fetch.
     * @param responseListener
     *            The response listener that will receive the response when api call is finished
     * @param errorListener
     *            The error listener that will handle the error when something goes wrong
     */
    public void toplistFetch(int page, final Response.Listener<TopListResponse> responseListener, @Nullable Response.ErrorListener errorListener) {
        addToRequestQueue(
                new TopListRequest(page,
                    (TopListResponse response) -> {
                        if (responseListener != null) {
                            responseListener.onResponse(response);
                        }
                        bus.post(response);
                    },
                    (VolleyError error) -> {
                        if (errorListener != null) {
                            errorListener.onErrorResponse(error);
                        }
                        bus.post(new TypedApiError(error, TopListResponse.class));
                    }
                )
        );
    }

    public void fetchPopupHtml(String name, final Response.Listener<String> responseListener, @Nullable Response.ErrorListener errorListener) {

        // Build request headers.

        HashMap headers = null;
        // Identity headers are added only while logged in. Otherwise the popup is requested
        // without extra headers.
        if (isUserLoggedIn()) {
            headers = new HashMap<String, String>() {{
                put("X-GR-NICK", SoldaDex.API().getUserData().nickname);
                put("X-GR-UID", String.valueOf(SoldaDex.API().getUserData().userID));
                put("X-GR-LANG", SoldaDex.API().getUserData().lang);
            }};
        }
        // Setup request.

        Request<?> request =
                new PopupRequest(name, headers,
                    (String response) -> { if (responseListener != null) responseListener.onResponse(response); },  // success callback
                    (VolleyError e) -> { if (errorListener != null) errorListener.onErrorResponse(e); });  // error callback

        // Perform network operation.

        addToRequestQueue(request);

    }

    public void fetchURLString(String url, final Response.Listener<String> responseListener, @Nullable Response.ErrorListener errorListener) {
        addToRequestQueue(
                    new TyteStringRequest(url,
                        (String response) -> {
                            if (responseListener != null) responseListener.onResponse(response);
                        },
                        (VolleyError e) -> {
                            if (errorListener != null) errorListener.onErrorResponse(e);
                        }
                    )
                );
    }

    public void fetchTermsOfService(final Response.Listener<String> responseListener, @Nullable Response.ErrorListener errorListener) {
        addToRequestQueue(
            new TyteStringRequest(SoldaDex.RES().getString(R.string.url_TOS),
                (String response) -> {
                    if (responseListener != null) {
                        responseListener.onResponse(response);
                    }
                },
                (VolleyError error) -> {
                    if (errorListener != null) {
                        errorListener.onErrorResponse(error);
                    }
                }
            )
        );
    }

    /**
     * Call to request newest notifications data.
     *
     * @param offset
     * @param responseListener
     *            The response listener that will receive the response when api call is finished
     * @param errorListener
     *            The error listener that will handle the error when something goes wrong
     */
    public void fetchNotifications(int offset, final Response.Listener<NotificationData> responseListener, @Nullable Response.ErrorListener errorListener) {
        addToRequestQueue(
                new NotificationRequest(offset, null, true,
                    (NotificationData response) -> {
                        if (responseListener != null) {
                            responseListener.onResponse(response);
                        }
                        bus.post(response);
                    },
                    (VolleyError error) -> {
                        if (errorListener != null) {
                            errorListener.onErrorResponse(error);
                        }
                        bus.post(new TypedApiError(error, NotificationData.class));
                    }
                )
        );
    }


    /**
     * Call to request shoutbox data. The result is posted to the bus.
     *
     * @param fetchAll
     *     Controls whether all shouts should be fetched or only newer ones
     */
    public void shoutboxFetch(Boolean fetchAll) {
        addToRequestQueue(
                new ShoutboxRequest(1, fetchAll, null, null, null,
                    (ShoutboxData response) -> {
                        // Tag the response with the action that produced it.
                        response.action = 1;
                        bus.post(response);
                    },
                    (VolleyError error) -> bus.post(error)
                )
            );
    }

    /**
     * Call to add a new shout on the server.
     *
     * @param text
     *     The text of the shout.
     * @param uid
     *     Optional user ID.
     * @param playedAt
     *     Optional value passed along with the shout.
     * @param responseListener
     *     The response listener that will receive the response when api call is finished. If null, the response is posted to the bus.
     * @param errorListener
     *     The error listener that will handle the error when something goes wrong. If null, the error is posted to the bus.
     */
    public void shoutboxAdd(String text, @Nullable Integer uid, @Nullable Integer playedAt, final Response.Listener<ShoutboxData> responseListener, @Nullable Response.ErrorListener errorListener) {
        addToRequestQueue(new ShoutboxRequest(2, null, text, uid, playedAt,
                (ShoutboxData response) -> {
                    // Tag the response with the action that produced it.
                    response.action = 2;

                    // Exactly one of the listener or the bus gets the result, never both. The same
                    // holds for errors.
                    if (responseListener != null) {
                        responseListener.onResponse(response);
                    } else {
                        bus.post(response);
                    }
                },
                (VolleyError error) -> {
                    if (errorListener != null) {
                        errorListener.onErrorResponse(error);
                    } else {
                        bus.post(error);
                    }
                }
        ));
    }

    /**
     * Call to delete a shout.
     *
     * @param rsid
     *     The ID of the shoutbox item to be deleted.
     */
    public void shoutboxDelete(Integer rsid) {
        addToRequestQueue(
                new ShoutboxRequest(3, null, null, rsid, null,
                    (ShoutboxData response) -> {
                        // Tag the response with the action that produced it.
                        response.action = 3;
                        bus.post(response);
                    },
                    (VolleyError error) -> bus.post(error)
                )
        );
    }



    /* Premium API */

    /**
     * Fetch the articles that are available for buying.
     *
     * @param forceLoading Passed to the request to force loading a fresh set of articles.
     * @param responseListener
     * @param errorListener
     */
    public void fetchPremiumArticles(boolean forceLoading, final Response.Listener<PaymentArticles> responseListener, Response.ErrorListener errorListener) {
        addToRequestQueue(
                new PremiumArticlesRequest( forceLoading,
                                            (PaymentArticles response) -> {
                                                if (responseListener != null) {
                                                    responseListener.onResponse(response);
                                                }
                                                bus.post(response);
                                            },
                                            (VolleyError error) -> {
                                                if (errorListener != null) {
                                                    errorListener.onErrorResponse(error);
                                                }
                                                bus.post(new TypedApiError(error, PaymentArticles.class));
                                            }));
    }

    /**
     * Fetch the premium related information.
     *
     * @param responseListener
     * @param errorListener
     */
    public void fetchPremiumStatus(boolean forceLoading ,
                                   final Response.Listener<PremiumStatus> responseListener,
                                   Response.ErrorListener errorListener) {
        addToRequestQueue(
                    new PremiumStatusRequest(forceLoading,
                                             (PremiumStatus response) -> {
                                                 if (responseListener != null) {
                                                     responseListener.onResponse(response);
                                                 }
                                                 bus.post(response);
                                             },
                                             (VolleyError error) -> {
                                                 if (errorListener != null) {
                                                     errorListener.onErrorResponse(error);
                                                 }
                                                 bus.post(new TypedApiError(error, PremiumStatus.class));
                                             }
                                  ));
    }

    // Device registration.

    /**
     * Register for receiving push messages.
     *
     * @param pushToken The push notification token to register at the server.
     * @param responseListener Called when registration was successful.
     * @param errorListener Called when a problem occured.
     */
    public void registerPushToken(String pushToken, final Response.Listener<ResponseBase> responseListener, Response.ErrorListener errorListener) {
        addToRequestQueue(
                new RegisterPushTokenRequest(pushToken,
                    (ResponseBase response) -> {
                        // Either the listener or the bus is notified, never both.
                        if (responseListener != null) {
                            responseListener.onResponse(response);
                        } else {
                            bus.post(response);
                        }
                    },
                    (VolleyError error) -> {
                        if (errorListener != null) {
                            errorListener.onErrorResponse(error);
                        } else {
                            bus.post(new TypedApiError(error, ResponseBase.class));
                        }
                    }
                )
        );
    }

    /* Online status */

    /**
     * Low level access to user status polling for other users.
     * Do not use this but getLastUserStatus() below, which internally calls this method.
     *
     * @param userId User ID of the user whos status is to be returned
     * @param responseListener
     * @param errorListener
     */
    public void getUserStatus(int userId, final Response.Listener<UserStatusResponse> responseListener, @Nullable Response.ErrorListener errorListener) {
        addToRequestQueue(new UserStatusRequest(userId,
                (UserStatusResponse response) -> {
                    // The timestamp is taken from the local clock when the answer arrives.
                    // getLastUserStatus compares it against its 60 s limit.
                    response.timestamp = System.currentTimeMillis();
                    if (responseListener != null) {
                        responseListener.onResponse(response);
                    }
                    bus.post(response);
                },
                (VolleyError error) -> {
                    if (errorListener != null) {
                        errorListener.onErrorResponse(error);
                    }
                    bus.post(new TypedApiError(error, UserStatusResponse.class));
                }
        ));
    }

    /*!
     * @brief Get a particular user's old status.
     *
     * This function calls getUserStatus() in background. On succes, the old result is replaced
     * with the latest one in cache.
     *
     * @param userID the user we're interested in
     *
     * @return the latest status of the requested user that we have.
     *
     * If no status info has been fetched yet, return a status response with OFFLINE
     */
    public UserStatusResponse getLastUserStatus(int userID) {

        // Cached statuses are refreshed at most once a minute per user. A caller always gets an
        // answer at once, and the fresh value only replaces the cache entry later.
        long msNow = System.currentTimeMillis();
        UserStatusResponse curResult = statusCache.get(userID);

        // Example: an entry stamped at t=0 is returned untouched at t=30 s. At t=61 s it is still
        // returned, but its stamp becomes 61 s and one refresh is fired.
        if (curResult == null || msNow - curResult.timestamp > 60000) {
            // We have stale data. Return the current one and schedule a refresh.

            if (curResult != null) {
                // Update the timestamp so no further refresh is fired within the next minute.
                curResult.timestamp = msNow;
            } else {
                // We must return a result no matter what, so make up one.
                // This placeholder also prevents firing multiple requests simultaneously.
                curResult = new UserStatusResponse();
                curResult.timestamp = msNow;
                curResult.userID = userID;
                curResult.onlineStatus = OnlineStatus.OFFLINE;
                // The OFFLINE placeholder is cached at once, so repeated calls before the first
                // answer do not fire more requests. If the request fails, the placeholder stays
                // until it goes stale.
                statusCache.put(userID, curResult);
            }

            getUserStatus(userID,
                          (UserStatusResponse response) -> { statusCache.put(userID, response); },
                          null);
        }
        return curResult;
    }


    /**
     * These URLs are read from resources once: the static ones when the class is initialised, the
     * guestbook one when the instance is built. The resources must therefore be reachable by then,
     * and later changes are not picked up.
     */
    final String GuestbookUrlString = SoldaDex.RES().getString(R.string.url_guestbook);
    static final String ProfileSettingsUrlString = SoldaDex.RES().getString(R.string.url_profile_settings);
    static final String LogoutUrlString = SoldaDex.RES().getString(R.string.url_logout);
    static final String RegUrlString = SoldaDex.RES().getString(R.string.url_reg_api);
    static final String MediaRatingUrlString = SoldaDex.RES().getString(R.string.url_media_rating_api);
    static final String MediaUrlString = SoldaDex.RES().getString(R.string.url_medialist);
    static final String ActionUrlString = SoldaDex.RES().getString(R.string.url_action);
    static final String PositionsUrlString = SoldaDex.RES().getString(R.string.url_positions_api);
    /**
     * Each request is tried once with a 60000 ms (60 s) timeout: zero retries, and backoff
     * multiplier 1 so the timeout never grows.
     */
    private final RetryPolicy retryPolicy = new DefaultRetryPolicy(60000, 0, 1);
    private final RequestQueue requestQueue;     // volley task queue

    private Set<String> invalidatedProfiles;

    /**
     * Holds at most 40 users: the default sizeOf counts each entry as 1, and the least recently
     * used entry is evicted first.
     */
    LruCache<Integer, UserStatusResponse> statusCache = new LruCache<Integer, UserStatusResponse>(40);

    /**
     * Set once in the constructor and used for stream connect and disconnect and for starting
     * activities.
     */
    SoldaDex app;        // This is the SoldaDex that has injected us.
    Bus bus;            // we're a listener.
    Resources res;

    LazyHeaders glideHeaders;

    /**
     * Only the image bounds are decoded (inJustDecodeBounds), so no pixel memory is allocated.
     * This returns the larger of width and height, or 0 if the URI cannot be opened. If the bounds
     * cannot be decoded, both outputs stay -1, so the image is not resized.
     */
    private int imageMaxExtent(Uri uri) {
        BitmapFactory.Options dimensions = new BitmapFactory.Options();
        dimensions.inJustDecodeBounds = true;

        InputStream strm;
        try {
            strm = SoldaDex.APP().getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException xcpt) {
            return 0;
        }
        BitmapFactory.decodeStream(strm, null, dimensions);
        try { strm.close(); } catch (IOException ignored) { }
        return Math.max(dimensions.outWidth, dimensions.outHeight);
    }

    /**
     * This blocks on Glide's get(), so it must run off the main thread, as uploadMedia does.
     * fitCenter into 1200x1200 keeps the aspect ratio: a 4000x3000 photo becomes 1200x900. The
     * result is JPEG at quality 50.
     */
    private InputStream resizeImage(Uri uri) throws Exception {
        Bitmap image = GlideApp.with(SoldaDex.APP())
                .asBitmap()
                .load(uri)
                .fitCenter()                             // Don't want any tricky cropping.
                .override(1200, 1200)
                .submit(1200, 1200)
                .get();

        ByteArrayOutputStream blob = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 50, blob);

        InputStream strm = new ByteArrayInputStream(blob.toByteArray());
        // The input stream holds its own copy of the bytes, so resetting the output buffer does
        // not affect what is uploaded.
        blob.reset();
        return strm;
    }

    /**
     * Upload media to the server.
     *
     * @param uri The URI of the media to upload.
     * @param type The type of the uri. At the moment, only JPEG and MP4 are supported.
     * @param mode The privacy mode to use.
     * @param shout Passed as a flag in the upload URL.
     * @param listener A handler that receives progress updates on the upload.
     */
    public void uploadMedia(@NonNull Uri uri, MediaType type, PrivacyMode mode, boolean shout, UploadListener listener) {

        // The upload runs on a background executor because it blocks on the network and, for large
        // photos, on Glide. It uses its own HttpURLConnection, not the Volley queue, so it is
        // neither dropped while suspended nor cancelled by cancelAllRequests. Listener callbacks
        // are posted back to the UI thread.
        AsyncTask.execute( () -> {
            String url = String.format(SoldaDex.RES().getString(R.string.url_upload), type == MediaType.PHOTO ? "pic" : "vid", shout ? 1 : 0, mode.value, 300, 300);
            url = constructAbsoluteUrl(url);

            InputStream image = null;
            HttpURLConnection conn = null;

            // fileSize is the size of the original content and may be -1 when unknown. Progress
            // totals therefore need not match the bytes actually sent after a photo has been
            // recompressed.
            long fileSize = getUriFileSize(uri);

            try {
                if (type == MediaType.PHOTO) {
                    try {
                        // Only photos whose larger side exceeds 1200 px are recompressed. A failed
                        // resize is logged and the original content is uploaded instead. Videos
                        // are always sent unchanged.
                        int imageSize = imageMaxExtent(uri);
                        if (imageSize > 1200) {
                            image = resizeImage(uri);
                        }
                    } catch (Exception xcpt) {
                        Log.e(LOGTAG, xcpt.toString());
                    }
                }
                if (image == null) {
                    try {
                        image = SoldaDex.APP().getContentResolver().openInputStream(uri);
                    } catch (FileNotFoundException xcpt) {
                        DebugUtils.reportBug(xcpt.toString());
                    }
                }

                conn = (HttpURLConnection)(new URL(url)).openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);

                // Chunked streaming, with chunks of MaxBufferSize (4096 bytes), lets the body go
                // out as it is written instead of being buffered whole to compute a
                // Content-Length.
                conn.setChunkedStreamingMode(MaxBufferSize);
                conn.setRequestMethod("POST");

                // This connection does not use the Volley HTTP stack, so the app's stored cookies
                // are copied by hand into one Cookie header, as "name=value" pairs joined by ";".
                // With no cookies, no header is set.
                List<Cookie> cookies = SoldaDex.APP().getCookies();
                StringBuffer buff = new StringBuffer();
                if (cookies.size() > 0) {
                    for(Cookie c : cookies) {
                        if(buff.length() > 0) buff.append(";");
                        buff.append(c.name() + "=" + c.value());
                    }
                    conn.setRequestProperty("Cookie", (buff.toString()));
                }

                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Content-Type", mimeType);

                DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                // Multipart layout: "--" + boundary + CRLF, the part headers, an empty line, the
                // raw bytes, CRLF, then "--" + boundary + "--" + CRLF to close.
                out.writeBytes(twoHyphens + boundary + lineEnd);

                // The file name is always "file.jpg" or "file.mp4", whatever the source name was.
                // The content type follows the media type alone.
                out.writeBytes("Content-Disposition: form-data; name=\"uplfile\";filename=\"file" + (type==MediaType.PHOTO ? ".jpg" : ".mp4") + "\"" + lineEnd);
                out.writeBytes("Content-Type: " + (type == MediaType.PHOTO ? "image/jpeg" : "video/mp4") + lineEnd);

                out.writeBytes(lineEnd);

                int bytesAvailable = image.available();
                Log.i(LOGTAG, "image bytes: "+bytesAvailable);
                // available() may be 0 for a stream that still has bytes (a pipe, a provider), so
                // every read asks for a whole chunk.
                byte[] buffer = new byte[MaxBufferSize];
                int bytesRead = image.read(buffer, 0, MaxBufferSize);
                long numBytesUploaded = 0;
                // The loop ends when read returns -1 at the end of the stream. Progress is reported
                // after each chunk of at most 4096 bytes is written.
                while (bytesRead > 0) {
                    try {
                        try {
                            out.write(buffer, 0, bytesRead);
                            numBytesUploaded += bytesRead;
                            final long numFinalBytesUploaded = numBytesUploaded;
                            UIHelper.runOnUIThread(() -> listener.onUploadProgressed(uri, numFinalBytesUploaded, fileSize));
                        }
                        catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            UIHelper.runOnUIThread(() -> listener.onUploadFinished(uri, null, e));
                            return;
                        }
                        bytesRead = image.read(buffer, 0, MaxBufferSize);
                    } catch (Exception e) {
                        // Report the failure and stop: the body is not closed, so the server gets
                        // no partial file.
                        UIHelper.runOnUIThread(() -> listener.onUploadFinished(uri, null, new Error(e)));
                        return;
                    }
                }

                out.writeBytes(lineEnd);
                out.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
                out.close();

                int serverResponse = conn.getResponseCode();
                String serverResponseMessage = conn.getResponseMessage();

                // Any status outside 200..299 is reported as an Error that carries the code and
                // message. The body is only read and parsed as an UploadResponse on a 2xx status.
                if(serverResponse < 200 || serverResponse >= 300) {
                    UIHelper.runOnUIThread(() -> listener.onUploadFinished(uri, null, new Error("Upload server responded with Code: " + serverResponse + " and message '" + serverResponseMessage + "'.")));
                } else {
                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line;
                    StringBuilder responseString = new StringBuilder();
                    while ((line = rd.readLine()) != null) {
                        responseString.append(line);
                    }
                    final UploadResponse response = GSON.instance.fromJson(responseString.toString(), UploadResponse.class);

                    UIHelper.runOnUIThread(() -> listener.onUploadFinished(uri, response, null));
                }
            } catch (Exception e) {
                e.printStackTrace();
                UIHelper.runOnUIThread(() -> listener.onUploadFinished(uri, null, new Error(e)));
            } finally {
                // On every path the source and the connection are released here.
                try { if (image != null) image.close(); } catch (IOException ignored) { }
                if (conn != null) conn.disconnect();
            }
        });
    }

    /**
     * Returns -1 when the URI cannot be opened or read. AssetFileDescriptor.getLength() can itself
     * return UNKNOWN_LENGTH (-1).
     */
    private long getUriFileSize(@NonNull Uri uri) {
        long fileSize = -1;
        try {
            AssetFileDescriptor fileDescriptor = SoldaDex.APP().getContentResolver().openAssetFileDescriptor(uri, "r");
            fileSize = fileDescriptor.getLength();
            fileDescriptor.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileSize;
    }

    /**
     * Sends the chat typing indication.
     *
     * @param ichat The indication value to send.
     * @param responseListener Called when the call has been received by the server.
     * @param errorListener Called on error.
     */
    public void chatType(int ichat, final Response.Listener<ResponseBase> responseListener, @Nullable Response.ErrorListener errorListener) {
        addToRequestQueue(
                new ChatTypeRequest(ichat,
                    (ResponseBase response) -> {
                        if (responseListener != null) {
                            responseListener.onResponse(response);
                        }
                        bus.post(response);
                    },
                    (VolleyError error) -> {
                        if (errorListener != null) {
                            errorListener.onErrorResponse(error);
                        }
                        bus.post(new TypedApiError(error, ChatTypeRequest.class));
                    }
                )
        );
    }

    /**
     * Call to make an action on the Chat-Messages.
     * @param action The action to make on the message.
     * @param uid The user ID the message belongs to.
     * @param entryId The ID of the chat entry the action refers to.
     * @param responseListener The listener that is called on answer.
     * @param errorListener The error listener that is called on error.
     */
    public void chatAction(@Nullable ChatAction action, int uid, long entryId, @Nullable Response.Listener<ChatActionResponse> responseListener, @Nullable Response.ErrorListener errorListener) {
        addToRequestQueue(
                new ChatActionRequest(action, uid, entryId,
                        (ChatActionResponse response) -> {
                            if (responseListener != null) {
                                responseListener.onResponse(response);
                            }
                            bus.post(response);
                        },
                        (VolleyError error) -> {
                            if (errorListener != null) {
                                errorListener.onErrorResponse(error);
                            }
                            bus.post(new TypedApiError(error, ChatActionResponse.class));
                        }
                )
        );
    }

    /**
     * Call this to send a fetch request to retrieve a list of conversations with the
     * latest messages being exchanged.
     *
     * @param responseListener
     * @param errorListener
     */
    public void fetchMessagecenterConversations(@Nullable MessagecenterFilter messagecenterFilter, @Nullable MessagecenterSortBy sortFilter,
                                                final Response.Listener<MessagecenterConversations> responseListener, @Nullable Response.ErrorListener errorListener) {
        // Up to 120 conversations are requested. The request filter is copied onto the result, and
        // nothing is posted to the bus. responseListener must be non-null.
        MessagecenterRequest request = new MessagecenterRequest(
            messagecenterFilter, sortFilter, 120, // fetch count
            null,
            (MessagecenterConversations result) -> {
                // Communicate the request filter back to the conversations.
                result.requestFilter = messagecenterFilter;
                responseListener.onResponse(result);
            }, errorListener);

        addToRequestQueue(request);
    }

    public void deleteChatConversation(MessagecenterConversation messagecenterConversation, boolean deleteAllMessages, Response.Listener<GenericJSONDictionaryResponse> responseListener, Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "convdelete");
        params.put("delall", deleteAllMessages ? "1" : "0");
        // Both the user id and the nickname of the other profile are sent.
        params.put("uid", Integer.valueOf(messagecenterConversation.coprofile.userID).toString());
        params.put("nickname", messagecenterConversation.coprofile.nickname);

        addToRequestQueue(
                new GenericJSONDictionaryRequest(ActionUrlString, params,
                        responseListener, errorListener));
    }

    /**
     * Fetch a chat history (multiple pages)
     *
     * @param corid
     *            The ID of the chat history.
     * @param fetchCnt
     *            The number of messages to fetch.
     * @param responseListener
     *            The listener that receives the chatview data when a response is received.
     * @param errorListener
     *            The error listener that handles any error.
     */
    public void fetchPagedChat(int corid, @Nullable ChatFilter filter, int fetchCnt,
                               @Nullable Long fetchUntil, final Response.Listener<ChatResponse> responseListener,
                               @Nullable Response.ErrorListener errorListener) {
        addToRequestQueue(
            new ChatRequest(corid, filter, fetchCnt, null, fetchUntil, false, null, null, null, null, null, null, null, null,
                (ChatResponse response) -> {
                    if (responseListener != null) {
                        responseListener.onResponse(response);
                    }
                    bus.post(response);
                },
                (VolleyError error) -> {
                    if (errorListener != null) {
                        errorListener.onErrorResponse(error);
                    }
                    bus.post(new TypedApiError(error, ChatResponse.class));
                }
            )
        );
    }

    /**
     * Fetch new chat messages of a chat/conversation.
     * @param corid The ID of the conversation.
     * @param fetchCnt The number of messages to fetch.
     * @param fetchSince Only messages newer than this are requested.
     * @param responseListener The listener that is called once the response is received.
     * @param errorListener The listener that is called on any error.
     */
    public void fetchNewChat(int corid, @Nullable ChatFilter filter, int fetchCnt, long fetchSince,
                             final Response.Listener<ChatResponse> responseListener, @Nullable Response.ErrorListener errorListener) {
        addToRequestQueue(
            new ChatRequest(corid, filter, fetchCnt, fetchSince, null, false, null, null, null, null, null, null, null, null,
                (ChatResponse response) -> {
                    if (responseListener != null) {
                        responseListener.onResponse(response);
                    }
                    bus.post(response);
                },
                (VolleyError error) -> {
                    if (errorListener != null) {
                        errorListener.onErrorResponse(error);
                    }
                    bus.post(new TypedApiError(error, ChatResponse.class));
                }
            )
        );
    }

    /**
     * Call to send messages.
     * @param corid The ID of the conversation.
     * @param chattext The plain text of the message.
     * @param chatisprivate The private flag of the message.
     * @param chatrecipient The recipient, may be null.
     * @param chatquote Reference to a quoted chat entry, may be null.
     * @param chatmedia Attached media reference, may be null.
     * @param chatmediatype The type of the attached media, may be null.
     * @param chatlatitude Latitude of your position, may be null.
     * @param chatlongitude Longitude of your position, may be null.
     * @param responseListener The listener that is called once the response is received.
     * @param errorListener The listener that is called on any error.
     */
    public void postChat(int corid, String chattext, boolean chatisprivate, @Nullable String chatrecipient,
                         @Nullable String chatquote, @Nullable String chatmedia, @Nullable String chatmediatype,
                         @Nullable Integer chatlatitude, @Nullable Integer chatlongitude,
                         final Response.Listener<ChatResponse> responseListener,
                         @Nullable Response.ErrorListener errorListener ) {
        ChatRequest chatRequest = new ChatRequest(corid, null, null, null, null, null, chattext, chatisprivate, chatrecipient, chatquote, chatmedia, chatmediatype, chatlatitude, chatlongitude,
                (ChatResponse response) -> {
                    if (responseListener != null) {
                        responseListener.onResponse(response);
                    }
                    bus.post(response);
                },
                (VolleyError error) -> {
                    if (errorListener != null) {
                        errorListener.onErrorResponse(error);
                    }
                    bus.post(new TypedApiError(error, ChatResponse.class));
                }
        );
        addToRequestQueue(chatRequest);
    }

    /**
     * Posting a Purchase to tyte server.
     * Errors are posted to the bus and trigger a refresh of the premium status.
     *
     * @param article      Article object from Tyte server.
     * @param purchase     Google Play Billing Purchase object. Contains purchase details.
     * @param listener     Triggered on success.
     */
    public void postPurchase(PaymentArticle article, Purchase purchase,
                             Response.Listener<PremiumPurchasedResponse> listener ) {
        // On any error, the error is posted to the bus and the premium status is fetched again,
        // this listener being used for that refresh as well.
        Response.ErrorListener errorListener =
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    TyteApi.this.bus.post(error);
                    // We may have wrong premium data available so refresh.
                    TyteApi.this.fetchPremiumStatus(true, null, this);
                }
            };

        // Remember whether the user had premium before this purchase.
        final boolean userHadPremiumAtPurchase = getUserData().userHasPremium();

        addToRequestQueue(
                        new PremiumPurchasedRequest( article, purchase,
                                (PremiumPurchasedResponse response) -> {
                                    // hadPremium records the state from before the purchase, not
                                    // the state after it.
                                    response.hadPremium = userHadPremiumAtPurchase;

                                    // After the purchase acknowledgement, refresh premium status and user data.
                                    fetchPremiumStatus(true ,
                                                       premium -> fetchUserData(user -> {
                                                                                  bus.post(response); // emit PremiumPurchasedResponse
                                                                                  bus.post(premium); }, // emit premium
                                                                                errorListener),
                                                       errorListener);

                                    if (listener != null)  {
                                        listener.onResponse(response);
                                    }
                                    bus.post(response);
                                },
                                (VolleyError error) -> {
                                    errorListener.onErrorResponse(error); }
                        ));
    }

    public void pagePics(Map<String, String> params, int sort, int page, final Response.Listener<PicSearchResponse> responseListener, Response.ErrorListener errorListener) {
        addToRequestQueue(
                new PicSearchRequest(params, sort, page,
                        (PicSearchResponse response) -> {
                            bus.post(response);
                            if (responseListener != null) {
                                responseListener.onResponse(response);
                            }
                        },
                        (VolleyError error) -> {
                            bus.post(new TypedApiError(error, PicSearchResponse.class));
                            Log.e(LOGTAG, error.toString());
                            if (errorListener != null) {
                                errorListener.onErrorResponse(error);
                            }
                        }
                )
        );
    }

    public void pageVids(Map<String, String> params, int sort, int page, final Response.Listener<VidSearchResponse> responseListener, Response.ErrorListener errorListener) {
        addToRequestQueue(
                new VidSearchRequest(params, sort, page,
                        (VidSearchResponse response) -> {
                            bus.post(response);
                            if (responseListener != null) {
                                responseListener.onResponse(response);
                            }
                        },
                        (VolleyError error) -> {
                            bus.post(new TypedApiError(error, VidSearchResponse.class));
                            if (errorListener != null) {
                                errorListener.onErrorResponse(error);
                            }
                        }
                )
        );
    }

    public void findProfiles(Map<String, String> params, int sortOrder, int page, String tag, final Response.Listener<UserListData> responseListener, Response.ErrorListener errorListener) {
        Log.d(LOGTAG, "findProfiles : page " + page + " of " + tag);
        addToRequestQueue(
                new UserSearchRequest(params, sortOrder, page,
                        (UserListData data) -> {
                            // Searches around a position get short distances shown.
                            if (params.containsKey("lat")) {
                                // Results of a search around a position, marked by a "lat" key,
                                // get short distances shown for every item.
                                for (ProfileListItem item : data.users) item.secureShortDistance = true;
                            }
                            // The tag is attached so bus subscribers can match results to the
                            // search that asked for them.
                            data.tag = tag;
                            bus.post(data);
                            if (responseListener != null) {
                                responseListener.onResponse(data);
                            }
                        },
                        (VolleyError error) -> {
                            bus.post(new TypedApiError(error, UserListData.class));
                            if (errorListener != null) {
                                errorListener.onErrorResponse(error);
                            }
                        }
                )
        );
    }

    public void getUserMedia(final Response.Listener<UserMediaResponse> responseListener, Response.ErrorListener errorListener) {
        addToRequestQueue(
                new UserMediaRequest(
                        (UserMediaResponse response) -> {
                            if (responseListener != null) {
                                responseListener.onResponse(response);
                            }
                            bus.post(response);
                        },
                        (VolleyError error) -> {
                            if (errorListener != null) {
                                errorListener.onErrorResponse(error);
                            }
                            bus.post(new TypedApiError(error, UserMediaResponse.class));
                        }
                )
        );
    }

    public void fetchUserMediaList(int userId, Integer folderId, int offset, int limit,
                                   final Response.Listener<UserMediaListResponse> responseListener, Response.ErrorListener errorListener) {
        addToRequestQueue(
                new UserMediaListRequest(userId, folderId, offset, limit,
                        (UserMediaListResponse response) -> {
                            if (responseListener != null) {
                                responseListener.onResponse(response);
                            }
                            bus.post(response);
                        },
                        (VolleyError error) -> {
                            if (errorListener != null) {
                                errorListener.onErrorResponse(error);
                            }
                            bus.post(new TypedApiError(error, UserMediaListResponse.class));
                        }
                )
        );
    }

    //! Returns the stored online status, or OFFLINE if none is stored.
    public OnlineStatus getStatus() {
        // Missing stored status reads as OFFLINE.
        OnlineStatus status = ProfilePrefs.get().getOnlineStatus();
        return status == null ? OnlineStatus.OFFLINE : status;
    }

    public void setStatus(OnlineStatus status) {
        addToRequestQueue(
                new SetStatusRequest(status,
                        (SetStatusResponse response) -> {
                            // The status is stored and posted only when the server accepted it.
                            // The posted value is the one the server returned, not the one
                            // requested.
                            if (!response.hasError()) {
                                ProfilePrefs.get().setOnlineStatus(response.status);
                                bus.post(response.status);
                            }
                        },
                        (VolleyError error) -> bus.post(new TypedApiError(error, SetStatusResponse.class))
                )
        );
    }

    //! This sets the cropped image. If the url is empty, nothing is set.
    public void setCircleImage(Context context, ImageView imageView, Size size, String picUrl, int picWidth, int picHeight, boolean explicit, boolean showExplicit) {

        // Glide refuses to start a load for a destroyed Activity, so those calls return early.
        if (context instanceof Activity && ((Activity) context).isDestroyed()) {
            return;
        }

        // Explicit content the user has not chosen to see gets the explicit drawable instead. An
        // empty URL leaves the view unchanged.
        if (explicit && !showExplicit) {
            GlideApp.with(context)
                    .load(R.drawable.explicit)
                    .circleCrop()
                    .into(imageView);
        } else if (!TextUtils.isEmpty(picUrl)) {
            GlideUrl url = new GlideUrl(getPicUrl(size, picUrl, picWidth, picHeight), glideHeaders);

            GlideApp.with(context)                          // This represents the calling activity so image loading is paused if the activity is in the background.
                    .load(url)
                    .circleCrop()
                    .dontAnimate()
                    .into(imageView);
        }
    }

    //! Set an image with error-View drawables for when sth goes wrong.
    public void setImage(Context context, ImageView imageView, Size size, String picUrl, int picWidth, int picHeight, boolean explicit, boolean showExplicit) {
        if (context instanceof Activity && ((Activity) context).isDestroyed()) {
            return;
        }

        // Here a null URL also shows the explicit drawable, while an empty string leaves the view
        // unchanged.
        if(picUrl == null || (explicit && !showExplicit)) {
            GlideApp.with(context)
                    .load(R.drawable.explicit)
                    .into(imageView);
        } else if (!TextUtils.isEmpty(picUrl)) {
            GlideUrl url = new GlideUrl(getPicUrl(size, picUrl, picWidth, picHeight), glideHeaders);

            GlideApp.with(context)                          // This represents the calling activity so image loading is paused if the activity is in the background.
                    .load(url)
                    .error(R.drawable.loaderror)
                    .placeholder(R.drawable.placeholder)
                    .transition(DrawableTransitionOptions.withCrossFade(200))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            ToastLog.e("GlideRequest", e.toString() + "\n" + model.toString());
                            // Returning false lets Glide go on to show the error drawable after
                            // logging.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(imageView);
        }
    }


    /**
     * The URL is loaded as given: no size substitution and no User-Agent header.
     */
    public void setImage(Context context, ImageView imageView, String url) {
        if (context instanceof Activity && ((Activity) context).isDestroyed()) {
            return;
        }

        if (TextUtils.isEmpty(url)) {
            return;
        }
        GlideApp.with(context)                          // This represents the calling activity so image loading is paused if the activity is in the background.
            .load(url)
            .error(R.drawable.loaderror)
            .placeholder(R.drawable.placeholder)
            .transition(DrawableTransitionOptions.withCrossFade(200))
            .into(imageView);
    }

    public void clearImage(Context context, ImageView imageView) {
        GlideApp.with(context).clear(imageView);
    }

    /**
     * Passing 0 for the source size makes the full box size be requested.
     */
    public GlideUrl getGlideUrl(Size size, String picUrl) {
        return new GlideUrl(getPicUrl(size, picUrl, 0, 0), glideHeaders);
    }

    /**
     * Small, Big and Huge map to 212, 640 and 1200 px square boxes. Any other value falls back to
     * the Big box.
     */
    public String getPicUrl(Size size, String picUrl, int picWidth, int picHeight) {
        switch (size) {
            case Small:
                return getPicUrl(picUrl, 212, 212, picWidth, picHeight);
            case Big:
                return getPicUrl(picUrl, 640, 640, picWidth, picHeight);
            case Huge:
                return getPicUrl(picUrl, 1200, 1200, picWidth, picHeight);
            default:
                return getPicUrl(picUrl, 640, 640, picWidth, picHeight);
        }
    }

    /**
     * Fits the source size into the box, rounding down with integer math, and never scales up: a
     * source inside the box keeps its own size. Example: 2400x1600 into 640x640 gives height
     * 1600*640/2400 = 426, then width 2400*426/1600 = 639, so 639x426; a taller source is fitted
     * by its height alone: 1600x2400 gives 426x640. A width or height of 0 or less leaves the box
     * size as is.
     */
    public String getPicUrl(String pictureUrl, int maxWidth, int maxHeight, int sourceWidth, int sourceHeight) {

        if (sourceWidth > 0 && sourceHeight > 0) {
            if (sourceWidth > maxWidth || sourceHeight > maxHeight) {
                if (sourceWidth > maxWidth && sourceWidth*maxHeight >= sourceHeight*maxWidth) {
                    maxHeight = sourceHeight*maxWidth / sourceWidth;
                }
                if (sourceHeight > maxHeight){
                    maxWidth = sourceWidth*maxHeight / sourceHeight;
                }
            } else {
                maxWidth = sourceWidth;
                maxHeight = sourceHeight;
            }
        }

        return getPicUrl(pictureUrl, maxWidth, maxHeight);
    }

    /**
     * Every "-w-" and "-h-" in the URL is replaced by the numbers, so "pic_-w-x-h-.jpg" with 212,
     * 212 becomes "pic_212x212.jpg". A URL without the placeholders is returned unchanged, and
     * null yields "".
     */
    public String getPicUrl(String pictureUrl, int width, int height) {
        if (pictureUrl == null) return "";
        String widthDefault = "-w-";
        String heightDefault = "-h-";

        return pictureUrl.replace(widthDefault, Integer.toString(width)).replace(heightDefault, Integer.toString(height));
    }

    /* Constants */

    //! Multipart upload constants.
    static final String twoHyphens = "--";
    static final String lineEnd = "\r\n";
    /**
     * The boundary is fixed once per process, when the class is initialised. mimeType embeds the
     * same value, so the Content-Type header and the body separators always agree.
     */
    static final String boundary =  "tyteclient-" + System.currentTimeMillis();
    static final String mimeType = "multipart/form-data;boundary=" + boundary;
    /**
     * 4 KiB: used both as the read buffer size and as the chunk length for streaming.
     */
    static final int MaxBufferSize = 1024 * 4;

    /**
     * Holds the "comments" array of a video comments response, which may be missing.
     */
    public class CommentsForVideoResponse extends ResponseBase {
        public VideoComment[] comments;
    }

}
