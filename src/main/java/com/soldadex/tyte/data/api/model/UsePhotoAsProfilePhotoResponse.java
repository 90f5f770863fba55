/*
 * Answer to using a photo as the profile photo; only its error part matters.
 */
package com.soldadex.tyte.data.api.model;

public class UsePhotoAsProfilePhotoResponse extends ResponseBase {
}
