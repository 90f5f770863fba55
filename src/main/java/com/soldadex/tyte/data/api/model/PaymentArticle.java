package com.soldadex.tyte.data.api.model;

//! A premium article that can be bought in the Play store.
public class PaymentArticle {

    public int id;

    public String playstoreProductID;

    //! Name and price as the payment screen lists them.
    public String name;

    public String price;
}
