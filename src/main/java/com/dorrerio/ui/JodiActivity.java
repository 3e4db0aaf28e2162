/*
 * Runs the screen where a user builds a list of two-digit jodi bids before the open time of a
 * market and then submits them. onCreate reads the market from the launching intent and leaves at
 * once if the open time has passed. Otherwise it binds the views, fetches data on a background
 * thread when a token is saved, and starts a countdown to the open time. The bids list is shared
 * with the adapter, and updateTotals recomputes the counts and colours from it. addBid and
 * isBettingOpen check the open time again each time a bid is added.
 */
package com.dorrerio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listeners.ActionClickListener;
import app.listeners.BidRemover;
import app.listeners.ClickDispatcher;
import app.listeners.CompatHelper;
import app.listeners.DialogActionClickListener;
import app.listeners.JodiBid;
import app.listeners.JodiBulkTimer;
import app.listeners.JodiBalanceTask;
import app.utils.PrefManager;
import app.utils.SettingsManager;

import com.dorrerio.R;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleOwnerKt;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import retrofit2.Response;

import timeformat.TimeFormatterFactory;

public final class JodiActivity extends AppCompatActivity {
    public ImageView backButton;
    public Button addButton;
    public RecyclerView bidsList;
    public TextView emptyView;
    public TextView balanceView;
    public TextView totalBidsView;
    public TextView totalPointsView;
    public Button btnSubmit;
    public EditText jodiInput;
    public EditText pointsInput;
    public TextView gameNameView, gameTypeView, timerView, dateView;

    /**
     * The adapter is built around this same list instance, so any add or remove here changes what
     * the RecyclerView shows once it is notified.
     */
    public final ArrayList<JodiBid> bids = new ArrayList<>();
    public JodiActivity.BidsAdapter bidsAdapter;
    public PrefManager prefManager;
    public SettingsManager settingsManager;
    public String gameName = "";
    public String gameType = "";
    public int gameKind = 2;
    /**
     * Compared against the summed points in updateTotals, where a total above it is shown in red.
     */
    public double maxLimit;
    public String openTime = "";
    /**
     * Set only when time remains before the open time, and cancelled in onDestroy.
     */
    public CountDownTimer countDownTimer;

    // Turns a response into (success, message); success defaults to true when the body does not say otherwise
    public static Pair<Boolean, String> parseResponse(JodiActivity activity, Response<?> response) {
        // A non-2xx HTTP status short-circuits to failure with the code, for example (false,
        // "Failed: 500").
        if (!response.isSuccessful()) {
            return new Pair<>(Boolean.FALSE, "Failed: " + response.code());
        }
        Object body = response.body();
        // A body that is not a Map yields (true, null). A body of {"success": false, "message":
        // "Low balance"} yields (false, "Low balance"). A body of {"success": "false"} counts as
        // success, because only a real Boolean overrides the default.
        Map map = body instanceof Map ? (Map) body : null;
        Object successValue = map != null ? map.get("success") : null;
        Boolean successFlag = successValue instanceof Boolean ? (Boolean) successValue : null;
        boolean success = successFlag != null ? successFlag : true;
        Object messageValue = map != null ? map.get("message") : null;
        String message = messageValue instanceof String ? (String) messageValue : null;
        return new Pair<>(success, message);
    }

    /**
     * The early return below skips every findViewById, so nothing that touches views may be moved
     * above the open-time check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_jodi);

        this.prefManager = new PrefManager(this);
        this.settingsManager = new SettingsManager(this);
        Log.d(
                "JodiActivity",
                "Using settings: minBid="
                        + this.settingsManager.getMinBid()
                        + ", maxBid="
                        + this.settingsManager.getMaxBid());


        Intent intent = this.getIntent();
        // Extract intent data
        int gameId = intent.getIntExtra("game_id", 0);
        this.gameName = intent.getStringExtra("game_name");
        // Missing extras fall back to fixed defaults, so later string concatenation never sees
        // null.
        if (this.gameName == null) this.gameName = "KALYAN";

        this.gameType = intent.getStringExtra("game_type");
        if (this.gameType == null) this.gameType = "Jodi";

        this.gameKind = intent.getIntExtra("gtype", 2);

        // Get open_time with null safety
        this.openTime = intent.getStringExtra("open_time");
        // An empty string makes parseOpenTime return null. That means no cutoff: the screen stays
        // open and the timer shows 00:00:00.
        if (this.openTime == null) this.openTime = "";

        String closeTime = intent.getStringExtra("close_time");

        // Check if Open session is closed
        LocalTime currentTime = LocalTime.now();
        LocalTime openTimeVal = parseOpenTime(this.openTime);
        // The market counts as closed from the exact open instant onward. An unparsable open time
        // never closes it.
        boolean isOpenClosed = openTimeVal != null && (currentTime.isAfter(openTimeVal) || java.util.Objects.equals(currentTime, openTimeVal));

        if (isOpenClosed) {
            showToast("Jodi betting requires Open session. Market is closed.");
            // finish() only schedules the close, so the return is what stops the rest of setup
            // from running.
            finish();
            return;
        }

        // Initialize views using findViewById
        backButton = findViewById(R.id.btnBack);
        gameNameView = findViewById(R.id.tvGameName);
        gameTypeView = findViewById(R.id.tvGameType);
        timerView = findViewById(R.id.tvTimer);
        dateView = findViewById(R.id.tvDate);
        jodiInput = findViewById(R.id.etJodi);
        pointsInput = findViewById(R.id.etPoints);
        addButton = findViewById(R.id.btnAdd);
        bidsList = findViewById(R.id.rvBids);
        emptyView = findViewById(R.id.tvEmptyBids);
        balanceView = findViewById(R.id.tvBalance);
        totalBidsView = findViewById(R.id.tvTotalBids);
        totalPointsView = findViewById(R.id.tvTotalPoints);
        btnSubmit = findViewById(R.id.btnSubmit);

        // Set values
        gameNameView.setText(this.gameName + " - " + this.gameType);
        gameTypeView.setText("Place your bid");

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        dateView.setText(sdf.format(new Date()));

        // Start the background request when a token is saved
        String token = prefManager.getToken();
        if (token != null) {
            String sanitizedToken = StringsKt.trim((CharSequence) token).toString();
            if (sanitizedToken != null) {
                // Runs in a fresh scope on the IO dispatcher and receives the trimmed token
                // together with this activity.
                BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new JodiBalanceTask(sanitizedToken, JodiActivity.this, null));
            }
        }

        // Set click listeners
        backButton.setOnClickListener(new ActionClickListener(this, 4));
        addButton.setOnClickListener(v -> addBid());
        btnSubmit.setOnClickListener(new ClickDispatcher(2, this));

        // Initialize RecyclerView with adapter
        bidsAdapter = new BidsAdapter(this.bids, new BidRemover(this));
        this.bidsList.setLayoutManager(new LinearLayoutManager(this));
        this.bidsList.setAdapter(this.bidsAdapter);

        // Timer logic
        LocalTime openTimeParsed = parseOpenTime(this.openTime);
        LocalTime nowLocalTime = LocalTime.now();
        // A Ref.LongRef holder is used so the value can be handed to JodiBulkTimer. It stays 0
        // unless a positive gap to the open time is found.
        Ref.LongRef msLeft = new Ref.LongRef();

        if (openTimeParsed != null && nowLocalTime.isBefore(openTimeParsed)) {
            Duration duration = Duration.between(nowLocalTime, openTimeParsed);
            // Example: at 10:00:00 with an open time of 10:30:15, the gap is 1815 s, giving
            // 1,815,000 ms. A gap under one second truncates to 0 and is treated as no time left.
            long seconds = duration.getSeconds();
            if (seconds > 0) {
                msLeft.element = seconds * 1000;
            }
        }

        if (msLeft.element <= 0) {
            timerView.setText("00:00:00");
            // An opaque red in ARGB, marking that no time remains.
            timerView.setTextColor(0xFFF44336);
        } else {
            // start() returns the same timer, which is stored so onDestroy can cancel it.
            countDownTimer = new JodiBulkTimer(msLeft, this).start();
        }

        // Must run after the views are bound, because it writes to emptyView, bidsList and the
        // total views.
        updateTotals();
    }

    /**
     * Trims the input and upper-cases it with the English locale so that am/pm text matches. It
     * then tries four formatters in a fixed order and returns the first successful parse. It
     * returns null when none match or when trimming itself throws.
     */
    public LocalTime parseOpenTime(String timeStr) {
        try {
            timeStr = StringsKt.trim((CharSequence) timeStr).toString().toUpperCase(Locale.ENGLISH);

            java.util.Locale locale = Locale.ENGLISH;
            for (DateTimeFormatter fmt : CollectionsKt.listOf(new DateTimeFormatter[]{TimeFormatterFactory.primaryFormatter(locale), TimeFormatterFactory.secondaryFormatter(locale), TimeFormatterFactory.alternateFormatter(locale), TimeFormatterFactory.fallbackFormatter(locale)})) {
                try {
                    return java.time.LocalTime.parse(timeStr, fmt);
                } catch (Exception ignored) {}
            }
        } catch (Exception ignored) {}
        return null;
    }

    /**
     * Checks the clock again at the moment of the action, since the screen can stay open past the
     * open time. When the time has passed it shows a toast, closes the activity and returns false.
     * An unparsable open time always counts as open.
     */
    public boolean isBettingOpen() {
        LocalTime now = LocalTime.now();
        LocalTime openTimeVal = parseOpenTime(this.openTime);

        if (openTimeVal != null) {
            boolean isAfterOpen = now.isAfter(openTimeVal) || java.util.Objects.equals(now, openTimeVal);
            if (isAfterOpen) {
                showToast("Open session is closed! Jodi betting requires Open session.");
                finish();
                return false;
            }
        }
        return true;
    }

    /** Add: a two-digit jodi and positive points, then the add task (amount limits, "Bid added!"). */
    public void addBid() {
        // Checks run in order: jodi format, then points, then the clock. So "7" is rejected before
        // the points are even looked at, while "07" passes.
        String jodi = StringsKt.trim((CharSequence) jodiInput.getText().toString()).toString();
        // toIntOrNull turns text that is not numeric or is out of range, such as "abc", into null,
        // which is then rejected together with zero and negatives.
        Integer points = StringsKt.toIntOrNull(StringsKt.trim((CharSequence) pointsInput.getText().toString()).toString());
        if (!jodi.matches("[0-9]{2}")) {
            showToast("Please enter a valid 2-digit Jodi");
        } else if (points == null || points <= 0) {
            showToast("Please enter valid points");
        } else if (isBettingOpen()) {
            // Runs on the lifecycle scope, so the add work is cancelled if the activity is
            // destroyed. The adapter and totals are not refreshed here.
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new JodiAddBidCoroutine(this, points, jodi, null));
        }
    }

    public void updateTotals() {
        // Swaps between the empty placeholder and the list, so exactly one of them is visible.
        if (bids.isEmpty()) {
            emptyView.setVisibility(android.view.View.VISIBLE);
            bidsList.setVisibility(android.view.View.GONE);
        } else {
            emptyView.setVisibility(android.view.View.GONE);
            bidsList.setVisibility(android.view.View.VISIBLE);
        }

        totalBidsView.setText(String.valueOf(bids.size()));

        int totalPoints = 0;
        for (JodiBid bid : bids) {
            // Example: bids of 50 and 120 show "2" bids and "₹170". The sum is an int, so very
            // large totals would wrap.
            totalPoints += bid.points;
        }
        totalPointsView.setText("₹" + totalPoints);

        // A total above maxLimit turns red. Otherwise the primary colour from CompatHelper is
        // restored, because a recycled colour would otherwise stick.
        if (totalPoints > maxLimit) {
            totalPointsView.setTextColor(0xFFF44336);
        } else {
            totalPointsView.setTextColor(CompatHelper.getPrimaryColor(getResources()));
        }
    }


    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly without calling the superclass handler.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is null when no time was left, or when onCreate returned before creating it.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    // --- Inner Classes ---

    public final class BidsAdapter extends RecyclerView.Adapter<BidsAdapter.BidViewHolder> {
        /**
         * The same list object as the activity's bids, so getItemCount follows it directly.
         */
        public final List<JodiBid> items;
        public final Function1<String, Unit> remover;

        public BidsAdapter(@NonNull ArrayList<JodiBid> items, @NonNull BidRemover remover) {
            this.items = items;
            this.remover = remover;
        }

        @NonNull
        @Override
        public BidViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches rows itself.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_jodi_bid, parent, false);
            return new BidViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull BidViewHolder holder, int position) {
            // The delete listener is set again on every bind with the bid at this position, so a
            // recycled row acts on its current bid and not an earlier one.
            JodiBid bid = items.get(position);

            holder.jodiText.setText(bid.jodi);
            holder.pointsText.setText("₹" + bid.points);

            (holder.deleteButton).setOnClickListener(new DialogActionClickListener(this, 1, bid));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public final class BidViewHolder extends RecyclerView.ViewHolder {
            public final TextView jodiText;
            public final TextView pointsText;
            public final ImageView deleteButton;

            public BidViewHolder(@NonNull View itemView) {
                super(itemView);
                // These ids must exist in item_jodi_bid. A missing id leaves the field null, and
                // binding then fails.
                jodiText = itemView.findViewById(R.id.tvJodi);
                pointsText = itemView.findViewById(R.id.tvPoints);
                deleteButton = itemView.findViewById(R.id.btnDelete);
            }
        }
    }

}
