/*
 * Declares three session states, Open, CloseSessionOnly and Closed, with ordinals 0 to 2.
 */
package app.listeners;

public enum SessionState {
    Open,
    CloseSessionOnly,
    Closed
}
