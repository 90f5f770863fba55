/*
 * Lists the premium articles fetched from the server and starts a Google Play Billing purchase for
 * the one that is tapped. The line showing the premium state is drawn when the views are set up
 * and again whenever a PremiumStatus event arrives. The articles array and the adapter's rows are
 * rebuilt together on each successful fetch, so a row's position indexes the article it names.
 */
package com.soldadex.tyte.ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.soldadex.tyte.R;
import com.soldadex.tyte.SoldaDex;
import com.soldadex.tyte.data.api.model.PaymentArticle;
import com.soldadex.tyte.data.api.model.PremiumStatus;
import com.soldadex.tyte.ui.actions.ShowPaymentAction;
import com.soldadex.tyte.utils.GooglePlayBilling;
import com.squareup.otto.Subscribe;

/**
 * The premium purchase: the articles from the server, each bought through Google Play Billing on
 * a tap. The purchase goes to the server from GooglePlayBilling; the status shown is the user's
 * premium after the next premium status.
 */
public class PaymentFragment extends ListFragment {
    static final String TITLE = "title";
    static final String MESSAGE = "message";

    GooglePlayBilling billing;
    /**
     * Empty until the first successful fetch. Row positions index into it, so it is replaced only
     * together with the rows.
     */
    PaymentArticle[] articles = new PaymentArticle[0];
    ArrayAdapter<String> adapter;

    TextView message;
    TextView premiumStatus;

    public static PaymentFragment newInstance(ShowPaymentAction action) {
        Bundle args = new Bundle();
        args.putString(TITLE, action.title);
        args.putString(MESSAGE, action.message);

        PaymentFragment fragment = new PaymentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle() {
        String title = getArguments().getString(TITLE);
        // With no title in the action, the premium title string is shown.
        return title != null ? title : getResources().getString(R.string.premium_title);
    }

    @Override
    public int getLayoutID() {
        return R.layout.fragment_payment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate and disposed in onDestroy, so one billing client spans any
        // re-creation of the view.
        billing = new GooglePlayBilling(getActivity());
        billing.initialize(ready -> {});
    }

    @Override
    public void onDestroy() {
        billing.dispose();
        super.onDestroy();
    }

    @Override
    protected void initViews(View face) {
        super.initViews(face);
        message = (TextView) face.findViewById(R.id.message);
        premiumStatus = (TextView) face.findViewById(R.id.premiumStatus);
        message.setText(getArguments().getString(MESSAGE));
        renderPremiumStatus();

        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        // The tapped position picks the article from the array filled together with the rows.
        listView.setOnItemClickListener((parent, view, position, id) -> billing.launchBillingFlow(articles[position], getActivity()));
        onRefreshView(false);
    }

    @Override
    public void onRefreshView(boolean fromUser) {
        setShowError(false);
        SoldaDex.API().fetchPremiumArticles(true, response -> {
            // The answer may arrive after the view is gone. In that case nothing is touched.
            if (getView() == null) return;
            if (response.hasError() || response.articles == null) {
                renderError(R.string.error_connection_title, R.string.network_error, R.drawable.err_severe, R.string.error_connection_button);
                return;
            }
            // An article named "Gold" priced "4.99" becomes the row "Gold (4.99)".
            articles = response.articles;
            adapter.clear();
            for (PaymentArticle article : articles) {
                adapter.add(article.name + " (" + article.price + ")");
            }
        }, error -> {
            if (getView() != null) renderConnectionError();
        });
    }

    void renderPremiumStatus() {
        // Reads the state from the cached user data, so it only changes after that data has been
        // refreshed.
        premiumStatus.setText(SoldaDex.API().getUserData().userHasPremium() ? R.string.premium_active : R.string.premium_none);
    }

    /** Posted after a purchase, once the user data is fresh. */
    @Subscribe
    public void onPremiumStatus(PremiumStatus status) {
        // Events that arrive while there is no view are skipped. initViews draws the state again
        // when a view is made.
        if (getView() != null) renderPremiumStatus();
    }
}
