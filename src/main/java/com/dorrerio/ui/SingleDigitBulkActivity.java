/*
 * Bulk variant of single-digit betting: the user toggles digits on a 0-9 grid built in code and
 * adds one bid per selected digit at a shared point value. onCreate checks the Open and Close
 * cut-offs from the intent and closes the screen when both have passed. Otherwise it builds the
 * grid, wires listeners, shares the bids list with BidAdapter and launches IO coroutines for the
 * balance and the server's used digits. selectedDigits, the used-digit sets and the queued bids
 * drive the redraw methods; updateTotals ends by redrawing the grid and summary, since queued bids
 * count as used digits.
 */
package com.dorrerio.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listeners.BidRecord;
import app.listeners.CompatHelper;
import app.listeners.DigitToggleListener;
import app.listeners.DispatchClickListener;
import app.listeners.SingleDigitBulkBalanceCoroutineKt;
import app.listeners.SingleDigitBulkUsedDigitsCoroutineKt;
import app.listeners.SingleDigitAddBidClickListener;
import app.listeners.SingleDigitBulkTextWatcher;
import app.listeners.SingleDigitResetClickListener;
import app.listeners.SingleDigitSubmitClickListener;
import app.utils.PrefManager;

import com.dorrerio.R;

import java.text.SimpleDateFormat;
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

/** Pick several digits from a 0-9 grid and add one bid per digit, all with the same points. */
public final class SingleDigitBulkActivity extends AppCompatActivity {
    public static int defaultValue;

    public ImageView btnBack;
    public TextView tvGameName, tvDate, btnOpenSession, btnCloseSession, tvUsedDigits, tvSelectedCount;
    public GridLayout gridDigits;
    /**
     * Indexed by digit value, so digitViews[d] is the cell for digit d.
     */
    public final TextView[] digitViews = new TextView[10];
    public TextView btnReset;
    public EditText pointsInput;
    public Button btnAdd;
    public RecyclerView rvBids;
    public TextView tvEmptyBids, tvBalance, tvTotalBids, tvTotalPoints;
    public TextView submitButton;

    /**
     * Holds Integer digits while the used-digit sets hold Strings, so lookups convert with
     * String.valueOf.
     */
    public final LinkedHashSet<Integer> selectedDigits = new LinkedHashSet<>();
    public final ArrayList<BidRecord> bids = new ArrayList<>();
    public BidAdapter bidsAdapter;
    public PrefManager prefManager;

    public String gameName = "";
    public int gameType = 1;
    /**
     * Must be exactly "Open" or "Close"; updateSessionTabs compares it case-sensitively.
     */
    public String sessionType = "Open";
    public String openSessionCloseTime = "";
    public String closeSessionCloseTime = "";
    public boolean isOpenSession = true;
    public boolean isCloseSession = true;
    public int maxDigits = 3;
    /**
     * Stays 0.0 until a fetch sets it; updateTotals compares the bid total against it.
     */
    public double walletBalance;
    /**
     * Server-reported digits per session; getUsedDigits merges these with queued bids.
     */
    public LinkedHashSet<String> openDigits = new LinkedHashSet<>();
    public LinkedHashSet<String> closeDigits = new LinkedHashSet<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_digit_bulk);
        prefManager = new PrefManager(this);

        gameName = getIntent().getStringExtra("game_name") != null ? getIntent().getStringExtra("game_name") : "KALYAN";
        String label = getIntent().getStringExtra("game_type") != null ? getIntent().getStringExtra("game_type") : "Single Digit Bulk";
        gameType = getIntent().getIntExtra("gtype", 1);
        openSessionCloseTime = getIntent().getStringExtra("open_time") != null ? getIntent().getStringExtra("open_time") : "";
        closeSessionCloseTime = getIntent().getStringExtra("close_time") != null ? getIntent().getStringExtra("close_time") : "";
        // The Open session is offered only when the intent does not request close-only and its
        // cut-off has not passed; an unreadable cut-off counts as still open.
        isOpenSession = !getIntent().getBooleanExtra("close_session_only", false) && SingleDigitActivity.isBefore(openSessionCloseTime);
        isCloseSession = SingleDigitActivity.isBefore(closeSessionCloseTime);
        // Returns before any view is bound, so nothing below may run for a closed market.
        if (!isOpenSession && !isCloseSession) {
            showMessage("Market is now fully closed!");
            finish();
            return;
        }
        sessionType = isOpenSession ? "Open" : "Close";

        btnBack = findViewById(R.id.btnBack);
        tvGameName = findViewById(R.id.tvGameName);
        tvDate = findViewById(R.id.tvDate);
        btnOpenSession = findViewById(R.id.btnOpenSession);
        btnCloseSession = findViewById(R.id.btnCloseSession);
        gridDigits = findViewById(R.id.gridDigits);
        tvUsedDigits = findViewById(R.id.tvUsedDigits);
        tvSelectedCount = findViewById(R.id.tvSelectedCount);
        btnReset = findViewById(R.id.btnReset);
        pointsInput = findViewById(R.id.etPoints);
        btnAdd = findViewById(R.id.btnAdd);
        rvBids = findViewById(R.id.rvBids);
        tvEmptyBids = findViewById(R.id.tvEmptyBids);
        tvBalance = findViewById(R.id.tvBalance);
        tvTotalBids = findViewById(R.id.tvTotalBids);
        tvTotalPoints = findViewById(R.id.tvTotalPoints);
        submitButton = findViewById(R.id.btnSubmit);

        tvGameName.setText(gameName + " - " + label);
        // The date shown is the device's current date, not one from the intent.
        tvDate.setText(new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date()));

        float density = getResources().getDisplayMetrics().density;
        for (int d = 0; d < 10; d++) {
            TextView cell = new TextView(this);
            cell.setText(String.valueOf(d));
            cell.setTextSize(20);
            cell.setGravity(Gravity.CENTER);
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            // Each cell is 52dp square, converted to pixels with the screen density; the margins
            // below are raw pixels, not dp.
            lp.width = lp.height = (int) (52 * density);
            lp.setMargins(6, 6, 6, 6);
            cell.setLayoutParams(lp);
            // Each cell's listener is built with its own digit value.
            cell.setOnClickListener(new DigitToggleListener(this, d));
            digitViews[d] = cell;
            gridDigits.addView(cell);
        }

        btnBack.setOnClickListener(new SingleDigitResetClickListener(this, 0));
        btnReset.setOnClickListener(new SingleDigitResetClickListener(this, 1));
        btnOpenSession.setOnClickListener(new SingleDigitAddBidClickListener(this, 0));
        btnAdd.setOnClickListener(new SingleDigitAddBidClickListener(this, 1));
        btnCloseSession.setOnClickListener(new SingleDigitSubmitClickListener(this, 0));
        submitButton.setOnClickListener(new SingleDigitSubmitClickListener(this, 1));
        // The points field is watched on every edit.
        pointsInput.addTextChangedListener(new SingleDigitBulkTextWatcher(this));

        // Adapts removeBid to a Kotlin Function1, which must return Unit.INSTANCE.
        bidsAdapter = new BidAdapter(bids, bidId -> { removeBid(bidId); return Unit.INSTANCE; });
        rvBids.setLayoutManager(new LinearLayoutManager(this));
        rvBids.setAdapter(bidsAdapter);

        // Without a saved mobile number neither fetch runs, so the balance stays 0.0 and no digits
        // are marked used.
        String mobile = prefManager.getMobile();
        if (mobile != null) {
            // Each fetch gets its own scope on the IO dispatcher, not tied to the activity
            // lifecycle; the two run concurrently and may finish in either order.
            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                    (scope, c) -> SingleDigitBulkBalanceCoroutineKt.singleDigitBulkBalanceCoroutine(mobile, this, c));
            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                    (scope, c) -> SingleDigitBulkUsedDigitsCoroutineKt.singleDigitBulkUsedDigitsCoroutine(mobile, this, c));
        }

        updateSessionTabs();
        refreshSubmitButton();
        // updateTotals also draws the grid's first state.
        updateTotals();
    }

    /** Accepts "Open"/"Close" in any case and checks the session against the clock. */
    public boolean isSessionValid(String s) {
        // Anything other than "open" is treated as Close; the clock is rechecked because the flags
        // only reflect the time at onCreate.
        return "open".equalsIgnoreCase(s) ? isOpenSession && SingleDigitActivity.isBefore(openSessionCloseTime)
                : isCloseSession && SingleDigitActivity.isBefore(closeSessionCloseTime);
    }

    /** Digits already used in the session: the server's plus those queued here. */
    public Set<String> getUsedDigits(String s) {
        // Returns a sorted copy. Example: server Close digits {8} plus queued Close bids on 1 and
        // 8 give {1, 8}.
        Set<String> digits = new TreeSet<>("open".equalsIgnoreCase(s) ? openDigits : closeDigits);
        for (BidRecord bid : bids) if (bid.session.equalsIgnoreCase(s)) digits.add(bid.digit);
        return digits;
    }

    public void updateSessionTabs() {
        boolean open = "Open".equals(sessionType);
        btnOpenSession.setBackgroundResource(open ? R.drawable.session_btn_selected : R.drawable.session_btn_unselected);
        btnOpenSession.setTextColor(open ? 0xFFFFFFFF : 0xFF666666);
        btnCloseSession.setBackgroundResource(open ? R.drawable.session_btn_unselected : R.drawable.session_btn_selected);
        btnCloseSession.setTextColor(open ? 0xFF666666 : 0xFFFFFFFF);
        // Alpha is only ever lowered here, never restored.
        if (!isOpenSession) btnOpenSession.setAlpha(0.5f);
        if (!isCloseSession) btnCloseSession.setAlpha(0.5f);
        // The summary depends on sessionType, so it is redrawn with the tabs.
        refreshSummary();
    }

    /** Selected digits are filled, digits already used in the session are green, the rest plain. */
    public void refreshDigitGrid() {
        // Example: in Open with used {3} and selected {3, 5}, cells 3 and 5 are filled; the
        // selection check comes first, so 3 does not take the used colour while selected.
        Set<String> used = getUsedDigits(sessionType);
        for (int d = 0; d < 10; d++) {
            boolean selected = selectedDigits.contains(d);
            digitViews[d].setBackgroundResource(selected ? R.drawable.session_btn_selected : R.drawable.session_btn_unselected);
            digitViews[d].setTextColor(selected ? 0xFFFFFFFF : used.contains(String.valueOf(d)) ? 0xFF059669 : 0xFF1F2937);
        }
    }

    public void refreshSummary() {
        Set<String> used = getUsedDigits(sessionType);
        // Example output: "Open used (2/3): 4, 8"; the list is already sorted by getUsedDigits.
        tvUsedDigits.setText(sessionType + " used (" + used.size() + "/" + maxDigits + "): " + (used.isEmpty() ? "-" : String.join(", ", used)));
        tvSelectedCount.setText(selectedDigits.size() + " selected");
    }

    public void refreshSubmitButton() {
        // Only dims the button when nothing is selected; it stays enabled and clicks still reach
        // its listener.
        btnAdd.setAlpha(selectedDigits.isEmpty() ? 0.5f : 1f);
    }

    /**
     * Redraws for the current sessionType, whichever session's set changed; refreshCloseDigits
     * does the same.
     */
    public void refreshOpenDigits() {
        refreshDigitGrid();
        refreshSummary();
    }

    public void refreshCloseDigits() {
        refreshDigitGrid();
        refreshSummary();
    }

    public void updateTotals() {
        tvEmptyBids.setVisibility(bids.isEmpty() ? View.VISIBLE : View.GONE);
        rvBids.setVisibility(bids.isEmpty() ? View.GONE : View.VISIBLE);
        int total = 0;
        // Points are summed as int; a total above walletBalance switches the total to the
        // alternate colour.
        for (BidRecord bid : bids) total += bid.points;
        tvTotalBids.setText(String.valueOf(bids.size()));
        tvTotalPoints.setText("₹" + total);
        tvTotalPoints.setTextColor(total > walletBalance ? 0xFFF44336 : CompatHelper.getPrimaryColor(getResources()));
        // Queued bids count as used digits, so the grid and summary must follow any change to
        // bids.
        refreshDigitGrid();
        refreshSummary();
    }

    public void removeBid(String bidId) {
        // Removes only the first bid with a matching id; an unknown id changes nothing and shows
        // no toast.
        for (int i = 0; i < bids.size(); i++) {
            if (bids.get(i).bidId.equals(bidId)) {
                bids.remove(i);
                // The same index is valid for the adapter because it reads this very list.
                bidsAdapter.notifyItemRemoved(i);
                updateTotals();
                showMessage("Bid removed");
                return;
            }
        }
    }

    public void showMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly, dropping any queued bids and selection.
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
            // Rebound on every bind with the current bid, so a recycled row always acts on the bid
            // it now displays.
            holder.deleteButton.setOnClickListener(new DispatchClickListener(this, 4, bid));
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
