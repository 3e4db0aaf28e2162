/*
 * Lets the user queue single-digit bids for the Open or Close session of one game and submit them.
 * onCreate reads the game and session cut-off times from the intent and closes the screen when
 * both sessions have passed. Otherwise it binds views and listeners, shares the bids list with
 * BidAdapter, and starts two IO coroutines that fetch the balance and the digits already used on
 * the server. The update methods redraw the session buttons, the used-digit labels and the totals
 * from these fields. Digits used in a session count both the server's set and the queued bids, via
 * digitsFor.
 */
package com.dorrerio.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listeners.BidRecord;
import app.listeners.BidSessionClickListener;
import app.listeners.ClickDispatcher;
import app.listeners.CompatHelper;
import app.listeners.DateTimeParser;
import app.listeners.DispatchClickListener;
import app.listeners.FetchBalanceCoroutineKt;
import app.listeners.FetchUsedDigitsCoroutineKt;
import app.listeners.SingleDigitClickListener;
import app.utils.PrefManager;
import app.utils.SettingsManager;

import com.dorrerio.R;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

/** Single digit (0-9) bets on the Open or Close session, with a cap of distinct digits per session. */
public final class SingleDigitActivity extends AppCompatActivity {
    public ImageView btnBack;
    public TextView tvGameName, tvDate, btnOpenSession, btnCloseSession, tvSessionLabel, tvOpenDigits, tvCloseDigits;
    public EditText etDigit, etPoints;
    public Button btnAdd, btnSubmit;
    public RecyclerView rvBids;
    public TextView tvEmptyBids, tvBalance, tvTotalBids, tvTotalPoints;

    /**
     * Queued, unsubmitted bids. BidAdapter holds this same list, so every change to it must be
     * followed by an adapter notification and updateTotals.
     */
    public final ArrayList<BidRecord> bids = new ArrayList<>();
    public BidAdapter bidsAdapter;
    public PrefManager prefManager;
    public SettingsManager settingsManager;

    public String gameName = "";
    public int gameType = 1;
    /**
     * Must be exactly "Open" or "Close"; updateSessionButtons compares it case-sensitively.
     */
    public String session = "Open";
    public String openSessionCloseTime = "";
    public String closeTime = "";
    /**
     * Both session flags are computed once in onCreate; isSessionOpen rechecks the clock on top of
     * them.
     */
    public boolean openSessionAvailable = true;
    public boolean closeSessionOpen = true;
    /**
     * Only shown as the denominator of the session label in this class.
     */
    public int maxDigits = 3;
    /**
     * Stays 0.0 until a fetch sets it; updateTotals compares the bid total against it.
     */
    public double balance;
    /**
     * Server-reported digits per session; displayed sorted regardless of insertion order.
     */
    public Set<String> usedOpenDigits = new LinkedHashSet<>();
    public Set<String> usedCloseDigits = new LinkedHashSet<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_digit);
        prefManager = new PrefManager(this);
        settingsManager = new SettingsManager(this);

        // A missing extra falls back to a fixed game name, so the title is never null.
        gameName = getIntent().getStringExtra("game_name") != null ? getIntent().getStringExtra("game_name") : "KALYAN";
        String label = getIntent().getStringExtra("game_type") != null ? getIntent().getStringExtra("game_type") : "Single Digit";
        gameType = getIntent().getIntExtra("gtype", 1);
        openSessionCloseTime = getIntent().getStringExtra("open_time") != null ? getIntent().getStringExtra("open_time") : "";
        closeTime = getIntent().getStringExtra("close_time") != null ? getIntent().getStringExtra("close_time") : "";
        // The Open session is offered only when the intent does not request close-only and its
        // cut-off has not passed; an unreadable or empty open_time counts as still open.
        openSessionAvailable = !getIntent().getBooleanExtra("close_session_only", false) && isBefore(openSessionCloseTime);
        closeSessionOpen = isBefore(closeTime);
        // The early return matters: no views are bound yet, so nothing below may run for a closed
        // market.
        if (!openSessionAvailable && !closeSessionOpen) {
            showToast("Market is now fully closed!");
            finish();
            return;
        }
        // Defaults to Open whenever it is still available.
        session = openSessionAvailable ? "Open" : "Close";

        btnBack = findViewById(R.id.btnBack);
        tvGameName = findViewById(R.id.tvGameName);
        tvDate = findViewById(R.id.tvDate);
        btnOpenSession = findViewById(R.id.btnOpenSession);
        btnCloseSession = findViewById(R.id.btnCloseSession);
        tvSessionLabel = findViewById(R.id.tvSessionLabel);
        tvOpenDigits = findViewById(R.id.tvOpenDigits);
        tvCloseDigits = findViewById(R.id.tvCloseDigits);
        etDigit = findViewById(R.id.etDigit);
        etPoints = findViewById(R.id.etPoints);
        btnAdd = findViewById(R.id.btnAdd);
        rvBids = findViewById(R.id.rvBids);
        tvEmptyBids = findViewById(R.id.tvEmptyBids);
        tvBalance = findViewById(R.id.tvBalance);
        tvTotalBids = findViewById(R.id.tvTotalBids);
        tvTotalPoints = findViewById(R.id.tvTotalPoints);
        btnSubmit = findViewById(R.id.btnSubmit);

        tvGameName.setText(gameName + " - " + label);
        // The date shown is the device's current date, not one taken from the intent.
        tvDate.setText(new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date()));

        btnBack.setOnClickListener(new SingleDigitClickListener(this, 0));
        btnAdd.setOnClickListener(new SingleDigitClickListener(this, 1));
        btnOpenSession.setOnClickListener(new BidSessionClickListener(this, 0));
        btnCloseSession.setOnClickListener(new ClickDispatcher(5, this));
        btnSubmit.setOnClickListener(new BidSessionClickListener(this, 1));

        // Adapts removeBid to a Kotlin Function1, which must return Unit.INSTANCE.
        bidsAdapter = new BidAdapter(bids, bidId -> { removeBid(bidId); return Unit.INSTANCE; });
        rvBids.setLayoutManager(new LinearLayoutManager(this));
        rvBids.setAdapter(bidsAdapter);

        // Without a saved mobile number neither fetch runs, so the balance stays 0.0 and the
        // used-digit sets stay empty.
        String mobile = prefManager.getMobile();
        if (mobile != null) {
            // Each fetch gets its own new scope on the IO dispatcher, not tied to the activity
            // lifecycle; the two run concurrently and may finish in either order.
            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                    (scope, c) -> FetchBalanceCoroutineKt.fetchBalance(this, mobile, c));
            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                    (scope, c) -> FetchUsedDigitsCoroutineKt.fetchUsedDigitsFromServer(this, mobile, c));
        }

        // Initial render from the defaults; the fetches update the screen later.
        updateSessionButtons();
        updateSessionLabel();
        updateOpenDigits();
        updateCloseDigits();
        updateTotals();
    }

    /** True when the time is unreadable or still ahead; reaching it counts as closed. */
    public static boolean isBefore(String time) {
        // The cut-off is parsed against today and only its time of day is compared: a cut-off of
        // 11:30 is open at 11:29:59 and closed at exactly 11:30:00.
        LocalDateTime cutOff = DateTimeParser.parseDateTime(time, LocalDate.now());
        return cutOff == null || LocalTime.now().isBefore(cutOff.toLocalTime());
    }

    /** Accepts "Open"/"Close" in any case and checks the session against the clock. */
    public boolean isSessionOpen(String s) {
        // Anything other than "open" is treated as Close. The clock is rechecked on each call
        // because the flags only reflect the time at onCreate.
        return "open".equalsIgnoreCase(s) ? openSessionAvailable && isBefore(openSessionCloseTime) : closeSessionOpen && isBefore(closeTime);
    }

    /** Digits already used in the session: the server's plus those queued here. */
    public Set<String> digitsFor(String s) {
        // Returns a sorted copy, so callers cannot alter the fields. Example: server Open digits
        // {7, 2} plus queued Open bids on 2 and 5 give {2, 5, 7}, size 3.
        Set<String> digits = new TreeSet<>("open".equalsIgnoreCase(s) ? usedOpenDigits : usedCloseDigits);
        for (BidRecord bid : bids) if (bid.session.equalsIgnoreCase(s)) digits.add(bid.digit);
        return digits;
    }

    public void updateSessionButtons() {
        boolean open = "Open".equals(session);
        btnOpenSession.setBackgroundResource(open ? R.drawable.session_btn_selected : R.drawable.session_btn_unselected);
        btnOpenSession.setTextColor(open ? 0xFFFFFFFF : 0xFF666666);
        btnCloseSession.setBackgroundResource(open ? R.drawable.session_btn_unselected : R.drawable.session_btn_selected);
        btnCloseSession.setTextColor(open ? 0xFF666666 : 0xFFFFFFFF);
        // Alpha is only ever lowered here, never restored.
        if (!openSessionAvailable) btnOpenSession.setAlpha(0.5f);
        if (!closeSessionOpen) btnCloseSession.setAlpha(0.5f);
    }

    public void updateSessionLabel() {
        // Example: three distinct digits used in Open show "Open session: 3/3 digits used".
        tvSessionLabel.setText(session + " session: " + digitsFor(session).size() + "/" + maxDigits + " digits used");
    }

    public void updateOpenDigits() {
        // Lists only the server's digits, sorted; queued bids appear only in the session label
        // refreshed next.
        tvOpenDigits.setText("Open used: " + (usedOpenDigits.isEmpty() ? "-" : String.join(", ", new TreeSet<>(usedOpenDigits))));
        updateSessionLabel();
    }

    public void updateCloseDigits() {
        tvCloseDigits.setText("Close used: " + (usedCloseDigits.isEmpty() ? "-" : String.join(", ", new TreeSet<>(usedCloseDigits))));
        updateSessionLabel();
    }

    public void updateTotals() {
        tvEmptyBids.setVisibility(bids.isEmpty() ? View.VISIBLE : View.GONE);
        rvBids.setVisibility(bids.isEmpty() ? View.GONE : View.VISIBLE);
        int total = 0;
        // Points are summed as int. Example: balance 100.0 and bids of 60 and 50 total 110, which
        // is above the balance, so the total takes the alternate colour.
        for (BidRecord bid : bids) total += bid.points;
        tvTotalBids.setText(String.valueOf(bids.size()));
        tvTotalPoints.setText("₹" + total);
        tvTotalPoints.setTextColor(total > balance ? 0xFFF44336 : CompatHelper.getPrimaryColor(getResources()));
        updateSessionLabel();
    }

    public void removeBid(String bidId) {
        // Linear scan that removes only the first bid with a matching id; an unknown id changes
        // nothing and shows no toast.
        for (int i = 0; i < bids.size(); i++) {
            if (bids.get(i).bidId.equals(bidId)) {
                bids.remove(i);
                // The same index is valid for the adapter because it reads this very list.
                bidsAdapter.notifyItemRemoved(i);
                updateTotals();
                showToast("Bid removed");
                return;
            }
        }
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly, dropping any queued bids.
        finish();
    }

    /**
     * Renders the activity's bid list by reference, so it reflects every change the activity makes
     * to that list.
     */
    public static final class BidAdapter extends RecyclerView.Adapter<BidAdapter.BidViewHolder> {
        public final List<BidRecord> items;
        public final Function1<String, Unit> removeListener;

        public BidAdapter(List<BidRecord> items, Function1<String, Unit> removeListener) {
            this.items = items;
            this.removeListener = removeListener;
        }

        @NonNull
        @Override
        public BidViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new BidViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_jodi_bid, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull BidViewHolder holder, int position) {
            BidRecord bid = items.get(position);
            // Shows the digit followed by the bet type in parentheses.
            holder.digitText.setText(bid.digit + "  (" + bid.betType + ")");
            holder.pointsText.setText("₹" + bid.points);
            // The listener is rebound on every bind and captures the current bid, so a recycled
            // row always acts on the bid it now displays.
            holder.deleteButton.setOnClickListener(new DispatchClickListener(this, 3, bid));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public static final class BidViewHolder extends RecyclerView.ViewHolder {
            public static int defaultViewType;
            public final TextView digitText, pointsText;
            public final ImageView deleteButton;

            public BidViewHolder(@NonNull View itemView) {
                super(itemView);
                digitText = itemView.findViewById(R.id.tvJodi);
                pointsText = itemView.findViewById(R.id.tvPoints);
                deleteButton = itemView.findViewById(R.id.btnDelete);
            }
        }
    }
}
