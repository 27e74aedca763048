/*
 * Serializable value object for one promotion entry: title, description, package id (used by the
 * exit screen as a view URI), image URI and integer priority. All fields are set through setters
 * and default to null or 0. copy ignores this and returns a new ExitAd carrying toCopy's five
 * fields, so a null argument throws NullPointerException.
 */
package alert.flashoncallandsms.flashoncall.exit;

import java.io.Serializable;

public class ExitAd implements Serializable {
    private String title;
    private String description;
    private String packageId;
    private String url;
    private int priority;

    public ExitAd copy(ExitAd toCopy) {
        ExitAd clone = new ExitAd();

        clone.setTitle(toCopy.title);
        clone.setDescription(toCopy.description);
        clone.setPackageId(toCopy.packageId);
        clone.setUrl(toCopy.url);
        clone.setPriority(toCopy.priority);

        return clone;
    }

    public String getUrl() {
        return url;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public int getPriority() {
        return priority;
    }

}
