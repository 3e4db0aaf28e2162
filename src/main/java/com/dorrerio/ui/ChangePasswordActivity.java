/*
 * Shows a change-password form with current, new and confirm fields inside the content container
 * that BasePageActivity supplies. onCreate empties the container, inflates the form, keeps the
 * three fields, the button and a progress bar in public fields, and gives the button a
 * NotificationClickListener built with code 2 and this activity. The constructor fixes the title,
 * subtitle and navigation ids returned by the getters.
 */
package com.dorrerio.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import app.listeners.BasePageActivity;
import app.listeners.NotificationClickListener;

import com.dorrerio.R;

public final class ChangePasswordActivity extends BasePageActivity {
    public static final int defaultValue = 0;
    public EditText currentPasswordField;
    public EditText newPasswordField;
    public EditText confirmPasswordField;
    public Button changeButton;
    public ProgressBar progressBar;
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
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup contentContainer = this.contentContainer;
        if (contentContainer != null) {
            // Clearing first makes the form the container's only child; BankDetailsActivity adds
            // its form without clearing.
            contentContainer.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(this);
            View contentContent = inflater.inflate(R.layout.activity_change_password, contentContainer, false);
            contentContainer.addView(contentContent);
            this.currentPasswordField = contentContent.findViewById(R.id.etCurrentPassword);
            this.newPasswordField = contentContent.findViewById(R.id.etNewPassword);
            this.confirmPasswordField = contentContent.findViewById(R.id.etConfirmPassword);
            this.changeButton = contentContent.findViewById(R.id.btnChangePassword);
            this.progressBar = contentContent.findViewById(R.id.progressBar);
            // Runs only when the container exists; otherwise changeButton stays null and the
            // button gets no click handling.
            this.changeButton.setOnClickListener(new NotificationClickListener(2, this));
        }
    }

    /**
     * The bottom bar marks home while the side navigation marks the change-password item; the two
     * ids are set independently in the constructor.
     */
    @Override
    public final int getNavItemId() {
        return this.bottomNavId;
    }

    public ChangePasswordActivity() {
        super();
        this.title = "Change Password";
        this.subtitle = "Update your password";
        this.navId = R.id.nav_change_password;
        this.bottomNavId = R.id.bottom_home;
    }
}
