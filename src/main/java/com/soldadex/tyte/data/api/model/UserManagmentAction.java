/*
 * Covers the note, blocking, media requests and favorites, mostly as pairs that set and remove.
 */
package com.soldadex.tyte.data.api.model;

//! Action of TyteApi.manageUser.
public enum UserManagmentAction {
    NOTE,
    BLOCK,
    BLOCK_REMOVE,
    MEDIAREQUEST,
    MEDIAREQUEST_REMOVE,
    MEDIAREQUEST_ALLOW,
    MEDIAREQUEST_DISSALLOW,
    FAVORITE_SET,
    FAVORITE_REMOVE,
    FAVORIT_OTHER_REMOVE
}
