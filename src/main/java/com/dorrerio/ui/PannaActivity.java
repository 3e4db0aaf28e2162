/*
 * Takes one-pana bets for Single, Double or Triple Panna. gtype selects which SPDPTPActivity table
 * fills validPanas, a text watcher on etPana works with a five-column suggestion grid, and added
 * bets are stored as BidRow entries with their session. onCreate decides from the intent times
 * which of the Open and Close sessions are still available, and finishes if neither is. It then
 * binds the views, wires the listeners and both adapters, starts a balance load on the IO
 * dispatcher, and draws the tabs and totals. The suggestions and bids lists belong to this
 * activity and are shared by reference with their adapters, so a change to either one needs an
 * adapter notify call, and a change to bids also needs updateTotals.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listeners.ActionClickListener;
import app.listeners.CompatHelper;
import app.listeners.DialogActionClickListener;
import app.listeners.MultiActionClickListener;
import app.listeners.PanaSuggestionSelector;
import app.listeners.PanaSuggestionWatcher;
import app.listeners.PannaActionClickListener;
import app.listeners.PannaBalanceCoroutineKt;
import app.listeners.PannaBidRemover;
import app.listeners.PannaSessionSubmitClickListener;
import app.utils.PrefManager;
import app.utils.SettingsManager;

import com.dorrerio.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import models.BidRow;

/** Single (gtype 3), Double (4) or Triple (5) Panna bets, one pana per bid, on the Open or Close session. */
public final class PannaActivity extends AppCompatActivity {
    public static final Set<String> panaSet = new TreeSet<>();

    public ImageView btnBack;
    public TextView tvGameName, tvDate, btnOpenSession, btnCloseSession;
    public EditText etPana, etPoints;
    public TextView suggestionsLabel;
    public RecyclerView suggestionsList;
    public Button btnAdd;
    public RecyclerView rvBids;
    public TextView tvEmptyBids, balanceView, tvTotalBids, tvTotalPoints;
    public TextView submitButton;

    /**
     * Shared with suggestionAdapter; whatever fills it drives what the suggestion grid shows.
     */
    public final ArrayList<String> suggestions = new ArrayList<>();
    public PanaAdapter suggestionAdapter;
    public final ArrayList<BidRow> bids = new ArrayList<>();
    public BidAdapter bidsAdapter;
    /**
     * Built in onCreate as a TreeSet, so it iterates in ascending string order and holds a pana
     * only once, even if it appears in more than one digit bucket.
     */
    public Set<String> validPanas;
    public PrefManager prefManager;
    public SettingsManager settingsManager;

    public String gameName = "";
    public int panaType = 3;
    public String session = "Open";
    /** When the Open session closes (open_time), and whether it is still available. */
    public String closeTime = "";
    public boolean isSessionOpen = true;
    /** When the Close session closes (close_time), and whether it is still available. */
    public String closedAt = "";
    public boolean sessionOpen = true;
    /**
     * Starts at 0, so until it is set any positive total is drawn in the warning colour.
     */
    public double balance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panna);
        prefManager = new PrefManager(this);
        settingsManager = new SettingsManager(this);

        gameName = getIntent().getStringExtra("game_name") != null ? getIntent().getStringExtra("game_name") : "KALYAN";
        panaType = getIntent().getIntExtra("gtype", 3);
        String label = getIntent().getStringExtra("game_type") != null ? getIntent().getStringExtra("game_type") : "Panna";
        // A missing time extra becomes an empty string before it reaches
        // SingleDigitActivity.isBefore.
        closeTime = getIntent().getStringExtra("open_time") != null ? getIntent().getStringExtra("open_time") : "";
        closedAt = getIntent().getStringExtra("close_time") != null ? getIntent().getStringExtra("close_time") : "";
        // Open needs the close_session_only flag to be absent and isBefore to return true for its
        // time. Close only needs isBefore to return true for its own time.
        isSessionOpen = !getIntent().getBooleanExtra("close_session_only", false) && SingleDigitActivity.isBefore(closeTime);
        sessionOpen = SingleDigitActivity.isBefore(closedAt);
        // With neither session left, the screen finishes at once, and the return stops the rest of
        // onCreate from running.
        if (!isSessionOpen && !sessionOpen) {
            showMessage("Market is now fully closed!");
            finish();
            return;
        }
        // Open is chosen whenever it is available, even if Close is also still available.
        session = isSessionOpen ? "Open" : "Close";

        // gtype 5 selects the triple table, 4 the double table, and any other value, including 3,
        // the single table.
        Map<Integer, List<String>> table = panaType == 5 ? SPDPTPActivity.triplePanasByDigit : panaType == 4 ? SPDPTPActivity.doublePanasByDigit : SPDPTPActivity.singlePanasByDigit;
        validPanas = new TreeSet<>();
        // All digit buckets are merged, so validPanas holds every pana of the table whatever its
        // digit.
        for (List<String> panas : table.values()) validPanas.addAll(panas);

        btnBack = findViewById(R.id.btnBack);
        tvGameName = findViewById(R.id.tvGameName);
        tvDate = findViewById(R.id.tvDate);
        btnOpenSession = findViewById(R.id.btnOpenSession);
        btnCloseSession = findViewById(R.id.btnCloseSession);
        etPana = findViewById(R.id.etPana);
        etPoints = findViewById(R.id.etPoints);
        suggestionsLabel = findViewById(R.id.tvSuggestionsLabel);
        suggestionsList = findViewById(R.id.rvSuggestions);
        btnAdd = findViewById(R.id.btnAdd);
        rvBids = findViewById(R.id.rvBids);
        tvEmptyBids = findViewById(R.id.tvEmptyBids);
        balanceView = findViewById(R.id.tvBalance);
        tvTotalBids = findViewById(R.id.tvTotalBids);
        tvTotalPoints = findViewById(R.id.tvTotalPoints);
        submitButton = findViewById(R.id.btnSubmit);

        tvGameName.setText(gameName + " - " + label);
        tvDate.setText(new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date()));

        btnBack.setOnClickListener(new PannaActionClickListener(this, 0));
        btnAdd.setOnClickListener(new PannaActionClickListener(this, 1));
        // The Open tab and the submit button share one listener class, told apart by tags 0 and 1.
        // The Close tab uses ActionClickListener with tag 7.
        btnOpenSession.setOnClickListener(new PannaSessionSubmitClickListener(this, 0));
        btnCloseSession.setOnClickListener(new ActionClickListener(this, 7));
        submitButton.setOnClickListener(new PannaSessionSubmitClickListener(this, 1));
        etPana.addTextChangedListener(new PanaSuggestionWatcher(this));

        suggestionAdapter = new PanaAdapter(suggestions, new PanaSuggestionSelector(this));
        // The suggestion grid shows five chips per row.
        suggestionsList.setLayoutManager(new GridLayoutManager(this, 5));
        suggestionsList.setAdapter(suggestionAdapter);
        bidsAdapter = new BidAdapter(bids, new PannaBidRemover(this));
        rvBids.setLayoutManager(new LinearLayoutManager(this));
        rvBids.setAdapter(bidsAdapter);

        String mobile = prefManager.getMobile();
        if (mobile != null) {
            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                    (scope, c) -> PannaBalanceCoroutineKt.pannaBalanceCoroutine(mobile, this, c));
        }
        // The tabs and totals are drawn last, once every view and adapter has been set up.
        updateSessionTabs();
        updateTotals();
    }

    /** Accepts "Open"/"Close" in any case and checks the session against the clock. */
    public boolean isSessionValid(String s) {
        // Re-checks the clock as well as the flag, so a session that passed its cut-off while the
        // screen was open is refused. For example, "OPEN" is checked against the open time, while
        // "close" or any other string is checked against the close time.
        return "open".equalsIgnoreCase(s) ? isSessionOpen && SingleDigitActivity.isBefore(closeTime) : sessionOpen && SingleDigitActivity.isBefore(closedAt);
    }

    public void updateSessionTabs() {
        // An exact match is used here, so any session value other than "Open" draws Close as the
        // selected tab.
        boolean open = "Open".equals(session);
        btnOpenSession.setBackgroundResource(open ? R.drawable.session_btn_selected : R.drawable.session_btn_unselected);
        btnOpenSession.setTextColor(open ? 0xFFFFFFFF : 0xFF666666);
        btnCloseSession.setBackgroundResource(open ? R.drawable.session_btn_unselected : R.drawable.session_btn_selected);
        btnCloseSession.setTextColor(open ? 0xFF666666 : 0xFFFFFFFF);
        // Alpha is only lowered for an unavailable tab. Nothing here sets it back to full, so an
        // available tab keeps the alpha its layout gives it.
        if (!isSessionOpen) btnOpenSession.setAlpha(0.5f);
        if (!sessionOpen) btnCloseSession.setAlpha(0.5f);
    }

    public void updateTotals() {
        tvEmptyBids.setVisibility(bids.isEmpty() ? View.VISIBLE : View.GONE);
        rvBids.setVisibility(bids.isEmpty() ? View.GONE : View.VISIBLE);
        int total = 0;
        // For example, bids of 10 and 25 give a count of 2 and ₹35. An empty list gives ₹0 and
        // shows the empty-state message.
        for (BidRow bid : bids) total += bid.points;
        tvTotalBids.setText(String.valueOf(bids.size()));
        tvTotalPoints.setText("₹" + total);
        // The warning colour is used only when the total is strictly greater than balance;
        // otherwise the theme's primary colour comes from CompatHelper.
        tvTotalPoints.setTextColor(total > balance ? 0xFFF44336 : CompatHelper.getPrimaryColor(getResources()));
    }

    public void showMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // Back finishes directly and discards the unsent bids.
        finish();
    }

    /** The suggestion chips; a tap hands the pana to removeListener (PanaSuggestionSelector). */
    public static final class PanaAdapter extends RecyclerView.Adapter<PanaAdapter.PanaViewHolder> {
        /**
         * The activity's suggestions list, shared by reference rather than copied.
         */
        public final List<String> items;
        public final Function1<String, Unit> removeListener;

        public PanaAdapter(List<String> items, Function1<String, Unit> removeListener) {
            this.items = items;
            this.removeListener = removeListener;
        }

        @NonNull
        @Override
        public PanaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PanaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pana_suggestion, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PanaViewHolder holder, int position) {
            String pana = items.get(position);
            holder.panaText.setText(pana);
            // A new listener is made on every bind and captures the pana string, so a tap acts on
            // the text shown rather than on a position.
            holder.itemView.setOnClickListener(new MultiActionClickListener(this, 3, pana));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public static final class PanaViewHolder extends RecyclerView.ViewHolder {
            public static int defaultViewType;
            public final TextView panaText;

            public PanaViewHolder(@NonNull View itemView) {
                super(itemView);
                panaText = itemView.findViewById(R.id.tvSuggestion);
            }
        }
    }

    /**
     * Renders one row per BidRow from the activity's bids list, keeping the onRemove callback
     * alongside it.
     */
    public static final class BidAdapter extends RecyclerView.Adapter<BidAdapter.BidViewHolder> {
        public final List<BidRow> items;
        public final Function1<String, Unit> onRemove;

        public BidAdapter(List<BidRow> items, Function1<String, Unit> onRemove) {
            this.items = items;
            this.onRemove = onRemove;
        }

        @NonNull
        @Override
        public BidViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Reuses the jodi row layout, so the pana text goes into that layout's tvJodi view.
            return new BidViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_jodi_bid, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull BidViewHolder holder, int position) {
            BidRow bid = items.get(position);
            // Shows the pana followed by its session in parentheses, with the points in their own
            // view.
            holder.panaText.setText(bid.panna + "  (" + bid.session + ")");
            holder.pointsText.setText("₹" + bid.points);
            // The delete listener receives the BidRow itself rather than its position.
            holder.deleteButton.setOnClickListener(new DialogActionClickListener(this, 3, bid));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public static final class BidViewHolder extends RecyclerView.ViewHolder {
            public final TextView panaText, pointsText;
            public final ImageView deleteButton;

            public BidViewHolder(@NonNull View itemView) {
                super(itemView);
                panaText = itemView.findViewById(R.id.tvJodi);
                pointsText = itemView.findViewById(R.id.tvPoints);
                deleteButton = itemView.findViewById(R.id.btnDelete);
            }
        }
    }
}
