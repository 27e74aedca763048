/*
 * Immutable holder for one boolean flag, fixed when it is constructed.
 */
package alert.flashoncallandsms.flashoncall.events;

public final class FlagHolder {
    private final boolean enabled;

    public FlagHolder(final boolean enabled) {
        this.enabled = enabled;
    }
}
