/**
 * Something painted over the screen every frame (a ticker); refresh runs once per tick.
 */
public interface Renderable {

    void paint();

    /**
     * Runs once per tick, while paint runs every frame.
     */
    void refresh();
}
