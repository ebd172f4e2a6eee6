/**
 * The notice bar that slides in over the caption, scrolls its text once and slides out again.
 */
public final class LoadingPanel extends TextPanel {

    public BaseScreen owner;

    public LoadingPanel(BaseScreen owner, String text) {
        super(text, Resources.font);
        this.owner = owner;
        this.focusable = true;
        // The bar comes to rest at the top-left corner, over the caption.
        this.targetX = 0;
        this.targetY = 0;
    }
}
