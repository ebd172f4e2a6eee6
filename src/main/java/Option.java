public class Option {

    public int value;
    public String label;
    public int from;
    public int to;
    public boolean enabled;

    public Option() {
    }
}
