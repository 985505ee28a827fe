package no.syrorix.mobillett.dijkstra;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import no.syrorix.android.dijkstra.DijkstraAlgorithm;
import no.syrorix.android.dijkstra.exception.PathNotFoundException;
import no.syrorix.android.dijkstra.model.Edge;
import no.syrorix.android.dijkstra.model.Graph;
import no.syrorix.android.dijkstra.model.Vertex;
import no.syrorix.mobillett.geo.database.GeoDatabaseManager;
import no.syrorix.mobillett.model.ZoneRelation;

public class MobillettDijkstraCalculation {

    private ArrayList<Edge> edges;

    /**
     * Create needed Edges/Vertex-objects to perform Dijkstra Algorithm
     */
    public MobillettDijkstraCalculation(Context context) {
        this.setUpDataFromDatabase(context);
    }

    /**
     * Create from database all needed data used in the calculations
     */
    public void setUpDataFromDatabase(Context context) {
        GeoDatabaseManager geoDatabaseManager = GeoDatabaseManager.getInstance(context);
        ArrayList<ZoneRelation> geoZoneRelationArray = geoDatabaseManager.getAllZoneRelations();
        this.createAllEdgesAndVertices(geoZoneRelationArray);
    }

    /**
     * Create from the given list all needed data used in the calculations
     */
    public void setUpData(List<ZoneRelation> geoZoneRelationArray) {
        this.createAllEdgesAndVertices(geoZoneRelationArray);
    }

    /**
     * Create Edges/Vertex-objects to perform Dijkstra Algorithm
     */
    private void createAllEdgesAndVertices(List<ZoneRelation> geoZoneRelationArray) {
        // Each call replaces the previous edge list, so loading data again discards earlier
        // relations instead of merging with them.
        this.edges = new ArrayList<>();

        //Create the vertices and an edge in each direction for every relation
        for (ZoneRelation geoZoneRelation: geoZoneRelationArray){
            // Vertices are built fresh from zone ids for every relation and again in the lookups
            // below, so no Vertex object is ever shared.
            Vertex<Integer> vertexFrom = new Vertex<>(geoZoneRelation.getFromZoneId());
            Vertex<Integer> vertexTo = new Vertex<>(geoZoneRelation.getToZoneId());

            // Each relation gives one edge in each direction with the same distance, so travel
            // between zones is symmetric. A relation listed both ways in the data gives duplicate
            // edges.
            this.edges.add(new Edge(vertexFrom, vertexTo, geoZoneRelation.getDistance()));
            this.edges.add(new Edge(vertexTo, vertexFrom, geoZoneRelation.getDistance()));
        }
    }

    /**
     * Find the length of the shortest path between two zones.
     *
     * @param zoneFrom integer zone-id
     * @param zoneTo integer zone-id
     * @return integer length of the shortest path available
     */
    public int getShortestPathLength(int zoneFrom, int zoneTo) throws PathNotFoundException {
        Vertex<Integer> vertexFrom = new Vertex<>(zoneFrom);
        Vertex<Integer> vertexTo = new Vertex<>(zoneTo);
        int distance;
        try {
            // The graph and the search are rebuilt on every call, so each query pays the full
            // setup cost.
            Graph graph = new Graph(this.edges);

            DijkstraAlgorithm dijkstraAlgorithm = new DijkstraAlgorithm(graph);

            distance = dijkstraAlgorithm.execute(vertexFrom).getShortestPathLength(vertexFrom, vertexTo);
        } catch (NullPointerException e){
            throw new PathNotFoundException();
        }

        return distance;
    }

    /**
     * Find the shortest distance between two zones, counting the last zone as well.
     *
     * @param zoneFrom integer zone-id
     * @param zoneTo integer zone-id
     * @return integer shortest distance plus one for the last zone
     */
    public int getShortestDistance(int zoneFrom, int zoneTo) throws PathNotFoundException {
        Vertex<Integer> vertexFrom = new Vertex<>(zoneFrom);
        Vertex<Integer> vertexTo = new Vertex<>(zoneTo);
        int distance;
        try {
            Graph graph = new Graph(this.edges);

            DijkstraAlgorithm dijkstraAlgorithm = new DijkstraAlgorithm(graph);
            // A reported distance of 2 makes the method return 3.
            distance = dijkstraAlgorithm.execute(vertexFrom).getDistance(vertexTo);
        } catch (NullPointerException e){
            throw new PathNotFoundException();
        }

        //Add the last zone to the total
        return distance + 1;
    }
}
