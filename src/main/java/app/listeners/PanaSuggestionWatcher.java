/*
 * Rebuilds PannaActivity's suggestion list on every edit. The shared suggestions list is cleared
 * and refilled with matches from validPanas, and the label and list visibility are set to match
 * the result. The activity's label, list, validPanas and adapter fields must be set before the
 * first edit; a null one raises an uninitialized-property exception that names it. The adapter is
 * notified at the end of every call, so the view always reflects the cleared or refilled data.
 */
package app.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrerio.ui.PannaActivity;

import java.util.ArrayList;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/** Shows up to 30 valid panas that start with the typed text. */
public final class PanaSuggestionWatcher implements TextWatcher {

  public final PannaActivity activity;

  @Override
  public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public final void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  @Override
  public final void afterTextChanged(Editable editable) {
    String val = editable != null ? editable.toString() : null;
    String query = val != null ? val : "";
    PannaActivity pannaActivity = activity;
    ArrayList<String> suggestions = pannaActivity.suggestions;
    // Clearing first means old suggestions never survive, even when the new query matches nothing.
    suggestions.clear();
    if (query.length() == 0) {
      View label = pannaActivity.suggestionsLabel;
      if (label != null) {
        // Empty input hides both the label and the list.
        label.setVisibility(View.GONE);
        View list = pannaActivity.suggestionsList;
        if (list != null) {
          list.setVisibility(View.GONE);
        } else {
          Intrinsics.throwUninitializedPropertyAccessException("rvSuggestions");
          throw null;
        }
      } else {
        Intrinsics.throwUninitializedPropertyAccessException("tvSuggestionsLabel");
        throw null;
      }
    } else {
      Iterable<String> validPanas = pannaActivity.validPanas;
      if (validPanas == null) {
        Intrinsics.throwUninitializedPropertyAccessException("validPanas");
        throw null;
      }
      ArrayList destination = new ArrayList();
      for (Object element : validPanas) {
        String it = (String) element;
        // The false argument makes matching case-sensitive and prefix-only; e.g. query "12" keeps
        // "123" and "128" but not "312".
        if (StringsKt.startsWith(it, query, false)) {
          destination.add(element);
        }
      }
      // Matches are sorted before being cut to 30, so the ones kept are the lexically smallest,
      // not the first found in validPanas.
      List<String> matches = CollectionsKt.sorted(destination);
      suggestions.addAll(CollectionsKt.take(matches, 30));
      if (!suggestions.isEmpty()) {
        View label = pannaActivity.suggestionsLabel;
        if (label != null) {
          label.setVisibility(View.VISIBLE);
          // The label must be a TextView for this cast to succeed.
          TextView textView = (TextView) pannaActivity.suggestionsLabel;
          StringBuilder sb = new StringBuilder("Suggestions (");
          sb.append(suggestions.size());
          // The label shows the kept count and adds + when more matched; e.g. 45 matches give
          // "Suggestions (30+):" and 7 matches give "Suggestions (7):".
          sb.append(matches.size() > 30 ? "+" : "");
          sb.append("):");
          textView.setText(sb.toString());
          View list = pannaActivity.suggestionsList;
          if (list != null) {
            list.setVisibility(View.VISIBLE);
          } else {
            Intrinsics.throwUninitializedPropertyAccessException("rvSuggestions");
            throw null;
          }
        } else {
          Intrinsics.throwUninitializedPropertyAccessException("tvSuggestionsLabel");
          throw null;
        }
      } else {
        // When nothing matches, the label stays visible with a message quoting the query, but the
        // list is hidden.
        View label = pannaActivity.suggestionsLabel;
        if (label != null) {
          label.setVisibility(View.VISIBLE);
          ((TextView) pannaActivity.suggestionsLabel).setText("No valid pana found starting with '" + query + "'");
          View list = pannaActivity.suggestionsList;
          if (list != null) {
            list.setVisibility(View.GONE);
          } else {
            Intrinsics.throwUninitializedPropertyAccessException("rvSuggestions");
            throw null;
          }
        } else {
          Intrinsics.throwUninitializedPropertyAccessException("tvSuggestionsLabel");
          throw null;
        }
      }
    }
    // This runs after every branch, including empty input, so the adapter redraws from the cleared
    // or refilled list.
    RecyclerView.Adapter adapter = pannaActivity.suggestionAdapter;
    if (adapter != null) {
      adapter.notifyDataSetChanged();
    } else {
      Intrinsics.throwUninitializedPropertyAccessException("suggestionAdapter");
      throw null;
    }
  }

  public PanaSuggestionWatcher(PannaActivity activity) {
    this.activity = activity;
  }
}
