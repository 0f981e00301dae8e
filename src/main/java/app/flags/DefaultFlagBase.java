/*
 * Flags whose enabled state is their default, which is off unless a subclass overrides it.
 */
package app.flags;

public abstract class DefaultFlagBase extends FlagBase {
    @Override
    public boolean isEnabled() {
        return isEnabledByDefault();
    }

    public boolean isEnabledByDefault() {
        return false;
    }
}
