/*
 * Declares one abstract query, isEnabled, that each flag subclass answers.
 */
package app.flags;

public abstract class FlagBase {
    public abstract boolean isEnabled();
}
