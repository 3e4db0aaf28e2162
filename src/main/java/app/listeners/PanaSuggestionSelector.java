package app.listeners;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrerio.ui.PannaActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

// Puts the chosen pana into the input, hides the suggestions and moves focus to the points field
public final class PanaSuggestionSelector extends Lambda implements Function1 {
    public final PannaActivity activity;
    @Override
    public final Object invoke(Object obj) {
        String pana = (String) obj;
        Intrinsics.checkNotNullParameter(pana, "pana");
        PannaActivity activity = this.activity;
        TextView etPana = activity.etPana;
        if (etPana == null) {
            Intrinsics.throwUninitializedPropertyAccessException("etPana");
            throw null;
        }
        etPana.setText(pana);
        EditText etPana2 = activity.etPana;
        if (etPana2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("etPana");
            throw null;
        }
        // Places the cursor after the last character of the inserted pana.
        etPana2.setSelection(pana.length());
        // The suggestion list is emptied before the label and list are hidden and
        // suggestionAdapter.notifyDataSetChanged() is called.
        activity.suggestions.clear();
        View tvSuggestionsLabel = activity.suggestionsLabel;
        if (tvSuggestionsLabel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvSuggestionsLabel");
            throw null;
        }
        // Hidden with GONE, so the label takes no layout space.
        tvSuggestionsLabel.setVisibility(View.GONE);
        View rvSuggestions = activity.suggestionsList;
        if (rvSuggestions == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rvSuggestions");
            throw null;
        }
        // Hidden with GONE, so the list takes no layout space.
        rvSuggestions.setVisibility(View.GONE);
        RecyclerView.Adapter suggestionAdapter = activity.suggestionAdapter;
        if (suggestionAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("suggestionAdapter");
            throw null;
        }
        suggestionAdapter.notifyDataSetChanged();
        // Focus moves to the points field last, after the suggestions are gone. An uninitialized
        // etPoints throws only after all the steps above have run.
        View etPoints = activity.etPoints;
        if (etPoints != null) {
            etPoints.requestFocus();
            return Unit.INSTANCE;
        }
        Intrinsics.throwUninitializedPropertyAccessException("etPoints");
        throw null;
    }
    public PanaSuggestionSelector(PannaActivity activity) {
        super(1);
        this.activity = activity;
    }
}
