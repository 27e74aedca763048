/*
 * Immutable snapshot of torch state, a persistence flag and an integer mode, all fixed at
 * construction. Torch state and mode are readable through getters.
 */
package alert.flashoncallandsms.flashoncall.events;

public final class SettingsState {
    private final boolean torchOn;
    private final boolean persistence;
    private final int mode;

    public SettingsState(final boolean torchOn, final boolean persistence, final int mode) {
        this.torchOn = torchOn;
        this.persistence = persistence;
        this.mode = mode;
    }

    public boolean isTorchOn() {
        return torchOn;
    }

    public int getMode() {
        return mode;
    }
}
