/*
 * Builds motor bids from typed digits. PanaInputWatcher turns the digits in etDigits into pana
 * chips in chipGroupPanas; selected panas can then be added as MotorBid rows for the current
 * session. onCreate works out from the intent times which of the Open and Close sessions are still
 * available, and loads validPanas from the single- or double-pana table according to gtype. It
 * then binds the views, wires the listeners, calls updateSessionUi and refreshPanas, and starts a
 * balance load on the IO dispatcher. validPanas, generatedPanas, selectedPanas and bids are shared
 * state that the listener classes work on. Any change to bids or selectedPanas should be followed
 * by updateSummary so that the count, the total and the Add All button stay in step.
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

import app.listeners.MotorBidRemover;
import app.listeners.CompatHelper;
import app.listeners.DateTimeParser;
import app.listeners.MotorBalanceCoroutine;
import app.listeners.MotorBid;
import app.listeners.MotorBidClickListener;
import app.listeners.MotorSubmitClickListener;
import app.listeners.MultiActionClickListener;
import app.listeners.PanaInputWatcher;
import app.utils.PrefManager;

import com.dorrerio.R;
import com.google.android.material.chip.ChipGroup;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import retrofit2.Response;

/** SP Motor (gtype 3) and DP Motor (any other gtype): panas built from 4-6 typed digits, one bid per selected pana. */
public final class MotorActivity extends AppCompatActivity {
    public ImageView btnBack;
    public TextView tvGameName, tvDate, btnOpenSession, btnCloseSession;
    public EditText etDigits, etPoints;
    public TextView tvGeneratedLabel, tvNoPanas;
    public ChipGroup chipGroupPanas;
    public Button btnAddAll;
    public RecyclerView rvBids;
    public TextView tvEmptyBids, balanceText, tvTotalBids, tvTotalPoints;
    public Button btnSubmit;

    public PrefManager prefManager;
    public String gameName = "";
    public int gameType = 3;
    /**
     * Holds "Open" or "Close". updateSessionUi treats any value other than "Open" as Close.
     */
    public String currentSession = "Open";
    /**
     * Kept as raw strings so that isSessionOpen re-parses them against the current date on every
     * call, and the Close message can show the time exactly as it was passed in.
     */
    public String openSessionCloseTime = "", closeSessionCloseTime = "";
    /**
     * Set only in onCreate. isSessionOpen also checks the clock, because a session can pass its
     * cut-off while the screen stays open.
     */
    public boolean openSessionAvailable = true, closeSessionAvailable = true;
    public double balance;

    /**
     * Every pana of the chosen table, merged from all of its digit buckets.
     */
    public final Set<String> validPanas = new HashSet<>();
    public final ArrayList<String> generatedPanas = new ArrayList<>();
    /**
     * A LinkedHashSet keeps selections in insertion order and ignores a pana that is selected
     * twice.
     */
    public final Set<String> selectedPanas = new LinkedHashSet<>();
    /**
     * The same list is handed to bidsAdapter, so changes to it must be followed by an adapter
     * notify call and updateSummary.
     */
    public final ArrayList<MotorBid> bids = new ArrayList<>();
    public BidAdapter bidsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motor);
        prefManager = new PrefManager(this);

        gameName = getIntent().getStringExtra("game_name") != null ? getIntent().getStringExtra("game_name") : "KALYAN";
        gameType = getIntent().getIntExtra("gtype", 3);
        String label = getIntent().getStringExtra("game_type") != null ? getIntent().getStringExtra("game_type") : (gameType == 3 ? "SP Motor" : "DP Motor");
        openSessionCloseTime = getIntent().getStringExtra("open_time") != null ? getIntent().getStringExtra("open_time") : "";
        closeSessionCloseTime = getIntent().getStringExtra("close_time") != null ? getIntent().getStringExtra("close_time") : "";
        LocalTime now = LocalTime.now();
        LocalTime openEnd = parseTime(openSessionCloseTime);
        LocalTime closeEnd = parseTime(closeSessionCloseTime);
        // Open is unavailable if the caller passes close_session_only, or if now is at or past the
        // open cut-off. For example, with open_time 11:30, now at 11:30 disables it.
        if (getIntent().getBooleanExtra("close_session_only", false) || (openEnd != null && !now.isBefore(openEnd))) openSessionAvailable = false;
        // Close has no flag of its own; only the clock can disable it.
        if (closeEnd != null && !now.isBefore(closeEnd)) closeSessionAvailable = false;
        // Falls back to Close whenever Open is unavailable, even if Close is unavailable too. The
        // activity does not finish in that case.
        if (!openSessionAvailable) currentSession = "Close";

        // gtype 3 selects the single-pana table, and every other value selects the double-pana
        // table.
        Map<Integer, List<String>> table = gameType == 3 ? SPDPTPActivity.singlePanasByDigit : SPDPTPActivity.doublePanasByDigit;
        for (List<String> panas : table.values()) validPanas.addAll(panas);

        btnBack = findViewById(R.id.btnBack);
        tvGameName = findViewById(R.id.tvGameName);
        tvDate = findViewById(R.id.tvDate);
        btnOpenSession = findViewById(R.id.btnOpenSession);
        btnCloseSession = findViewById(R.id.btnCloseSession);
        etDigits = findViewById(R.id.etDigits);
        tvNoPanas = findViewById(R.id.tvNoPanas);
        tvGeneratedLabel = findViewById(R.id.tvGeneratedLabel);
        chipGroupPanas = findViewById(R.id.chipGroupPanas);
        etPoints = findViewById(R.id.etPoints);
        btnAddAll = findViewById(R.id.btnAddAll);
        rvBids = findViewById(R.id.rvBids);
        tvEmptyBids = findViewById(R.id.tvEmptyBids);
        balanceText = findViewById(R.id.balanceText);
        tvTotalBids = findViewById(R.id.tvTotalBids);
        tvTotalPoints = findViewById(R.id.tvTotalPoints);
        btnSubmit = findViewById(R.id.btnSubmit);

        tvGameName.setText(gameName + " - " + label);
        tvDate.setText(new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date()));

        bidsAdapter = new BidAdapter(bids, new MotorBidRemover(this));
        rvBids.setLayoutManager(new LinearLayoutManager(this));
        rvBids.setAdapter(bidsAdapter);

        btnBack.setOnClickListener(new MotorBidClickListener(this, 0));
        btnAddAll.setOnClickListener(new MotorBidClickListener(this, 1));
        btnOpenSession.setOnClickListener(new MotorSubmitClickListener(this, 0));
        // When Close is unavailable, only its closing time is shown and currentSession is left as
        // it was. Otherwise the tabs are restyled and refreshPanas rebuilds the chips for the new
        // session.
        btnCloseSession.setOnClickListener(v -> {
            if (!closeSessionAvailable) {
                showMessage("Close session is closed. Closed at " + closeSessionCloseTime);
            } else {
                currentSession = "Close";
                updateSessionUi();
                refreshPanas();
            }
        });
        btnSubmit.setOnClickListener(new MotorSubmitClickListener(this, 1));
        etDigits.addTextChangedListener(new PanaInputWatcher(this));

        // Both calls need the views bound above. refreshPanas builds the first chip state from
        // whatever etDigits holds at this point.
        updateSessionUi();
        refreshPanas();

        String mobile = prefManager.getMobile();
        if (mobile != null) {
            // The mobile number is trimmed before it is passed to the balance load.
            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new MotorBalanceCoroutine(mobile.trim(), this, null));
        }
    }

    /** A session takes bids while it is available and its cut-off has not been reached. */
    public boolean isSessionOpen(String session) {
        // Any string other than exactly "Open" is checked as Close.
        boolean open = "Open".equals(session);
        LocalTime end = parseTime(open ? openSessionCloseTime : closeSessionCloseTime);
        // When parseTime returns null there is no time limit and only the availability flag
        // decides. For example, with Close available and close_time 17:00, the session is open at
        // 16:59 and shut at 17:00.
        return (open ? openSessionAvailable : closeSessionAvailable) && (end == null || LocalTime.now().isBefore(end));
    }

    public void updateSessionUi() {
        boolean open = "Open".equals(currentSession);
        btnOpenSession.setBackgroundResource(open ? R.drawable.session_btn_selected : R.drawable.session_btn_unselected);
        // The two tabs always get opposite background and text styles, based only on
        // currentSession.
        btnOpenSession.setTextColor(open ? 0xFFFFFFFF : 0xFF666666);
        btnCloseSession.setBackgroundResource(open ? R.drawable.session_btn_unselected : R.drawable.session_btn_selected);
        btnCloseSession.setTextColor(open ? 0xFF666666 : 0xFFFFFFFF);
        // Alpha shows availability separately from selection, so a selected but unavailable tab is
        // drawn both selected and dimmed.
        btnOpenSession.setAlpha(openSessionAvailable ? 1f : 0.5f);
        btnCloseSession.setAlpha(closeSessionAvailable ? 1f : 0.5f);
    }

    /** Rebuilds the pana chips from the digits typed so far, all selected again. */
    public void refreshPanas() {
        // A new PanaInputWatcher is run by hand on the current text, so the chips are rebuilt by
        // the same code that runs when the digits are edited.
        new PanaInputWatcher(this).afterTextChanged(etDigits.getText());
        // updateSummary runs afterwards so that btnAddAll reflects the rebuilt selection.
        updateSummary();
    }

    public void updateSummary() {
        int total = 0;
        // Adds up every bid's points. For example, bids of 10, 20 and 20 give ₹50 and a count of
        // 3.
        for (MotorBid bid : bids) total += bid.points;
        tvEmptyBids.setVisibility(bids.isEmpty() ? View.VISIBLE : View.GONE);
        rvBids.setVisibility(bids.isEmpty() ? View.GONE : View.VISIBLE);
        tvTotalBids.setText(String.valueOf(bids.size()));
        tvTotalPoints.setText("₹" + total);
        tvTotalPoints.setTextColor(total > balance ? 0xFFF44336 : CompatHelper.getPrimaryColor(getResources()));
        // Add All is enabled only while at least one pana is selected.
        btnAddAll.setEnabled(!selectedPanas.isEmpty());
    }

    public LocalTime parseTime(String time) {
        // Parsed against today's date, but only the time of day is returned. A null parse gives
        // null, which isSessionOpen and onCreate treat as no cut-off.
        LocalDateTime parsed = DateTimeParser.parseDateTime(time, LocalDate.now());
        return parsed != null ? parsed.toLocalTime() : null;
    }

    public Pair<Boolean, String> checkResponse(Response<?> response) {
        // Uses JodiActivity's response parsing to produce a (success, message) pair.
        return JodiActivity.parseResponse(null, response);
    }

    public void showMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // Back finishes directly and discards the unsent bids.
        finish();
    }

    /**
     * Renders one row per MotorBid from the activity's bids list, showing the pana with its
     * session and the points.
     */
    public static final class BidAdapter extends RecyclerView.Adapter<BidAdapter.BidViewHolder> {
        public final List<MotorBid> items;
        public final Function1<String, Unit> removeListener;

        public BidAdapter(List<MotorBid> items, Function1<String, Unit> removeListener) {
            this.items = items;
            this.removeListener = removeListener;
        }

        @NonNull
        @Override
        public BidViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new BidViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_game_bid, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull BidViewHolder holder, int position) {
            MotorBid bid = items.get(position);
            holder.bidText.setText(bid.pana + " (" + bid.session + ")");
            holder.pointsText.setText("₹" + bid.points);
            // The row listener receives the MotorBid itself rather than its position.
            holder.deleteButton.setOnClickListener(new MultiActionClickListener(this, 2, bid));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public static final class BidViewHolder extends RecyclerView.ViewHolder {
            public final TextView bidText, pointsText;
            public final ImageView deleteButton;

            public BidViewHolder(@NonNull View itemView) {
                super(itemView);
                bidText = itemView.findViewById(R.id.tvBidText);
                pointsText = itemView.findViewById(R.id.tvPoints);
                deleteButton = itemView.findViewById(R.id.btnDelete);
            }
        }
    }
}
