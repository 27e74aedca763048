/*
 * Contract with an active flag setter and getter, plus start and stop.
 */
package alert.flashoncallandsms.flashoncall.flash;

public interface FlashController {
    void setActive(boolean flash);

    boolean isActive();

    void start();

    void stop();
}
