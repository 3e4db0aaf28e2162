/*
 * Screen where the user picks panas by type and digit, sets points per pana and sees the total for
 * the open or close session of a game. onCreate reads the game and its open and close times from
 * the intent, marks a session unavailable once its time has passed, chooses sessionMode, then
 * binds views, listeners and the countdown. sessionMode, the two availability flags and
 * selectedPanas are shared state: CountdownTicker changes the first three when a cutoff passes,
 * and PanaAdapter and updateSummary both read the same selectedPanas list. balanceLimit starts at
 * zero and is compared against the running total.
 */
package com.dorrerio.ui;

import kotlin.collections.CollectionsKt;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import com.dorrerio.R;

import androidx.appcompat.app.AppCompatActivity;

import app.listeners.CompatHelper;
import app.listeners.DispatchClickListener;
import app.listeners.PanaRemoveAction;
import app.listeners.PanaWithType;
import helpers.SettingsLoadCoroutine;
import app.listeners.SpdptpButtonClickListener;
import helpers.SpdptpClickListener;
import helpers.SpdptpModeClickListener;
import app.listeners.SpdptpTextWatcher;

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

import kotlin.collections.MapsKt;

import app.utils.PrefManager;

import timeformat.TimeFormatterFactory;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import retrofit2.Response;

public final class SPDPTPActivity extends AppCompatActivity {

    public ImageView   btnBack;
    public TextView    tvGameName, tvGameType, tvTimer, tvDate;
    public TextView    btnOpenSession, btnCloseSession;
    public CheckBox    cbSinglePana, cbDoublePana, cbTriplePana;
    public EditText    etDigit;
    public Button      btnFetchPanas;
    public TextView    btnClearAll;
    public RecyclerView rvPanas;
    public TextView    tvEmptyPanas, tvPanaCount, tvPanaBreakdown;
    public EditText    etPoints;
    public TextView    tvTotalPreview, tvBalance, tvTotalPanas, tvTotalPoints;
    public Button      btnSubmit;

    public PrefManager prefManager;

    /**
     * Handed by reference to PanaAdapter, so the panas added to or removed from this list are what
     * the grid shows and what updateSummary counts.
     */
    public final ArrayList<PanaWithType> selectedPanas = new ArrayList<>();
    public PanaAdapter panaAdapter;

    /**
     * Holds "Open" or "Close". It picks which cutoff startTimer counts down to and which session
     * button is highlighted.
     */
    public String sessionMode = "Open";
    public String gameName    = "";
    public String gameType    = "";
    public String openTime    = "";
    public String closeTime   = "";
    /**
     * Set false when a session's time has passed, either in onCreate or by CountdownTicker.
     * Nothing here sets them back to true.
     */
    public boolean openSessionAvailable  = true;
    public boolean closeSessionAvailable = true;
    /**
     * Starts at 0.0, so until a balance arrives any positive total shows in the over-limit colour.
     */
    public double balanceLimit = 0.0;

    /**
     * Kept so that startTimer and onDestroy can cancel the running ticker.
     */
    public CountDownTimer countDownTimer;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sp_dp_tp);

        prefManager = new PrefManager(this);

        int gameId = getIntent().getIntExtra("game_id", 0);
        gameName   = getIntent().getStringExtra("game_name") != null ? getIntent().getStringExtra("game_name") : "KALYAN";
        gameType   = getIntent().getStringExtra("game_type") != null ? getIntent().getStringExtra("game_type") : "SP DP TP";
        openTime   = getIntent().getStringExtra("open_time") != null ? getIntent().getStringExtra("open_time") : "";
        closeTime  = getIntent().getStringExtra("close_time") != null ? getIntent().getStringExtra("close_time") : "";
        // Forces the close session when the caller asks for it. This runs before the time checks
        // below.
        boolean closeSessionOnly = getIntent().getBooleanExtra("close_session_only", false);

        if (closeSessionOnly) {
            openSessionAvailable = false;
            sessionMode = "Close";
        }

        LocalTime now       = LocalTime.now();
        LocalTime openLT    = parseTime(openTime);
        LocalTime closeLT   = parseTime(closeTime);

        // Times are compared as clock times within the day, and a cutoff equal to now counts as
        // passed. An empty or unparsable time leaves that session available.
        if (openLT != null && (now.isAfter(openLT) || now.equals(openLT))) openSessionAvailable  = false;
        if (closeLT != null && (now.isAfter(closeLT) || now.equals(closeLT))) closeSessionAvailable = false;

        // If neither session is available, the mode set above stays, and startTimer then just
        // shows 00:00:00.
        if (openSessionAvailable) sessionMode = "Open";
        else if (closeSessionAvailable) sessionMode = "Close";

        // Views must be bound before any of the set-up calls below touch them.
        initViews();

        String settingsJson = prefManager.getSavedData();
        // The saved settings trimmed, or null when nothing is saved.
        final String jsonPayload = settingsJson != null ? StringsKt.trim((CharSequence) settingsJson).toString() : null;
        // The balance loads in the background only when a mobile is stored. Until then
        // balanceLimit stays 0.0.
        if (jsonPayload != null) {
            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SettingsLoadCoroutine(jsonPayload, this, null));
        }

        tvGameName.setText(gameName + " - " + gameType);
        tvGameType.setText("Select pana types and enter digit");

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        tvDate.setText(sdf.format(new Date()));

        // The order matters: updateSummary reads etPoints and the panels bound in initViews, and
        // the adapter must exist before the list is shown.
        updateSessionButtons();
        setupRecyclerView();
        setupClickListeners();
        startTimer();
        updateSummary();
    }

    private void initViews() {
        btnBack          = findViewById(R.id.btnBack);
        tvGameName       = findViewById(R.id.tvGameName);
        tvGameType       = findViewById(R.id.tvGameType);
        tvTimer          = findViewById(R.id.tvTimer);
        tvDate           = findViewById(R.id.tvDate);
        btnOpenSession   = findViewById(R.id.btnOpenSession);
        btnCloseSession  = findViewById(R.id.btnCloseSession);
        cbSinglePana     = findViewById(R.id.cbSinglePana);
        cbDoublePana     = findViewById(R.id.cbDoublePana);
        cbTriplePana     = findViewById(R.id.cbTriplePana);
        etDigit          = findViewById(R.id.etDigit);
        btnFetchPanas    = findViewById(R.id.btnFetchPanas);
        btnClearAll      = findViewById(R.id.btnClearAll);
        rvPanas          = findViewById(R.id.rvPanas);
        tvEmptyPanas     = findViewById(R.id.tvEmptyPanas);
        tvPanaCount      = findViewById(R.id.tvPanaCount);
        tvPanaBreakdown  = findViewById(R.id.tvPanaBreakdown);
        etPoints         = findViewById(R.id.etPoints);
        tvTotalPreview   = findViewById(R.id.tvTotalPreview);
        tvBalance        = findViewById(R.id.tvBalance);
        tvTotalPanas     = findViewById(R.id.tvTotalPanas);
        tvTotalPoints    = findViewById(R.id.tvTotalPoints);
        btnSubmit        = findViewById(R.id.btnSubmit);
    }

    private void setupRecyclerView() {
        panaAdapter = new PanaAdapter(selectedPanas, new PanaRemoveAction(this));
        // Lays the chips out six to a row.
        rvPanas.setLayoutManager(new GridLayoutManager(this, 6));
        rvPanas.setAdapter(panaAdapter);
    }

    private void setupClickListeners() {
        // Each listener class serves two views. The two are told apart by the int passed along
        // with this activity.
        btnBack.setOnClickListener(new SpdptpClickListener(this, 0));
        btnOpenSession.setOnClickListener(new SpdptpModeClickListener(this, 0));
        btnCloseSession.setOnClickListener(new SpdptpButtonClickListener(this, 0));
        btnFetchPanas.setOnClickListener(new SpdptpClickListener(this, 1));
        btnClearAll.setOnClickListener(new SpdptpModeClickListener(this, 1));
        btnSubmit.setOnClickListener(new SpdptpButtonClickListener(this, 1));

        etPoints.addTextChangedListener(new SpdptpTextWatcher(this));
    }

    /**
     * Highlights the button for the current sessionMode. Alpha is only ever lowered here, so a
     * dimmed session button stays dimmed.
     */
    public final void updateSessionButtons() {
        if (Intrinsics.areEqual(sessionMode, "Open")) {
            btnOpenSession.setBackgroundResource(R.drawable.session_btn_selected);
            btnOpenSession.setTextColor(0xFFFFFFFF);
            btnCloseSession.setBackgroundResource(R.drawable.session_btn_unselected);
            btnCloseSession.setTextColor(0xFF666666);
        } else {
            btnCloseSession.setBackgroundResource(R.drawable.session_btn_selected);
            btnCloseSession.setTextColor(0xFFFFFFFF);
            btnOpenSession.setBackgroundResource(R.drawable.session_btn_unselected);
            btnOpenSession.setTextColor(0xFF666666);
        }
        if (!openSessionAvailable) btnOpenSession.setAlpha(0.5f);
        if (!closeSessionAvailable) btnCloseSession.setAlpha(0.5f);
    }

    public final void startTimer() {
        // Cancelling first ensures only one ticker ever writes to tvTimer.
        if (countDownTimer != null) countDownTimer.cancel();

        LocalTime now = LocalTime.now();
        String targetTimeStr = Intrinsics.areEqual(sessionMode, "Open") ? openTime : closeTime;
        LocalTime target = parseTime(targetTimeStr);

        Ref.LongRef millisUntilFinishedRef = new Ref.LongRef();
        // For example, at 10:00:30 with a 10:05 cutoff the gap is 270 s, so the ticker runs for
        // 270000 ms. A missing, passed or equal target leaves the ref at 0.
        if (target != null && now.isBefore(target)) {
            long diff = Duration.between(now, target).getSeconds();
            if (diff > 0) millisUntilFinishedRef.element = diff * 1000L;
        }

        // No ticker starts in this case, so onFinish never runs and the session is not switched
        // automatically.
        if (millisUntilFinishedRef.element <= 0) {
            tvTimer.setText("00:00:00");
            tvTimer.setTextColor(0xFFF44336);
            return;
        }

        countDownTimer = new CountdownTicker(millisUntilFinishedRef, this).start();
    }

    /**
     * Rebuilds every summary view from selectedPanas and the points box, so it can be called after
     * any change to either.
     */
    public final void updateSummary() {
        int count = selectedPanas.size();

        if (count == 0) {
            tvEmptyPanas.setVisibility(View.VISIBLE);
            rvPanas.setVisibility(View.GONE);
        } else {
            tvEmptyPanas.setVisibility(View.GONE);
            rvPanas.setVisibility(View.VISIBLE);
        }

        int spCount = 0, dpCount = 0, tpCount = 0;
        for (PanaWithType p : selectedPanas) {
            // Types 3, 4 and 5 are tallied as SP, DP and TP, matching the adapter's labels. Any
            // other type counts only toward the total.
            if (p.type == 3) spCount++;
            else if (p.type == 4) dpCount++;
            else if (p.type == 5) tpCount++;
        }

        tvPanaCount.setText(count + " Panas");
        tvPanaBreakdown.setText("SP: " + spCount + " | DP: " + dpCount + " | TP: " + tpCount);
        tvTotalPanas.setText(String.valueOf(count));

        // Blank or non-numeric points count as 0. For example, 4 panas at 10 points give "4 Panas
        // x ₹10 = ₹40".
        Integer pointsInt = StringsKt.toIntOrNull(etPoints.getText().toString());
        int points = pointsInt != null ? pointsInt : 0;
        int totalPoints = count * points;

        tvTotalPreview.setText(count + " Panas x ₹" + points + " = ₹" + totalPoints);
        tvTotalPoints.setText("₹" + totalPoints);

        // A total above balanceLimit shows in the warning colour; otherwise it uses the theme's
        // primary colour.
        if ((double) totalPoints > balanceLimit) {
            tvTotalPoints.setTextColor(0xFFF44336);
        } else {
            tvTotalPoints.setTextColor(CompatHelper.getPrimaryColor(getResources()));
        }
    }

    /** Reads the success flag (default true) and message from a response body map. */
    public static final Pair<Boolean, String> parseResult(SPDPTPActivity activity, final Response<?> result) {
        Map<?, ?> data;
        Boolean valueOf;
        Object message;
        String str = null;
        Object success = null;
        // Any response that is not successful becomes (false, "Failed: <code>") without the body
        // being read.
        if (!result.isSuccessful()) {
            return new Pair<>(Boolean.FALSE, "Failed: " + result.code());
        }
        Object obj = result.body();
        boolean z = obj instanceof Map;
        if (z) {
            data = (Map) obj;
        } else {
            data = null;
        }
        if (data != null) {
            success = data.get("success");
        }
        if (success instanceof Boolean) {
            valueOf = (Boolean) success;
        } else {
            valueOf = null;
        }
        // A body that is not a map, or a success entry that is not a Boolean, counts as success.
        // For example, {"message":"ok"} gives (true, "ok").
        boolean booleanValue = valueOf != null ? valueOf.booleanValue() : true;
        if (z) {
            data = (Map) obj;
        } else {
            data = null;
        }
        if (data != null) {
            message = data.get("message");
        } else {
            message = null;
        }
        // A missing or non-string message yields null.
        if (message instanceof String) {
            str = (String) message;
        }
        return new Pair<>(Boolean.valueOf(booleanValue), str);
    }

    public final void showToast(final String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns the first successful parse from four formatters tried in order. It returns null for
     * null input or when none match, and callers read null as a time that cannot be used.
     */
    public final LocalTime parseTime(String t) {
        if (t == null) return null;
        try {
            t = StringsKt.trim((CharSequence) t).toString();
            // Upper-cased with the English locale so that lower-case input is matched the same way
            // as upper-case by the formatters.
            String upperCase = t.toUpperCase(Locale.ENGLISH);
            List<DateTimeFormatter> formats = CollectionsKt.listOf(
                    TimeFormatterFactory.primaryFormatter(Locale.ENGLISH),
                    TimeFormatterFactory.secondaryFormatter(Locale.ENGLISH),
                    TimeFormatterFactory.alternateFormatter(Locale.ENGLISH),
                    TimeFormatterFactory.fallbackFormatter(Locale.ENGLISH)
            );
            for (DateTimeFormatter fmt : formats) {
                // A format that fails is skipped and the next one is tried.
                try { return LocalTime.parse(upperCase, fmt); } catch (Exception e) {}
            }
        } catch (Exception e) {}
        return null;
    }

    @Override
    public final void onBackPressed() {
        // Closes the screen at once instead of using the default back handling.
        finish();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Stops the ticker so it cannot write to views or finish this activity after it is
        // destroyed.
        if (countDownTimer != null) countDownTimer.cancel();
    }

    /**
     * Lookup tables of pana strings keyed by digit. For key 1, 1+2+8=11 here and 1+1+9=11 in
     * doublePanasByDigit, so both sums end in the key.
     */
    public static final Map<Integer, List<String>> singlePanasByDigit = MapsKt.mapOf(
        new Pair(1, CollectionsKt.listOf("128","137","146","236","245","290","380","470","489","560","579","678")),
        new Pair(2, CollectionsKt.listOf("129","138","147","156","237","246","345","390","480","570","589","679")),
        new Pair(3, CollectionsKt.listOf("120","139","148","157","238","247","256","346","490","580","670","689")),
        new Pair(4, CollectionsKt.listOf("130","149","158","167","239","248","257","347","356","590","680","789")),
        new Pair(5, CollectionsKt.listOf("140","159","168","230","249","258","267","348","357","456","690","780")),
        new Pair(6, CollectionsKt.listOf("123","150","169","178","240","259","268","349","358","367","457","790")),
        new Pair(7, CollectionsKt.listOf("124","160","179","250","269","278","340","359","368","458","467","890")),
        new Pair(8, CollectionsKt.listOf("125","134","170","189","260","279","350","369","378","459","468","567")),
        new Pair(9, CollectionsKt.listOf("126","135","180","234","270","289","360","379","450","469","478","568")),
        new Pair(0, CollectionsKt.listOf("127","136","145","190","235","280","370","389","460","479","569","578"))
    );

    public static final Map<Integer, List<String>> doublePanasByDigit = MapsKt.mapOf(
        new Pair(1, CollectionsKt.listOf("100","119","155","227","335","344","399","588","669")),
        new Pair(2, CollectionsKt.listOf("110","200","228","255","336","499","660","688","778")),
        new Pair(3, CollectionsKt.listOf("166","229","300","337","355","445","599","779","788")),
        new Pair(4, CollectionsKt.listOf("112","220","266","338","400","446","455","699","770")),
        new Pair(5, CollectionsKt.listOf("113","122","177","339","366","447","500","799","889")),
        new Pair(6, CollectionsKt.listOf("114","600","277","330","448","466","556","880","899")),
        new Pair(7, CollectionsKt.listOf("115","133","188","223","377","449","557","566","700")),
        new Pair(8, CollectionsKt.listOf("116","224","233","288","440","477","558","800","990")),
        new Pair(9, CollectionsKt.listOf("117","144","199","225","388","559","577","667","900")),
        new Pair(0, CollectionsKt.listOf("118","226","244","299","334","488","550","668","677"))
    );

    /**
     * One triple per digit. For example, 7+7+7=21 sits under key 1.
     */
    public static final Map<Integer, List<String>> triplePanasByDigit = MapsKt.mapOf(
        new Pair(0, CollectionsKt.listOf("000")),
        new Pair(1, CollectionsKt.listOf("777")),
        new Pair(2, CollectionsKt.listOf("444")),
        new Pair(3, CollectionsKt.listOf("111")),
        new Pair(4, CollectionsKt.listOf("888")),
        new Pair(5, CollectionsKt.listOf("555")),
        new Pair(6, CollectionsKt.listOf("222")),
        new Pair(7, CollectionsKt.listOf("999")),
        new Pair(8, CollectionsKt.listOf("666")),
        new Pair(9, CollectionsKt.listOf("333"))
    );

    /**
     * Shows selectedPanas as removable chips. It reads the list it was given directly, so that
     * list must be notified after any change.
     */
    public final class PanaAdapter extends RecyclerView.Adapter<PanaAdapter.PanaViewHolder> {
        public final List<PanaWithType> panas;
        public final Function1<PanaWithType, Unit> removeListener;

        /**
         * The PanaRemoveAction is stored as the Function1 remove callback.
         */
        public PanaAdapter(ArrayList<PanaWithType> panas, PanaRemoveAction removeListener) {
            this.panas = panas;
            this.removeListener = removeListener;
        }

        @Override
        public final PanaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sp_dp_tp_chip, parent, false);
            return new PanaViewHolder(view);
        }

        @Override
        public final void onBindViewHolder(PanaViewHolder holder, int position) {
            PanaWithType panaWithType = panas.get(position);
            holder.numberText.setText(panaWithType.pana);

            int color;
            String typeText;
            // An unknown type gets a fallback colour and an empty label.
            switch (panaWithType.type) {
                case 3: color = 0xFFFF9800; typeText = "SP"; break;
                case 4: color = 0xFF2196F3; typeText = "DP"; break;
                case 5: color = 0xFF4CAF50; typeText = "TP"; break;
                default: color = 0xFF666666; typeText = ""; break;
            }

            holder.typeText.setText(typeText);
            // item_sp_dp_tp_chip must give its root a background, because getBackground() is
            // tinted directly.
            holder.itemView.getBackground().setTint(color);

            // A new listener is made on each bind, so it refers to the pana now in this row and
            // not one a recycled holder showed before.
            holder.removeButton.setOnClickListener(new DispatchClickListener(PanaAdapter.this, 2, panaWithType));
        }

        @Override public final int getItemCount() { return panas.size(); }

        /**
         * Holds the chip's number, type label and remove button, found once when the row is
         * inflated.
         */
        public final class PanaViewHolder extends RecyclerView.ViewHolder {
            public final TextView numberText;
            public final TextView typeText;
            public final ImageView removeButton;

            public PanaViewHolder(View view) {
                super(view);
                numberText = view.findViewById(R.id.tvPanaNumber);
                typeText = view.findViewById(R.id.tvPanaType);
                removeButton = view.findViewById(R.id.btnRemove);
            }
        }
    }
}
