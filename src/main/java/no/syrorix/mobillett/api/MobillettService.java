/*
 * Declares one method per backend endpoint, and the AndroidAnnotations REST plugin generates the
 * client that implements them. Each call takes form fields in a LinkedMultiValueMap built by the
 * caller and returns a typed answer; several endpoints share one answer type. The interface holds
 * no state: the root URL, header values and RestTemplate belong to the generated instance and are
 * set through the three inherited client interfaces before calls are made. VehicleList is not
 * imported, so it lives in this same package.
 */
package no.syrorix.mobillett.api;

import no.syrorix.mobillett.model.wrapper.ActivateTicketWrapper;
import no.syrorix.mobillett.model.wrapper.AuthenticateWrapper;
import no.syrorix.mobillett.model.wrapper.BuyTicketWrapper;
import no.syrorix.mobillett.model.wrapper.CompanyPeriodResponseWrapper;
import no.syrorix.mobillett.model.wrapper.CompanySingleResponseWrapper;
import no.syrorix.mobillett.model.wrapper.CountryCallingCodeWrapper;
import no.syrorix.mobillett.model.wrapper.CreditCardWrapper;
import no.syrorix.mobillett.model.wrapper.FundsWrapper;
import no.syrorix.mobillett.model.wrapper.NewPasswordWrapper;
import no.syrorix.mobillett.model.wrapper.ReBuyTicketWrapper;
import no.syrorix.mobillett.model.wrapper.RoutesWrapper;
import no.syrorix.mobillett.model.wrapper.SetupWrapper;
import no.syrorix.mobillett.model.wrapper.SubUserWrapper;
import no.syrorix.mobillett.model.wrapper.SuperUserWrapper;
import no.syrorix.mobillett.model.wrapper.TermsWrapper;
import no.syrorix.mobillett.model.wrapper.TicketTypeWrapper;
import no.syrorix.mobillett.model.wrapper.TicketWrapper;
import no.syrorix.mobillett.model.wrapper.UserWrapper;
import no.syrorix.mobillett.model.wrapper.WrapperObject;

import org.androidannotations.rest.spring.annotations.Body;
import org.androidannotations.rest.spring.annotations.Post;
import org.androidannotations.rest.spring.annotations.RequiresHeader;
import org.androidannotations.rest.spring.annotations.Rest;
import org.androidannotations.rest.spring.api.RestClientHeaders;
import org.androidannotations.rest.spring.api.RestClientRootUrl;
import org.androidannotations.rest.spring.api.RestClientSupport;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;

/**
 * The ticket backend. Every call is a POST to the root URL plus "/" and the method's name; the
 * body is the form given (application/x-www-form-urlencoded) and the JSON answer is read with
 * Gson. The root URL is set by MobillettAPI. A Connection header set through setHeader goes out
 * with every call.
 */
@Rest(converters = {FormHttpMessageConverter.class, GsonHttpMessageConverter.class})
@RequiresHeader("Connection")
public interface MobillettService extends RestClientRootUrl, RestClientSupport, RestClientHeaders {

    // The caller chooses the field names and values, and the interface checks none of them; a
    // LinkedMultiValueMap may carry one key several times.
    @Post("/getSetup")
    SetupWrapper getSetup(@Body LinkedMultiValueMap<String, String> params);

    // Shares TicketTypeWrapper with checkPeriodPrices and checkSinglePrices, so all three answers
    // are read the same way.
    @Post("/getTicketType")
    TicketTypeWrapper getTicketType(@Body LinkedMultiValueMap<String, String> params);

    // getTerms and getCountryCodes each have an answer type of their own.
    @Post("/getTerms")
    TermsWrapper getTerms(@Body LinkedMultiValueMap<String, String> params);

    @Post("/getCountryCodes")
    CountryCallingCodeWrapper getCountryCodes(@Body LinkedMultiValueMap<String, String> params);

    // Both authentication calls, this one and authenticateMobile, answer with AuthenticateWrapper.
    @Post("/getAuthentication")
    AuthenticateWrapper getAuthentication(@Body LinkedMultiValueMap<String, String> params);

    // getAcceptTerms, refillAccount and storeUserData all answer with the user as a UserWrapper.
    @Post("/getAcceptTerms")
    UserWrapper getAcceptTerms(@Body LinkedMultiValueMap<String, String> params);

    // getTicket and getCheckPendingTickets share TicketWrapper.
    @Post("/getTicket")
    TicketWrapper getTicket(@Body LinkedMultiValueMap<String, String> params);

    @Post("/getCheckPendingTickets")
    TicketWrapper getCheckPendingTickets(@Body LinkedMultiValueMap<String, String> params);

    // Storing, removing and fetching cards all answer with CreditCardWrapper.
    @Post("/storeCreditCard")
    CreditCardWrapper storeCreditCard(@Body LinkedMultiValueMap<String, String> params);

    @Post("/removeCreditCard")
    CreditCardWrapper removeCreditCard(@Body LinkedMultiValueMap<String, String> params);

    @Post("/fetchCreditCards")
    CreditCardWrapper fetchCreditCards(@Body LinkedMultiValueMap<String, String> params);

    @Post("/buyTicket")
    BuyTicketWrapper buyTicket(@Body LinkedMultiValueMap<String, String> params);

    // The three sub-user calls share SubUserWrapper.
    @Post("/addSubUser")
    SubUserWrapper addSubUser(@Body LinkedMultiValueMap<String, String> params);

    @Post("/deleteSubUser")
    SubUserWrapper deleteSubUser(@Body LinkedMultiValueMap<String, String> params);

    @Post("/fetchSubUsers")
    SubUserWrapper fetchSubUsers(@Body LinkedMultiValueMap<String, String> params);

    @Post("/authenticateMobile")
    AuthenticateWrapper authenticateMobile(@Body LinkedMultiValueMap<String, String> params);

    // setNewPassword and removeSuperUser each have an answer type that no other call uses.
    @Post("/setNewPassword")
    NewPasswordWrapper setNewPassword(@Body LinkedMultiValueMap<String, String> params);

    @Post("/removeSuperUser")
    SuperUserWrapper removeSuperUser(@Body LinkedMultiValueMap<String, String> params);

    // Answers only with the base WrapperObject, as do setExtendMessageRead, sendTicketToUser,
    // sendEmail, registerToken and unregisterToken; Gson fills just the fields that WrapperObject
    // declares.
    @Post("/moveTicket")
    WrapperObject moveTicket(@Body LinkedMultiValueMap<String, String> params);

    // fetchFunds is the only call that answers with FundsWrapper.
    @Post("/fetchFunds")
    FundsWrapper fetchFunds(@Body LinkedMultiValueMap<String, String> params);

    @Post("/refillAccount")
    UserWrapper refillAccount(@Body LinkedMultiValueMap<String, String> params);

    @Post("/setExtendMessageRead")
    WrapperObject setExtendMessageRead(@Body LinkedMultiValueMap<String, String> params);

    // Has its own ActivateTicketWrapper answer, as buyTicket and reBuyTicket have theirs.
    @Post("/activateTicket")
    ActivateTicketWrapper activateTicket(@Body LinkedMultiValueMap<String, String> params);

    @Post("/reBuyTicket")
    ReBuyTicketWrapper reBuyTicket(@Body LinkedMultiValueMap<String, String> params);

    @Post("/sendTicketToUser")
    WrapperObject sendTicketToUser(@Body LinkedMultiValueMap<String, String> params);

    @Post("/sendEmail")
    WrapperObject sendEmail(@Body LinkedMultiValueMap<String, String> params);

    @Post("/registerToken")
    WrapperObject registerToken(@Body LinkedMultiValueMap<String, String> params);

    @Post("/unregisterToken")
    WrapperObject unregisterToken(@Body LinkedMultiValueMap<String, String> params);

    @Post("/storeUserData")
    UserWrapper storeUserData(@Body LinkedMultiValueMap<String, String> params);

    // The period and single price checks answer with TicketTypeWrapper, while the company variants
    // below use their own response wrappers.
    @Post("/checkPeriodPrices")
    TicketTypeWrapper checkPeriodPrices(@Body LinkedMultiValueMap<String, String> params);

    @Post("/checkSinglePrices")
    TicketTypeWrapper checkSinglePrices(@Body LinkedMultiValueMap<String, String> params);

    @Post("/checkCompanySinglePrices")
    CompanySingleResponseWrapper checkCompanySinglePrices(@Body LinkedMultiValueMap<String, String> params);

    @Post("/checkCompanyPeriodPrices")
    CompanyPeriodResponseWrapper checkCompanyPeriodPrices(@Body LinkedMultiValueMap<String, String> params);

    // The single and period route lookups share RoutesWrapper.
    @Post("/getBoatRoutes")
    RoutesWrapper getBoatRoutes(@Body LinkedMultiValueMap<String, String> params);

    @Post("/getBoatRoutesPeriod")
    RoutesWrapper getBoatRoutesPeriod(@Body LinkedMultiValueMap<String, String> params);

    /**
     * The answer is a bare JSON array of vehicles, not a wrapper.
     */
    @Post("/getCars")
    VehicleList getCars(@Body LinkedMultiValueMap<String, String> params);
}
