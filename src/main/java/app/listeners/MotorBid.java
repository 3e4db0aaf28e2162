/*
 * Immutable value holding one bid's id, pana, points and session, with equality, hashing and a
 * readable text form built from all four fields.
 */
package app.listeners;

import hashing.HashUtil;
import kotlin.jvm.internal.Intrinsics;
import util.EditTextUtils;

public final class MotorBid {

    public final String id;
    public final String pana;
    public final int points;
    public final String session;

    @Override
    public final int hashCode() {
        // Folds id, pana, points and session into one hash using the multiplier 31, with pana
        // mixed in by HashUtil.mixHash. A null id or session throws here, although equals accepts
        // nulls.
        return this.session.hashCode() + ((HashUtil.mixHash(this.pana, this.id.hashCode() * 31, 31) + this.points) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("MotorBid(id=");
        sb.append(this.id);
        sb.append(", pana=");
        sb.append(this.pana);
        sb.append(", points=");
        sb.append(this.points);
        sb.append(", session=");
        return EditTextUtils.appendAndClose(sb, this.session, ')');
    }

    /**
     * The constructor takes points first, before the three strings, unlike the field order.
     */
    public MotorBid(int points, String id, String pana, String session) {
        this.id = id;
        this.pana = pana;
        this.points = points;
        this.session = session;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MotorBid)) {
            return false;
        }
        MotorBid motorBid = (MotorBid) obj;
        return Intrinsics.areEqual(this.id, motorBid.id) && Intrinsics.areEqual(this.pana, motorBid.pana) && this.points == motorBid.points && Intrinsics.areEqual(this.session, motorBid.session);
    }
}
