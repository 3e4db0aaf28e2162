/*
 * Shows a form for a payout bank account (holder, account number, IFSC, bank name, branch) inside
 * the content container supplied by BasePageActivity. onCreate inflates the form, keeps each field
 * and the loading overlay in public fields, and wires the save button to an ActionClickListener.
 * When a token is stored, it shows the overlay and launches BankDetailsFetchCoroutine on the IO
 * dispatcher, handing it the token and this activity. The constructor fixes the title, subtitle
 * and two navigation ids that the overridden getters return.
 */
package com.dorrerio.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import app.listeners.ActionClickListener;
import app.listeners.BankDetailsFetchCoroutine;
import app.listeners.BasePageActivity;
import app.utils.PrefManager;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import com.dorrerio.R;

public final class BankDetailsActivity extends BasePageActivity {
    public static final int defaultValue = 0;
    public EditText etAccountHolder;
    public EditText etAccountNumber;
    public EditText etIfsc;
    public EditText etBankName;
    public EditText etBranch;
    public Button btnSave;
    public FrameLayout loadingOverlay;
    /**
     * Created in onCreate before anything reads it, so it is null until then.
     */
    public PrefManager prefManager;
    public final String title;
    public final String subtitle;
    public final int navId;
    public final int bottomNavId;

    @Override
    public final String getPageTitle() {
        return this.title;
    }

    @Override
    public final String getSubtitle() {
        return this.subtitle;
    }

    @Override
    public final int getCheckedNavItemId() {
        return this.navId;
    }

    @Override
    public final int getNavItemId() {
        return this.bottomNavId;
    }

    /**
     * The nullable Integer return type lets this page name no default bottom item, and it always
     * does so.
     */
    @Override
    public final Integer getDefaultBottomItemId() {
        return null;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.prefManager = new PrefManager(this);
        // If the base class provides no container, nothing is inflated and every view field stays
        // null, which is why showLoading checks the overlay before use.
        ViewGroup contentContainer = this.contentContainer;
        if (contentContainer != null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            // Inflated with the container as parent, so its layout params apply, but not attached;
            // the explicit addView below attaches it exactly once.
            View contentContent = inflater.inflate(R.layout.activity_bank_details, contentContainer, false);
            contentContainer.addView(contentContent);
            this.etAccountHolder = contentContent.findViewById(R.id.etAccountHolder);
            this.etAccountNumber = contentContent.findViewById(R.id.etAccountNumber);
            this.etIfsc = contentContent.findViewById(R.id.etIfsc);
            this.etBankName = contentContent.findViewById(R.id.etBankName);
            this.etBranch = contentContent.findViewById(R.id.etBranch);
            this.btnSave = contentContent.findViewById(R.id.btnSaveBank);
            this.loadingOverlay = (FrameLayout) contentContent.findViewById(R.id.loadingOverlay);
            this.btnSave.setOnClickListener(new ActionClickListener(this, 0));
        }
        // The fetch is started only when a token exists; with no token, the fields stay as the
        // layout defines them and the overlay is never shown here.
        String token = this.prefManager.getToken();
        if (token != null) {
            // The overlay is shown before the launch, so it is already visible when the background
            // fetch begins. Each launch uses a new scope on Dispatchers.IO that is not tied to
            // this activity's lifecycle.
            showLoading(true);
            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new BankDetailsFetchCoroutine(token, this, null));
        }
    }

    public final void showLoading(boolean show) {
        FrameLayout loadingOverlay = this.loadingOverlay;
        if (loadingOverlay != null) {
            // GONE rather than INVISIBLE, so the hidden overlay takes no layout space.
            loadingOverlay.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public BankDetailsActivity() {
        super();
        this.title = "Bank Details";
        this.subtitle = "Save your payout account";
        this.navId = R.id.nav_wallet;
        this.bottomNavId = R.id.bottom_wallet;
    }
}
