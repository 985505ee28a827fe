/*
 * Wraps the app's REST service in blocking methods: each one builds a form-parameter map, sends it
 * through the injected service and returns the parsed response wrapper. After injection, init
 * points the service at the configured root URL and installs the base class's default error
 * handler and interceptor. All methods but doLogin and authenticateMobile go through
 * RestCallWithAuth. It fills a fresh map with the stored credentials and device details, lets the
 * caller add its own fields, and retries on connection errors. Those two use a plain RestCall with
 * the credentials they are given. Every request is run through the base class's call, which
 * declares RestServiceException to callers.
 */
package no.syrorix.mobillett.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import java.io.EOFException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import no.syrorix.android.restserviceutils.LoggingInterceptor;
import no.syrorix.android.restserviceutils.RestServiceAPI;
import no.syrorix.android.restserviceutils.RestServiceRequestInterceptor;
import no.syrorix.android.restserviceutils.UserAgentFormatter;
import no.syrorix.android.restserviceutils.call.AbstractRestCall;
import no.syrorix.android.restserviceutils.call.RestCall;
import no.syrorix.android.restserviceutils.exceptions.RestServiceException;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.model.CountryCallingCode;
import no.syrorix.mobillett.model.CreditCard;
import no.syrorix.mobillett.model.PaymentDataObject;
import no.syrorix.mobillett.model.PaymentEnum;
import no.syrorix.mobillett.model.PaymentTicketType;
import no.syrorix.mobillett.model.SubUser;
import no.syrorix.mobillett.model.Ticket;
import no.syrorix.mobillett.model.TicketType;
import no.syrorix.mobillett.model.Vehicle;
import no.syrorix.mobillett.model.ZoneDataObject;
import no.syrorix.mobillett.model.wrapper.ActivateTicketWrapper;
import no.syrorix.mobillett.model.wrapper.AuthenticateWrapper;
import no.syrorix.mobillett.model.wrapper.BuyTicketWrapper;
import no.syrorix.mobillett.model.wrapper.CompanyPeriodResponseWrapper;
import no.syrorix.mobillett.model.wrapper.CompanySingleResponseWrapper;
import no.syrorix.mobillett.model.wrapper.CreditCardWrapper;
import no.syrorix.mobillett.model.wrapper.FundsWrapper;
import no.syrorix.mobillett.model.wrapper.NewPasswordWrapper;
import no.syrorix.mobillett.model.wrapper.ReBuyTicketWrapper;
import no.syrorix.mobillett.model.wrapper.RoutesWrapper;
import no.syrorix.mobillett.model.wrapper.SendTicketWrapper;
import no.syrorix.mobillett.model.wrapper.SetupWrapper;
import no.syrorix.mobillett.model.wrapper.SubUserWrapper;
import no.syrorix.mobillett.model.wrapper.SuperUserWrapper;
import no.syrorix.mobillett.model.wrapper.TermsWrapper;
import no.syrorix.mobillett.model.wrapper.TicketTypeWrapper;
import no.syrorix.mobillett.model.wrapper.TicketWrapper;
import no.syrorix.mobillett.model.wrapper.UserWrapper;
import no.syrorix.mobillett.model.wrapper.WrapperObject;
import no.syrorix.mobillett.network.NetworkUtilities;
import no.syrorix.mobillett.utility.MobillettApplication;
import no.syrorix.mobillett.utility.Preferences;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.rest.spring.annotations.RestService;
import org.springframework.http.HttpAuthentication;
import org.springframework.http.HttpBasicAuthentication;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

/**
 * Built as a bean by the annotation framework: context and service are filled in by injection, and
 * init is called only once that is done, so neither is set while the constructor runs.
 */
@EBean
public class MobillettAPI extends RestServiceAPI {

    /**
     * Number of attempts whose connection errors are caught and retried. Once the count reaches
     * this value, one last attempt runs with nothing caught, so a request can be sent up to six
     * times.
     */
    static final int MAX_CONNECTIONS = 5;
    private static final String TAG = MobillettAPI.class.getSimpleName();
    /**
     * Injected root context, used for resource strings, device details and reaching the
     * application object.
     */
    @RootContext
    protected Context context;
    /**
     * Generated REST client. Its root URL and headers are set in init, and its rest template is
     * the one every request goes through.
     */
    @RestService
    protected MobillettService service;
    /**
     * Holds the stored number, password and country code. It is created in init and read for every
     * authenticated request and by getAuthentication.
     */
    protected Preferences prefs;

    @AfterInject
    protected void init() {
        // Must be set before any request is made, since setAuthParams and getAuthentication read
        // prefs.
        prefs = new Preferences(context.getApplicationContext());
        // Every service endpoint is resolved against the URL from the api_url string resource.
        service.setRootUrl(getRootUrl());
        // JELLY_BEAN_MR2 is API level 18, so devices at level 18 or lower ask the server to close
        // each connection after the response instead of keeping it open for reuse.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            service.setHeader("Connection", "Close");
        }
        // Both setup calls come from the base class and act on the template that getRestTemplate
        // returns, so service must already be injected when they run.
        setDefaultErrorHandler();
        setDefaultInterceptor();
    }

    // Installs the request and logging interceptors on the rest template
    private void setInterceptors() {
        // The rest template applies interceptors in list order: the request interceptor runs
        // first, then the logging one.
        ClientHttpRequestInterceptor defaultInterceptor = new RestServiceRequestInterceptor(this);
        ClientHttpRequestInterceptor loggingInterceptor = new LoggingInterceptor(this);
        getRestTemplate().setInterceptors(Arrays.asList(defaultInterceptor, loggingInterceptor));
    }

    @NonNull
    private String getRootUrl() {
        // Read from resources each time it is called; init calls it once when it sets up the
        // service.
        return context.getString(R.string.api_url);
    }

    @Override
    public RestTemplate getRestTemplate() {
        // Delegates to the generated service, so the base class configures the same template that
        // actually sends the requests.
        return service.getRestTemplate();
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public HttpAuthentication getAuthentication() {
        // Before init has run, prefs is null and an empty user name and password are used rather
        // than dereferencing null.
        return prefs != null ? new HttpBasicAuthentication(prefs.getNumber(), prefs.getPassword()) : new HttpBasicAuthentication("", "");
    }

    /**
     * Appends the stored number, password and country code to the given map and returns that same
     * map. Because the map appends, calling this twice on one map would give each key two values.
     */
    private LinkedMultiValueMap<String, String> setAuthParams(LinkedMultiValueMap<String, String> params) {
        params.add("mobile_number", prefs.getNumber());
        params.add("password", prefs.getPassword());
        params.add("mobile_cc", prefs.getCountryCodeNumber());
        return params;
    }

    /**
     * Appends locale, device id, push token, app version and screen density bucket, then returns
     * the same map. The login and mobile authentication calls use it on its own, without the
     * stored credentials.
     */
    private LinkedMultiValueMap<String, String> setDeviceParams(LinkedMultiValueMap<String, String> pairs) {
        pairs.add("locale", NetworkUtilities.getLocale(context.getApplicationContext()));
        pairs.add("device_id", NetworkUtilities.getDeviceId(context.getApplicationContext()));
        // The application context is cast to MobillettApplication. The app must run under that
        // Application class or this throws ClassCastException. A missing token is sent empty: the
        // form writer puts no separator after a null value, which would merge it with the next field.
        String gcmToken = context != null ? ((MobillettApplication) context.getApplicationContext()).getGcmToken() : null;
        pairs.add("device_token", gcmToken != null ? gcmToken : "");
        pairs.add("app_version", UserAgentFormatter.getVersion(context));
        pairs.add("screen_scale", NetworkUtilities.getDensityBucket(context));
        return pairs;
    }

    /**
     * Class that wraps the execution of a REST call in case authentication needs to be performed for the call.
     *
     * @param <T> the return type
     * @see AbstractRestCall
     */
    abstract class RestCallWithAuth<T> extends AbstractRestCall<T> {

        /**
         * Perform the call.
         *
         * @return the return type
         * @throws Exception in case of an error
         */
        @Override
        public T executeInternal() throws Exception {
            // Starts the attempt count at zero. recursiveRunner does the counting and the
            // retrying.
            return recursiveRunner(0);
        }

        private T recursiveRunner(int trials) throws Exception {
            // Each attempt gets a new map. LinkedMultiValueMap.add appends, so reusing one map
            // would send every field once per failed try.
            LinkedMultiValueMap<String, String> params = new LinkedMultiValueMap<>();

            T result;
            // Worked example: if every attempt fails with a connection error, the calls with
            // trials 0 to 4 each catch it and recurse. The call with trials 5 takes the else
            // branch, and its exception reaches the caller.
            if (trials < MAX_CONNECTIONS) {
                // The credentials and device fields go in before run adds the request's own
                // fields, so those come last in the form.
                setAuthParams(params);
                setDeviceParams(params);
                try {
                    result = run(params);
                } catch (ResourceAccessException | EOFException e) {
                    trials++;
                    Log.e(TAG, "Caught exception using Android API level " + android.os.Build.VERSION.SDK_INT + ". Retry number " + trials);
                    // Recursion depth is bounded by MAX_CONNECTIONS, so at most six nested runner
                    // calls are made.
                    result = recursiveRunner(trials);
                }
            } else {
                // Final attempt: nothing is caught here, so a connection error from this run
                // propagates out to call.
                result = run(params);
            }
            return result;
        }

        /**
         * Run the REST call.
         *
         * @return the return type
         * @throws Exception in case of an error
         */
        public abstract T run(LinkedMultiValueMap<String, String> params) throws Exception;
    }

    /**
     * Sends the language hash and the info page timestamp. A null timestamp is sent as an empty
     * value, so the field is always present.
     */
    public SetupWrapper getSetup(final String languageHash, final String infoPagesUpdateTime) throws RestServiceException {
        return call(new RestCallWithAuth<SetupWrapper>() {
            @Override
            public SetupWrapper run(LinkedMultiValueMap<String, String> params) throws Exception {
                params.add("language", languageHash);
                params.add("info_page_time_stamp", infoPagesUpdateTime != null ? infoPagesUpdateTime : "");
                return service.getSetup(params);
            }
        });
    }

    /**
     * Method to get all available ticket types
     *
     * @return object TicketTypeWrapper
     */
    public TicketTypeWrapper getTicketTypes() throws RestServiceException {
        // Hits the same endpoint as getZoneTicketTypes and the no-zone branch of
        // checkSinglePrices, but sends only the auth and device fields.
        return call(new RestCallWithAuth<TicketTypeWrapper>() {
            @Override
            public TicketTypeWrapper run(LinkedMultiValueMap<String, String> params) throws Exception {
                return service.getTicketType(params);
            }
        });
    }


    /**
     * Abstracted to work with all zone numbers.
     *
     * @return All available ticket types.
     */
    public TicketTypeWrapper getZoneTicketTypes(final int fromZoneId, final int toZoneId) throws RestServiceException {
        return call(new RestCallWithAuth<TicketTypeWrapper>() {
            @Override
            public TicketTypeWrapper run(LinkedMultiValueMap<String, String> params) throws Exception {
                // Both zone ids are sent as decimal text with no -1 check, unlike
                // getZoneAndStopParams, which leaves unset ids out.
                params.add("from_zone_id", String.valueOf(fromZoneId));
                params.add("to_zone_id", String.valueOf(toZoneId));
                return service.getTicketType(params);
            }
        });
    }

    public TermsWrapper getTerms() throws RestServiceException {
        return call(new RestCallWithAuth<TermsWrapper>() {
            @Override
            public TermsWrapper run(LinkedMultiValueMap<String, String> params) throws Exception {
                return service.getTerms(params);
            }
        });
    }

    public List<CountryCallingCode> getCountryCallingCodes() throws RestServiceException {
        return call(new RestCallWithAuth<List<CountryCallingCode>>() {
            @Override
            public List<CountryCallingCode> run(LinkedMultiValueMap<String, String> params) throws Exception {
                // Unwraps and returns the list field; the wrapper itself is not passed on.
                return service.getCountryCodes(params).countryCallingCodeList;
            }
        });
    }

    public AuthenticateWrapper doLogin(final String countryCode, final String number, final String password, final String isRegistration) throws RestServiceException {
        // A plain RestCall is used here, so connection errors are not retried.
        return call(new RestCall<AuthenticateWrapper>() {
            @Override
            public AuthenticateWrapper run() throws Exception {
                // Device fields go first, then the number, password and country code from the
                // arguments rather than from prefs. isRegistration is passed through as given.
                LinkedMultiValueMap<String, String> params = setDeviceParams(new LinkedMultiValueMap<String, String>());
                params.add("mobile_number", number);
                params.add("password", password);
                params.add("mobile_cc", countryCode);
                params.add("is_registration", isRegistration);
                return service.getAuthentication(params);
            }
        });
    }

    public UserWrapper doAcceptTerms() throws RestServiceException {
        return call(new RestCallWithAuth<UserWrapper>() {
            @Override
            public UserWrapper run(LinkedMultiValueMap<String, String> params) throws Exception {
                return service.getAcceptTerms(params);
            }
        });
    }

    public List<Ticket> getTickets() throws RestServiceException {
        return call(new RestCallWithAuth<List<Ticket>>() {
            @Override
            public List<Ticket> run(LinkedMultiValueMap<String, String> params) throws Exception {
                TicketWrapper ticketWrapper = service.getTicket(params);
                // A missing body is reported with the localized unknown_error text, and an error
                // message from the server is raised as it stands. Both are thrown from run and so
                // leave through call.
                if (ticketWrapper == null) {
                    throw new RestServiceException(context.getString(R.string.unknown_error));
                }
                if (ticketWrapper.error != null) {
                    throw new RestServiceException(ticketWrapper.error);
                }
                // A null list means there are no tickets, so an empty list is returned and this
                // method never hands back null.
                return ticketWrapper.ticketList == null ? new ArrayList<Ticket>() : ticketWrapper.ticketList;
            }
        });
    }

    public List<Ticket> getPendingTicket(final int pendingTicketId) throws RestServiceException {
        return call(new RestCallWithAuth<List<Ticket>>() {
            @Override
            public List<Ticket> run(LinkedMultiValueMap<String, String> params) throws Exception {
                params.add("id", "" + pendingTicketId);
                TicketWrapper ticketWrapper = service.getCheckPendingTickets(params);
                // Unlike getTickets, a missing body gives null and the error field is not checked,
                // so callers must handle a null result.
                return ticketWrapper != null ? ticketWrapper.ticketList : null;
            }
        });
    }

    public CreditCardWrapper storeCreditCard(final CreditCard creditCard) throws RestServiceException {
        return call(new RestCallWithAuth<CreditCardWrapper>() {
            @Override
            public CreditCardWrapper run(LinkedMultiValueMap<String, String> params) throws Exception {
                params.add("card", "" + creditCard.getCardId());
                params.add("nickname", creditCard.getNickname());
                return service.storeCreditCard(params);
            }
        });
    }

    public CreditCardWrapper removeCreditCard(final CreditCard creditCard) throws RestServiceException {
        return call(new RestCallWithAuth<CreditCardWrapper>() {
            @Override
            public CreditCardWrapper run(LinkedMultiValueMap<String, String> params) throws Exception {
                params.add("card", "" + creditCard.getCardId());
                return service.removeCreditCard(params);
            }
        });

    }

    public CreditCardWrapper fetchCreditCard() throws RestServiceException {
        return call(new RestCallWithAuth<CreditCardWrapper>() {
            @Override
            public CreditCardWrapper run(LinkedMultiValueMap<String, String> params) throws Exception {
                return service.fetchCreditCards(params);
            }
        });
    }

    public BuyTicketWrapper buyTicket(final PaymentDataObject paymentDataObject) throws RestServiceException {
        return call(new RestCallWithAuth<BuyTicketWrapper>() {
            @Override
            public BuyTicketWrapper run(LinkedMultiValueMap<String, String> params) throws Exception {

                // A company charge sends charge_company=true and no paymenttype. Every other
                // channel sends its numeric code from toInt.
                if (paymentDataObject.getPaymentChannel() == PaymentEnum.COMPANY) {
                    params.add("charge_company", String.valueOf(true));
                } else {
                    params.add("paymenttype", String.valueOf(paymentDataObject.getPaymentChannel().toInt()));
                }
                // The card field is added only when the payment data holds a card.
                if (paymentDataObject.getCard() != null) {
                    params.add("card", "" + paymentDataObject.getCard().getCardId());
                }


                if (paymentDataObject.getTypes() != null) {

                    // Per-type fields carry a suffix that starts at 1 and advances only for
                    // included types, so the suffixes stay contiguous. Example: counters 2, 0, 1
                    // give quantity_1=2 and quantity_2=1, with the zero-count type skipped.
                    int count = 1;
                    for (PaymentTicketType type : paymentDataObject.getTypes()) {

                        // Null entries and types with a count of zero or less are left out
                        // entirely.
                        if (type != null && type.getCounter() > 0) {
                            params.add("quantity_" + count, String.valueOf(type.getCounter()));
                            params.add("type_" + count, String.valueOf(type.getTypeId()));


                            // The zone object is the same for every type, so each included type
                            // repeats the same zone fields under its own suffix.
                            final ZoneDataObject zdo = paymentDataObject.getZoneObject();

                            if (zdo != null) {


                                // The zone distance is sent whenever a zone object exists. Each id
                                // after it is sent only when it is not -1, the value used here for
                                // an unset id.
                                params.add("number_of_zones_" + count, String.valueOf(zdo.getZoneDistance()));

                                if (zdo.getZoneFromId() != -1) {
                                    params.add("from_zone_id_" + count, String.valueOf(zdo.getZoneFromId()));
                                }
                                if (zdo.getZoneToId() != -1) {
                                    params.add("to_zone_id_" + count, String.valueOf(zdo.getZoneToId()));
                                }
                                if (zdo.getStopFromId() != -1) {
                                    params.add("from_stop_id_" + count, String.valueOf(zdo.getStopFromId()));
                                }
                                if (zdo.getStopToId() != -1) {
                                    params.add("to_stop_id_" + count, String.valueOf(zdo.getStopToId()));
                                }
                            }

                            count++;
                        }

                    }
                }
                return service.buyTicket(params);
            }
        });
    }

    public List<SubUser> addSubUser(final String subUserCC, final String subUserMobile) throws RestServiceException {

        return call(new RestCallWithAuth<List<SubUser>>() {
            @Override
            public List<SubUser> run(LinkedMultiValueMap<String, String> params) throws Exception {
                params.add("mobile", subUserMobile);
                params.add("subuser_cc", subUserCC);
                // Sends the sub user's number and country code under this method's own key names,
                // separate from the caller's stored credentials.
                final SubUserWrapper subUserWrapper = service.addSubUser(params);

                // A missing body or a server error message is thrown as a plain Exception from
                // run, the same pattern deleteSubUser and fetchSubUsers follow.
                if (subUserWrapper == null) {
                    throw new Exception(context.getString(R.string.unknown_error));
                }

                if (subUserWrapper.error != null) {
                    throw new Exception(subUserWrapper.error);
                }

                // A null list is returned as an empty one, so callers can iterate without a null
                // check.
                return subUserWrapper.subUserList != null ? subUserWrapper.subUserList : new ArrayList<SubUser>();
            }
        });
    }

    public List<SubUser> deleteSubUser(final int subUserId) throws RestServiceException {
        return call(new RestCallWithAuth<List<SubUser>>() {
            @Override
            public List<SubUser> run(LinkedMultiValueMap<String, String> params) throws Exception {
                // The id goes as decimal text. The null and error handling below matches
                // addSubUser.
                params.add("sub_user_id", String.valueOf(subUserId));

                final SubUserWrapper subUserWrapper = service.deleteSubUser(params);

                if (subUserWrapper == null) {
                    throw new Exception(context.getString(R.string.unknown_error));
                }

                if (subUserWrapper.error != null) {
                    throw new Exception(subUserWrapper.error);
                }

                return subUserWrapper.subUserList != null ? subUserWrapper.subUserList : new ArrayList<SubUser>();
            }
        });
    }

    public List<SubUser> fetchSubUsers() throws RestServiceException {
        return call(new RestCallWithAuth<List<SubUser>>() {
            @Override
            public List<SubUser> run(LinkedMultiValueMap<String, String> params) throws Exception {
                // Only the auth and device fields are sent. A missing body or an error message is
                // thrown, and a null list becomes empty.
                final SubUserWrapper subUserWrapper = service.fetchSubUsers(params);
                if (subUserWrapper == null) {
                    throw new Exception(context.getString(R.string.unknown_error));
                }
                if (subUserWrapper.error != null) {
                    throw new Exception(subUserWrapper.error);
                }
                return subUserWrapper.subUserList != null ? subUserWrapper.subUserList : new ArrayList<SubUser>();
            }
        });
    }

    public AuthenticateWrapper authenticateMobile(final String countryCode, final String number) throws RestServiceException {
        // Plain RestCall, so there is no retry. It sends only the device fields plus the given
        // number and country code, with no password.
        return call(new RestCall<AuthenticateWrapper>() {
            @Override
            public AuthenticateWrapper run() throws Exception {
                LinkedMultiValueMap<String, String> params = setDeviceParams(new LinkedMultiValueMap<String, String>());
                params.add("mobile_number", number);
                params.add("mobile_cc", countryCode);
                return service.authenticateMobile(params);
            }
        });

    }

    public NewPasswordWrapper setNewPassword(final String newPassword) throws RestServiceException {
        return call(new RestCallWithAuth<NewPasswordWrapper>() {
            @Override
            public NewPasswordWrapper run(LinkedMultiValueMap<String, String> params) throws Exception {
                // The stored password still authenticates this request, and the new one goes in
                // pass. Nothing here writes the new password back to prefs.
                params.add("pass", newPassword);
                return service.setNewPassword(params);
            }
        });
    }

    public SuperUserWrapper removeSuperUser() throws RestServiceException {
        return call(new RestCallWithAuth<SuperUserWrapper>() {
            @Override
            public SuperUserWrapper run(LinkedMultiValueMap<String, String> params) throws Exception {
                return service.removeSuperUser(params);
            }
        });
    }

    public WrapperObject moveTicket(final int ticketId) throws RestServiceException {
        return call(new RestCallWithAuth<WrapperObject>() {
            @Override
            public WrapperObject run(LinkedMultiValueMap<String, String> params) throws Exception {
                // The ticketId key is camel case here, as in activateTicket, reBuyTicket and
                // sendTicket, while most other keys use underscores.
                params.add("ticketId", "" + ticketId);
                return service.moveTicket(params);
            }
        });
    }

    public FundsWrapper fetchFunds() throws RestServiceException {
        return call(new RestCallWithAuth<FundsWrapper>() {
            @Override
            public FundsWrapper run(LinkedMultiValueMap<String, String> params) throws Exception {
                return service.fetchFunds(params);
            }
        });
    }

    public UserWrapper refillAccount(float amount, final int creditCardId) throws RestServiceException {
        // Casting truncates toward zero, so 99.9 is sent as 99 and -0.5 as 0. The text is built
        // once outside the call, so every retry sends the same amount.
        final String amountText = String.valueOf((int) amount);
        return call(new RestCallWithAuth<UserWrapper>() {
            @Override
            public UserWrapper run(LinkedMultiValueMap<String, String> params) throws Exception {
                params.add("card", "" + creditCardId);
                params.add("amount", amountText);
                return service.refillAccount(params);
            }
        });
    }

    public WrapperObject setExtendMessageRead(final int messageId) throws RestServiceException {
        return call(new RestCallWithAuth<WrapperObject>() {
            @Override
            public WrapperObject run(LinkedMultiValueMap<String, String> params) throws Exception {
                // The message id is sent as decimal text under user_message_id.
                params.add("user_message_id", "" + messageId);
                return service.setExtendMessageRead(params);
            }
        });
    }

    public ActivateTicketWrapper activateTicket(final int ticketId) throws RestServiceException {
        return call(new RestCallWithAuth<ActivateTicketWrapper>() {
            @Override
            public ActivateTicketWrapper run(LinkedMultiValueMap<String, String> params) throws Exception {
                params.add("ticketId", "" + ticketId);
                return service.activateTicket(params);
            }
        });
    }

    public ReBuyTicketWrapper reBuyTicket(final int ticketId, final boolean reverseDirection) throws RestServiceException {
        return call(new RestCallWithAuth<ReBuyTicketWrapper>() {
            @Override
            public ReBuyTicketWrapper run(LinkedMultiValueMap<String, String> params) throws Exception {
                params.add("ticketId", "" + ticketId);
                // The direction flag is sent as the text true or false.
                params.add("reverseTicketDirection", Boolean.toString(reverseDirection));
                return service.reBuyTicket(params);
            }
        });
    }

    public WrapperObject sendTicket(final SendTicketWrapper sendTicketWrapper) throws RestServiceException {
        return call(new RestCallWithAuth<WrapperObject>() {
            @Override
            public WrapperObject run(LinkedMultiValueMap<String, String> params) throws Exception {
                // The ticket id and the recipient's country code and number all come from the
                // given wrapper.
                params.add("ticketId", "" + sendTicketWrapper.getTicketId());
                params.add("sendto_mobile_cc", sendTicketWrapper.getUserToCountryCode());
                params.add("sendto_mobile_number", sendTicketWrapper.getUserToMobileNumber());
                return service.sendTicketToUser(params);
            }
        });
    }

    public WrapperObject sendEmail(final int id, final String email) throws RestServiceException {
        return call(new RestCallWithAuth<WrapperObject>() {

            @Override
            public WrapperObject run(LinkedMultiValueMap<String, String> params) throws Exception {
                params.add("id", "" + id);
                params.add("email", email);
                return service.sendEmail(params);
            }
        });
    }

    public WrapperObject registerToken(final String deviceId, final String registrationId) throws RestServiceException {
        return call(new RestCallWithAuth<WrapperObject>() {

            @Override
            public WrapperObject run(LinkedMultiValueMap<String, String> params) throws Exception {
                params.add("device_id", deviceId);
                params.add("device_token", registrationId);
                return service.registerToken(params);
            }
        });
    }

    public WrapperObject unregisterToken(final String deviceId) throws RestServiceException {
        return call(new RestCallWithAuth<WrapperObject>() {

            @Override
            public WrapperObject run(LinkedMultiValueMap<String, String> params) throws Exception {
                params.add("device_id", deviceId);
                return service.unregisterToken(params);
            }
        });
    }

    public UserWrapper storeUserData(final String firstName, final String lastName, final String email) throws RestServiceException {
        return call(new RestCallWithAuth<UserWrapper>() {
            @Override
            public UserWrapper run(LinkedMultiValueMap<String, String> params) throws Exception {
                // The three values are sent as given, with no null replacement, unlike the
                // timestamp in getSetup.
                params.add("firstname", firstName);
                params.add("lastname", lastName);
                params.add("email", email);
                return service.storeUserData(params);
            }
        });
    }

    public List<TicketType> checkPeriodPrices(final ZoneDataObject zoneDataObject) throws RestServiceException {
        return call(new RestCallWithAuth<List<TicketType>>() {
            @Override
            public List<TicketType> run(LinkedMultiValueMap<String, String> params) throws Exception {
                // getTransportMean must not return null here. Its code is sent with no -1 check,
                // unlike the company price methods.
                params.add("transportmeans_id", "" + zoneDataObject.getTransportMean().toInt());

                // For a stor zone area, the from-zone id fills all four zone and stop fields, so
                // origin and destination are the same. Example: zone id 7 sends 7 as from_stop_id,
                // to_stop_id, from_zone_id and to_zone_id.
                if (zoneDataObject.isStorZoneArea()){
                    int storZoneID = zoneDataObject.getZoneFromId();
                    params.add("from_stop_id", ""+storZoneID);
                    params.add("to_stop_id", ""+storZoneID);
                    params.add("from_zone_id", ""+storZoneID);
                    params.add("to_zone_id", ""+storZoneID);
                }else {
                    // putAll copies in the zone and stop lists. None of those keys are in params
                    // yet, so no field already there is replaced.
                    params.putAll(getZoneAndStopParams(zoneDataObject));
                }

                TicketTypeWrapper ticketTypeWrapper = service.checkPeriodPrices(params);
                // Same null and error checks as the sub user methods; a null ticketTypes list
                // becomes empty.
                if (ticketTypeWrapper == null) {
                    throw new Exception(context.getString(R.string.unknown_error));
                }
                if (ticketTypeWrapper.error != null) {
                    throw new Exception(ticketTypeWrapper.error);
                }
                return ticketTypeWrapper.ticketTypes != null ? ticketTypeWrapper.ticketTypes : new ArrayList<TicketType>();
            }
        });
    }

    public TicketTypeWrapper checkSinglePrices(final ZoneDataObject zoneDataObject) throws RestServiceException {

        // With no zone object or no selected zone, this falls back to the plain ticket type
        // request. The null check comes first, so a null zone object is never dereferenced.
        if (zoneDataObject == null || !zoneDataObject.isZoneSelected()) {
            return call(new RestCallWithAuth<TicketTypeWrapper>() {
                @Override
                public TicketTypeWrapper run(LinkedMultiValueMap<String, String> params) throws Exception {
                    return service.getTicketType(params);
                }
            });
        } else {

            return call(new RestCallWithAuth<TicketTypeWrapper>() {
                @Override
                public TicketTypeWrapper run(LinkedMultiValueMap<String, String> params) throws Exception {
                    // Builds the same fields as checkPeriodPrices, but returns the wrapper without
                    // checking for null or an error message.
                    params.add("transportmeans_id", "" + zoneDataObject.getTransportMean().toInt());

                    if (zoneDataObject.isStorZoneArea()){
                        int storZoneID = zoneDataObject.getZoneFromId();
                        params.add("from_stop_id", ""+storZoneID);
                        params.add("to_stop_id", ""+storZoneID);
                        params.add("from_zone_id", ""+storZoneID);
                        params.add("to_zone_id", ""+storZoneID);
                    }else {
                        params.putAll(getZoneAndStopParams(zoneDataObject));
                    }

                    return service.checkSinglePrices(params);

                }
            });
        }
    }

    public CompanySingleResponseWrapper checkCompanySinglePrices(final ZoneDataObject zoneDataObject, final int ticketTypeCategoryId) throws RestServiceException {

        return call(new RestCallWithAuth<CompanySingleResponseWrapper>() {
            @Override
            public CompanySingleResponseWrapper run(LinkedMultiValueMap<String, String> params) throws Exception {

                // zoneDataObject must not be null here, because getZoneAndStopParams reads it
                // without a null check.
                params.putAll(getZoneAndStopParams(zoneDataObject));

                // A transport means code of -1 marks it unset, and the field is then left out.
                if (zoneDataObject.getTransportMean().toInt() != -1) {
                    params.add("transportmeans_id", "" + zoneDataObject.getTransportMean().toInt());
                }
                // A category id of -1 is treated as none and omitted from the request.
                if (ticketTypeCategoryId != -1) {
                    params.add("tickettypeCategoryId", "" + ticketTypeCategoryId);
                }

                return service.checkCompanySinglePrices(params);
            }
        });
    }

    public CompanyPeriodResponseWrapper checkCompanyPeriodPrices(final ZoneDataObject zoneDataObject, final int ticketTypeId) throws RestServiceException {
        return call(new RestCallWithAuth<CompanyPeriodResponseWrapper>() {
            @Override
            public CompanyPeriodResponseWrapper run(LinkedMultiValueMap<String, String> params) throws Exception {
                // Same rules as checkCompanySinglePrices, with a ticket type id in place of the
                // category id. Listed tickets have no zone, so the zone params are then left out.
                if (zoneDataObject != null) {
                    params.putAll(getZoneAndStopParams(zoneDataObject));

                    if (zoneDataObject.getTransportMean().toInt() != -1) {
                        params.add("transportmeans_id", "" + zoneDataObject.getTransportMean().toInt());
                    }
                }
                // Leaves the field out when the ticket type id is -1.
                if (ticketTypeId != -1) {
                    params.add("ticketTypeId", "" + ticketTypeId);
                }

                return service.checkCompanyPeriodPrices(params);
            }
        });

    }


    public RoutesWrapper getBoatRoutes() throws RestServiceException {
        // Sends only the auth and device fields. It differs from getBoatRoutesPeriod only in the
        // endpoint it calls.
        return call(new RestCallWithAuth<RoutesWrapper>() {
            @Override
            public RoutesWrapper run(LinkedMultiValueMap<String, String> params) throws Exception {
                return service.getBoatRoutes(params);
            }
        });
    }

    public RoutesWrapper getBoatRoutesPeriod() throws RestServiceException {
        return call(new RestCallWithAuth<RoutesWrapper>() {
            @Override
            public RoutesWrapper run(LinkedMultiValueMap<String, String> params) throws Exception {
                return service.getBoatRoutesPeriod(params);
            }
        });
    }

    public List<Vehicle> getCars() throws RestServiceException {
        return call(new RestCallWithAuth<List<Vehicle>>() {
            @Override
            public List<Vehicle> run(LinkedMultiValueMap<String, String> params) throws Exception {
                // The service's list is returned as it comes, with no null or error checks.
                return service.getCars(params);
            }
        });
    }


/*************************************** PRIVATE METHODS ***************************************************/

    private LinkedMultiValueMap<String, String> getZoneAndStopParams(ZoneDataObject zdo){
        // Builds a new map that holds only the ids that aren't -1. Example: zone ids 3 and 5 with
        // both stops unset give just from_zone_id=3 and to_zone_id=5. Callers merge the result
        // into their request with putAll.
        LinkedMultiValueMap<String, String> params = new LinkedMultiValueMap<>();

        if (zdo.getZoneFromId() != -1) {
            params.add("from_zone_id", Integer.toString(zdo.getZoneFromId()));
        }
        if (zdo.getStopFromId() != -1) {
            params.add("from_stop_id", Integer.toString(zdo.getStopFromId()));
        }
        if (zdo.getZoneToId() != -1) {
            params.add("to_zone_id", Integer.toString(zdo.getZoneToId()));
        }
        if (zdo.getStopToId() != -1) {
            params.add("to_stop_id", Integer.toString(zdo.getStopToId()));
        }

        return params;
    }

}
