/*
 * Holds one directed, weighted edge: Graph files it under its source's outgoing list, and
 * DijkstraAlgorithm adds its weight to reach the destination.
 */
package no.syrorix.android.dijkstra.model;

/**
 * A directed edge with a weight.
 */
public class Edge {

    private final Vertex source;
    private final Vertex destination;
    /**
     * Added to the path distance as it is; the shortest paths hold only for non-negative weights.
     */
    private final int weight;

    public Edge(Vertex source, Vertex destination, int weight) {
        this.source = source;
        this.destination = destination;
        this.weight = weight;
    }

    public Vertex getSource() {
        return source;
    }

    public Vertex getDestination() {
        return destination;
    }

    public int getWeight() {
        return weight;
    }
}
