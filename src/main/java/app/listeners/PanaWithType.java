/*
 * Immutable pair of a pana string and an int type, compared by both fields. hashCode combines the
 * pana hash and the type with a multiplier of 31, so equal pairs give equal hashes. The
 * constructor throws when pana is null.
 */
package app.listeners;

import kotlin.jvm.internal.Intrinsics;

public final class PanaWithType {
    public final String pana;
    public final int type;
    public PanaWithType(String pana, int type) {
        Intrinsics.checkNotNullParameter(pana, "pana");
        this.pana = pana;
        this.type = type;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof PanaWithType)) return false;
        PanaWithType that = (PanaWithType) other;
        if (!Intrinsics.areEqual(pana, that.pana)) return false;
        return type == that.type;
    }

    @Override
    public final int hashCode() {
        int result = pana.hashCode();
        return result * 31 + Integer.hashCode(type);
    }
    @Override
    public final String toString() {
        return "PanaWithType(pana=" + pana + ", type=" + type + ")";
    }
}
