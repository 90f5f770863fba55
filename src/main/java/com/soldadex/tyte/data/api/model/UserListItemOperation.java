package com.soldadex.tyte.data.api.model;

import com.android.volley.VolleyError;

/**
 * An action offered on a profile of a list (the long-click menu of a grid cell). It is not
 * Serializable: ProfileListParameters keeps these in a transient list.
 */
public class UserListItemOperation {

    /**
     * What the operation did to the profile: Modified replaces the list entry, Deleted removes it.
     */
    public enum Result {
        Unchanged,
        Modified,
        Deleted
    }

    public interface Callback {
        /**
         * @param modifiedProfile the profile that replaces the entry when result is Modified
         * @param error null on success
         */
        void onProfileProcessed(ProfileListItem modifiedProfile, Result result, VolleyError error);
    }

    public interface Operation {
        void processProfile(ProfileListItem profile, Callback callback);
    }

    /** Menu title of the operation. */
    public final String title;

    public final Operation operation;

    public UserListItemOperation(String title, Operation operation) {
        this.title = title;
        this.operation = operation;
    }
}
