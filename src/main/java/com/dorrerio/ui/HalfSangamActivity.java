/*
 * Screen for collecting bids that each pair an open digit with a close panna and points, then
 * submitting them together in one background task. bids is the list the adapter shows directly,
 * and refreshTotals rebuilds the count and sum after every change. Session state comes from the
 * intent's open and close times and its close_session_only flag. isSessionOpen rereads these on
 * every call, and isBettingOpen closes the screen once the Open session has ended.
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

import app.listeners.AdapterItemClickListener;
import app.listeners.DateTimeParser;
import app.listeners.HalfSangamClickListener;
import app.utils.PrefManager;

import com.dorrerio.R;

import java.text.SimpleDateFormat;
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

/** Half Sangam (gtype 6): open digit + close panna bids, all placed in the Open session. */
public final class HalfSangamActivity extends AppCompatActivity {
    public ImageView btnBack;
    public TextView tvGameName, tvDate;
    public EditText etOpenDigit, etClosePanna, etOpenPoints;
    public Button btnAdd;
    public RecyclerView rvBids;
    public TextView tvEmptyBids, tvTotalBids, tvTotalPoints;
    public Button btnSubmit;

    public PrefManager prefManager;
    public String gameName = "";
    public String openTime = "", closeTime = "";
    /**
     * When true, the Open session counts as closed regardless of the clock.
     */
    public boolean closeSessionOnly;
    /**
     * The adapter displays this list directly, so the list and the adapter must be changed
     * together.
     */
    public final ArrayList<HalfSangamBid> bids = new ArrayList<>();
    public ItemAdapter bidsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_half_sangam);
        prefManager = new PrefManager(this);

        gameName = getIntent().getStringExtra("game_name") != null ? getIntent().getStringExtra("game_name") : "KALYAN";
        String label = getIntent().getStringExtra("game_type") != null ? getIntent().getStringExtra("game_type") : "Half Sangam";
        openTime = getIntent().getStringExtra("open_time") != null ? getIntent().getStringExtra("open_time") : "";
        closeTime = getIntent().getStringExtra("close_time") != null ? getIntent().getStringExtra("close_time") : "";
        // The flag defaults to false when the extra is absent.
        closeSessionOnly = getIntent().getBooleanExtra("close_session_only", false);

        btnBack = findViewById(R.id.btnBack);
        tvGameName = findViewById(R.id.tvGameName);
        tvDate = findViewById(R.id.tvDate);
        etOpenDigit = findViewById(R.id.etOpenDigit);
        etClosePanna = findViewById(R.id.etClosePanna);
        etOpenPoints = findViewById(R.id.etOpenPoints);
        btnAdd = findViewById(R.id.btnAdd);
        rvBids = findViewById(R.id.rvBids);
        tvEmptyBids = findViewById(R.id.tvEmptyBids);
        tvTotalBids = findViewById(R.id.tvTotalBids);
        tvTotalPoints = findViewById(R.id.tvTotalPoints);
        btnSubmit = findViewById(R.id.btnSubmit);

        tvGameName.setText(gameName + " - " + label);
        tvDate.setText(new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date()));

        bidsAdapter = new ItemAdapter(bids, position -> {
            // The int cast selects remove(int index) rather than remove(Object), which would match
            // no bid.
            bids.remove((int) position);
            // A full refresh rebinds every row, so each delete listener receives its row's new
            // position.
            bidsAdapter.notifyDataSetChanged();
            refreshTotals();
            return Unit.INSTANCE;
        });
        rvBids.setLayoutManager(new LinearLayoutManager(this));
        rvBids.setAdapter(bidsAdapter);

        // Both listeners get this activity; the codes 0 and 1 tell back apart from add.
        btnBack.setOnClickListener(new HalfSangamClickListener(this, 0));
        btnAdd.setOnClickListener(new HalfSangamClickListener(this, 1));
        btnSubmit.setOnClickListener(v -> submitBids());
        refreshTotals();
    }

    public void submitBids() {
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
        // The button is disabled before launch, so further taps do nothing while
        // SubmitBidsCoroutine runs.
        btnSubmit.setEnabled(false);
        btnSubmit.setText("Submitting...");
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SubmitBidsCoroutine(this, mobile));
    }

    /** A session takes bids until its cut-off; a time that cannot be read never closes it. */
    public boolean isSessionOpen(String session) {
        boolean open = "Open".equals(session);
        // Close-only mode closes Open before any time is checked.
        if (open && closeSessionOnly) return false;
        // Any session name other than "Open" is checked against closeTime. For example, at 14:00
        // with a close time of 15:30, "Close" is still open.
        LocalTime end = parseTime(open ? openTime : closeTime);
        return end == null || LocalTime.now().isBefore(end);
    }

    /** Like JodiActivity.isBettingOpen: once the Open session has closed it says so and closes the screen. */
    public boolean isBettingOpen() {
        // Besides returning false, this shows a toast and finishes the activity, so a caller
        // should stop work when it gets false.
        if (!isSessionOpen("Open")) {
            showToast("Open session is closed! Half Sangam betting requires Open session.");
            finish();
            return false;
        }
        return true;
    }

    public void refreshTotals() {
        int total = 0;
        // Each Integer amount is unboxed and summed. For example, bids of 20 and 30 show "2" and
        // "₹50".
        for (HalfSangamBid bid : bids) total += bid.amount;
        tvEmptyBids.setVisibility(bids.isEmpty() ? View.VISIBLE : View.GONE);
        rvBids.setVisibility(bids.isEmpty() ? View.GONE : View.VISIBLE);
        tvTotalBids.setText(String.valueOf(bids.size()));
        tvTotalPoints.setText("₹" + total);
    }

    public LocalTime parseTime(String time) {
        // The time string is resolved against today's date, and the result is null when it cannot
        // be read.
        LocalDateTime parsed = DateTimeParser.parseDateTime(time, LocalDate.now());
        return parsed != null ? parsed.toLocalTime() : null;
    }

    public Pair<Boolean, String> parseResponse(Response<?> response) {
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

    /** One bid: type "Open" pairs an open digit with a close panna. */
    public static final class HalfSangamBid {
        /**
         * Every field is final, so a bid cannot be edited in place; changing one means replacing
         * it in the list.
         */
        public final Integer amount;
        public final String type;
        public final String digit;
        public final String panna;

        public HalfSangamBid(Integer amount, String type, String digit, String panna) {
            this.amount = amount;
            this.type = type;
            this.digit = digit;
            this.panna = panna;
        }
    }

    public static final class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {
        public final List<HalfSangamBid> items;
        /** Called with the row position when its delete button is pressed. */
        public final Function1<Integer, Unit> onDelete;

        public ItemAdapter(List<HalfSangamBid> items, Function1<Integer, Unit> onDelete) {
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
            HalfSangamBid bid = items.get(position);
            // Example: a bid of type "Open", digit 5 and panna 123 shows as "Open: 5 - 123".
            holder.bidText.setText(bid.type + ": " + bid.digit + " - " + bid.panna);
            holder.pointsText.setText("₹" + bid.amount);
            // The listener is given the position at bind time, which is why deletions refresh the
            // whole list.
            holder.deleteButton.setOnClickListener(new AdapterItemClickListener(this, position, 1));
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
