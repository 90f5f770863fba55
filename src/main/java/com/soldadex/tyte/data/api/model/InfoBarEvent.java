package com.soldadex.tyte.data.api.model;

/**
 * The counts of unread items in the info bar, one per InfoBarRequest.Type; null for an excluded type.
 */
public class InfoBarEvent extends ResponseBase {

    public Integer visits;

    public Integer messages;

    public Integer releases;

    public Integer favorites;

    public Integer smileys;

    public Integer hots;
}
