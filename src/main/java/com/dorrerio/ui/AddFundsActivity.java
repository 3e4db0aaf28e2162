package com.dorrerio.ui;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleCoroutineScope;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineStart;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.coroutines.EmptyCoroutineContext;

import com.dorrerio.R;
import com.google.android.material.card.MaterialCardView;

import common.DelayedAction;
import common.NotificationRoundRunnable;
import common.NotificationClearRunnable;

import kotlinx.coroutines.Dispatchers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.listeners.BasePageActivity;
import app.listeners.DispatchClickListener;
import app.listeners.FetchContactInfoCoroutine;
import app.listeners.FetchRandomNamesCoroutine;
import app.listeners.FetchUpiIdJob;
import listeners.FetchWalletCoroutine;
import app.listeners.HandleUpiResponse;
import app.listeners.MultiActionClickListener;
import app.listeners.MultiActionListener;
import app.listeners.NotificationClickListener;
import app.listeners.UpiOptionClickListener;

import kotlin.random.Random;

import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.text.StringsKt;

import kotlin.Pair;

import app.utils.PrefManager;
import app.utils.SettingsManager;

public final class AddFundsActivity extends BasePageActivity {

    public static final int STABILITY;

    static {
        STABILITY = 0;
    }

    public final String getPageTitle = "Add Funds";
    public final String getSubtitle = "Pick an amount and UPI app";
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

    public final List<String> quickAmounts = CollectionsKt.listOf(new String[]{"300", "500", "800", "1000", "2000", "5000", "10000", "20000"});
    public String lastStatus;
    public String pendingNote = "";
    public String getPaymentPackage;

    public PrefManager prefManager;
    public SettingsManager settingsManager;
    public final String appName = "Golden Play";
    public final Handler handler = new Handler(Looper.getMainLooper());

    public LinearLayout notificationsContainer;
    public TextView tvLiveCount;
    public View liveDot;

    public final ArrayList<String> notificationNames = new ArrayList<>();
    public int notificationRound = 0;

    public String lastAmountText = "";
    public String lastMethod = "";
    public String lastResponse;

    public final int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    public final void clearNotifications() {
        if (isFinishing() || isDestroyed() || notificationNames.isEmpty()) {
            return;
        }

        ViewGroup container = this.notificationsContainer;

        int childCount = container.getChildCount();
        if (childCount <= 0) {
            showFakeNotifications();
            return;
        }

        for (int i = 0; i < childCount; i++) {
            ViewGroup current = this.notificationsContainer;
            View childView = current.getChildAt(i);
            if (childView != null) {
                ViewPropertyAnimator animator = childView.animate();
                if (animator != null) {
                    ViewPropertyAnimator alphaAnim = animator.alpha(0.0f);
                    if (alphaAnim != null) {
                        ViewPropertyAnimator translateAnim = alphaAnim.translationY((float) (-dpToPx(10)));
                        if (translateAnim != null) {
                            ViewPropertyAnimator durationAnim = translateAnim.setDuration(250L);
                            if (durationAnim != null) {
                                durationAnim.start();
                            }
                        }
                    }
                }
            }
        }

        handler.postDelayed(new NotificationRoundRunnable(3, this), 300L);
    }

    public final void showFakeNotifications() {
        if (isFinishing() || isDestroyed()) {
            return;
        }

        notificationRound += 1;
        int count = (notificationRound % 5 == 0) ? 2 : (notificationRound % 3 == 0) ? 4 : 3;
        Set<String> usedNames = new LinkedHashSet<>();

        for (int i = 0; i < count; i++) {
            String name;
            do {
                List<String> names = notificationNames;
                Random.Default companion = Random.Default;
                name = (String) CollectionsKt.random(names, companion);
            } while (usedNames.contains(name) && usedNames.size() < notificationNames.size());
            usedNames.add(name);

            List<IntRange> ranges = getAmountRanges;
            Random.Default companion2 = Random.Default;
            IntProgression range = (IntRange) CollectionsKt.random(ranges, companion2);
            int amount = companion2.nextInt(range.getFirst(), range.getLast() + 1);

            if (companion2.nextInt(10) < 6) { // 60% chance to round the amount
                int rounding = amount > 2000 ? 100 : 50;
                int half = rounding / 2;
                amount = ((amount + half) / rounding) * rounding;
            }

            String msg = (String) CollectionsKt.random(getNotificationMessages, companion2);
            String time = (String) CollectionsKt.random(getNotificationTimes, companion2);

            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dpToPx(12), dpToPx(10), dpToPx(12), dpToPx(10));
            row.setBackgroundResource(R.drawable.notification_deposit_bg);

            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
            rowParams.bottomMargin = dpToPx(6);
            row.setLayoutParams(rowParams);

            ImageView ivCheck = new ImageView(this);
            ivCheck.setImageResource(R.drawable.ic_check_circle);
            ivCheck.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(26), dpToPx(26)));
            ivCheck.setColorFilter(-16411031);
            row.addView(ivCheck);

            LinearLayout textCol = new LinearLayout(this);
            textCol.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
            textParams.setMarginStart(dpToPx(10));
            textCol.setLayoutParams(textParams);

            TextView tvName = new TextView(this);
            tvName.setText(name);
            tvName.setTextColor(-14735049);
            tvName.setTextSize(13.0f);
            tvName.setTypeface(null, Typeface.BOLD);
            textCol.addView(tvName);

            TextView tvMsg = new TextView(this);
            tvMsg.setText(msg);
            tvMsg.setTextColor(-16411031);
            tvMsg.setTextSize(11.0f);
            textCol.addView(tvMsg);
            row.addView(textCol);

            LinearLayout amtCol = new LinearLayout(this);
            amtCol.setOrientation(LinearLayout.VERTICAL);
            amtCol.setGravity(Gravity.END);

            TextView tvAmount = new TextView(this);
            String formattedAmount = "+₹" + String.format("%,d", Arrays.copyOf(new Object[]{amount}, 1));
            tvAmount.setText(formattedAmount);
            tvAmount.setTextColor(-15065237);
            tvAmount.setTextSize(15.0f);
            tvAmount.setTypeface(null, Typeface.BOLD);
            amtCol.addView(tvAmount);

            TextView tvTime = new TextView(this);
            tvTime.setText(time);
            tvTime.setTextColor(-6511697);
            tvTime.setTextSize(10.0f);
            amtCol.addView(tvTime);
            row.addView(amtCol);

            row.setAlpha(0.0f);
            row.setTranslationY((float) dpToPx(12));

            ViewGroup container = this.notificationsContainer;
            container.addView(row);

            long delay = Random.Default.nextInt(120, 200);
            row.animate()
                    .alpha(1.0f)
                    .translationY(0.0f)
                    .setStartDelay(i * delay)
                    .setDuration(350L)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();
        }

        long interval = Random.Default.nextLong(3500L, 7000L);
        handler.postDelayed(new NotificationClearRunnable(6, this), interval);
    }

    public final List<IntRange> getAmountRanges = CollectionsKt.listOf(new IntRange[]{
            new IntRange(100, 500), new IntRange(500, 1000),
            new IntRange(1000, 2500), new IntRange(2500, 5000),
            new IntRange(5000, 10000), new IntRange(10000, 25000),
            new IntRange(500, 3000), new IntRange(200, 800)
    });

    public final List<String> getNotificationMessages = CollectionsKt.listOf(new String[]{
            "Deposited via UPI", "Added to wallet", "Fund added successfully",
            "Deposit credited", "UPI deposit done", "Instant deposit",
            "Wallet topped up", "Funds received", "Payment successful"
    });

    public final List<String> getNotificationTimes = CollectionsKt.listOf(new String[]{
            "just now", "1 min ago", "2 min ago", "3 min ago", "5 min ago",
            "just now", "just now", "1 min ago", "2 min ago"
    });

    public final void updateLiveCount() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int baseCount = (hour < 10) ? Random.Default.nextInt(2100, 3400) :
                        (hour < 14) ? Random.Default.nextInt(4500, 7200) :
                        (hour < 18) ? Random.Default.nextInt(5800, 9400) :
                        (hour < 22) ? Random.Default.nextInt(8200, 12600) :
                        Random.Default.nextInt(3200, 5800);

        Random.Default randomGen = Random.Default;
        int total = baseCount + randomGen.nextInt(-200, 200);
        String formattedCount = String.format("%,d", Arrays.copyOf(new Object[]{total}, 1));

        TextView tv = this.tvLiveCount;
        tv.setText(formattedCount + " people depositing right now");

        long nextDelay = randomGen.nextLong(8000L, 14000L);
        handler.postDelayed(new DelayedAction(4, this), nextDelay);
    }

    // Known package names first, then any app whose package or label contains the short name
    public final String findUpiPackage(Intent intent, String appName) {
        List<ResolveInfo> apps = getPackageManager().queryIntentActivities(intent, 0);

        if (apps.isEmpty()) return null;
        
        List<String> installedPackages = new ArrayList<>(apps.size());
        for (ResolveInfo app : apps) {
            installedPackages.add(app.activityInfo.packageName);
        }
        
        List<String> installedPackagesLower = new ArrayList<>(installedPackages.size());
        for (String pkg : installedPackages) {
            String pkgLower = pkg.toLowerCase(Locale.ROOT);
            installedPackagesLower.add(pkgLower);
        }

        String lowerAppName = appName.toLowerCase(Locale.ROOT);

        List packagesToCheck;

        switch (lowerAppName) {
            case "phonepe":
                packagesToCheck = CollectionsKt.listOf(new String[]{"com.phonepe.app", "com.phonepe.app.business", "com.phonepe.app.consumer"});
                break;
            case "googlepay":
            case "gpay":
            case "google pay":
                packagesToCheck = CollectionsKt.listOf("com.google.android.apps.nbu.paisa.user");
                break;
            case "paytm":
                packagesToCheck = CollectionsKt.listOf(new String[]{"net.one97.paytm", "com.paytm.app"});
                break;
            default:
                packagesToCheck = CollectionsKt.emptyList();
                break;
        }

        for (String pkg : (List<String>) packagesToCheck) {
            String pkgLower = pkg.toLowerCase(Locale.ROOT);

            if (installedPackagesLower.contains(pkgLower)) {
                return pkg;
            }
        }

        String fallback;
        String lowerFallbackApp = appName.toLowerCase(Locale.ROOT);

        switch (lowerFallbackApp) {
            case "phonepe":
                fallback = "phonepe";
                break;
            case "googlepay":
            case "gpay":
            case "google pay":
                fallback = "gpay";
                break;
            case "paytm":
                fallback = "paytm";
                break;
            default:
                fallback = "";
                break;
        }

        if (StringsKt.isBlank(fallback)) {
            return null;
        } else {
            for (ResolveInfo resolveInfo : apps) {
                String pkgName = resolveInfo.activityInfo.packageName;
                CharSequence labelText = resolveInfo.loadLabel(getPackageManager());
                String label = labelText != null ? labelText.toString() : "";

                if (StringsKt.contains(pkgName, fallback, true) || StringsKt.contains(label, fallback, true)) {
                    return resolveInfo.activityInfo.packageName;
                }
            }
            return null;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            String response = null;
            if (data != null) {
                response = data.getStringExtra("response");
            }
            if (response == null) {
                String dataString = data != null ? data.getDataString() : null;
                response = dataString != null ? dataString : "";
            }

            // The UPI app replies with "key=value&key=value"; keys are lower-cased
            Map responseParams;
            if (StringsKt.isBlank(response)) {
                responseParams = MapsKt.emptyMap();
            } else {
                List<Pair> pairs = new ArrayList<>();
                for (String part : (Iterable<String>) StringsKt.split(response, new String[]{"&"}, false, 0)) {
                    List keyValue = StringsKt.split(part, new String[]{"="}, false, 0);
                    Pair pair;
                    if (keyValue.size() >= 2) {
                        String key = ((String) keyValue.get(0)).toLowerCase(Locale.ROOT);
                        String value = Uri.decode(CollectionsKt.joinToString(keyValue.subList(1, keyValue.size()), "=", "", "", -1, "...", null));
                        pair = new Pair<>(key, value);
                    } else {
                        pair = null;
                    }
                    if (pair != null) {
                        pairs.add(pair);
                    }
                }
                responseParams = MapsKt.toMap((Iterable) pairs);
            }

            String status = (String) responseParams.get("status");
            String lowerStatus = status != null ? status.toLowerCase(Locale.ROOT) : "";

            String txnId = (String) responseParams.get("txnid");
            if (txnId == null) {
                txnId = (String) responseParams.get("txn_id");
                if (txnId == null) {
                    txnId = "";
                }
            }

            String responseCode = (String) responseParams.get("responsecode");
            String upiCode = responseCode != null ? responseCode : "";

            if (responseCode == null) {
                String responseCodeUnderscore = (String) responseParams.get("response_code");
                upiCode = responseCodeUnderscore != null ? responseCodeUnderscore : "";
            }

            boolean succeeded = StringsKt.contains(lowerStatus, "success", false);
            boolean u69 = StringsKt.equals(upiCode, "u69", true);

            boolean cancelled = true;

            if (!StringsKt.contains(lowerStatus, "cancel", false) && (!StringsKt.contains(lowerStatus, "failure", false) || u69) && !StringsKt.isBlank(lowerStatus)) {
                cancelled = false;
            }

            String paymentStatus = !succeeded ? (u69 || !cancelled ? "pending" : "cancelled") : "success";

            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new HandleUpiResponse(this, paymentStatus, txnId, null));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PrefManager prefManager = new PrefManager(this);
        this.prefManager = prefManager;
        this.settingsManager = new SettingsManager(this);

        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new FetchWalletCoroutine(this, null));

        LifecycleCoroutineScope lifecycleScope = LifecycleOwnerKt.getLifecycleScope(this);
        CoroutineDispatcher defaultBg = Dispatchers.getIO();
        BuildersKt.launch(lifecycleScope, defaultBg, CoroutineStart.DEFAULT, new FetchUpiIdJob(this, null));
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), defaultBg, CoroutineStart.DEFAULT, new FetchContactInfoCoroutine(this, null));

        ViewGroup container = this.contentContainer;
        if (container != null) {
            container.removeAllViews();
            View view = LayoutInflater.from(this).inflate(R.layout.activity_add_funds, container, false);
            container.addView(view);

            EditText etAmount = (EditText) view.findViewById(R.id.etAmount);
            GridLayout gridQuickAmounts = (GridLayout) view.findViewById(R.id.gridQuickAmounts);
            Button btnSubmitAddFunds = (Button) view.findViewById(R.id.btnSubmitAddFunds);
            MaterialCardView upiPhonePe = (MaterialCardView) view.findViewById(R.id.upiPhonePe);
            MaterialCardView upiPaytm = (MaterialCardView) view.findViewById(R.id.upiPaytm);
            MaterialCardView upiGpay = (MaterialCardView) view.findViewById(R.id.upiGpay);
            
            ((LinearLayout) view.findViewById(R.id.btnWalletWhatsapp)).setOnClickListener(new NotificationClickListener(0, this));

            View notificationContainer = view.findViewById(R.id.notificationsContainer);
            this.notificationsContainer = (LinearLayout) notificationContainer;

            View liveCountView = view.findViewById(R.id.tvLiveCount);
            this.tvLiveCount = (TextView) liveCountView;

            View liveDotView = view.findViewById(R.id.liveDot);
            this.liveDot = (View) liveDotView;

            Animation pulseAnim = AnimationUtils.loadAnimation(this, R.anim.pulse_live_dot);
            View liveDot = this.liveDot;
            liveDot.startAnimation(pulseAnim);

            updateLiveCount();
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), Dispatchers.getIO(), CoroutineStart.DEFAULT, new FetchRandomNamesCoroutine(this, null));

            List cards = CollectionsKt.listOf(new Pair[]{
                    new Pair<>(upiPhonePe, "phonepe"),
                    new Pair<>(upiPaytm, "paytm"),
                    new Pair<>(upiGpay, "gpay")
            });

            int index = 0;
            for (String amount : this.quickAmounts) {
                int currentIndex = index + 1;
                String amt = amount;
                Button quickBtn = new Button(this);
                quickBtn.setText("₹" + amt);
                quickBtn.setTextColor(-1);
                quickBtn.setTextSize(12.0f);
                quickBtn.setAllCaps(false);
                quickBtn.setPadding(4, 0, 4, 0);
                quickBtn.setMinHeight(0);
                quickBtn.setMinimumHeight(0);
                quickBtn.setBackgroundResource(R.drawable.button_gradient);

                GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                params.rowSpec = GridLayout.spec(index / 4);
                params.columnSpec = GridLayout.spec(index % 4, 1.0f);
                params.width = 0;
                params.height = (int) (38 * getResources().getDisplayMetrics().density);
                params.setMargins(3, 6, 3, 6);

                gridQuickAmounts.addView(quickBtn, params);
                quickBtn.setOnClickListener(new DispatchClickListener(etAmount, 0, amt));
                index = currentIndex;
            }

            for (Pair pair : (List<Pair>) cards) {
                MaterialCardView card = (MaterialCardView) pair.getFirst();
                String method = (String) pair.getSecond();
                card.setOnClickListener(new UpiOptionClickListener(this, method, cards, card));
            }

            btnSubmitAddFunds.setOnClickListener(new MultiActionClickListener(etAmount, 0, this));
        }

        getBottomNavigation().setOnItemSelectedListener(new MultiActionListener(0, this));
        getBottomNavigation().setSelectedItemId(this.getNavItemId);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Drops every pending post, the live count's self-repeating update among them.
        handler.removeCallbacksAndMessages(null);
    }
}
