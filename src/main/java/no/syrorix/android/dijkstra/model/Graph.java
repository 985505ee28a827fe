package no.syrorix.android.dijkstra.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A directed graph given by its edges; its vertices are the ends of the edges.
 */
public class Graph {

    private final Map<Vertex, List<Edge>> outgoing = new HashMap<>();

    public Graph(List<Edge> edges) {
        for (Edge edge : edges) {
            getOrCreate(edge.getSource()).add(edge);
            getOrCreate(edge.getDestination());
        }
    }

    private List<Edge> getOrCreate(Vertex vertex) {
        List<Edge> list = outgoing.get(vertex);
        if (list == null) {
            list = new ArrayList<>();
            outgoing.put(vertex, list);
        }
        return list;
    }

    /**
     * The edges that leave the vertex; empty for a vertex not in the graph.
     */
    public List<Edge> getEdgesFrom(Vertex vertex) {
        List<Edge> list = outgoing.get(vertex);
        return list != null ? list : new ArrayList<Edge>();
    }
}
