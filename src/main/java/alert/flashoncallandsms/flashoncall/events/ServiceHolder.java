package alert.flashoncallandsms.flashoncall.events;

public final class ServiceHolder {
    private static final com.a.a.b instance = new com.a.a.b();

    public static com.a.a.b getInstance() {
        return ServiceHolder.instance;
    }
}
