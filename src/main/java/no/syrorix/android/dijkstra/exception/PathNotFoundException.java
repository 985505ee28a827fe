package no.syrorix.android.dijkstra.exception;

/**
 * Thrown when there is no path between two vertices of a graph.
 */
public class PathNotFoundException extends Exception {

    public PathNotFoundException() {
        super("No path between the vertices");
    }
}
