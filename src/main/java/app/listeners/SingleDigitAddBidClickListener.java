/*
 * Click listener for SingleDigitBulkActivity with two modes set at construction. Mode 0 makes Open
 * the current session type if that session is open, then redraws the tabs and the digit grid. Any
 * other mode turns the selected digits into one bid each at the entered points. This requires a
 * valid current session, a positive integer for points, and a session that stays within maxDigits
 * distinct digits. On success it clears the selection and the input and refreshes the dependent
 * views; on failure it only shows a message.
 */
package app.listeners;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import com.dorrerio.ui.SingleDigitBulkActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import util.EditTextUtils;

/** Mode 0 switches to the open session; any other mode adds a bid for every selected digit. */
public final class SingleDigitAddBidClickListener implements View.OnClickListener {

  public final int mode;
  public final SingleDigitBulkActivity activity;

  @Override
  public final void onClick(View v) {
    switch (this.mode) {
      case 0:
        {
          SingleDigitBulkActivity singleDigitBulkActivity = activity;
          Intrinsics.checkNotNullParameter(singleDigitBulkActivity, "this$0");
          if (!singleDigitBulkActivity.isOpenSession) {
            singleDigitBulkActivity.showMessage("Open session is closed. Closed at " + singleDigitBulkActivity.openSessionCloseTime);
          } else {
            singleDigitBulkActivity.sessionType = "Open";
            singleDigitBulkActivity.updateSessionTabs();
            singleDigitBulkActivity.refreshDigitGrid();
          }
          break;
        }

      default:
        {
          SingleDigitBulkActivity singleDigitBulkActivity = activity;
          Intrinsics.checkNotNullParameter(singleDigitBulkActivity, "this$0");
          // If the current session is not valid, this branch does nothing and shows no message.
          if (singleDigitBulkActivity.isSessionValid(singleDigitBulkActivity.sessionType)) {
            Set<Integer> selectedDigits = singleDigitBulkActivity.selectedDigits;
            if (selectedDigits.isEmpty()) {
              singleDigitBulkActivity.showMessage("Please select at least one digit");
            } else {
              EditText amountInput = singleDigitBulkActivity.pointsInput;
              if (amountInput == null) {
                Intrinsics.throwUninitializedPropertyAccessException("etPoints");
                throw null;
              }
              String amountStr = EditTextUtils.textOf(amountInput);
              // Rejects empty text, text that is not an int (including values beyond int range),
              // and zero or negative values; e.g. "0", "abc" and "-5" fail while "50" passes.
              if (amountStr.length() == 0 || StringsKt.toIntOrNull(amountStr) == null || Integer.parseInt(amountStr) <= 0) {
                singleDigitBulkActivity.showMessage("Please enter valid points");
              } else {
                int currentAmount = Integer.parseInt(amountStr);
                // existing holds the digit strings already used in this session, so the limit
                // counts distinct digits, not bids.
                Set<String> existing = singleDigitBulkActivity.getUsedDigits(singleDigitBulkActivity.sessionType);
                int capacity = CollectionsKt.collectionSizeOrDefault(selectedDigits, 10);
                ArrayList digitStrings = new ArrayList(capacity);
                for (int digit : selectedDigits) {
                  String string = String.valueOf(digit);
                  digitStrings.add(string);
                }
                // Only digits not yet used count toward the limit, so selecting a used digit again
                // does not use up capacity.
                ArrayList filteredNewDigits = new ArrayList();
                for (Object element : digitStrings) {
                  String it = (String) element;
                  if (!existing.contains(it)) {
                    filteredNewDigits.add(element);
                  }
                }
                // E.g. with maxDigits 10 and 8 digits used, selecting 3, 5 and 9 where 3 is
                // already used gives 8 + 2 = 10, which passes; one more new digit would fail.
                if (existing.size() + filteredNewDigits.size() <= singleDigitBulkActivity.maxDigits) {
                  int added = 0;
                  // Bids are added in ascending digit order, and every selected digit gets a bid,
                  // including digits already used.
                  for (int digit : (List<Integer>) CollectionsKt.sorted(selectedDigits)) {
                    // The id joins the current time in milliseconds with the digit, so bids made
                    // in one pass still differ by their digit.
                    String bidId = System.currentTimeMillis() + "_" + digit;
                    String digitStr = String.valueOf(digit);
                    String sessionTypeStr = singleDigitBulkActivity.sessionType;
                    // The session type is kept as given and also lower-cased with Locale.ROOT, so
                    // the stored form does not depend on the device locale.
                    String lowerSession = sessionTypeStr.toLowerCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(lowerSession, "this as java.lang.String).toLowerCase(Locale.ROOT)");
                    BidRecord bid = new BidRecord(currentAmount, bidId, digitStr, sessionTypeStr, lowerSession);
                    singleDigitBulkActivity.bids.add(bid);
                    added++;
                  }
                  RecyclerView.Adapter adapter = singleDigitBulkActivity.bidsAdapter;
                  if (adapter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("bidsAdapter");
                    throw null;
                  }
                  adapter.notifyDataSetChanged();
                  singleDigitBulkActivity.showMessage(added + " bids added!");
                  // The selection is cleared before the grid, summary and button refresh, so they
                  // redraw with nothing selected.
                  selectedDigits.clear();
                  singleDigitBulkActivity.refreshDigitGrid();
                  singleDigitBulkActivity.refreshSummary();
                  singleDigitBulkActivity.refreshSubmitButton();
                  EditText amountInputField = singleDigitBulkActivity.pointsInput;
                  if (amountInputField == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("etPoints");
                    throw null;
                  }
                  // Clearing the points field means every add needs a new entry; totals are
                  // recomputed last, after the bids list has changed.
                  amountInputField.getText().clear();
                  singleDigitBulkActivity.updateTotals();
                } else {
                  // E.g. maxDigits 10 with 8 used reports "Only 2 new digit(s) allowed" along with
                  // "(8/10 used)".
                  int remainingCapacity = singleDigitBulkActivity.maxDigits - existing.size();
                  singleDigitBulkActivity.showMessage("Only " + remainingCapacity + " new digit(s) allowed in " + singleDigitBulkActivity.sessionType + " session! (" + existing.size() + "/" + singleDigitBulkActivity.maxDigits + " used)");
                }
              }
            }
          }
          break;
        }
    }
  }

  public SingleDigitAddBidClickListener(SingleDigitBulkActivity activity, int mode) {
    this.mode = mode;
    this.activity = activity;
  }
}
