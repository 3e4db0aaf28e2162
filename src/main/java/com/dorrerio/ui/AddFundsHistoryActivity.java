package com.dorrerio.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.lifecycle.LifecycleOwnerKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import com.dorrerio.R;

import kotlinx.coroutines.Dispatchers;

import app.listeners.AddFundsHistoryFetch;
import app.listeners.BasePageActivity;

public final class AddFundsHistoryActivity extends BasePageActivity {

    public static final int STABILITY;

    static {
        STABILITY = 0;
    }

    public final String getPageTitle = "Add Funds History";
    public final String getSubtitle = "Deposits you have made";
    public final int getNavItemId = R.id.bottom_wallet;
    public final int getCheckedNavItemId = R.id.nav_wallet;

    @Override
    public final String getPageTitle() {
        return this.getPageTitle;
    }
    @Override
    public final String getSubtitle() {
        return this.getSubtitle;
    }
    @Override
    public final int getNavItemId() {
        return this.getNavItemId;
    }
    @Override
    public final int getCheckedNavItemId() {
        return this.getCheckedNavItemId;
    }
    public final Integer getOptionalIconRes() {
        return null;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences("dream_matka_prefs", Context.MODE_PRIVATE);

        String mobile = prefs.getString("user_mobile", null);
        if (mobile != null) {
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), Dispatchers.getIO(), CoroutineStart.DEFAULT, new AddFundsHistoryFetch(mobile, this, null));
        }
    }
}
