package no.syrorix.mobillett.model.wrapper;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import no.syrorix.mobillett.model.StopRelation;

/**
 * Response with the boat routes: the pairs of boat stops that one ticket can go between.
 */
public class RoutesWrapper extends WrapperObject {

    @SerializedName("routes")
    public List<StopRelation> routes;
}
