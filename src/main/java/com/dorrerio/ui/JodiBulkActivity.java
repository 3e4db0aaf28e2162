/*
 * Collects a list of distinct jodi strings that all use the single points value typed into
 * etPoints, for a market whose open time, if one is given, has not yet been reached. onCreate
 * reads the intent extras and finishes at once if the open time has passed. Otherwise it binds the
 * views, wires the click and text listeners, starts a countdown to the open time and launches a
 * balance load on the IO dispatcher. New jodis go through placeBid, which appends to the jodis
 * list that jodiAdapter holds by reference, then refreshes the row and calls updateTotals.
 * updateTotals multiplies the jodi count by the parsed points and compares the result with
 * balance.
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
import app.listeners.CompatHelper;
import app.listeners.DateTimeParser;
import app.listeners.DialogActionClickListener;
import app.listeners.JodiBulkBalanceCoroutineKt;
import app.listeners.JodiBulkClickListener;
import app.listeners.JodiBulkTextWatcher;
import app.listeners.JodiBulkTimer;
import app.listeners.JodiRemover;
import app.listeners.JodiTwoDigitWatcher;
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
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import retrofit2.Response;

/** Several jodis at one shared points value, Open session only. */
public final class JodiBulkActivity extends AppCompatActivity {
    public static int defaultValue;

    public ImageView btnBack;
    public TextView tvGameName, tvGameType, tvTimer, tvDate;
    public EditText etJodi, etPoints;
    public Button btnAdd;
    public RecyclerView rvJodis;
    public TextView tvEmptyJodis, balanceView, tvTotalBids, tvTotalPoints;
    public TextView btnSubmit;

    /**
     * Shared by reference with jodiAdapter. It never holds the same jodi twice, because placeBid
     * checks contains before it adds.
     */
    public final ArrayList<String> jodis = new ArrayList<>();
    public JodiAdapter jodiAdapter;
    public PrefManager prefManager;
    public String gameName = "";
    public int gameType = 2;
    /**
     * Starts at 0, so until it is set any positive total is drawn in the warning colour by
     * updateTotals.
     */
    public double balance;
    /**
     * Only created when the open time is at least a second ahead. onDestroy cancels it so it stops
     * ticking once the screen is gone.
     */
    public CountDownTimer countDownTimer;

    /** Turns a placeBid response into (success, message); a body without a boolean success counts as success. */
    public static Pair<Boolean, String> handleBidResponse(JodiBulkActivity activity, Response<?> response) {
        return JodiActivity.parseResponse(null, response);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jodi);
        prefManager = new PrefManager(this);

        gameName = getIntent().getStringExtra("game_name") != null ? getIntent().getStringExtra("game_name") : "KALYAN";
        String label = getIntent().getStringExtra("game_type") != null ? getIntent().getStringExtra("game_type") : "Jodi Bulk";
        gameType = getIntent().getIntExtra("gtype", 2);
        // open_time is parsed against today's date. When parseDateTime returns null, both the
        // closed check below and the countdown are skipped, and the timer shows --:--:--.
        LocalDateTime openAt = DateTimeParser.parseDateTime(getIntent().getStringExtra("open_time"), LocalDate.now());
        LocalTime now = LocalTime.now();
        // Only the time of day is compared, and equality counts as closed. For example, with an
        // open time of 10:00, now at 10:00 finishes the screen while 09:59 lets it continue.
        if (openAt != null && !now.isBefore(openAt.toLocalTime())) {
            showMessage("Jodi betting requires Open session. Market is closed.");
            finish();
            // finish does not stop onCreate, so the return keeps view lookups and listener setup
            // from running on a finishing activity.
            return;
        }

        btnBack = findViewById(R.id.btnBack);
        tvGameName = findViewById(R.id.tvGameName);
        tvGameType = findViewById(R.id.tvGameType);
        tvTimer = findViewById(R.id.tvTimer);
        tvDate = findViewById(R.id.tvDate);
        etJodi = findViewById(R.id.etJodi);
        etPoints = findViewById(R.id.etPoints);
        btnAdd = findViewById(R.id.btnAdd);
        rvJodis = findViewById(R.id.rvBids);
        tvEmptyJodis = findViewById(R.id.tvEmptyBids);
        balanceView = findViewById(R.id.tvBalance);
        tvTotalBids = findViewById(R.id.tvTotalBids);
        tvTotalPoints = findViewById(R.id.tvTotalPoints);
        btnSubmit = findViewById(R.id.btnSubmit);

        tvGameName.setText(gameName + " - " + label);
        tvGameType.setText("Add jodis, then enter points for each");
        tvDate.setText(new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date()));

        // The listener classes tell their jobs apart by the int tag they receive: here the back
        // and submit buttons share one class, with tags 0 and 1.
        btnBack.setOnClickListener(new JodiBulkClickListener(this, 0));
        btnAdd.setOnClickListener(new ActionClickListener(this, 5));
        btnSubmit.setOnClickListener(new JodiBulkClickListener(this, 1));
        etJodi.addTextChangedListener(new JodiTwoDigitWatcher(this));
        etPoints.addTextChangedListener(new JodiBulkTextWatcher(this));

        // The adapter receives the same jodis list, not a copy, so an item added in placeBid shows
        // up once notifyItemInserted runs.
        jodiAdapter = new JodiAdapter(jodis, new JodiRemover(this));
        rvJodis.setLayoutManager(new LinearLayoutManager(this));
        rvJodis.setAdapter(jodiAdapter);

        // A Ref.LongRef hands the timer a mutable holder for the remaining milliseconds instead of
        // a copied number.
        Ref.LongRef msLeft = new Ref.LongRef();
        // getSeconds truncates before the value is scaled. For example, from 09:58:30.7 to
        // 10:00:00 is 89.3 s, which becomes 89 s and then 89000 ms.
        if (openAt != null) msLeft.element = Duration.between(now, openAt.toLocalTime()).getSeconds() * 1000;
        // Zero means either no open time or less than one whole second left; in both cases the
        // placeholder is shown instead of a timer.
        if (msLeft.element > 0) {
            countDownTimer = new JodiBulkTimer(msLeft, this).start();
        } else {
            tvTimer.setText("--:--:--");
        }

        String mobile = prefManager.getMobile();
        // Without a stored mobile number no balance load is started, and balance keeps its initial
        // value.
        if (mobile != null) {
            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                    (scope, c) -> JodiBulkBalanceCoroutineKt.jodiBulkBalanceCoroutine(mobile, this, c));
        }
        // Draws the empty-state message and the totals once, before any jodi has been added.
        updateTotals();
    }

    /** Adds the jodi once and clears the input for the next one. */
    public void placeBid(String jodi) {
        // A duplicate only raises a toast. In both branches the input is cleared below, so the
        // next jodi can be typed.
        if (jodis.contains(jodi)) {
            showMessage("Jodi " + jodi + " already added");
        } else {
            jodis.add(jodi);
            // Only the appended last position is notified, which matches where add put the item.
            jodiAdapter.notifyItemInserted(jodis.size() - 1);
            updateTotals();
        }
        // setText fires etJodi's TextWatcher again, this time with an empty string.
        etJodi.setText("");
    }

    /**
     * Delegates to placeBid, so duplicates are handled the same way on this path.
     */
    public void onTwoDigitsEntered(String jodi) {
        placeBid(jodi);
    }

    public void updateTotals() {
        tvEmptyJodis.setVisibility(jodis.isEmpty() ? View.VISIBLE : View.GONE);
        rvJodis.setVisibility(jodis.isEmpty() ? View.GONE : View.VISIBLE);
        // Empty or non-numeric points count as 0. For example, 3 jodis at "50" give ₹150, and 3
        // jodis at "" give ₹0.
        Integer points = kotlin.text.StringsKt.toIntOrNull(etPoints.getText().toString().trim());
        int total = jodis.size() * (points != null ? points : 0);
        tvTotalBids.setText(String.valueOf(jodis.size()));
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
        // Back finishes directly, and the collected jodis are discarded along with the activity.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers the early finish in onCreate and the path where no timer was
        // started.
        if (countDownTimer != null) countDownTimer.cancel();
    }

    /**
     * Renders one row per jodi from the activity's list, and keeps the onRemove callback alongside
     * it.
     */
    public static final class JodiAdapter extends RecyclerView.Adapter<JodiAdapter.JodiViewHolder> {
        public final List<String> items;
        public final Function1<String, Unit> onRemove;

        public JodiAdapter(List<String> items, Function1<String, Unit> onRemove) {
            this.items = items;
            this.onRemove = onRemove;
        }

        @NonNull
        @Override
        public JodiViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new JodiViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_jodi_bid, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull JodiViewHolder holder, int position) {
            String jodi = items.get(position);
            holder.jodiText.setText(jodi);
            // The per-row points view is hidden because every jodi uses the one shared points
            // value.
            holder.pointsText.setVisibility(View.GONE);
            // A new listener is made on every bind and captures the jodi string rather than the
            // position.
            holder.deleteButton.setOnClickListener(new DialogActionClickListener(this, 2, jodi));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public static final class JodiViewHolder extends RecyclerView.ViewHolder {
            public final TextView jodiText, pointsText;
            public final ImageView deleteButton;

            public JodiViewHolder(@NonNull View itemView) {
                super(itemView);
                jodiText = itemView.findViewById(R.id.tvJodi);
                pointsText = itemView.findViewById(R.id.tvPoints);
                deleteButton = itemView.findViewById(R.id.btnDelete);
            }
        }
    }
}
