/*
 * Runs the sign-in screen: it inflates a layout found by name, binds the form fields and sections,
 * and hands the action button and forgot-password link to shared listener classes. It also starts
 * the decorative animations, asks for notification permission on Android 13 and later, and
 * requests the FCM token twice. It then starts a background coroutine that receives this activity.
 * The public fields, `step` and the views, are the state shared with those listeners.
 * `onBackPressed` and `setLoading` read `step` to rebuild the button label and sections.
 */
package com.dorrerio.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dorrerio.R;
import com.google.firebase.messaging.FirebaseMessaging;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import app.utils.PrefManager;

import app.listeners.ActionClickListener;
import app.listeners.ClickDispatcher;
import app.listeners.FetchSupportContactCoroutine;
import app.listeners.NavigationAndTokenListener;

public final class LoginActivity extends AppCompatActivity {
    /**
     * Created first in onCreate, before any listener or coroutine that receives this activity is
     * set up.
     */
    public PrefManager prefManager;
    // 1 = mobile entry, 2 = login, 3 = sign up
    public int step = 1;
    public String pendingValue = "";
    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity reaches STARTED; it is only launched later, from onCreate.
     */
    public final ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
            });

    public EditText etMobile;
    public EditText etPassword;
    public EditText etName;
    public EditText etPin;

    public View passwordSection;
    public View signupSection;

    public Button btnAction;
    public TextView forgotPasswordButton;
    public ProgressBar progressBar;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefManager = new PrefManager(this);

        // Layout and view ids are looked up by name at runtime; getIdentifier returns 0 when no
        // resource has that name.
        setContentView(
                getResources().getIdentifier("activity_login", "layout", getPackageName())
        );

        etMobile   = findViewById(getResources().getIdentifier("etMobile", "id", getPackageName()));
        etPassword = findViewById(getResources().getIdentifier("etPassword", "id", getPackageName()));
        etName     = findViewById(getResources().getIdentifier("etName", "id", getPackageName()));
        etPin      = findViewById(getResources().getIdentifier("etPin", "id", getPackageName()));
        EditText pinConfirmInput = findViewById(getResources().getIdentifier("etPinConfirm", "id", getPackageName()));

        passwordSection = findViewById(getResources().getIdentifier("passwordSection", "id", getPackageName()));
        signupSection   = findViewById(getResources().getIdentifier("signupSection", "id", getPackageName()));

        btnAction = findViewById(getResources().getIdentifier("btnAction", "id", getPackageName()));
        forgotPasswordButton = findViewById(getResources().getIdentifier("btnForgotPassword", "id", getPackageName()));
        progressBar  = findViewById(getResources().getIdentifier("progressBar", "id", getPackageName()));

        // Each listener is given this activity, which lets it read `step` and drive the public
        // views and helpers.
        btnAction.setOnClickListener(new ClickDispatcher(3, this));
        forgotPasswordButton.setOnClickListener(new ActionClickListener(this, 6));
        Animation rotate = AnimationUtils.loadAnimation(this, R.anim.rotate_orbit);

        Animation rotateReverse = AnimationUtils.loadAnimation(this, R.anim.rotate_orbit_reverse);

        Animation pulse = AnimationUtils.loadAnimation(this, R.anim.pulse_glow);

        View orbit1 = findViewById(R.id.orbitRing1);
        View orbit2 = findViewById(R.id.orbitRing2);
        View logoCard = findViewById(R.id.logoCard);

        // findViewById returns null when an id is absent from the inflated layout, so these checks
        // let a layout leave out the decorations.
        if (orbit1 != null) {
            orbit1.startAnimation(rotate);
        }

        if (orbit2 != null) {
            orbit2.startAnimation(rotateReverse);
        }

        if (logoCard != null) {
            logoCard.startAnimation(pulse);
        }
        // Runtime permission check
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                    == PackageManager.PERMISSION_GRANTED) {
                // Already granted – just log
                android.util.Log.d("FCM", "Notification permission already granted");
            } else {
                // Request permission
                permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        }
        // This request only logs whether fetching succeeded; the token itself is never written to
        // the log.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        android.util.Log.e("FCM", "Fetching FCM token failed", task.getException());
                        return;
                    }
                    android.util.Log.d("FCM", "Device FCM token received");
                });

        // This is a separate token request whose completion goes to NavigationAndTokenListener,
        // with code 2 and this activity.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new NavigationAndTokenListener(2, this));

        // Background fetch on the IO dispatcher
        BuildersKt.launch(
                CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()),
                EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT,
                new FetchSupportContactCoroutine(this, null)
        );
    }
    @Override
    public final void onBackPressed() {
        // super.onBackPressed is never called, so back never closes the screen directly; any step
        // other than 1, 2 or 3 ignores the press.
        switch (step) {
            case 1:
                // Mobile entry step: exit confirmation
                new androidx.appcompat.app.AlertDialog.Builder(this)
                        .setTitle("Exit App")
                        .setMessage("Are you sure you want to exit?")
                        .setPositiveButton("Yes",
                                (dialog, which) -> finishAffinity())
                        .setNegativeButton("No", null)
                        .show();
                break;

            case 2:
            case 3:
                // Returning to step 1 hides both extra sections and restores the CONTINUE label.
                // It clears password, name and PIN but keeps the mobile number, so the user can
                // edit it.
                step = 1;

                passwordSection.setVisibility(View.GONE);
                signupSection.setVisibility(View.GONE);

                btnAction.setText("CONTINUE");

                etMobile.requestFocus();
                Editable passwordText = etPassword.getText();
                if (passwordText != null) {
                    passwordText.clear();
                }
                Editable nameText = etName.getText();
                if (nameText != null) {
                    nameText.clear();
                }
                Editable pinText = etPin.getText();
                if (pinText != null) {
                    pinText.clear();
                }
                break;
        }
    }

    /**
     * Shows the progress bar and disables the button so it can't be tapped again. The button
     * shrinks to 0.75 scale over 180 ms and its text is blanked while loading. Passing false
     * restores it: with step 3 the label becomes "SIGN UP", step 2 gives "LOGIN", and any other
     * step gives "CONTINUE".
     */
    public final void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        btnAction.setEnabled(!loading);

        float targetScale = loading ? 0.75f : 1f;

        btnAction.animate()
                .scaleX(targetScale)
                .scaleY(targetScale)
                .setDuration(180)
                .start();

        btnAction.setText(
                loading
                        ? ""
                        : (step == 2
                        ? "LOGIN"
                        : (step == 3 ? "SIGN UP" : "CONTINUE"))
        );
    }


    public final void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only the length is checked. For example, "98765" has 5 characters, so a toast is shown and
     * false is returned, while any 10-character string passes.
     */
    public final boolean isValidMobile(String mobile) {
        if (mobile.length() != 10) {
            showToast("Mobile number must be 10 digits");
            return false;
        }
        return true;
    }

}
