/*
 * Shows a menu of sixteen bet-type cards for one game and starts the screen for the card chosen.
 * onCreate reads the game id, name, open and close times, and a close-session-only flag from the
 * intent. It resolves the layout and every view by resource name, hides the cards ready for an
 * entrance animation, titles the toolbar, and gives each card a listener built with this activity.
 * A GameCardEntranceRunnable is posted 100 ms later on the main looper. openGameType passes the
 * same game extras, plus a type name and code, to the next activity. When the flag is set,
 * isBlockedGameType and showClosedToast cover the four types dimmed in onCreate.
 */
package com.dorrerio.ui;

import kotlin.collections.CollectionsKt;
import animation.GameCardEntranceRunnable;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import app.listeners.GameButtonClickListener;
import app.listeners.GameCardClickListener;
import app.listeners.GameMenuClickListener;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

public final class GamePlayActivity extends AppCompatActivity {
    public static final int defaultValue = 0;
    public Toolbar toolbar;
    public CardView btnSingleDigit;
    public CardView btnSingleDigitBulk;
    public CardView btnJodi;
    public CardView btnJodiBulk;
    public CardView btnSinglePanna;
    public CardView btnSinglePannaBulk;
    public CardView btnDoublePanna;
    public CardView btnDoublePannaBulk;
    public CardView btnTriplePanna;
    public CardView btnSPDPTP;
    public CardView btnSPMotor;
    public CardView btnDPMotor;
    public CardView btnHalfSangam;
    public CardView btnFullSangam;
    public CardView btnGroupJodi;
    public CardView btnGroupPana;
    /**
     * Defaults to 0 when the intent has no "game_id" extra.
     */
    public int gameId;
    public String gameName = "";
    public String openTime = "";
    public String closeTime = "";
    /**
     * Set from "close_session_only"; it drives both the dimming in onCreate and isBlockedGameType.
     */
    public boolean closeSessionOnly;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and all ids are found by name at runtime, so renaming a layout or view id
        // means changing these strings too; getIdentifier returns 0 for a name it cannot find.
        this.setContentView(this.getResources().getIdentifier("activity_game_play", "layout", this.getPackageName()));

        this.gameId = getIntent().getIntExtra("game_id", 0);

        String nameExtra = getIntent().getStringExtra("game_name");
        this.gameName = nameExtra != null ? nameExtra : "Game";

        String openExtra = getIntent().getStringExtra("open_time");
        this.openTime = openExtra != null ? openExtra : "";

        String closeExtra = getIntent().getStringExtra("close_time");
        this.closeTime = closeExtra != null ? closeExtra : "";

        this.closeSessionOnly = getIntent().getBooleanExtra("close_session_only", false);

        this.toolbar = (Toolbar) findViewById(getResources().getIdentifier("toolbar", "id", getPackageName()));
        TextView tvGameName = (TextView) findViewById(getResources().getIdentifier("tvGameName", "id", getPackageName()));
        TextView tvGameTime = (TextView) findViewById(getResources().getIdentifier("tvGameTime", "id", getPackageName()));
        LinearLayout gameTypesContainer = (LinearLayout) findViewById(getResources().getIdentifier("gameTypesContainer", "id", getPackageName()));
        this.btnSingleDigit = (CardView) findViewById(getResources().getIdentifier("btnSingleDigit", "id", getPackageName()));
        this.btnSingleDigitBulk = (CardView) findViewById(getResources().getIdentifier("btnSingleDigitBulk", "id", getPackageName()));
        this.btnJodi = (CardView) findViewById(getResources().getIdentifier("btnJodi", "id", getPackageName()));
        this.btnJodiBulk = (CardView) findViewById(getResources().getIdentifier("btnJodiBulk", "id", getPackageName()));
        this.btnSinglePanna = (CardView) findViewById(getResources().getIdentifier("btnSinglePanna", "id", getPackageName()));
        this.btnSinglePannaBulk = (CardView) findViewById(getResources().getIdentifier("btnSinglePannaBulk", "id", getPackageName()));
        this.btnDoublePanna = (CardView) findViewById(getResources().getIdentifier("btnDoublePanna", "id", getPackageName()));
        this.btnDoublePannaBulk = (CardView) findViewById(getResources().getIdentifier("btnDoublePannaBulk", "id", getPackageName()));
        this.btnTriplePanna = (CardView) findViewById(getResources().getIdentifier("btnTriplePanna", "id", getPackageName()));
        this.btnSPDPTP = (CardView) findViewById(getResources().getIdentifier("btnSPDPTP", "id", getPackageName()));
        this.btnSPMotor = (CardView) findViewById(getResources().getIdentifier("btnSPMotor", "id", getPackageName()));
        this.btnDPMotor = (CardView) findViewById(getResources().getIdentifier("btnDPMotor", "id", getPackageName()));
        this.btnHalfSangam = (CardView) findViewById(getResources().getIdentifier("btnHalfSangam", "id", getPackageName()));
        this.btnFullSangam = (CardView) findViewById(getResources().getIdentifier("btnFullSangam", "id", getPackageName()));
        this.btnGroupJodi = (CardView) findViewById(getResources().getIdentifier("btnGroupJodi", "id", getPackageName()));
        this.btnGroupPana = (CardView) findViewById(getResources().getIdentifier("btnGroupPana", "id", getPackageName()));

        // All sixteen cards go into one list, so each one gets the same starting state below.
        CardView[] views = {this.btnSingleDigit, this.btnSingleDigitBulk, this.btnJodi, this.btnJodiBulk, this.btnSinglePanna, this.btnSinglePannaBulk, this.btnDoublePanna, this.btnDoublePannaBulk, this.btnTriplePanna, this.btnSPDPTP, this.btnSPMotor, this.btnDPMotor, this.btnHalfSangam, this.btnFullSangam, this.btnGroupJodi, this.btnGroupPana};
        // Cards start hidden, shrunk and shifted down
        List<CardView> cards = CollectionsKt.listOf(views);
        for (CardView v : cards) {
            v.setAlpha(0.0f);
            v.setScaleX(0.8f);
            v.setScaleY(0.8f);
            // Translation is in pixels, so the shift is 50 px on every screen density.
            v.setTranslationY(50.0f);
        }

        // This must run before getSupportActionBar, which returns null until a toolbar is set;
        // without it, the up arrow and title below would be skipped.
        this.setSupportActionBar(this.toolbar);

        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ActionBar actionBar2 = this.getSupportActionBar();
        if (actionBar2 != null) {
            // With no extras the title reads "Game |  - ", with empty open and close times on
            // either side of the dash.
            actionBar2.setTitle(this.gameName + " | " + this.openTime + " - " + this.closeTime);
        }

        // The listeners come from three classes, each with an int code; every card gets a
        // different class-and-code pair, so keep the pairs unique when remapping a card.
        this.btnSingleDigit.setOnClickListener(new GameMenuClickListener(this, 0));
        this.btnSingleDigitBulk.setOnClickListener(new GameCardClickListener(this, 2));
        this.btnJodi.setOnClickListener(new GameButtonClickListener(this, 2));
        this.btnJodiBulk.setOnClickListener(new GameMenuClickListener(this, 3));
        this.btnSinglePanna.setOnClickListener(new GameCardClickListener(this, 3));
        this.btnSinglePannaBulk.setOnClickListener(new GameButtonClickListener(this, 3));
        this.btnDoublePanna.setOnClickListener(new GameMenuClickListener(this, 4));
        this.btnDoublePannaBulk.setOnClickListener(new GameCardClickListener(this, 4));
        this.btnTriplePanna.setOnClickListener(new GameButtonClickListener(this, 4));
        this.btnSPDPTP.setOnClickListener(new GameMenuClickListener(this, 5));
        this.btnSPMotor.setOnClickListener(new GameCardClickListener(this, 0));
        this.btnDPMotor.setOnClickListener(new GameButtonClickListener(this, 0));
        this.btnHalfSangam.setOnClickListener(new GameMenuClickListener(this, 1));
        this.btnFullSangam.setOnClickListener(new GameCardClickListener(this, 1));
        this.btnGroupJodi.setOnClickListener(new GameButtonClickListener(this, 1));
        this.btnGroupPana.setOnClickListener(new GameMenuClickListener(this, 2));
        // Dim the types that cannot be played in the close session
        if (this.closeSessionOnly) {
            // These four cards match the names listed in isBlockedGameType, so change the two
            // lists together.
            this.btnJodi.setAlpha(0.4f);
            this.btnJodiBulk.setAlpha(0.4f);
            this.btnFullSangam.setAlpha(0.4f);
            this.btnGroupJodi.setAlpha(0.4f);
        }
        // Posted rather than run at once, so it runs after onCreate returns and at least 100 ms
        // later.
        new Handler(Looper.getMainLooper()).postDelayed(new GameCardEntranceRunnable(5, this), 100L);
    }

    /**
     * Passes on all five extras this activity received, plus game_type and gtype, so the next
     * screen has the same game context. The fade is set right after startActivity, which is where
     * the transition override takes effect.
     */
    public final void openGameType(String gameType, int gType, Class<?> activityClass) {
        Intent intent = new Intent(this, activityClass);
        intent.putExtra("game_id", this.gameId);
        intent.putExtra("game_name", this.gameName);
        intent.putExtra("game_type", gameType);
        intent.putExtra("gtype", gType);
        intent.putExtra("open_time", this.openTime);
        intent.putExtra("close_time", this.closeTime);
        intent.putExtra("close_session_only", this.closeSessionOnly);
        this.startActivity(intent);
        this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Scales the view down to 0.95 over 100 ms, then back to 1.0 over 100 ms, for 200 ms in all.
     * The overshoot interpolator with tension 2 makes the rise pass slightly above 1.0 before it
     * settles. Each animator starts from a fixed 1.0 or 0.95 rather than the view's current scale.
     */
    public final void animatePress(View view) {
        ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.95f);
        ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0.95f);
        ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(view, "scaleX", 0.95f, 1.0f);
        ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(view, "scaleY", 0.95f, 1.0f);
        scaleDownX.setDuration(100L);
        scaleDownY.setDuration(100L);
        scaleUpX.setDuration(100L);
        scaleUpY.setDuration(100L);
        scaleUpX.setInterpolator(new OvershootInterpolator(2.0f));
        scaleUpY.setInterpolator(new OvershootInterpolator(2.0f));

        AnimatorSet scaleDown = new AnimatorSet();
        scaleDown.playTogether(scaleDownX, scaleDownY);

        AnimatorSet scaleUp = new AnimatorSet();
        scaleUp.playTogether(scaleUpX, scaleUpY);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(scaleDown, scaleUp);
        animatorSet.start();
    }

    /**
     * This is an exact, case-sensitive match that applies only when closeSessionOnly is set. For
     * example, with the flag set, "Jodi Bulk" is blocked but "jodi" is not. Without the flag,
     * every type is allowed.
     */
    public final boolean isBlockedGameType(String gameType) {
        List<String> blockedTypes = CollectionsKt.listOf(new String[]{"Jodi", "Jodi Bulk", "Full Sangam", "Group Jodi"});
        return this.closeSessionOnly && blockedTypes.contains(gameType);
    }

    public final void showClosedToast(String gameType) {
        // For a game named "Game" and the type "Jodi", this shows "Jodi is closed for Game".
        Toast.makeText(this, gameType + " is closed for " + this.gameName, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onBackPressed() {
        // Back always goes to HomeActivity. CLEAR_TOP removes the activities above an existing
        // home instance, and SINGLE_TOP reuses it rather than creating another. Up navigation
        // below only finishes this activity instead.
        Intent homeIntent = new Intent(this, HomeActivity.class);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        this.startActivity(homeIntent);
        this.finish();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Returning true marks the up press as handled.
        this.finish();
        return true;
    }
}
