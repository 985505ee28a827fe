package no.syrorix.android.dijkstra.model;

/**
 * A vertex identified by its id. Two vertices with equal ids are the same vertex.
 *
 * @param <T> type of the id
 */
public class Vertex<T> {

    private final T id;

    public Vertex(T id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Vertex)) return false;
        Vertex<?> other = (Vertex<?>) o;
        return id == null ? other.id == null : id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
