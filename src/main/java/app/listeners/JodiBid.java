/*
 * Immutable value that holds a jodi bid's id, its jodi string and its points. Equality compares
 * all three fields. The constructor rejects a null id or jodi, and its argument order is points
 * first, then id, then jodi. hashCode starts from the id's hash, mixes in the jodi through
 * HashUtil.mixHash and then adds the points. toString renders the form JodiBid(id=…, jodi=…,
 * points=…).
 */
package app.listeners;

import kotlin.jvm.internal.Intrinsics;
import hashing.HashUtil;

public final class JodiBid {

    public final String bidId;

    public final String jodi;

    public final int points;
    public JodiBid(int points, String id, String jodi) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(jodi, "jodi");
        this.bidId = id;
        this.jodi = jodi;
        this.points = points;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof JodiBid)) return false;
        JodiBid that = (JodiBid) other;
        if (!Intrinsics.areEqual(bidId, that.bidId)) return false;
        if (!Intrinsics.areEqual(jodi, that.jodi)) return false;
        return points == that.points;
    }

    @Override
    public final int hashCode() {
        int x = bidId.hashCode();
        x *= 31;
        return HashUtil.mixHash(jodi, x, 31) + points;
    }

    @Override
    public final String toString() {
        String prefix = "JodiBid(id=";
        String suffix = prefix + bidId + ", jodi=" + jodi + ", points=" + points + ")";
        return suffix;
    }
}
