/*
 * Package-private serializable holder for one mutable text string, null until set.
 */
package alert.flashoncallandsms.flashoncall.exit;

import java.io.Serializable;

class ExitAdText implements Serializable {

    private String text;

    String getText() {
        return text;
    }

    void setText(String text) {
        this.text = text;
    }
}
