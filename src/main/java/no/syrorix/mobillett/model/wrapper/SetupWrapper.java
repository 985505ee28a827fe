/*
 * Holds the body of the setup answer, which Gson maps from JSON through the @SerializedName keys:
 * login state, current user and superuser, config, content lists, update prompts and server time.
 * GcmIntentService.downloadSetup reads isAuthenticated, user and superuser from it. It also checks
 * the inherited error field to decide whether to keep or clear the stored login. The class
 * implements Serializable so instances can be carried in serialized form.
 */
package no.syrorix.mobillett.model.wrapper;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import no.syrorix.mobillett.model.Config;
import no.syrorix.mobillett.model.CreditCard;
import no.syrorix.mobillett.model.ExtendedMessage;
import no.syrorix.mobillett.model.GeoFileExceptions;
import no.syrorix.mobillett.model.GeoZoneCluster;
import no.syrorix.mobillett.model.Infopage;
import no.syrorix.mobillett.model.InfopageSection;
import no.syrorix.mobillett.model.SubUser;
import no.syrorix.mobillett.model.Superuser;
import no.syrorix.mobillett.model.Ticket;
import no.syrorix.mobillett.model.TicketType;
import no.syrorix.mobillett.model.TicketZoneSimple;
import no.syrorix.mobillett.model.User;

/**
 * Response of the setup request.
 */
public class SetupWrapper extends WrapperObject implements Serializable {

    /**
     * Gson leaves this false when the "authed" key is absent, and downloadSetup treats false as a
     * logout unless error is set.
     */
    @SerializedName("authed")
    public boolean isAuthenticated;

    @SerializedName("config")
    public Config config;

    @SerializedName("superuser")
    public Superuser superuser;

    @SerializedName("subusers")
    public List<SubUser> subUsers;

    @SerializedName("user")
    public User user;

    @SerializedName("infopages")
    public List<Infopage> infopages;

    @SerializedName("infopagesections")
    public List<InfopageSection> infopageSections;

    @SerializedName("tickettypes")
    public List<TicketType> ticketTypes;

    @SerializedName("creditcards")
    public List<CreditCard> creditCards;

    @SerializedName("tickets")
    public List<Ticket> tickets;

    @SerializedName("msg")
    public String message;

    /**
     * Absent boolean keys such as this one stay false, and absent string keys stay null.
     */
    @SerializedName("forceUpdate")
    public boolean forceUpdate;

    @SerializedName("forceUpdateText")
    public String forceUpdateText;

    @SerializedName("forceUpdateLink")
    public String forceUpdateLink;

    @SerializedName("messages")
    public List<ExtendedMessage> extendedMessages;

    /**
     * Held as a long, so a JSON number beyond int range still fits.
     */
    @SerializedName("time")
    public long serverTime;

    @SerializedName("ticketZonesSimple")
    public List<TicketZoneSimple> ticketZoneSimples;

    @SerializedName("geo_zone_clusters")
    public List<GeoZoneCluster> geoZoneCluster;

    @SerializedName("geo_file_exceptions")
    public GeoFileExceptions geoFileExceptions;


}
