package alert.flashoncallandsms.flashoncall.events;

public final class SettingsState {
    private final boolean callEnabled;
    private final boolean smsEnabled;
    private final int blinkCount;

    public SettingsState(final boolean callEnabled, final boolean smsEnabled, final int blinkCount) {
        this.callEnabled = callEnabled;
        this.smsEnabled = smsEnabled;
        this.blinkCount = blinkCount;
    }

    public boolean isCallEnabled() {
        return callEnabled;
    }

    public int getBlinkCount() {
        return blinkCount;
    }
}
