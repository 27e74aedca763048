/*
 * Callback contract with two no-argument calls, show and hide.
 */
package alert.flashoncallandsms.flashoncall.exit;

public interface AdListener {
    void show();

    void hide();
}
