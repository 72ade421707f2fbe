/*
 * Builds HTTP endpoint addresses, plus fixed key and header names, all as static methods on one
 * class. Each URL getter joins one of three public static base strings with a fixed path at call
 * time. A base must therefore be assigned before its getters are called; until then the result is
 * the bare path. Getters whose path holds a brace placeholder come in pairs: the no-argument form
 * returns the template text, and the one-argument form fills it with String.replace. The class
 * keeps no other state, and all callers share the three base fields.
 */
package com.calratec.server;

public class EndpointManager {

    /**
     * Only SERVER_URL has a setter; the push and RKYC bases are public fields that are assigned
     * directly. Every getter reads the base when it is called, so a change here affects all URLs
     * built afterwards, while strings already built keep the old base.
     */
    public static void setServerUrl(String serverUrl) {
        SERVER_URL = serverUrl;
    }
    /**
     * Base for every path except the push-server and OCR ones. With the default empty string,
     * getters return relative paths such as "/doc". Slashes are not normalised, so a base ending
     * in "/" gives a double slash: "api/" + "/doc" gives "api//doc".
     */
    public static String SERVER_URL = "";
    /**
     * Base read only by the three getPushServer methods.
     */
    public static String DOCUMENT_PUSH_SERVER_URL = "";
    /**
     * Base read only by getOnlyOcrUrl.
     */
    public static String RKYC_SERVER_URL = "";

    /**
     * Returns the literal that matches the OAuth 2.0 client-credentials grant type name; it does
     * not read SERVER_URL.
     */
    public static String getClientCredentials(){
        return "client_credentials";
    }

    /**
     * This and the next three methods return fixed key names, not token values, and none of them
     * depends on a base URL.
     */
    public static String getAccessTokenKey() {
        return "CALRATEC_ACCESS_TOKEN";
    }

    public static String getRefreshTokenKey() {
        return "CALRATEC_REFRESH_TOKEN";
    }

    public static String getValidUntilKey() {
        return "CALRATEC_VALID_UNTIL";
    }

    public static String getIVKey(){
        return "CALRATEC_IV_KEY";

    }


    public static String getAccessTokenEndpoint(){
        return SERVER_URL + "/oauth/access_token";
    }

    public static String getAuthorizationBaseUrl(){
        return SERVER_URL + "/oauth/authorization";
    }

    public static String getSignatureVerifyUrl(){
        return SERVER_URL + "/signature/verify";
    }

    public static String getValidationIDUrl(){
        return SERVER_URL + "/validation/validateId";
    }

    public static String getMernisValidationUrl(){
        return SERVER_URL + "/validation/validateMernis";
    }

    public static String getSignatureEnrollUrl(){
        return SERVER_URL + "/signature/enroll";
    }

    public static String getSingleAuditURL(){
        return SERVER_URL + "/audit";
    }

    public static String getBulkAuditURL(){
        return SERVER_URL + "/audit/bulk";
    }

    /**
     * Returns the template with "{templateId}" still in it. A request sent to this string would
     * carry the braces literally, so callers that need a filled id use the overload below.
     */
    public static String getTemplateSignUrl(){
        return SERVER_URL + "/signing/template/{templateId}";
    }

    public static String getDirectSignUrl(){
        return SERVER_URL + "/signing/direct";
    }

    /**
     * String.replace swaps every literal occurrence of the placeholder, with no regular-expression
     * meaning and no URL encoding, so the id goes in exactly as given. With SERVER_URL "api" and
     * templateId "7" the result is "api/signing/template/7". An id containing "/" adds path
     * segments, and a null id makes replace throw NullPointerException.
     */
    public static String getTemplateSignUrl(String templateId){
        return getTemplateSignUrl().replace("{templateId}",templateId);
    }

    public static String getTemplateSaveUrl(){
        return SERVER_URL + "/signing/template/{templateId}/save";
    }

    public static String getTemplateSaveUrl(String templateId){
        return getTemplateSaveUrl().replace("{templateId}",templateId);
    }

    public static String getGetTemplateUrl(){
        return SERVER_URL + "/template/{templateId}";
    }

    public static String getGetTemplateUrl(String templateId){
        return getGetTemplateUrl().replace("{templateId}",templateId);
    }

    public static String getListTemplatesUrl(){
        return SERVER_URL + "/template/forsign";
    }

    public static String getGeneratePdfUrl(){
        return SERVER_URL + "/signing/template/{templateId}/onlyFillPdf";
    }

    public static String getGeneratePdfUrl(String templateId){
        return getGeneratePdfUrl().replace("{templateId}",templateId);
    }

    /**
     * The placeholder here is "{signerId}", unlike the template and document getters.
     */
    public static String getCheckEnrollmentUrl(){
        return SERVER_URL + "/signature/enroll/{signerId}";
    }

    public static String getSaveSignatureUrl(){
        return SERVER_URL + "/signature/save";
    }

    /**
     * Follows the same fill pattern as the other overloads: with SERVER_URL "api" and signerId
     * "s1" the result is "api/signature/enroll/s1".
     */
    public static String getCheckEnrollmentUrl(String signerId){
        return getCheckEnrollmentUrl().replace("{signerId}",signerId);
    }

    public static String getGetUserUrl(){
        return SERVER_URL + "/user/{username}";
    }

    public static String getGetUserUrl(String userName){
        return getGetUserUrl().replace("{username}",userName);
    }

    public static String getGetSelfUrl(){
        return SERVER_URL + "/user/me";
    }

    /**
     * Yields exactly the same string as getGetUserUrl for a given base, so the two URLs cannot be
     * told apart.
     */
    public static String getUpdateUserUrl(){
        return SERVER_URL + "/user/{username}";
    }

    public static String getUpdateUserUrl(String userName){
        return getUpdateUserUrl().replace("{username}",userName);
    }

    /**
     * Same path as getGetSelfUrl, "/user/me".
     */
    public static String getUpdateSelfUrl(){
        return SERVER_URL + "/user/me";
    }

    public static String getOrganisationBrandUrl(){
        return SERVER_URL + "/organisation/brand";
    }

    public static String getOrganisationLogoUrl(){
        return SERVER_URL + "/organisation/logo";
    }

    /**
     * Returns the name "CALRATEC_CLIENT_ID", not a client id. getClientSecretKey likewise returns a
     * name, not a secret.
     */
    public static String getClientIdKey(){
        return "CALRATEC_CLIENT_ID";
    }

    public static String getClientSecretKey(){
        return "CALRATEC_CLIENT_SECRET";
    }

    public static String getOrganisationBrandKey(){
        return "ORGANISATION_BRAND";
    }

    public static String getOrganisationLogoKey(){
        return "ORGANISATION_LOGO";
    }

    public static String getOrganisationLogoLastUpdateKey(){
        return "ORGANISATION_LOGO_LAST_UPDATE";
    }

    /**
     * The name has a lowercase "r". The path sits under "/open", like the app-version,
     * password-reset, open-document and signer-status paths.
     */
    public static String getregistrationUrl() {
        return SERVER_URL + "/open/registration";
    }

    public static String getGetRoleGrantUrl() {
        return SERVER_URL + "/user/grants/{grantType}";
    }

    public static String getGetRoleGrantUrl(String type) {
        return getGetRoleGrantUrl().replace("{grantType}",type);
    }

    public static String getListDocumentsUrl() {
        return SERVER_URL + "/doc";
    }

    public static String getDocumentPdfUrl() {
        return SERVER_URL + "/doc/{docId}/pdf";
    }

    /**
     * Same template as getDocumentPdfUrl. Its overload fills through getDocumentPdfUrl, so both
     * pairs produce identical strings for the same docId.
     */
    public static String createPdfUrl() {
        return SERVER_URL + "/doc/{docId}/pdf";
    }

    public static String getFillPdfUrl() {
        return SERVER_URL + "/signing/document/{docId}/onlyFillPdf";
    }

    public static String getDocumentUrl() {
        return SERVER_URL + "/doc/{docId}";
    }

    public static String getDocumentHistoryLogWithDateUrl() {
        return SERVER_URL + "/doc/history-log";
    }

    public static String getHistoryLogUrl() {
        return SERVER_URL + "/doc/{docId}/history-log";
    }

    public static String getDeclineUrl() {
        return SERVER_URL + "/doc/{docId}/decline";
    }

    public static String getDeclineDocumentUrl(String docId) {
        return  getDeclineUrl().replace("{docId}",docId);
    }

    public static String getHistoryLogWithDocIdUrl(String docId) {
        return getHistoryLogUrl().replace("{docId}",docId);
    }


    public static String getDocumentPdfUrl(String docId) {
        return getDocumentPdfUrl().replace("{docId}",docId);
    }

    public static String getDocumentCreateUrl() {
        return SERVER_URL + "/doc/create";
    }

    public static String createPdfUrl(String docId) {
        return getDocumentPdfUrl().replace("{docId}",docId);
    }

    public static String getFillPdfUrl(String docId) {
        return getFillPdfUrl().replace("{docId}",docId);
    }

    public static String getDocumentUrl(String docId) {
        return getDocumentUrl().replace("{docId}",docId);
    }

    /**
     * The three push-server getters read DOCUMENT_PUSH_SERVER_URL instead of SERVER_URL, so they
     * stay relative paths unless that field is assigned separately.
     */
    public static String getPushServerDocumentListUrl() {
        return DOCUMENT_PUSH_SERVER_URL + "/doc/pull";
    }

    public static String getPushServerFinalizeDocumentUrl() {
        return DOCUMENT_PUSH_SERVER_URL + "/doc/finalize/{docId}";
    }

    public static String getPushServerUpdateDocumentUrl() {
        return DOCUMENT_PUSH_SERVER_URL + "/doc/update";
    }

    /**
     * Fills "{docId}" in the finalize path: base "push" and docId "9" give "push/doc/finalize/9".
     */
    public static String getPushServerFinalizeDocumentUrl(String docId) {
        return getPushServerFinalizeDocumentUrl().replace("{docId}", docId);
    }

    public static String getAppVersionUrl() {
        return SERVER_URL + "/open/appversion";
    }

    public static String getUpdatePasswordUrl() {
        return SERVER_URL + "/user/password";
    }

    public static String getSignWithTemplateUrl() {
        return SERVER_URL + "/signing/signWithTemplate";
    }

    public static String getRemoteKeyPairInitUrl() {
        return SERVER_URL + "/remote-signing/initialize";
    }

    public static String getRemoteKeyPairToBeSignedUrl() {
        return SERVER_URL + "/remote-signing/get-to-be-signed/{transactionId}";
    }

    /**
     * Each of the four remote-signing overloads fills the same "{transactionId}" placeholder in
     * its own path. The spelling of the parameter name has no effect on the result.
     */
    public static String getRemoteKeyPairToBeSignedUrl(String transactonId) {
        return getRemoteKeyPairToBeSignedUrl().replace("{transactionId}",transactonId);
    }

    public static String getRemoteKeyPairSignUrl() {
        return SERVER_URL + "/remote-signing/sign/{transactionId}";
    }

    public static String getRemoteKeyPairSignUrl(String transactionId) {
        return getRemoteKeyPairSignUrl().replace("{transactionId}",transactionId);
    }

    public static String getRemoteKeyPairFinalizeUrl() {
        return SERVER_URL + "/remote-signing/finalize/{transactionId}";
    }

    public static String getRemoteKeyPairFinalizeUrl(String transactionId) {
        return getRemoteKeyPairFinalizeUrl().replace("{transactionId}",transactionId);
    }

    public static String getRemoteKeyPairStatusUrl() {
        return SERVER_URL + "/remote-signing/status/{transactionId}";
    }

    public static String getRemoteKeyPairStatusUrl(String transactionId) {
        return getRemoteKeyPairStatusUrl().replace("{transactionId}",transactionId);
    }

    public static String getListTemplatesWithPagingUrl(){
        return SERVER_URL + "/template/listwithpaging";
    }

    public static String getSearchTemplatesUrl(){
        return SERVER_URL + "/template/search";
    }

    public static String getListToBeSignedDocumentsUrl() {
        return SERVER_URL + "/doc/registrations";
    }

    /**
     * Same path as getFillPdfUrl, "/signing/document/{docId}/onlyFillPdf", so the two overloads
     * give equal results for one docId.
     */
    public static String getGetToBeSignedPdfUrl() {
        return SERVER_URL + "/signing/document/{docId}/onlyFillPdf";
    }

    public static String getGetToBeSignedPdfUrl(String docId) {
        return getGetToBeSignedPdfUrl().replace("{docId}",docId);
    }

    /**
     * This one-argument form is declared before the template it fills; the order of static methods
     * has no effect in Java.
     */
    public static String getSignToBeSignedDocumentUrl(String docId) {
        return getSignToBeSignedDocumentUrl().replace("{docId}",docId);
    }

    public static String getSignToBeSignedDocumentUrl() {
        return SERVER_URL + "/signing/document/{docId}/save";
    }

    public static String getFillPdfWithTemplateUrl() {
        return SERVER_URL + "/template/fill-pdf-with-template";
    }

    public static String getMassDocumentsUrl() {
        return SERVER_URL + "/doc/massdocuments";
    }

    /**
     * Same template as getDocumentUrl, so getDeleteDocumentUrl("42") and getDocumentUrl("42")
     * return the same string.
     */
    public static String getDeleteDocumentUrl() {
        return SERVER_URL + "/doc/{docId}" ;
    }

    public static String getDeleteDocumentUrl(String docId) {
        return getDeleteDocumentUrl().replace("{docId}", docId);
    }

    public static String getSendOtpUrl() {
        return SERVER_URL + "/sms/otp";
    }

    public static String getDocumentUpdateUrl() {
        return SERVER_URL + "/doc/{docId}/update";
    }

    public static String getDocumentUpdateUrl(String docId) {
        return getDocumentUpdateUrl().replace("{docId}", docId);
    }

    /**
     * The path is under "/doc", but the placeholder is "{templateId}", so the overload fills a
     * template id, not a document id.
     */
    public static String getCopyFromTemplateUrl() {
        return SERVER_URL + "/doc/{templateId}/copyFromTemplate";
    }

    public static String getCopyFromTemplateUrl(String templateId) {
        return getCopyFromTemplateUrl().replace("{templateId}",templateId);
    }

    public static String getOpenDocumentUrl() {
        return SERVER_URL + "/open/document/{token}";
    }

    /**
     * The token goes into the path raw, so any characters in it that are special in a URL pass
     * through unchanged.
     */
    public static String getOpenDocumentUrl(String token) {
        return getOpenDocumentUrl().replace("{token}" , token);
    }

    public static String getOpenFillDocumentPdfUrl() {
        return SERVER_URL + "/open/signing/{token}/fill";
    }

    public static String getOpenFillDocumentPdfUrl(String token) {
        return getOpenFillDocumentPdfUrl().replace("{token}" , token);
    }

    public static String getOpenSigningUrl() {
        return SERVER_URL + "/open/signing/{token}/sign";
    }

    public static String getOpenSigningUrl(String token) {
        return getOpenSigningUrl().replace("{token}", token);
    }

    /**
     * The only getter built on RKYC_SERVER_URL; if that field is never assigned, the result is
     * "/id/only-ocr".
     */
    public static String getOnlyOcrUrl() {
        return RKYC_SERVER_URL + "/id/only-ocr";
    }

    /**
     * Returns an HTTP header name, not a URL, and, like the key getters, ignores every base field.
     */
    public static String getCaptchaHeaderKey() {
        return "User-Captcha-Response";
    }

    public static String getUserChannelHeaderKey() {
        return "User-Channel";
    }

    public static String getSearchTemplateInstanceUrl() {
        return SERVER_URL + "/template/search-template-instance";
    }

    public static String getSignerStatusUrl() {
        return SERVER_URL + "/open/signer-status/{token}";
    }

    public static String getSignerStatusUrl(String token) {
        return getSignerStatusUrl().replace("{token}",token);
    }

    public static String getListDocStatusCountsUrl() {
        return SERVER_URL + "/doc/list-document-counts";
    }

    /**
     * Fills "{docId}" under "/audit": base "api" and docId "5" give "api/audit/5/generate-pdf".
     */
    public static String getAuditGeneratePdfUrl() {
        return SERVER_URL + "/audit/{docId}/generate-pdf";
    }

    public static String getAuditGeneratePdfUrl(String docId) {
        return getAuditGeneratePdfUrl().replace("{docId}", docId);
    }

    public static String getResetPasswordUrl() {
        return SERVER_URL + "/open/password/reset";
    }

    /**
     * Fills the template returned by the no-argument form declared just after it.
     */
    public static String getDocumentAttachFileToPdfUrl(String docId) {
        return getDocumentAttachFileToPdfUrl().replace("{docId}" , docId);
    }

    public static String getDocumentAttachFileToPdfUrl() {
        return SERVER_URL + "/doc/{docId}/attach-file-to-pdf";
    }

    public static String getTemplateAttachFileToPdfUrl(String templateId) {
        return getTemplateAttachFileToPdfUrl().replace("{templateId}" , templateId);
    }

    /**
     * The overload above fills "{templateId}" here. If the placeholder text in one were changed
     * without the other, replace would find no match and the braces would stay in the URL.
     */
    public static String getTemplateAttachFileToPdfUrl() {
        return SERVER_URL + "/template/{templateId}/attach-file-to-pdf";
    }


}
