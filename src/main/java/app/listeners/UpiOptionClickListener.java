/*
 * Records the tapped UPI option's code in the add-funds activity and restyles every card in the
 * option list so that only the selected one is highlighted. upiViews holds pairs whose first
 * element is a MaterialCardView. The card it compares against is the one captured at construction,
 * not the clicked view.
 */
package app.listeners;

import android.view.View;

import com.dorrerio.ui.AddFundsActivity;
import com.google.android.material.card.MaterialCardView;

import java.util.List;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

public final class UpiOptionClickListener implements View.OnClickListener {
    public final AddFundsActivity activity;
    public final String code;
    public final List upiViews;
    public final MaterialCardView selectedCard;

    public UpiOptionClickListener(
        AddFundsActivity activity,
        String code,
        List upiViews,
        MaterialCardView selectedCard
    ) {
        this.activity = activity;
        this.code = code;
        this.upiViews = upiViews;
        this.selectedCard = selectedCard;
    }

    @Override
    public final void onClick(View it) {

        Intrinsics.checkNotNullParameter(activity, "this$0");
        Intrinsics.checkNotNullParameter(code, "$code");
        Intrinsics.checkNotNullParameter(upiViews, "$upiViews");
        // This is the value the amount check in MultiActionClickListener reads, so setting it
        // clears the "Select a UPI app" condition.
        activity.lastStatus = code;

        MaterialCardView viewRef = selectedCard;
        Intrinsics.checkNotNullExpressionValue(viewRef, "viewRef");

        int selectedBgColor = -986881;
        int strokeColor = CompatHelper.getPrimaryColor(activity.getResources());
        // Converts 2dp to pixels: a density of 3.0 gives 6px, and the int cast truncates any
        // fraction.
        int strokeWidthPx = (int) (2 * activity.getResources().getDisplayMetrics().density);

        // Highlight the chosen UPI card and reset the others
        for (Pair pair : (Iterable<Pair>) upiViews) {
            MaterialCardView card = (MaterialCardView) pair.getFirst();
            // Cards are matched by equality with the captured card, so one listener per card is
            // needed for each to highlight itself.
            if (Intrinsics.areEqual(card, viewRef)) {
                card.setCardBackgroundColor(selectedBgColor);
                card.setCardElevation(8f);
                card.setStrokeWidth(strokeWidthPx);
                card.setStrokeColor(strokeColor);
            } else {
                // Every other card is reset on each click, which clears the previous highlight.
                // Its stroke colour is left as it was, since a width of 0 hides the stroke.
                card.setCardBackgroundColor(-1);
                card.setCardElevation(3f);
                card.setStrokeWidth(0);
            }
        }
    }
}
