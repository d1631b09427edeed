/*
 * Builds the full set of server endpoint URLs for the app. Each field joins the static
 * UrlDomainConfig.HTTP_DOMAIN, a fixed path prefix and an endpoint path. The fields are filled in
 * when an instance is constructed. getInstance first sets that domain from the stored login URL,
 * or resets it to the default, and only then constructs the object, so every URL in the new
 * instance uses the chosen domain. An instance keeps the URLs it was built with even if the domain
 * changes later, so code that needs the current domain must call getInstance again.
 */
package com.brivotor.manager.config;

import android.text.TextUtils;

import com.brivotor.manager.util.SharePreferceTool;

public class UrlConfig {
    /**
     * Every other field except the geocoding URL is built from this one. It must stay above them,
     * because Java runs field initializers top to bottom and rejects forward references by simple
     * name. The stored domain is used as it is: with a domain of D, HTTP_LOGIN becomes D +
     * "/prophet/MobileAPI/mobile/api/Login/Auth", so a trailing slash on D gives a double slash.
     */
    public String HTTP_ROOT = UrlDomainConfig.HTTP_DOMAIN + "/prophet/MobileAPI/";
    public String HTTP_LOGIN = HTTP_ROOT + "mobile/api/Login/Auth";
    public String HTTP_FORGOT = HTTP_ROOT + "mobile/api/System/ForgotPassword";
    public String HTTP_HomeData = HTTP_ROOT + "mobile/api/Home/GetHomeData";
    public String HTTP_GetNearbyData = HTTP_ROOT + "mobile/api/Home/GetNearbyData";

    public String HTTP_ContactsHomeData = HTTP_ROOT + "mobile/api/Contacts/GetContactsHomeData";
    public String HTTP_ContactsDetail = HTTP_ROOT + "mobile/api/Contacts/ContactsDetail";
    public String HTTP_ContactsByIdDetail = HTTP_ROOT + "mobile/api/Contacts/GetContactsDetailByContactID";
    public String HTTP_ContactsDetailNotes = HTTP_ROOT + "mobile/api/Contacts/ContactNotes";
    public String HTTP_AddContacts = HTTP_ROOT + "mobile/api/Contacts/AddContacts";
    public String HTTP_EditContacts = HTTP_ROOT + "mobile/api/Contacts/EditContacts";
    public String HTTP_CONTACT_AddNotes = HTTP_ROOT + "mobile/api/Contacts/AddNotes";
    public String HTTP_CONTACT_SaveContacts = HTTP_ROOT + "mobile/api/Contacts/SaveContacts";
    public String HTTP_CONTACT_GetOpportunities = HTTP_ROOT + "mobile/api/Contacts/GetOpportunities";
    public String HTTP_CONTACT_SaveTeams = HTTP_ROOT + "mobile/api/Contacts/SaveTeams";
    public String HTTP_CONTACT_TEAM = HTTP_ROOT + "mobile/api/Contacts/GetTeams";

    public String HTTP_CompaniesHomeData = HTTP_ROOT + "mobile/api/Companies/GetCompaniesHomeData";
    public String HTTP_CompaniesDetail = HTTP_ROOT + "mobile/api/Companies/CompaniesDetail";
    public String HTTP_CompaniesByIdDetail = HTTP_ROOT + "mobile/api/Companies/GetCompaniesDetailByCompanyID";
    public String HTTP_CompaniesDetailNotes = HTTP_ROOT + "mobile/api/Companies/CompanyNotes";
    public String HTTP_AddCompanies = HTTP_ROOT + "mobile/api/Companies/AddCompanies";
    public String HTTP_AddCompaniesTeam = HTTP_ROOT + "mobile/api/Companies/AddCompaniesTeam";
    public String HTTP_EditCompanies = HTTP_ROOT + "mobile/api/Companies/EditCompanies";
    public String HTTP_COMPANY_AddNotes = HTTP_ROOT + "mobile/api/Companies/AddNotes";
    public String HTTP_COMPANY_SaveCompanies = HTTP_ROOT + "mobile/api/Companies/SaveCompanies";
    public String HTTP_COMPANY_GetContacts = HTTP_ROOT + "mobile/api/Companies/GetContacts";
    public String HTTP_COMPANY_AddCompaniesContact = HTTP_ROOT + "mobile/api/Companies/AddCompaniesContact";
    public String HTTP_COMPANY_GetOpportunities = HTTP_ROOT + "mobile/api/Companies/GetOpportunities";
    public String HTTP_COMPANY_TEAM = HTTP_ROOT + "mobile/api/Companies/GetTeams";

    public String HTTP_OpportunitiesHomeData = HTTP_ROOT + "mobile/api/Opportunities/GetOpportunitiesHomeData";
    public String HTTP_OpportunitiesDetail = HTTP_ROOT + "mobile/api/Opportunities/OpportunitiesDetail";
    public String HTTP_OpportunitiesDetailNotes = HTTP_ROOT + "mobile/api/Opportunities/OpportunitieNotes";
    public String HTTP_AddOpportunities = HTTP_ROOT + "mobile/api/Opportunities/AddOpportunities";
    public String HTTP_EditOpportunities = HTTP_ROOT + "mobile/api/Opportunities/EditOpportunities";
    public String HTTP_OPPORTUNITY_AddNotes = HTTP_ROOT + "mobile/api/Opportunities/AddNotes";
    public String HTTP_OPPORTUNITY_Opportunities = HTTP_ROOT + "mobile/api/Opportunities/Opportunities";
    public String HTTP_AddOpportunitiesTeam = HTTP_ROOT + "mobile/api/Opportunities/AddOpportunitiesTeam";
    public String HTTP_OPPORTUNITY_SaveOpportunities = HTTP_ROOT + "mobile/api/Opportunities/SaveOpportunities";
    public String HTTP_OPPORTUNITY_GetContacts = HTTP_ROOT + "mobile/api/Opportunities/GetContacts";
    public String HTTP_OPPORTUNITY_AddOpportunitiesContacts = HTTP_ROOT + "mobile/api/Opportunities/AddOpportunitiesContacts";
    public String HTTP_OPPORTUNITY_TEAM = HTTP_ROOT + "mobile/api/Opportunities/GetTeams";

    public String HTTP_SearchHome = HTTP_ROOT + "mobile/api/Search/SearchHome";
    public String HTTP_SearchContacts = HTTP_ROOT + "mobile/api/Search/SearchContacts";
    public String HTTP_SearchCompanies = HTTP_ROOT + "mobile/api/Search/SearchCompanies";
    public String HTTP_SearchOpportunities = HTTP_ROOT + "mobile/api/Search/SearchOpportunities";
    public String HTTP_ResearchAll = HTTP_ROOT + "mobile/api/Search/ResearchAll";
    public String HTTP_SearchTeam = HTTP_ROOT + "mobile/api/Search/SearchTeam";
    public String HTTP_SearchLocation = HTTP_ROOT + "mobile/api/Search/SearchLocation";
    public String HTTP_SearchGetViewSetting = HTTP_ROOT + "mobile/api/Search/GetViewSetting";

    public String HTTP_SYSTEM_GET_STATE = HTTP_ROOT + "mobile/api/System/GetStates";
    public String HTTP_USERS_RemoveProfile = HTTP_ROOT + "mobile/api/Users/RemoveProfile";
    public String HTTP_USERS_UPLOAD2 = HTTP_ROOT + "mobile/api/Users/SetProfileAsync2";
    public String HTTP_USERS_GetInfo = HTTP_ROOT + "mobile/api/Users/GetInfo";

    /**
     * An absolute URL that does not depend on the configured domain.
     */
    public String HTTP_GOOGLE_MAP_GEOCODING = "https://maps.googleapis.com/maps/api/geocode/json";

    public String HTTP_USERS_CALL_NOTE = HTTP_ROOT + "mobile/api/Notes/AddNote";

    /**
     * Reads the preference on every call and rewrites the global UrlDomainConfig.HTTP_DOMAIN as a
     * side effect, which other readers of that field will also see.
     */
    public static UrlConfig getInstance() {
        String loginUrl = SharePreferceTool.getInstance().getString(Constants.USER_LOGIN_URL, "");
        // TextUtils.isEmpty treats both null and "" as empty, so either one falls through to the
        // default domain.
        if(!TextUtils.isEmpty(loginUrl)){
            UrlDomainConfig.HTTP_DOMAIN = loginUrl;
        }else{
            // Resets the domain explicitly, so a login URL set on an earlier call does not linger
            // once the stored value is cleared.
            UrlDomainConfig.HTTP_DOMAIN = UrlDomainConfig.HTTP_DOMAIN_ORIGINAL;
        }
        // Returns a new object on each call, built after the domain is set, so its field
        // initializers see the updated value.
        return new UrlConfig();
    }
}
