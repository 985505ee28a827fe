package no.syrorix.android.dijkstra;

import java.util.HashMap;
import java.util.Map;
import java.util.PriorityQueue;

import no.syrorix.android.dijkstra.exception.PathNotFoundException;
import no.syrorix.android.dijkstra.model.Edge;
import no.syrorix.android.dijkstra.model.Graph;
import no.syrorix.android.dijkstra.model.Vertex;

/**
 * Shortest paths from one source vertex to all others in a graph with non-negative weights.
 * Call execute(source) first, then ask for distances and path lengths from that source.
 */
public class DijkstraAlgorithm {

    private final Graph graph;
    private final Map<Vertex, Integer> distances = new HashMap<>();
    private final Map<Vertex, Vertex> predecessors = new HashMap<>();

    public DijkstraAlgorithm(Graph graph) {
        this.graph = graph;
    }

    /**
     * Computes the shortest distances from the source to every vertex it can reach.
     *
     * @return this, to ask for the results
     */
    public DijkstraAlgorithm execute(Vertex source) {
        distances.clear();
        predecessors.clear();
        PriorityQueue<QueueEntry> queue = new PriorityQueue<>();
        distances.put(source, 0);
        queue.add(new QueueEntry(source, 0));
        while (!queue.isEmpty()) {
            QueueEntry entry = queue.poll();
            if (entry.distance > distances.get(entry.vertex)) {
                // A shorter distance to this vertex was found after the entry was queued.
                continue;
            }
            for (Edge edge : graph.getEdgesFrom(entry.vertex)) {
                int distance = entry.distance + edge.getWeight();
                Integer known = distances.get(edge.getDestination());
                if (known == null || distance < known) {
                    distances.put(edge.getDestination(), distance);
                    predecessors.put(edge.getDestination(), entry.vertex);
                    queue.add(new QueueEntry(edge.getDestination(), distance));
                }
            }
        }
        return this;
    }

    /**
     * The sum of the edge weights on the shortest path from the source to the target.
     *
     * @throws PathNotFoundException when the target cannot be reached from the source
     */
    public int getDistance(Vertex target) throws PathNotFoundException {
        Integer distance = distances.get(target);
        if (distance == null) {
            throw new PathNotFoundException();
        }
        return distance;
    }

    /**
     * The number of vertices, both ends included, on the shortest path from one vertex to another,
     * where the path is the one found from the source: from must be the source or lie on the
     * source's shortest path to to.
     *
     * @throws PathNotFoundException when there is no such path
     */
    public int getShortestPathLength(Vertex from, Vertex to) throws PathNotFoundException {
        if (!distances.containsKey(to)) {
            throw new PathNotFoundException();
        }
        int length = 1;
        Vertex step = to;
        while (!step.equals(from)) {
            step = predecessors.get(step);
            if (step == null) {
                throw new PathNotFoundException();
            }
            length++;
        }
        return length;
    }

    private static class QueueEntry implements Comparable<QueueEntry> {
        final Vertex vertex;
        final int distance;

        QueueEntry(Vertex vertex, int distance) {
            this.vertex = vertex;
            this.distance = distance;
        }

        @Override
        public int compareTo(QueueEntry other) {
            return distance < other.distance ? -1 : distance > other.distance ? 1 : 0;
        }
    }
}
