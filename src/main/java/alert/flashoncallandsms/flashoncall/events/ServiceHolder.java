/*
 * Supplies one process-wide Otto event bus, created when the class loads and shared by every
 * caller of getInstance.
 */
package alert.flashoncallandsms.flashoncall.events;

public final class ServiceHolder {
    private static final com.squareup.otto.Bus instance = new com.squareup.otto.Bus();

    public static com.squareup.otto.Bus getInstance() {
        return ServiceHolder.instance;
    }
}
