/*
 * Screen for building a list of open-panna and close-panna bids with points, then submitting them
 * in one background task. bids is the one list shared with ItemAdapter, and refreshTotals
 * recomputes the count and sum from it after every change. A countdown to the open time starts in
 * onCreate only when that time lies ahead, and onDestroy cancels it. submit checks for bids and a
 * stored mobile, then disables the button before handing off to FullSangamSubmitTask.
 */
package com.dorrerio.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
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

import app.listeners.ActionClickListener;
import app.listeners.AdapterItemClickListener;
import app.listeners.ClickDispatcher;
import app.listeners.DateTimeParser;
import app.listeners.FullSangamTimer;
import app.utils.PrefManager;

import com.dorrerio.R;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import retrofit2.Response;

/** Full Sangam (gtype 7): open panna + close panna bids, taken only until the open time. */
public final class FullSangamActivity extends AppCompatActivity {
    public ImageView btnBack;
    public TextView tvGameName, tvTimer, tvDate;
    public EditText etOpenPanna, etClosePanna, etPoints;
    public Button btnAdd;
    public RecyclerView rvBids;
    public TextView tvEmptyBids, tvTotalBids, tvTotalPoints;
    public Button btnSubmit;

    public PrefManager prefManager;
    public String gameName = "";
    public String openTime = "";
    /**
     * The adapter displays this list directly, so the list and the adapter must be changed
     * together.
     */
    public final ArrayList<FullSangamBid> bids = new ArrayList<>();
    public ItemAdapter bidsAdapter;
    /**
     * The timer is kept so that onDestroy can cancel it; it stays null when no countdown was
     * started.
     */
    public CountDownTimer countDownTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_sangam);
        prefManager = new PrefManager(this);

        // Each missing extra falls back to a fixed name, label or empty time.
        gameName = getIntent().getStringExtra("game_name") != null ? getIntent().getStringExtra("game_name") : "KALYAN";
        String label = getIntent().getStringExtra("game_type") != null ? getIntent().getStringExtra("game_type") : "Full Sangam";
        openTime = getIntent().getStringExtra("open_time") != null ? getIntent().getStringExtra("open_time") : "";

        btnBack = findViewById(R.id.btnBack);
        tvGameName = findViewById(R.id.tvGameName);
        tvTimer = findViewById(R.id.tvTimer);
        tvDate = findViewById(R.id.tvDate);
        etOpenPanna = findViewById(R.id.etOpenPanna);
        etClosePanna = findViewById(R.id.etClosePanna);
        etPoints = findViewById(R.id.etPoints);
        btnAdd = findViewById(R.id.btnAdd);
        rvBids = findViewById(R.id.rvBids);
        tvEmptyBids = findViewById(R.id.tvEmptyBids);
        tvTotalBids = findViewById(R.id.tvTotalBids);
        tvTotalPoints = findViewById(R.id.tvTotalPoints);
        btnSubmit = findViewById(R.id.btnSubmit);

        tvGameName.setText(gameName + " - " + label);
        tvDate.setText(new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date()));

        bidsAdapter = new ItemAdapter(bids, position -> {
            // The int cast selects remove(int index). Passing the boxed Integer would call
            // remove(Object), which matches no bid and removes nothing.
            bids.remove((int) position);
            // A full refresh rebinds every row, so each delete listener receives its row's new
            // position after the list shifts.
            bidsAdapter.notifyDataSetChanged();
            refreshTotals();
            return Unit.INSTANCE;
        });
        rvBids.setLayoutManager(new LinearLayoutManager(this));
        rvBids.setAdapter(bidsAdapter);

        btnBack.setOnClickListener(new ClickDispatcher(0, this));
        btnAdd.setOnClickListener(new ActionClickListener(this, 3));
        btnSubmit.setOnClickListener(v -> submit());

        LocalTime open = parseTime(openTime);
        LocalTime now = LocalTime.now();
        // getSeconds drops any part of a second. For example, 29.6 s before the open time gives
        // 29000 ms, and less than one second gives 0.
        long msLeft = open != null && now.isBefore(open) ? Duration.between(now, open).getSeconds() * 1000 : 0;
        if (msLeft > 0) {
            countDownTimer = new FullSangamTimer(msLeft, this).start();
        } else {
            // No countdown is started when the open time has passed, is under a second away or
            // cannot be parsed; the fixed 00:00:00 text is shown instead.
            tvTimer.setText("00:00:00");
            tvTimer.setTextColor(0xFFF44336);
        }
        // Called here to set the empty-list view and zero totals before any bid exists.
        refreshTotals();
    }

    public void submit() {
        if (bids.isEmpty()) {
            showToast("Please add at least one bid");
            return;
        }
        // A null mobile becomes "", so a missing or blank stored mobile stops the submit with a
        // toast.
        String mobile = prefManager.getMobile() != null ? prefManager.getMobile().trim() : "";
        if (mobile.isEmpty()) {
            showToast("Missing user mobile, please re-login");
            return;
        }
        // The button is disabled before launch, so further taps do nothing while the task runs.
        btnSubmit.setEnabled(false);
        btnSubmit.setText("Submitting...");
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new FullSangamSubmitTask(this, mobile));
    }

    /** Bids are taken until the open time; a time that cannot be read never closes betting. */
    public boolean isBettingOpen() {
        LocalTime open = parseTime(openTime);
        // isBefore is false at the exact open instant, so betting closes at that moment.
        return open == null || LocalTime.now().isBefore(open);
    }

    public void refreshTotals() {
        int total = 0;
        // Each Integer amount is unboxed and summed. For example, bids of 10 and 25 show "2" and
        // "₹35".
        for (FullSangamBid bid : bids) total += bid.amount;
        tvEmptyBids.setVisibility(bids.isEmpty() ? View.VISIBLE : View.GONE);
        rvBids.setVisibility(bids.isEmpty() ? View.GONE : View.VISIBLE);
        tvTotalBids.setText(String.valueOf(bids.size()));
        tvTotalPoints.setText("₹" + total);
    }

    /**
     * Only the three input fields are cleared; the bid list is left as it is.
     */
    public void resetForm() {
        etOpenPanna.getText().clear();
        etClosePanna.getText().clear();
        etPoints.getText().clear();
    }

    public LocalTime parseTime(String time) {
        LocalDateTime parsed = DateTimeParser.parseDateTime(time, LocalDate.now());
        return parsed != null ? parsed.toLocalTime() : null;
    }

    public Pair<Boolean, String> handleBidResponse(Response<?> response) {
        // The Retrofit response is handed to JodiActivity's shared parser.
        return JodiActivity.parseResponse(null, response);
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops the timer from ticking against a destroyed activity.
        if (countDownTimer != null) countDownTimer.cancel();
    }

    /**
     * This is an immutable record of one bid's points and its two pannas.
     */
    public static final class FullSangamBid {
        public final Integer amount;
        public final String openPanna;
        public final String closePanna;

        public FullSangamBid(Integer amount, String openPanna, String closePanna) {
            this.amount = amount;
            this.openPanna = openPanna;
            this.closePanna = closePanna;
        }
    }

    public static final class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {
        public final List<FullSangamBid> items;
        /** Called with the row position when its delete button is pressed. */
        public final Function1<Integer, Unit> onDelete;

        public ItemAdapter(List<FullSangamBid> items, Function1<Integer, Unit> onDelete) {
            this.items = items;
            this.onDelete = onDelete;
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_game_bid, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            FullSangamBid bid = items.get(position);
            // A row reads as the two pannas joined by a dash, for example "123 - 456", with the
            // points on a separate line as "₹" plus the amount.
            holder.bidText.setText(bid.openPanna + " - " + bid.closePanna);
            holder.pointsText.setText("₹" + bid.amount);
            // The listener is given the position at bind time, which is why deletions refresh the
            // whole list.
            holder.deleteButton.setOnClickListener(new AdapterItemClickListener(this, position, 0));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public static final class ItemViewHolder extends RecyclerView.ViewHolder {
            public final TextView bidText, pointsText;
            public final ImageView deleteButton;

            public ItemViewHolder(@NonNull View itemView) {
                super(itemView);
                bidText = itemView.findViewById(R.id.tvBidText);
                pointsText = itemView.findViewById(R.id.tvPoints);
                deleteButton = itemView.findViewById(R.id.btnDelete);
            }
        }
    }
}
