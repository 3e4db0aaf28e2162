/*
 * Sign-up screen holding the name, mobile and PIN fields, a button and a progress bar. onCreate
 * binds the views and gives the button an ActionClickListener, which is where the sign-up request
 * is started. setLoading and showToast are the hooks that request uses to report progress and
 * results back to the form.
 */
package com.dorrerio.ui

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.listeners.ActionClickListener
import app.utils.PrefManager
import com.dorrerio.R

/** Separate sign-up form; the button runs ActionClickListener 10, which starts RegisterCoroutine. */
class SignupActivity : AppCompatActivity() {

    /**
     * Created in onCreate, before any click can reach the listener that uses it.
     */
    lateinit var prefManager: PrefManager
    lateinit var etName: EditText
    lateinit var etMobile: EditText
    lateinit var etPin: EditText
    lateinit var btnSignup: Button
    lateinit var progressBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup)
        prefManager = PrefManager(this)
        etName = findViewById(R.id.etName)
        etMobile = findViewById(R.id.etMobile)
        etPin = findViewById(R.id.etPin)
        btnSignup = findViewById(R.id.btnSignup)
        progressBar = findViewById(R.id.progressBar)
        btnSignup.setOnClickListener(ActionClickListener(this, 10))
    }

    /**
     * While loading, the button is disabled and its label cleared so only the spinner shows and
     * repeat taps are ignored; passing false restores the "SIGN UP" text.
     */
    fun setLoading(loading: Boolean) {
        progressBar.visibility = if (loading) View.VISIBLE else View.GONE
        btnSignup.isEnabled = !loading
        btnSignup.text = if (loading) "" else "SIGN UP"
    }

    fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}
