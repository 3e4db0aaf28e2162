package state.dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/** A small message dialog (title, subtitle, optional icon) with an OK button. */
class InfoDialog : DialogFragment() {

    fun show(title: String, subTitle: String, painterResId: Int, manager: FragmentManager) {
        arguments = Bundle().apply {
            putString("title", title)
            putString("subTitle", subTitle)
            putInt("icon", painterResId)
        }
        show(manager, "InfoDialog")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val builder = AlertDialog.Builder(requireContext())
            .setTitle(args.getString("title"))
            .setMessage(args.getString("subTitle"))
            .setPositiveButton("OK", null)
        // getIdentifier gives 0 when the drawable is missing; then no icon is shown.
        if (args.getInt("icon") != 0) builder.setIcon(args.getInt("icon"))
        return builder.create()
    }
}
