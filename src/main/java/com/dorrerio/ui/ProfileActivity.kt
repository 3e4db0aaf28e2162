/*
 * Shows the stored user profile inside the page frame that BasePageActivity supplies. onCreate
 * inflates the profile layout into the inherited contentContainer, binds the views, and fills them
 * from PrefManager. When a mobile number is stored, it also launches a ProfileFetch coroutine on
 * the IO dispatcher, whether or not the layout was inflated. If contentContainer is null,
 * initProfileViews never runs and the lateinit view fields stay unset, so any later access to them
 * throws UninitializedPropertyAccessException.
 */
package com.dorrerio.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.dorrerio.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.listeners.ActionClickListener
import app.listeners.BasePageActivity
import app.listeners.ProfileFetch
import app.utils.PrefManager

class ProfileActivity : BasePageActivity() {

    lateinit var prefManager: PrefManager

    // Profile views
    lateinit var tvProfileInitial: TextView
    lateinit var tvProfileName: TextView
    lateinit var tvProfileMobile: TextView
    lateinit var etProfileName: EditText
    lateinit var etProfileEmail: EditText
    lateinit var etProfileMobile: EditText
    lateinit var tvJoinedDate: TextView
    lateinit var tvAccountStatus: TextView
    lateinit var btnSaveProfile: Button

    override fun getPageTitle(): String = "My Profile"
    override fun getSubtitle(): String = "View and edit your details"
    override fun getNavItemId(): Int = R.id.bottom_home
    override fun getCheckedNavItemId(): Int = R.id.nav_profile

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        prefManager = PrefManager(this)

        val container = contentContainer
        if (container != null) {
            // The container is cleared first so it holds only the profile layout and not leftover
            // or duplicate content.
            container.removeAllViews()

            // attachToRoot is false so the container's layout params apply without attaching yet;
            // the view is added explicitly on the next line.
            val view = LayoutInflater.from(this).inflate(R.layout.activity_profile, container, false)
            container.addView(view)

            initProfileViews(view)
            // This must follow initProfileViews because it writes into the lateinit views bound
            // there.
            loadUserProfile()
        }

        // Fetch the profile in the background when a mobile number is stored
        val mobile = prefManager.mobile
        if (mobile != null) {
            // The coroutine runs in lifecycleScope, so it is cancelled when the activity is
            // destroyed; it receives this activity along with the mobile number.
            lifecycleScope.launch(Dispatchers.IO, block = ProfileFetch(mobile, this))
        }
    }

    private fun initProfileViews(view: View) {
        tvProfileInitial = view.findViewById(R.id.tvProfileInitial)
        tvProfileName = view.findViewById(R.id.tvProfileName)
        tvProfileMobile = view.findViewById(R.id.tvProfileMobile)
        etProfileName = view.findViewById(R.id.etProfileName)
        etProfileEmail = view.findViewById(R.id.etProfileEmail)
        etProfileMobile = view.findViewById(R.id.etProfileMobile)
        tvJoinedDate = view.findViewById(R.id.tvJoinedDate)
        tvAccountStatus = view.findViewById(R.id.tvAccountStatus)
        btnSaveProfile = view.findViewById(R.id.btnSaveProfile)

        // The save button's click handling is delegated to ActionClickListener with this activity
        // and the code 9.
        btnSaveProfile.setOnClickListener(ActionClickListener(this, 9))
    }

    private fun loadUserProfile() {
        // A missing user_name key falls back to "User".
        val name = prefManager.prefs.getString("user_name", null) ?: "User"
        val mobile = prefManager.mobile ?: ""

        // For example, "alpha" gives "A", and the fallback "User" gives "U"; firstOrNull returns
        // null only for a stored empty string, which also yields "U".
        val initial = name.firstOrNull()?.toString()?.uppercase() ?: "U"
        tvProfileInitial.text = initial
        tvProfileName.text = name

        // With no stored mobile, this shows just "+91 " followed by nothing.
        tvProfileMobile.text = "+91 $mobile"

        etProfileName.setText(name)
        // The email field is not filled here and keeps whatever the layout defines.
        etProfileMobile.setText(mobile)
    }

}
