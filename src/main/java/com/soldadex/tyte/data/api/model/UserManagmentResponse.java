/*
 * Answer to a user management action; it carries only the error part of ResponseBase.
 */
package com.soldadex.tyte.data.api.model;

public class UserManagmentResponse extends ResponseBase {
}
