/*
 * Server answer that lists the premium articles that can be bought.
 */
package com.soldadex.tyte.data.api.model;

public class PaymentArticles extends ResponseBase {

    public PaymentArticle[] articles;
}
