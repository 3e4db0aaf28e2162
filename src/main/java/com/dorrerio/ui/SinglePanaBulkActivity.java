/*
 * Builds a bulk Single Panna bid from whole digits: tapping one of ten digit chips adds or drops
 * every pana listed for that digit in the shared SPDPTPActivity map. Those panas go into
 * selectedPanas, which the grid adapter shows directly. The points typed in etPoints, multiplied
 * by the pana count, give the total, which turns red when it exceeds walletBalance. Open and Close
 * availability is worked out from the intent's cut-off times in onCreate and checked again on
 * every submit. A valid submit hands the mobile, the total and the per-pana points to
 * SinglePanaBulkSubmitCoroutine on the IO dispatcher. A balance request is started once when the
 * screen is created.
 */
package com.dorrerio.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listeners.ActionClickListener;
import app.listeners.CompatHelper;
import app.listeners.DateTimeParser;
import app.listeners.SinglePanaBulkBalanceCoroutine;
import app.listeners.MultiActionClickListener;
import app.listeners.SinglePanaRemover;
import app.listeners.SinglePanaBulkSubmitCoroutine;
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
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import retrofit2.Response;

/** Single Panna Bulk: each selected digit brings in all its single panas; one bid per pana at one points value. */
public final class SinglePanaBulkActivity extends AppCompatActivity {
    /**
     * Keyed by digit; toggleDigit needs a non-null list for each digit 0 to 9, because a missing
     * key throws in removeAll or in the for loop.
     */
    public static final Map<Integer, List<String>> panasByDigit = SPDPTPActivity.singlePanasByDigit;

    public ImageView btnBack;
    public TextView tvGameName, tvDate, btnOpenSession, btnCloseSession, btnReset;
    public LinearLayout digitContainer;
    public EditText etPoints;
    public RecyclerView rvPanas;
    public TextView tvEmptyPanas, tvSelectionInfo, tvBalance, tvTotalPoints;
    public Button btnSubmit;

    public PrefManager prefManager;
    /**
     * Drives chip highlighting and the "Digits" count; submit also checks that it is not empty.
     */
    public final Set<Integer> selectedDigits = new TreeSet<>();
    /**
     * The same list instance is handed to PanaAdapter, so code must change it in place and then
     * notify the adapter. Assigning a new list would leave the grid showing the old one.
     */
    public final ArrayList<String> selectedPanas = new ArrayList<>();
    public PanaAdapter panaAdapter;

    public String gameName = "";
    /**
     * Falls back to 3 when the intent has no "gtype" extra.
     */
    public int gameType = 3;
    public String session = "Open";
    public String openTime = "", closedAt = "";
    /** sessionOpen tells whether the Close session can still take bids; openSessionAvailable the same for Open. */
    public boolean openSessionAvailable = true, sessionOpen = true;
    /**
     * Starts at 0, so until something assigns it, any positive total is shown in the warning
     * colour.
     */
    public double walletBalance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pana_bulk);
        prefManager = new PrefManager(this);

        gameName = getIntent().getStringExtra("game_name") != null ? getIntent().getStringExtra("game_name") : "KALYAN";
        String label = getIntent().getStringExtra("game_type") != null ? getIntent().getStringExtra("game_type") : "Single Panna Bulk";
        gameType = getIntent().getIntExtra("gtype", 3);
        openTime = getIntent().getStringExtra("open_time") != null ? getIntent().getStringExtra("open_time") : "";
        closedAt = getIntent().getStringExtra("close_time") != null ? getIntent().getStringExtra("close_time") : "";
        // Both cut-offs are parsed against today's date; a time that parseTime cannot read gives
        // null and is treated as having no cut-off.
        LocalTime now = LocalTime.now();
        LocalTime openEnd = parseTime(openTime);
        LocalTime closeEnd = parseTime(closedAt);
        // For example, with openTime "10:00" and now 10:05, now is not before the cut-off, so Open
        // is marked unavailable. The "close_session_only" extra forces the same result whatever
        // the time.
        if (getIntent().getBooleanExtra("close_session_only", false) || (openEnd != null && !now.isBefore(openEnd))) openSessionAvailable = false;
        if (closeEnd != null && !now.isBefore(closeEnd)) sessionOpen = false;
        // Falls to Close even when the Close session has also ended; submit then rejects that on
        // its own cut-off check.
        if (!openSessionAvailable) session = "Close";

        btnBack = findViewById(R.id.btnBack);
        tvGameName = findViewById(R.id.tvGameName);
        tvDate = findViewById(R.id.tvDate);
        btnOpenSession = findViewById(R.id.btnOpenSession);
        btnCloseSession = findViewById(R.id.btnCloseSession);
        digitContainer = findViewById(R.id.digitContainer);
        etPoints = findViewById(R.id.etPoints);
        btnReset = findViewById(R.id.btnReset);
        tvSelectionInfo = findViewById(R.id.tvSelectionInfo);
        rvPanas = findViewById(R.id.rvPanas);
        tvEmptyPanas = findViewById(R.id.tvEmptyPanas);
        tvBalance = findViewById(R.id.tvBalance);
        tvTotalPoints = findViewById(R.id.tvTotalPoints);
        btnSubmit = findViewById(R.id.btnSubmit);

        tvGameName.setText(gameName + " - " + label);
        tvDate.setText(new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date()));
        // Chips are added in digit order with nothing else in the container, so child index equals
        // digit; updateDigitViews depends on that through getChildAt(d).
        for (int d = 0; d < 10; d++) {
            // Captures a final copy of the loop variable, because the click lambda cannot capture
            // d itself.
            final int digit = d;
            TextView chip = new TextView(this);
            chip.setText(String.valueOf(d));
            chip.setGravity(Gravity.CENTER);
            chip.setPadding(0, 16, 0, 16);
            chip.setOnClickListener(v -> toggleDigit(digit));
            digitContainer.addView(chip, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }

        // Shares selectedPanas by reference; the second argument is the callback used when a pana
        // is removed from the grid.
        panaAdapter = new PanaAdapter(selectedPanas, new SinglePanaRemover(this));
        // Shows panas five per row.
        rvPanas.setLayoutManager(new GridLayoutManager(this, 5));
        rvPanas.setAdapter(panaAdapter);

        btnBack.setOnClickListener(v -> finish());
        // Clears digits and panas together so the two collections never disagree, then redraws
        // everything.
        btnReset.setOnClickListener(v -> {
            selectedPanas.clear();
            selectedDigits.clear();
            refreshAll();
        });
        btnOpenSession.setOnClickListener(v -> {
            // Refuses the switch once the Open cut-off has passed and only shows the cut-off time.
            if (!openSessionAvailable) {
                showMessage("Open session is closed. Closed at " + openTime);
            } else {
                session = "Open";
                // refreshList rewrites the info line, which includes the session name.
                refreshList();
                updateButtons();
            }
        });
        btnCloseSession.setOnClickListener(new ActionClickListener(this, 11));
        btnSubmit.setOnClickListener(v -> submit());
        // Recomputes the total after every edit, including an empty or non-numeric entry, which
        // counts as 0.
        etPoints.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) { updateTotal(); }
        });

        updateButtons();
        refreshAll();

        // The wallet balance is requested only when a mobile number is stored.
        String mobile = prefManager.getUserMobile();
        if (mobile != null) {
            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SinglePanaBulkBalanceCoroutine(mobile.trim(), this, null));
        }
    }

    /** Selecting a digit adds its single panas; selecting it again drops them. */
    public void toggleDigit(int digit) {
        // Set.remove returns true only when the digit was already selected, so one call both tests
        // and deselects it.
        List<String> panas = panasByDigit.get(digit);
        if (selectedDigits.remove(digit)) {
            // Removes every occurrence of each of this digit's panas from the list.
            selectedPanas.removeAll(panas);
        } else {
            selectedDigits.add(digit);
            // Skips panas already present so the list holds no duplicates; new panas are appended
            // after the existing ones.
            for (String pana : panas) if (!selectedPanas.contains(pana)) selectedPanas.add(pana);
        }
        refreshAll();
    }

    /**
     * updateDigitViews also calls refreshList, so one call updates the chips, the info line, the
     * empty state, the grid, the total and the submit alpha.
     */
    private void refreshAll() {
        updateDigitViews();
        panaAdapter.notifyDataSetChanged();
        updateTotal();
        updateSubmitButton();
    }

    /** Same checks as the Double Panna Bulk submit: selection, points, session cut-off, stored mobile. */
    public void submit() {
        // Checks the selected digits, not the pana list.
        if (selectedDigits.isEmpty()) {
            showMessage("Please select at least one digit to add Single Panas");
            return;
        }
        // toIntOrNull returns null for text such as "abc" or a number beyond int range; "0" parses
        // but is rejected by the next check.
        Integer points = StringsKt.toIntOrNull(etPoints.getText().toString().trim());
        if (points == null || points <= 0) {
            showMessage("Please enter valid points");
            return;
        }
        boolean open = "Open".equals(session);
        // Uses the cut-off of whichever session is currently chosen; with session "Close" and
        // closedAt "17:00", a submit at 17:00 or later is refused.
        LocalTime end = parseTime(open ? openTime : closedAt);
        if (end != null && !LocalTime.now().isBefore(end)) {
            showMessage(session + " session is closed! Closed at " + (open ? openTime : closedAt));
            // When Open has just expired, the screen moves to Close if that session still takes
            // bids, so the next submit goes there.
            if (open) {
                openSessionAvailable = false;
                if (sessionOpen) session = "Close";
            } else {
                sessionOpen = false;
            }
            updateButtons();
            return;
        }
        // Reached only when the chosen session's cut-off has not passed, but flags set earlier may
        // already show both sessions ended.
        if (!openSessionAvailable && !sessionOpen) {
            showMessage("Market is now fully closed!");
            finish();
            return;
        }
        // A missing or blank stored mobile both end up as "" and are rejected below.
        String mobile = prefManager.getUserMobile() != null ? prefManager.getUserMobile().trim() : "";
        if (mobile.isEmpty()) {
            showMessage("Missing user mobile, please re-login");
            return;
        }
        // Blocks a second tap while the request runs; this class does not re-enable the button.
        btnSubmit.setEnabled(false);
        btnSubmit.setText("Submitting...");
        // The total is the pana count times the points, e.g. 12 panas × 10 = 120; the per-pana
        // points are also passed separately.
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SinglePanaBulkSubmitCoroutine(mobile, selectedPanas.size() * points, this, points, null));
    }

    public void updateDigitViews() {
        for (int d = 0; d < 10; d++) {
            // Casts by index, relying on the ten chips built in onCreate.
            TextView chip = (TextView) digitContainer.getChildAt(d);
            boolean selected = selectedDigits.contains(d);
            chip.setBackgroundResource(selected ? R.drawable.session_btn_selected : R.drawable.session_btn_unselected);
            chip.setTextColor(selected ? 0xFFFFFFFF : 0xFF666666);
        }
        refreshList();
    }

    public void refreshList() {
        // For example, "2 Digits | 14 Panas | Open session".
        tvSelectionInfo.setText(selectedDigits.size() + " Digits | " + selectedPanas.size() + " Panas | " + session + " session");
        // Either the empty message or the grid is shown, never both.
        tvEmptyPanas.setVisibility(selectedPanas.isEmpty() ? View.VISIBLE : View.GONE);
        rvPanas.setVisibility(selectedPanas.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Highlight follows the chosen session, and dimming follows availability. A chosen but ended
     * Close session is therefore highlighted and half transparent.
     */
    public void updateButtons() {
        boolean open = "Open".equals(session);
        btnOpenSession.setBackgroundResource(open ? R.drawable.session_btn_selected : R.drawable.session_btn_unselected);
        btnOpenSession.setTextColor(open ? 0xFFFFFFFF : 0xFF666666);
        btnCloseSession.setBackgroundResource(open ? R.drawable.session_btn_unselected : R.drawable.session_btn_selected);
        btnCloseSession.setTextColor(open ? 0xFF666666 : 0xFFFFFFFF);
        btnOpenSession.setAlpha(openSessionAvailable ? 1f : 0.5f);
        btnCloseSession.setAlpha(sessionOpen ? 1f : 0.5f);
    }

    public void updateTotal() {
        Integer points = StringsKt.toIntOrNull(etPoints.getText().toString().trim());
        int value = points != null ? points : 0;
        // For example, 8 panas with "25" typed give "8 Panas x ₹25 = ₹200", in red if 200 is more
        // than walletBalance.
        int total = selectedPanas.size() * value;
        tvTotalPoints.setText(selectedPanas.size() + " Panas x ₹" + value + " = ₹" + total);
        tvTotalPoints.setTextColor(total > walletBalance ? 0xFFF44336 : CompatHelper.getPrimaryColor(getResources()));
    }

    /**
     * Only dims the button; it stays clickable, and submit does the real checks.
     */
    public void updateSubmitButton() {
        btnSubmit.setAlpha(selectedPanas.isEmpty() ? 0.5f : 1f);
    }

    public LocalTime parseTime(String time) {
        // The time string is anchored to today's date before only its time part is kept.
        LocalDateTime parsed = DateTimeParser.parseDateTime(time, LocalDate.now());
        return parsed != null ? parsed.toLocalTime() : null;
    }

    public Pair<Boolean, String> handleBidResponse(Response<?> response) {
        // Delegates response handling to JodiActivity.parseResponse, passing null as its first
        // argument.
        return JodiActivity.parseResponse(null, response);
    }

    public void showMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Closes the screen directly instead of using the default back handling.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Shows the pana strings of the list it was given, without copying it, so it reflects later
     * changes after a notify call.
     */
    public static final class PanaAdapter extends RecyclerView.Adapter<PanaAdapter.PanaViewHolder> {
        public final List<String> panas;
        public final Function1<String, Unit> removeListener;

        public PanaAdapter(List<String> panas, Function1<String, Unit> removeListener) {
            this.panas = panas;
            this.removeListener = removeListener;
        }

        @NonNull
        @Override
        public PanaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PanaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bulk_pana, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PanaViewHolder holder, int position) {
            String pana = panas.get(position);
            holder.panaText.setText(pana);
            // A new listener is made on every bind with the pana at this position, so a recycled
            // row acts on the pana it now shows.
            holder.removeButton.setOnClickListener(new MultiActionClickListener(this, 4, pana));
        }

        @Override
        public int getItemCount() {
            return panas.size();
        }

        public static final class PanaViewHolder extends RecyclerView.ViewHolder {
            public final TextView panaText;
            public final ImageView removeButton;

            public PanaViewHolder(@NonNull View itemView) {
                super(itemView);
                panaText = itemView.findViewById(R.id.tvPanaNumber);
                removeButton = itemView.findViewById(R.id.btnRemove);
            }
        }
    }
}
