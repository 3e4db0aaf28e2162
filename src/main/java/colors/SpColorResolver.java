package colors;

import android.content.res.Resources;

import com.dorrerio.R;

public final class SpColorResolver {
    /** Text colour of the SP motor chips (the DP one is CompatHelper.getChipTextColor). */
    public static int resolve(Resources resources) {
        return resources.getColor(R.color.chip_sp_motor_text, null);
    }
}
