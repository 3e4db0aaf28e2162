/*
 * Immutable value holding one bid: an id, a digit, a points count, a bet type and an optional
 * session. equals compares all five fields, hashCode combines the same five fields through
 * HashUtil.mixHash with factor 31, and toString renders them in a Bid(...) form, so records that
 * are equal also hash alike.
 */
package app.listeners;

import hashing.HashUtil;
import kotlin.jvm.internal.Intrinsics;
import util.EditTextUtils;

public final class BidRecord {
    public final String betType;
    public final String bidId;
    public final String digit;
    public final int points;
    public final String session;

    public BidRecord(int points, String id, String digit, String betType, String session) {
        // session is not null-checked here; equals and hashCode both accept a null session.
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(digit, "digit");
        Intrinsics.checkNotNullParameter(betType, "type");
        this.bidId = id;
        this.digit = digit;
        this.points = points;
        this.betType = betType;
        this.session = session;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BidRecord)) {
            return false;
        }
        BidRecord bidRecord = (BidRecord) obj;
        // Intrinsics.areEqual treats two nulls as equal; only session can actually be null,
        // because the constructor null-checks the other string fields.
        if (!Intrinsics.areEqual(this.bidId, bidRecord.bidId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.digit, bidRecord.digit)) {
            return false;
        }
        if (this.points != bidRecord.points) {
            return false;
        }
        if (!Intrinsics.areEqual(this.betType, bidRecord.betType)) {
            return false;
        }
        return Intrinsics.areEqual(this.session, bidRecord.session);
    }

    @Override
    public final int hashCode() {
        // The hash starts from bidId's hash times 31, mixes in digit, adds points and multiplies
        // by 31, mixes in betType, and finally adds the session's hash, or 0 when session is null,
        // so a null session never throws here.
        return (this.session == null ? 0 : this.session.hashCode()) + HashUtil.mixHash(this.betType, (HashUtil.mixHash(this.digit, this.bidId.hashCode() * 31, 31) + this.points) * 31, 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Bid(id=");
        sb.append(this.bidId);
        sb.append(", digit=");
        sb.append(this.digit);
        sb.append(", points=");
        sb.append(this.points);
        sb.append(", type=");
        sb.append(this.betType);
        sb.append(", session=");
        // The session and the closing ')' are passed to EditTextUtils.appendAndClose, whose result
        // is the returned string.
        return EditTextUtils.appendAndClose(sb, this.session, ')');
    }
}
