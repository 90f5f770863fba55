package com.soldadex.tyte.data.api.model;

//! Whether the user has premium, and until when.
public class PremiumStatus extends ResponseBase {

    public boolean premium;

    //! End of the premium time in seconds since 1970; in the past without premium.
    public long premiumUntil;

    //! PaymentArticle id of the premium bought; 0 without premium.
    public int article;
}
