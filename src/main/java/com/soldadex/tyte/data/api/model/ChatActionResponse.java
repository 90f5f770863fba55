/*
 * Answer to TyteApi.chatAction, with no fields beyond ResponseBase.
 */
package com.soldadex.tyte.data.api.model;

public class ChatActionResponse extends ResponseBase {
}
