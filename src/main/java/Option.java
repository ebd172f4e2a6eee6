/**
 * A lotto entry: a drawn number with its label (packet 1401), or a number range that can be
 * bought (packet 1402).
 */
public class Option {

    public int value;
    public String label;
    public int from;
    public int to;
    public boolean enabled;

    public Option() {
    }

    public String toString() {
        // A non-null label marks a drawn number (1401); otherwise the entry is a range (1402).
        return this.label != null ? this.value + "  " + this.label : this.from + " - " + this.to;
    }
}
