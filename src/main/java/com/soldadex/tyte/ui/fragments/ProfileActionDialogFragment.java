/*
 * Shows a dialog of actions the user can take on another profile: smiley, boner and cover toggles,
 * a private note, media request and grant, favorite, ignore or block, and report. newInstance
 * passes the nickname and explicit media count through the arguments, which are restored in
 * onCreate and again from saved state, while the ProfileData object is handed over directly. When
 * that object is absent, render fetches the profile by nickname and hides the actions until the
 * profile arrives. Each click handler calls the API and, on success, either updates local flags
 * and renders again, reloads the profile, or closes the dialog. render is the one method that maps
 * the profile status and the local flags onto labels, icons and enabled states.
 */
package com.soldadex.tyte.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.model.ProfileAction;
import com.soldadex.tyte.data.api.model.ProfileData;
import com.soldadex.tyte.data.api.model.ReportReason;
import com.soldadex.tyte.data.api.model.ResponseError;
import com.soldadex.tyte.data.api.model.UserManagmentAction;
import com.soldadex.tyte.ui.actions.ShowPaymentAction;
import com.soldadex.tyte.utils.UIHelper;

import java8.util.function.Consumer;

public class ProfileActionDialogFragment extends DialogFragment {

    @BindView(R.id.actionsview)
    LinearLayout actionsView;
    @BindView(R.id.cover)
    TextView cover;
    @BindView(R.id.boner)
    TextView boner;
    @BindView(R.id.smiley)
    TextView smiley;
    @BindView(R.id.mymedia)
    TextView mymedia;
    @BindView(R.id.fav)
    TextView fav;
    @BindView(R.id.hismedia)
    TextView hismedia;
    @BindView(R.id.note)
    TextView note;
    @BindView(R.id.ignore)
    TextView ignore;
    @BindView(R.id.ignore_or_report)
    TextView ignoreOrReport;
    @BindView(R.id.premium_arch)
    RelativeLayout premiumArchView;

    /**
     * These three flags start false for every new instance and are never read from the profile, so
     * they only reflect set or delete calls that succeeded while this dialog was open.
     */
    boolean hasSmiley = false;
    boolean hasDicky = false;
    boolean tracksCovered = false;

    /**
     * Number of the other user's explicit media items; it decides whether the media-request button
     * can be enabled and fills the "##" placeholder in its label.
     */
    int explicitMediaCount;

    /**
     * Set only by newInstance or by a finished fetch, and not saved to the Bundle, so it is null
     * after the fragment is recreated until loadProfileDetails refills it.
     */
    ProfileData profileDetails;
    String nickname;

    /**
     * details must be non-null, because its nickname is read straight away; the same profile
     * object is kept by reference as profileDetails, so render can draw at once without a network
     * call.
     */
    public static ProfileActionDialogFragment newInstance(ProfileData details, int explicitMediaCount) {
        ProfileActionDialogFragment result = new ProfileActionDialogFragment();
        Bundle args = new Bundle();
        args.putString("nickname", details.summary.nickname);
        args.putInt("explicitMediaCount", explicitMediaCount);
        result.setArguments(args);
        result.profileDetails = details;
        result.explicitMediaCount = explicitMediaCount;
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        nickname = args.getString("nickname");
        explicitMediaCount = args.getInt("explicitMediaCount");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // requestFeature has to run before the dialog content is set, so the title bar is removed
        // before the layout is inflated.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        View v = inflater.inflate(R.layout.dialog_profile_actions, container);
        ButterKnife.bind(this, v);

        // Values from a saved state replace the ones read from the arguments in onCreate.
        if (savedInstanceState != null) {
            nickname = savedInstanceState.getString("nickname");
            explicitMediaCount = savedInstanceState.getInt("explicitMediaCount");
        }

        Window dialogWindow = getDialog().getWindow();
        if (dialogWindow != null) {
            // A transparent window background leaves only the layout's own background visible
            // around the actions.
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // render may find no profile yet; in that case it starts a fetch and leaves the actions
        // invisible.
        render();
        return v;
    }

    /**
     * Static, so it is shared by every instance in the process: while one fetch is running, any
     * further call from any dialog does nothing and gets no callback of its own.
     */
    static boolean isLoadingProfileDetails;
    void loadProfileDetails() {
        if (!isLoadingProfileDetails) {
            isLoadingProfileDetails = true;
            // Both callbacks clear the flag first. A result carrying an error closes the dialog
            // quietly, a network failure shows a toast and then closes it, and a good result is
            // stored and rendered.
            SoldaDex.API().fetchProfileData(nickname, result -> {
                isLoadingProfileDetails = false;
                if (result.hasError()) {
                    dismiss();
                    return;
                }
                profileDetails = result;
                render();
            }, error -> {
                isLoadingProfileDetails = false;
                Toast.makeText(SoldaDex.APP(), R.string.network_error, Toast.LENGTH_SHORT).show();
                dismiss();
            });
        }
    }

    /**
     * Returns null and starts a fetch when no profile is held; render runs again once the fetch
     * completes, so callers simply stop on null.
     */
    ProfileData getProfileDetails() {
        if (profileDetails == null) {
            loadProfileDetails();
            return null;
        }
        return profileDetails;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("nickname", nickname);
        outState.putInt("explicitMediaCount", explicitMediaCount);
    }

    /**
     * Fills every action button from the profile status and the local flags; it runs on view
     * creation, after each successful toggle, and after every reload of the profile.
     */
    void render() {
        ProfileData myProfileDetails = getProfileDetails();
        // INVISIBLE rather than GONE keeps the space of the action area, so the dialog does not
        // change size when the data arrives.
        if (myProfileDetails == null) { actionsView.setVisibility(View.INVISIBLE); return; }
        actionsView.setVisibility(View.VISIBLE);

        smiley.setText(hasSmiley ? R.string.action_smiley_on : R.string.action_smiley_off);
        smiley.setCompoundDrawablesWithIntrinsicBounds(0, hasSmiley ? R.drawable.action_smiley_on : R.drawable.action_smiley_off, 0, 0);

        boner.setText(hasDicky ? R.string.action_boner_on : R.string.action_boner_off);
        boner.setCompoundDrawablesWithIntrinsicBounds(0, hasDicky ? R.drawable.action_hot_on : R.drawable.action_hot_off, 0, 0);

        cover.setText(tracksCovered ? R.string.action_cover_on : R.string.action_cover_off);
        cover.setCompoundDrawablesWithIntrinsicBounds(0, tracksCovered ? R.drawable.action_invisible_on : R.drawable.action_invisible_off, 0, 0);

        // The note button shows its "on" state whenever the plain note text is non-empty; a null
        // note counts as empty through TextUtils.isEmpty.
        note.setText(TextUtils.isEmpty(myProfileDetails.status.noteplain) ? R.string.action_notes_off : R.string.action_notes_on);
        note.setCompoundDrawablesWithIntrinsicBounds(0, TextUtils.isEmpty(myProfileDetails.status.noteplain) ? R.drawable.action_notes_off : R.drawable.action_notes_on, 0, 0);

        // When both users have favorited each other, both media buttons are disabled below.
        boolean isMutualFavorite = myProfileDetails.status.isFavorite && myProfileDetails.status.isFavoriteOf;
        boolean hasUnlockedMedia = explicitMediaCount>0;
        boolean btnEnable;

        // Example: state 0 with explicitMediaCount 3 and no mutual favorite puts "3" in place of
        // "##" and enables the button. With a count of 0 the button stays disabled. States -1 and
        // 2 always disable it, and any other value disables it without changing its text or icon.
        switch (myProfileDetails.status.mediaRequestState) {
            case -1:
                hismedia.setText(R.string.action_hismedia_denied);
                hismedia.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.action_media_denied, 0, 0);
                btnEnable = false;
                break;
            case 0:
                String countstr = SoldaDex.RES().getString(R.string.action_hismedia_none);
                countstr = countstr.replace("##", "" + explicitMediaCount);
                hismedia.setText(countstr);
                hismedia.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.action_media_request, 0, 0);
                btnEnable = hasUnlockedMedia && !isMutualFavorite;
                break;
            case 1:
                hismedia.setText(R.string.action_hismedia_requested);
                hismedia.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.action_media_wait, 0, 0);
                btnEnable = hasUnlockedMedia && !isMutualFavorite;
                break;
            case 2:
                hismedia.setText(R.string.action_hismedia_allowed);
                hismedia.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.action_media_allowed, 0, 0);
                btnEnable = false;
                break;
            default:
                btnEnable = false;
        }
        hismedia.setEnabled(btnEnable);
        // Disabled buttons are both recolored and faded to 40% opacity, so their look follows the
        // same btnEnable value that sets the enabled state.
        hismedia.setTextColor(ContextCompat.getColor(SoldaDex.APP(), btnEnable ? R.color.dawn : R.color.cloudy));
        hismedia.setAlpha(btnEnable ? 1f : 0.4f);

        // btnEnable is reset for the grant button. Values outside -2..2 match no case, which
        // leaves the text and icon unchanged and the enabled state at !isMutualFavorite.
        btnEnable = !isMutualFavorite;
        switch (myProfileDetails.status.mediaGrantState) {
            case -2:
                mymedia.setText(R.string.action_mymedia_none);
                mymedia.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.action_media_allow, 0, 0);
                btnEnable = false;
                break;
            case -1:
                mymedia.setEnabled(false);
                mymedia.setText(R.string.action_mymedia_denied);
                mymedia.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.action_media_denied, 0, 0);
                break;
            case 0:
                mymedia.setText(R.string.action_mymedia_none);
                mymedia.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.action_media_allow, 0, 0);
                btnEnable = !isMutualFavorite;
                break;
            case 1:
                mymedia.setText(R.string.action_mymedia_requested);
                mymedia.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.action_media_requested, 0, 0);
                btnEnable = !isMutualFavorite;
                break;
            case 2:
                mymedia.setText(R.string.action_mymedia_allowed);
                mymedia.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.action_media_allowed, 0, 0);
                btnEnable = !isMutualFavorite;
        }
        mymedia.setEnabled(btnEnable);
        mymedia.setTextColor(ContextCompat.getColor(SoldaDex.APP(), btnEnable ? R.color.dawn : R.color.cloudy));
        mymedia.setAlpha(btnEnable ? 1f : 0.4f);

        if (myProfileDetails.status.isFavorite) {
            if (myProfileDetails.status.isFavoriteOf) {
                fav.setText(R.string.action_fav_remove_friend);
                fav.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.action_fav_both, 0, 0);
            } else {
                fav.setText(R.string.action_fav_remove_favorite);
                fav.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.action_fav_mine, 0, 0);
            }
        } else {
            if (myProfileDetails.status.isFavoriteOf) {
                fav.setText(R.string.action_fav_follow_reject);
                fav.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.action_fav_his, 0, 0);
            } else {
                fav.setText(R.string.action_fav_follow);
                fav.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.action_fav_none, 0, 0);
            }
        }

        // ignoreOrReport and ignore both follow isIgnored. While ignored they share the same
        // "block on" label and icon; otherwise ignoreOrReport offers the combined block-or-report
        // choice.
        ignoreOrReport.setText(myProfileDetails.status.isIgnored ? R.string.action_block_on : R.string.action_ignore_or_report);
        ignoreOrReport.setCompoundDrawablesWithIntrinsicBounds(0, myProfileDetails.status.isIgnored ? R.drawable.action_ignore_on : R.drawable.action_ignore_off, 0, 0);

        ignore.setText(!myProfileDetails.status.isIgnored ? R.string.action_block_off : R.string.action_block_on);
        ignore.setCompoundDrawablesWithIntrinsicBounds(0, !myProfileDetails.status.isIgnored ? R.drawable.action_ignore_off : R.drawable.action_ignore_on, 0, 0);

        boolean hasPremium = myProfileDetails.summary.hasPremium();
        // The premium arch shows only when the profile both has premium and asks for the premium
        // logo to be shown.
        premiumArchView.setVisibility(myProfileDetails.summary.showPremiumLogo && hasPremium ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns false only for error number 0, which callers treat as success. 600 closes the dialog
     * without a message. Any other number returns true and shows the server's message, but only
     * while an activity with resources is attached.
     */
    boolean handleAPIError(ResponseError error){
        switch (error.number){
            case 0:
                return false;
            case 600:
                dismiss();
                return true;
            default:
                if (getActivity()!=null && getActivity().getResources()!=null){
                    Toast.makeText(SoldaDex.APP(), error.message, Toast.LENGTH_SHORT).show();
                }
                return true;
        }
    }

    /**
     * The field is copied to a local so the uid used belongs to the profile seen at click time.
     * The current flag picks set or delete, and the flag flips only after the server accepts the
     * change. No failure callback is passed, so network errors give no feedback here.
     */
    @OnClick(R.id.smiley)
    public void smiley(){
        ProfileData myProfileDetails = profileDetails;
        if (myProfileDetails==null) return;

        if (!hasSmiley){
            SoldaDex.API().profileAction(ProfileAction.SMILEY_SET, myProfileDetails.summary.uid, result -> {
                if (!handleAPIError(result.error)){
                    hasSmiley = true;
                    Toast.makeText(SoldaDex.APP(), result.msg, Toast.LENGTH_SHORT).show();
                    render();
                }
            }, null);
        } else {
            SoldaDex.API().profileAction(ProfileAction.SMILEY_DEL, myProfileDetails.summary.uid, result -> {
                if (!handleAPIError(result.error)){
                    hasSmiley = false;
                    Toast.makeText(SoldaDex.APP(), result.msg, Toast.LENGTH_SHORT).show();
                    render();
                }
            }, null);
        }
    }

    @OnClick(R.id.boner)
    public void boner(){
        ProfileData myProfileDetails = profileDetails;
        if (myProfileDetails==null) return;

        if (!hasDicky){
            SoldaDex.API().profileAction(ProfileAction.DICKY_SET, myProfileDetails.summary.uid, result -> {
                if (!handleAPIError(result.error)){
                    hasDicky = true;
                    Toast.makeText(SoldaDex.APP(), result.msg, Toast.LENGTH_SHORT).show();
                    render();
                }
            }, null);
        } else {
            SoldaDex.API().profileAction(ProfileAction.DICKY_DEL, myProfileDetails.summary.uid, result -> {
                if (!handleAPIError(result.error)){
                    hasDicky = false;
                    Toast.makeText(SoldaDex.APP(), result.msg, Toast.LENGTH_SHORT).show();
                    render();
                }
            }, null);
        }
    }

    /**
     * Cover can only be set from this dialog; once tracksCovered is true, a tap sends nothing.
     */
    @OnClick(R.id.cover)
    public void cover(){
        ProfileData myProfileDetails = profileDetails;
        if (myProfileDetails==null) return;

        if (!tracksCovered) {
            SoldaDex.API().profileAction(ProfileAction.COVER_SET, myProfileDetails.summary.uid, result -> {
                if (!handleAPIError(result.error)){
                    tracksCovered = true;
                    Toast.makeText(SoldaDex.APP(), result.msg, Toast.LENGTH_SHORT).show();
                    render();
                }
            }, null);
        }
    }

    @OnClick(R.id.note)
    public void note(){
        ProfileData myProfileDetails = profileDetails;
        if (myProfileDetails==null) return;

        // Users without premium do not get the note editor: the dialog closes and a payment prompt
        // keyed "profileNotes" is posted instead.
        if (!SoldaDex.API().getUserData().userHasPremium()) {
            dismiss();
            ShowPaymentAction.post("profileNotes", SoldaDex.RES().getString(R.string.notes_premium_head), SoldaDex.RES().getString(R.string.notes_premium_text));
            return;
        }

        // The current note is prefilled. A null result from the prompt ends the flow without a
        // call, while any other text, including empty text, is sent as the new note.
        UIHelper.prompt(getActivity(), SoldaDex.RES().getString(R.string.notes_title), SoldaDex.RES().getString(R.string.notes_okButton),
                profileDetails.status.noteplain, 5, 250,
                result -> {
                    if (result==null) return;
                    // On success the new note is stored locally and the note button is redrawn.
                    // The error callback also stores the note locally and redraws, with a network
                    // error toast, so the button then shows the edited text even though the call
                    // did not succeed.
                    SoldaDex.API().manageUser(UserManagmentAction.NOTE, profileDetails.summary.uid, nickname, result, profile -> {
                        if (profile.hasError()){
                            Toast.makeText(SoldaDex.APP(), profile.error.message, Toast.LENGTH_SHORT).show();
                        } else {
                            profileDetails.status.noteplain = result;
                            render();
                        }
                    }, err -> {
                        profileDetails.status.noteplain = result;
                        Toast.makeText(SoldaDex.APP(), R.string.network_error_1_unkown, Toast.LENGTH_SHORT).show();
                        render();
                    });
                }
        );
    }

    /**
     * Shared path for the server-side user actions. BLOCK backs out of the host activity and
     * closes the dialog, because the blocked profile should no longer be shown; every other action
     * refetches the profile so render reflects the server's new status. The old profile stays on
     * screen until the fetch returns.
     */
    void performUserManagementAction(UserManagmentAction action){
        ProfileData myProfileDetails = profileDetails;
        if (myProfileDetails==null) return;

        SoldaDex.API().manageUser(action, myProfileDetails.summary.uid, null, null, result -> {
            if (!handleAPIError(result.error)){
                if (action == UserManagmentAction.BLOCK){
                    Activity activity = getActivity();
                    if (activity!=null)activity.onBackPressed();
                    dismiss();
                } else {
                    loadProfileDetails();
                }
            }
        } , null);
    }

    /**
     * Already-allowed (2) and denied (-1) requests cannot be changed from here. State 0 sends a
     * new request, and any other state, such as 1 (requested), withdraws it.
     */
    @OnClick(R.id.hismedia)
    public void hismedia(){
        if (profileDetails==null) return;
        if (profileDetails.status.mediaRequestState==2) return;
        if (profileDetails.status.mediaRequestState==-1) return;
        performUserManagementAction(profileDetails.status.mediaRequestState==0 ? UserManagmentAction.MEDIAREQUEST : UserManagmentAction.MEDIAREQUEST_REMOVE);
    }

    /**
     * Only grant state 2 withdraws access; every other value, including ones not listed, sends an
     * allow.
     */
    @OnClick(R.id.mymedia)
    public void mymedia(){
        if (profileDetails==null) return;
        UserManagmentAction action = UserManagmentAction.MEDIAREQUEST_ALLOW;
        switch (profileDetails.status.mediaGrantState) {
            case -2:
            case -1:
            case 0:
            case 1:
                action = UserManagmentAction.MEDIAREQUEST_ALLOW;
                break;
            case 2:
                action = UserManagmentAction.MEDIAREQUEST_DISSALLOW;
                break;
        }
        performUserManagementAction(action);
    }

    @OnClick(R.id.fav)
    public void fav(){
        if (profileDetails==null) return;
        // When the other user has favorited this one but not the reverse, a chooser opens: item 0
        // favorites them back and item 1 removes their favorite. Any other index returns without a
        // call. In all other cases the tap simply toggles this user's own favorite.
        if (!profileDetails.status.isFavorite && profileDetails.status.isFavoriteOf) {
            AlertDialog.Builder userActionDialog = new AlertDialog.Builder(getActivity());
            userActionDialog.setItems(R.array.favorite_options, (dialog, which) -> {
                UserManagmentAction action = UserManagmentAction.FAVORITE_SET;
                switch (which) {
                    case 0:
                        action = UserManagmentAction.FAVORITE_SET;
                        break;
                    case 1:
                        action = UserManagmentAction.FAVORIT_OTHER_REMOVE;
                        break;
                    default:
                        return;
                }
                performUserManagementAction(action);
            });
            userActionDialog.setNegativeButton(R.string.cancel, null);
            userActionDialog.create().show();
        } else {
            performUserManagementAction(profileDetails.status.isFavorite ? UserManagmentAction.FAVORITE_REMOVE : UserManagmentAction.FAVORITE_SET);
        }
    }

    @OnClick(R.id.ignore)
    public void ignore(){
        if (profileDetails==null) return;
        // Toggles the block directly with no confirmation, unlike ignoreOrReport, which asks
        // first.
        performUserManagementAction(profileDetails.status.isIgnored ? UserManagmentAction.BLOCK_REMOVE : UserManagmentAction.BLOCK);
    }

    @OnClick(R.id.ignore_or_report)
    public void ignoreOrReport() {
        if (profileDetails == null) return;
        boolean isBlocked = profileDetails.status.isIgnored;

        // A profile that is not blocked gets a two-button alert, block or report; an already
        // blocked profile is unblocked at once.
        if (!isBlocked) {
            UIHelper.alert(getActivity(), 0, getString(R.string.block_or_report_title), null,
                    getString(R.string.action_block_off), (dialog, whichButton) -> {
                        performUserManagementAction(UserManagmentAction.BLOCK);
                    }, getString(R.string.report_button_title), (choiceDialog, whichButton) -> {
                        // Reasons are fetched fresh each time the report button is used. A null
                        // description becomes an empty entry, so the list indices stay aligned
                        // with the reasons array.
                        SoldaDex.API().fetchReportReasons(reasons -> {
                            AlertDialog.Builder reportDialog = new AlertDialog.Builder(getActivity());
                            SparseBooleanArray selectedReasons = new SparseBooleanArray();
                            String[] reasonsDescription = new String[reasons.length];
                            int i = 0;
                            for (ReportReason reason : reasons) {
                                String description = reason.reasonDescription;
                                reasonsDescription[i++] = description != null ? description : "";
                            }
                            // Only checked indices are kept, and unchecking deletes the entry, so
                            // the size of the sparse array always equals the number of checked
                            // reasons.
                            reportDialog.setMultiChoiceItems(reasonsDescription, null, (dialog, which, isChecked) -> {
                                if (isChecked) selectedReasons.put(which, true);
                                else selectedReasons.delete(which);
                            });

                            reportDialog.setPositiveButton(R.string.report_button_title, (dialog, w) -> {
                                int selectedReasonsSize = selectedReasons.size();
                                ReportReason[] selectedReasonsArray = new ReportReason[selectedReasonsSize];
                                int c = 0;
                                // Walks the reasons in list order and copies the checked ones.
                                // Example: checking 2 and then 0 yields [reasons[0], reasons[2]]
                                // with a size of 2. With nothing checked the array is empty.
                                for (int x = 0; x < reasons.length; x++) {
                                    if (selectedReasons.get(x)) selectedReasonsArray[c++] = reasons[x];
                                }

                                // A comment is asked for as soon as any selected reason requires
                                // one.
                                boolean isCommentRequired = false;
                                for (int y = 0; y < selectedReasonsSize; y++) {
                                    if (selectedReasonsArray[y].isCommentRequired) {
                                        isCommentRequired = true;
                                        break;
                                    }
                                }

                                // The uid is read once here, so the lambda below sends it even if
                                // profileDetails changes before the user finishes the comment.
                                int uid = profileDetails.summary.getUserID();
                                // Sends the report and closes the dialog straight away without
                                // waiting for the reply; the callback later shows a success toast
                                // when e is null and the error's localized message otherwise.
                                Consumer<String> reporter = (comment) -> {
                                    SoldaDex.API().reportProfile(uid, selectedReasonsArray, comment,e -> {
                                        if (e==null) {
                                            Toast.makeText(SoldaDex.APP(), SoldaDex.APP().getString(R.string.report_success_message), Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(SoldaDex.APP(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    dismiss();
                                };
                                if (isCommentRequired) {
                                    UIHelper.prompt(getActivity(), getString(R.string.report_enter_comment_title), getString(R.string.report_button_title), "",
                                            4, 512, result -> {
                                                // A null result ends the flow without a report.
                                                // Empty text shows a "too short" toast and sends
                                                // nothing, so the report only goes out with a
                                                // comment of at least one character.
                                                if (result == null) return;
                                                if (result.length() > 0) reporter.accept(result);
                                                else Toast.makeText(SoldaDex.APP(), SoldaDex.APP().getString(R.string.report_comment_too_short_error), Toast.LENGTH_SHORT).show();
                                            });
                                } else {
                                    reporter.accept(null);
                                }
                            });
                            reportDialog.setTitle(R.string.report_profile_title);
                            // Cancelling the reason list closes this action dialog as well, not
                            // only the list.
                            reportDialog.setNegativeButton(R.string.cancel, (dialog, p) -> {
                                dismiss();
                            });
                            reportDialog.show();
                        }, null);

                    }, null, null);
        } else {
            performUserManagementAction(UserManagmentAction.BLOCK_REMOVE);
        }
    }

    @OnClick(R.id.done)
    public void done(){
        dismiss();
    }
}
