// Replacement for AndroidX's ActionBar: hands on to the platform action bar.
package androidx.appcompat.app;

public class ActionBar {

    private final android.app.ActionBar actionBar;

    ActionBar(android.app.ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    /** Sets the icon. */
    public void t(int resId) {
        actionBar.setIcon(resId);
    }

    /** Sets the title. */
    public void v(CharSequence title) {
        actionBar.setTitle(title);
    }

    /** setDisplayShowHomeEnabled. */
    public void s(boolean showHome) {
        actionBar.setDisplayShowHomeEnabled(showHome);
    }

    /** setDisplayUseLogoEnabled. */
    public void r(boolean useLogo) {
        actionBar.setDisplayUseLogoEnabled(useLogo);
    }
}
