package util;

import android.widget.EditText;

import kotlin.text.StringsKt;

public final class EditTextUtils {
    /** The field's text without surrounding whitespace. */
    public static String textOf(EditText editText) {
        return StringsKt.trim((CharSequence) editText.getText().toString()).toString();
    }

    /** Appends the last value and the closing character of a toString(). */
    public static String appendAndClose(StringBuilder sb, String value, char close) {
        sb.append(value);
        sb.append(close);
        return sb.toString();
    }
}
