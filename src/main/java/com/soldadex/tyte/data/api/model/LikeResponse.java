/*
 * Answer to a like; it carries only the error part of ResponseBase.
 */
package com.soldadex.tyte.data.api.model;

public class LikeResponse extends ResponseBase {
}
