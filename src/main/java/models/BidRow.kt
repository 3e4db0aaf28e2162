package models

/** One Single/Double/Triple Panna bid of PannaActivity; Java reads the fields directly. */
data class BidRow(
    @JvmField val points: Int,
    @JvmField val bidId: String,
    @JvmField val panna: String,
    @JvmField val session: String
)
