/*
 * Bulk bid screen: tapping one of ten digit chips merges that digit's panas from the shared map
 * into selectedPanas. The grid, the counts line and the running total are all redrawn from that
 * one list. The session starts as Open unless the intent asks for close only or the open cut-off
 * has passed; the session buttons then only show that state. Back, reset, session, submit and
 * remove taps go to listener objects built with this activity and an action code. A text watcher
 * is attached to the points field. A background balance task starts only when a user mobile is
 * stored.
 */
package com.dorrerio.ui;

import android.os.Bundle;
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
import app.listeners.BulkTextWatcher;
import app.listeners.CompatHelper;
import app.listeners.DateTimeParser;
import app.listeners.DoublePanaBulkBalanceCoroutine;
import app.listeners.MultiActionClickListener;
import app.listeners.PanaBulkClickListener;
import app.listeners.PanaBulkSubmitListener;
import app.listeners.PanaRemover;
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

/** Double Panna Bulk: each selected digit brings in all its double panas; one bid per pana at one points value. */
public final class DoublePanaBulkActivity extends AppCompatActivity {
    /**
     * This holds a reference to SPDPTPActivity's map, not a copy, so both screens read the same
     * pana lists for each digit.
     */
    public static final Map<Integer, List<String>> panasByDigit = SPDPTPActivity.doublePanasByDigit;

    public ImageView btnBack;
    public TextView tvGameName, tvDate, btnOpenSession, btnCloseSession, btnReset;
    public LinearLayout digitContainer;
    public EditText etPoints;
    public RecyclerView rvPanas;
    public TextView tvEmptyPanas, tvSelectionInfo, tvBalance, tvTotalPoints;
    public Button btnSubmit;

    public PrefManager prefManager;
    /**
     * A TreeSet keeps the chosen digits sorted and unique. Its size is the digit count shown in
     * the selection line.
     */
    public final Set<Integer> selectedDigits = new TreeSet<>();
    /**
     * The panas are kept in the order they were added, with no duplicates. PanaAdapter shows this
     * same list object, so every change here must be followed by a notify call.
     */
    public final ArrayList<String> selectedPanas = new ArrayList<>();
    public PanaAdapter panaAdapter;

    public String gameName = "";
    /**
     * gtype is read from the intent, and 4 is used when the extra is absent.
     */
    public int gameType = 4;
    public String selectedSession = "Open";
    public String openSessionEnd = "", closeSessionEnd = "";
    public boolean isOpenSessionActive = true, isCloseSessionActive = true;
    /**
     * balance defaults to 0, so until it is assigned any positive total is drawn in the
     * over-balance colour.
     */
    public double balance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pana_bulk);
        prefManager = new PrefManager(this);

        // Each extra is read twice; a null falls back to a fixed name, label or empty time.
        gameName = getIntent().getStringExtra("game_name") != null ? getIntent().getStringExtra("game_name") : "KALYAN";
        String label = getIntent().getStringExtra("game_type") != null ? getIntent().getStringExtra("game_type") : "Double Panna Bulk";
        gameType = getIntent().getIntExtra("gtype", 4);
        openSessionEnd = getIntent().getStringExtra("open_time") != null ? getIntent().getStringExtra("open_time") : "";
        closeSessionEnd = getIntent().getStringExtra("close_time") != null ? getIntent().getStringExtra("close_time") : "";
        LocalTime now = LocalTime.now();
        LocalTime openEnd = parseTime(openSessionEnd);
        LocalTime closeEnd = parseTime(closeSessionEnd);
        // isBefore is false at the exact cut-off instant. For example, an open end of 11:00 closes
        // the Open session at 11:00:00 itself. A time that cannot be parsed gives null and leaves
        // the session active.
        if (getIntent().getBooleanExtra("close_session_only", false) || (openEnd != null && !now.isBefore(openEnd))) isOpenSessionActive = false;
        if (closeEnd != null && !now.isBefore(closeEnd)) isCloseSessionActive = false;
        // When Open is no longer available, selection moves to Close. This happens even if Close
        // has also passed, in which case Close is still chosen and only its button is dimmed.
        if (!isOpenSessionActive) selectedSession = "Close";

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
        // The ten chips are added in digit order, so child index d is the chip for digit d.
        // updateDigitButtons depends on this and on the container holding nothing else.
        for (int d = 0; d < 10; d++) {
            final int digit = d;
            TextView chip = new TextView(this);
            chip.setText(String.valueOf(d));
            chip.setGravity(Gravity.CENTER);
            chip.setPadding(0, 16, 0, 16);
            chip.setOnClickListener(v -> toggleDigit(digit));
            // Width 0 with weight 1 splits the row evenly among the ten chips.
            digitContainer.addView(chip, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }

        // The adapter gets selectedPanas itself plus a PanaRemover that receives the pana string
        // to drop.
        panaAdapter = new PanaAdapter(selectedPanas, new PanaRemover(this));
        // The panas are shown five per row.
        rvPanas.setLayoutManager(new GridLayoutManager(this, 5));
        rvPanas.setAdapter(panaAdapter);

        btnBack.setOnClickListener(new PanaBulkClickListener(this, 0));
        btnReset.setOnClickListener(new PanaBulkClickListener(this, 1));
        btnOpenSession.setOnClickListener(new PanaBulkSubmitListener(this, 0));
        btnCloseSession.setOnClickListener(new ActionClickListener(this, 2));
        btnSubmit.setOnClickListener(new PanaBulkSubmitListener(this, 1));
        etPoints.addTextChangedListener(new BulkTextWatcher(this));

        // These calls paint the initial state, because none of the listeners has fired yet.
        updateSessionButtons();
        updateDigitButtons();
        updateSelectionInfo();
        updateTotal();

        String mobile = prefManager.getUserMobile();
        if (mobile != null) {
            // The call goes through the raw Kotlin coroutine builder from Java: an IO-dispatcher
            // scope, empty context, default start, and the task object as the block.
            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new DoublePanaBulkBalanceCoroutine(mobile.trim(), this, null));
        }
    }

    /** Selecting a digit adds its double panas; selecting it again drops them. */
    public void toggleDigit(int digit) {
        List<String> panas = panasByDigit.get(digit);
        // When remove succeeds, the digit was already selected, so this tap deselects it.
        // Otherwise the digit is added.
        if (selectedDigits.remove(digit)) {
            // removeAll drops every string equal to one of this digit's panas from the list.
            selectedPanas.removeAll(panas);
        } else {
            selectedDigits.add(digit);
            // The contains check stops a pana that is already present from being listed twice.
            for (String pana : panas) if (!selectedPanas.contains(pana)) selectedPanas.add(pana);
        }
        updateDigitButtons();
        updateSelectionInfo();
        // A full refresh is used because a whole digit's worth of rows can appear or vanish at
        // once.
        panaAdapter.notifyDataSetChanged();
        updateTotal();
    }

    public void updateDigitButtons() {
        for (int d = 0; d < 10; d++) {
            TextView chip = (TextView) digitContainer.getChildAt(d);
            boolean selected = selectedDigits.contains(d);
            chip.setBackgroundResource(selected ? R.drawable.session_btn_selected : R.drawable.session_btn_unselected);
            chip.setTextColor(selected ? 0xFFFFFFFF : 0xFF666666);
        }
    }

    public void updateSelectionInfo() {
        // Example: with 2 digits, 18 panas and the Open session, this reads "2 Digits | 18 Panas |
        // Open session".
        tvSelectionInfo.setText(selectedDigits.size() + " Digits | " + selectedPanas.size() + " Panas | " + selectedSession + " session");
        tvEmptyPanas.setVisibility(selectedPanas.isEmpty() ? View.VISIBLE : View.GONE);
        rvPanas.setVisibility(selectedPanas.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * This only refreshes the session name in the selection line. Button styling is left to
     * updateSessionButtons.
     */
    public void onSessionChanged() {
        updateSelectionInfo();
    }

    public void updateSessionButtons() {
        boolean open = "Open".equals(selectedSession);
        btnOpenSession.setBackgroundResource(open ? R.drawable.session_btn_selected : R.drawable.session_btn_unselected);
        btnOpenSession.setTextColor(open ? 0xFFFFFFFF : 0xFF666666);
        btnCloseSession.setBackgroundResource(open ? R.drawable.session_btn_unselected : R.drawable.session_btn_selected);
        btnCloseSession.setTextColor(open ? 0xFF666666 : 0xFFFFFFFF);
        // The alpha shows whether a session is still active, separately from which session is
        // selected.
        btnOpenSession.setAlpha(isOpenSessionActive ? 1f : 0.5f);
        btnCloseSession.setAlpha(isCloseSessionActive ? 1f : 0.5f);
    }

    /** Total charged is one bid of the entered points per selected pana. */
    public void updateTotal() {
        // Blank, non-numeric or out-of-Int-range input gives null, which is treated as 0 points.
        Integer points = StringsKt.toIntOrNull(etPoints.getText().toString().trim());
        int value = points != null ? points : 0;
        // Example: 18 panas at 10 points give 180, shown as "18 Panas x ₹10 = ₹180".
        int total = selectedPanas.size() * value;
        tvTotalPoints.setText(selectedPanas.size() + " Panas x ₹" + value + " = ₹" + total);
        // The int total is compared against the double balance. The colour switches once the total
        // is strictly greater than the balance.
        tvTotalPoints.setTextColor(total > balance ? 0xFFF44336 : CompatHelper.getPrimaryColor(getResources()));
    }

    public LocalTime parseTime(String time) {
        // The time string is resolved against today's date; only its time of day is kept, and null
        // when it cannot be read.
        LocalDateTime parsed = DateTimeParser.parseDateTime(time, LocalDate.now());
        return parsed != null ? parsed.toLocalTime() : null;
    }

    public Pair<Boolean, String> handleResponse(Response<?> response) {
        // The shared parser in JodiActivity turns a Retrofit response into a Boolean and String
        // pair.
        return JodiActivity.parseResponse(null, response);
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    public static final class PanaAdapter extends RecyclerView.Adapter<PanaAdapter.PanaViewHolder> {
        /**
         * This is the activity's selectedPanas list, shared by reference rather than copied.
         */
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
            // The listener captures the pana string, not the position, so a removal acts on a
            // value that stays valid when rows shift.
            holder.removeButton.setOnClickListener(new MultiActionClickListener(this, 1, pana));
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
