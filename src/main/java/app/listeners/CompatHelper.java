/*
 * Thin static wrappers, each passing its arguments to one Android framework call and returning
 * what that call returns, so colours, a permission check and drawable, StrictMode and text-layout
 * settings are all reached through one class.
 */
package app.listeners;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.LayerDrawable;
import android.os.StrictMode;
import android.view.Gravity;
import android.text.StaticLayout;

import com.dorrerio.R;

public final class CompatHelper {
    /**
     * Returns the framework's permission result, PackageManager.PERMISSION_GRANTED or
     * PERMISSION_DENIED, for the media-location permission.
     */
    public static int checkMediaLocationPermission(Context context) {
        return context.checkSelfPermission("android.permission.ACCESS_MEDIA_LOCATION");
    }

    /**
     * Every colour lookup passes a null theme, so the colour is resolved from the resources
     * without theme attributes.
     */
    public static int getPrimaryColor(Resources resources) {
        return resources.getColor(R.color.primary, null);
    }

    public static int getWhiteColor(Resources resources) {
        return resources.getColor(android.R.color.white, null);
    }

    public static int getChipTextColor(Resources resources) {
        return resources.getColor(R.color.chip_dp_motor_text, null);
    }

    public static void centerLayer(LayerDrawable layerDrawable) {
        // Applied to the layer at index 1.
        layerDrawable.setLayerGravity(1, Gravity.CENTER);
    }

    public static void enableResourceMismatchDetection(StrictMode.ThreadPolicy.Builder builder) {
        builder.detectResourceMismatches();
    }

    public static void setIncludePadding(StaticLayout.Builder builder, boolean b) {
        builder.setIncludePad(b);
    }

    public static void setHyphenation(StaticLayout.Builder builder, int i) {
        builder.setHyphenationFrequency(i);
    }
}
