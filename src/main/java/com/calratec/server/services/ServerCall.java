/*
 * Exposes static entry points that each start one server operation and report its outcome through
 * a CalratecServiceListener. Most methods first call getAccessToken, which gets a credential
 * string from Authentication: the apiKey when one is set, otherwise a stored or refreshed access
 * token. Inside the success callback, each method builds one task object from any path identifiers
 * and the caller's listener, then calls the task's run with the credential and, where there is
 * one, a request model. If getting the credential fails, the error goes straight to the caller's
 * listener.onFailure and no task is built. A few methods build and run their task at once without
 * any credential, and all credential state lives in Authentication.
 */
package com.calratec.server.services;

import com.calratec.server.Authentication;
import com.calratec.server.services.tasks.AuditGeneratePdfTask;
import com.calratec.server.services.tasks.AuditTask;
import com.calratec.server.services.tasks.CheckEnrollmentTask;
import com.calratec.server.services.tasks.CopyFromTemplateTask;
import com.calratec.server.services.tasks.CreateDocumentTask;
import com.calratec.server.services.tasks.CreatePdfTask;
import com.calratec.server.services.tasks.CreatePdfWithImageTask;
import com.calratec.server.services.tasks.DeclineDocumentTask;
import com.calratec.server.services.tasks.DeleteDocumentTask;
import com.calratec.server.services.tasks.DirectSignTask;
import com.calratec.server.services.tasks.DocumentAttachFileToPdfTask;
import com.calratec.server.services.tasks.EnrollTask;
import com.calratec.server.services.tasks.FillPdfWithTemplateTask;
import com.calratec.server.services.tasks.GeneratePdfTask;
import com.calratec.server.services.tasks.GetDocumentHistoryLogsWithDateTask;
import com.calratec.server.services.tasks.GetDocumentHistoryLogsWithDocIdTask;
import com.calratec.server.services.tasks.GetDocumentPdfTask;
import com.calratec.server.services.tasks.GetDocumentTask;
import com.calratec.server.services.tasks.GetOrganisationAppBrandTask;
import com.calratec.server.services.tasks.GetOrganisationAppLogoTask;
import com.calratec.server.services.tasks.GetRoleGrantTask;
import com.calratec.server.services.tasks.GetSelfTask;
import com.calratec.server.services.tasks.GetSignerStatusTask;
import com.calratec.server.services.tasks.GetTemplateTask;
import com.calratec.server.services.tasks.GetTemplatesWithPagingTask;
import com.calratec.server.services.tasks.GetToBeSignedDocumentTask;
import com.calratec.server.services.tasks.GetUserTask;
import com.calratec.server.services.tasks.ListDocStatusCountsTask;
import com.calratec.server.services.tasks.ListDocumentsTask;
import com.calratec.server.services.tasks.ListTemplatesTask;
import com.calratec.server.services.tasks.ListToBeSignedDocumetsTask;
import com.calratec.server.services.tasks.OCRValidationTask;
import com.calratec.server.services.tasks.OnlyFillPdfTask;
import com.calratec.server.services.tasks.OnlyOcrTask;
import com.calratec.server.services.tasks.OpenFillDocumentPdfTask;
import com.calratec.server.services.tasks.OpenGetDocumentTask;
import com.calratec.server.services.tasks.OpenSignDocumentTask;
import com.calratec.server.services.tasks.PushServerDocumentFinalizeTask;
import com.calratec.server.services.tasks.PushServerDocumentListTask;
import com.calratec.server.services.tasks.PushServerDocumentUpdateTask;
import com.calratec.server.services.tasks.RegistrationTask;
import com.calratec.server.services.tasks.RemoteKeyPairFinalizeTask;
import com.calratec.server.services.tasks.RemoteKeyPairInitTask;
import com.calratec.server.services.tasks.RemoteKeyPairSignTask;
import com.calratec.server.services.tasks.RemoteKeyPairStatusTask;
import com.calratec.server.services.tasks.RemoteKeyPairToBeSignedTask;
import com.calratec.server.services.tasks.ResetPasswordTask;
import com.calratec.server.services.tasks.SaveSignatureTask;
import com.calratec.server.services.tasks.SearchTemplateInstanceTask;
import com.calratec.server.services.tasks.SearchTemplateTask;
import com.calratec.server.services.tasks.SendOTPTask;
import com.calratec.server.services.tasks.SignToBeSignedDocumentTask;
import com.calratec.server.services.tasks.SignWithTemplateTask;
import com.calratec.server.services.tasks.TemplateAttachFileToPdfTask;
import com.calratec.server.services.tasks.TemplateSignAndSaveTask;
import com.calratec.server.services.tasks.TemplateSignAndSaveWithoutReturn;
import com.calratec.server.services.tasks.TemplateSignTask;
import com.calratec.server.services.tasks.UpdateDocumentTask;
import com.calratec.server.services.tasks.UpdatePasswordTask;
import com.calratec.server.services.tasks.UpdateSelfTask;
import com.calratec.server.services.tasks.ValidateByMernisTask;
import com.calratec.server.services.tasks.VerifyTask;
import com.calratec.signing.model.AttachFileToPdfReturnModel;
import com.calratec.signing.model.AuditResultModel;
import com.calratec.signing.model.BulkAuditModel;
import com.calratec.signing.model.CreateDocumentModel;
import com.calratec.signing.model.DirectSignModel;
import com.calratec.signing.model.DirectSignResultModel;
import com.calratec.signing.model.DocumentAttachFileToPdfModel;
import com.calratec.signing.model.DocumentShowPdfModel;
import com.calratec.signing.model.EnrollmentModel;
import com.calratec.signing.model.EnrollmentResultModel;
import com.calratec.signing.model.FillPdfWithTemplateModel;
import com.calratec.signing.model.GetHistoryLogInputModel;
import com.calratec.signing.model.GetHistoryLogReturnModel;
import com.calratec.signing.model.GetHistoryLogWithDocIdReturnModel;
import com.calratec.signing.model.GetSignerStatusModel;
import com.calratec.signing.model.IDInformationModel;
import com.calratec.signing.model.ListDocStatusCountsModel;
import com.calratec.signing.model.ListDocumentsModel;
import com.calratec.signing.model.ListDocumentsReturnModel;
import com.calratec.signing.model.ListTemplateWithPagingModel;
import com.calratec.signing.model.ListTemplatesReturnModel;
import com.calratec.signing.model.MernisValidationResultModel;
import com.calratec.signing.model.MultipartFormDataModel;
import com.calratec.signing.model.OCRIDModel;
import com.calratec.signing.model.OCRValidationResultModel;
import com.calratec.signing.model.OnlyOcrInputModel;
import com.calratec.signing.model.OnlyOcrReturnModel;
import com.calratec.signing.model.OrganisationAppBrand;
import com.calratec.signing.model.PdfFillModel;
import com.calratec.signing.model.PdfTemplateModel;
import com.calratec.signing.model.PushServerDocumentModel;
import com.calratec.signing.model.RegistrationModel;
import com.calratec.signing.model.RemoteKeyPairInitModel;
import com.calratec.signing.model.RemoteKeyPairSignModel;
import com.calratec.signing.model.RemoteKeyPairStatusModel;
import com.calratec.signing.model.RemoteKeyPairToBeSignedModel;
import com.calratec.signing.model.ResetPasswordInitRequestModel;
import com.calratec.signing.model.RoleGrantModel;
import com.calratec.signing.model.SaveSignatureModel;
import com.calratec.signing.model.SearchTemplateModel;
import com.calratec.signing.model.SendOTPModel;
import com.calratec.signing.model.SignWithTemplateModel;
import com.calratec.signing.model.SignatureEnrollmentCheckModel;
import com.calratec.signing.model.SignatureMessageModel;
import com.calratec.signing.model.SimpleMessageModel;
import com.calratec.signing.model.TemplateAttachFileToPdfModel;
import com.calratec.signing.model.TemplateSignModel;
import com.calratec.signing.model.ToBeSignedDocumentModel;
import com.calratec.signing.model.UpdatePasswordModel;
import com.calratec.signing.model.UpdateUserModel;
import com.calratec.signing.model.UserModel;
import com.calratec.signing.model.VerificationModel;
import com.calratec.signing.model.VerificationResultModel;

import java.util.Date;

/**
 * Holds only static methods and one constant, so it is never instantiated to be used. The caller's
 * listener object is handed unchanged to each task constructor, so typed results reach the caller
 * only through the task, while credential failures are forwarded to it directly here.
 */
public class ServerCall {

    // milliseconds used in the access token expiry check
    private static final long ACCESS_TOKEN_VALID_DELAY = 5000L;

    /**
     * Takes no filter or page input and reports a bare PdfTemplateModel array.
     * getTemplatesWithPaging, searchTemplates and searchTemplateInstance each take a model and
     * report a ListTemplatesReturnModel instead.
     */
    public static void listTemplates(final CalratecServiceListener<PdfTemplateModel[]> listener) {
        getAccessToken(new CalratecServiceListener<String>() {
            @Override
            public void onSuccess(String content) {
                // The task is created inside the callback, only after a credential exists. A fresh
                // instance is built for each call, so no task object is shared between requests.
                ListTemplatesTask task = new ListTemplatesTask(listener);
                // Nothing here catches exceptions. When getAccessToken answers synchronously, an
                // unchecked exception thrown by run propagates back through getAccessToken to the
                // caller of listTemplates instead of reaching listener.onFailure.
                task.run(content);
            }

            @Override
            public void onFailure(Exception ex) {
                // Credential failures are forwarded as the same exception object, and the method
                // returns without creating a task. Every other authenticated method in the class
                // follows this same shape.
                listener.onFailure(ex);
            }
        });
    }


    /**
     * templateId goes to the task constructor and the PdfFillModel goes to run. Both are captured
     * as final parameters and read only when the credential arrives.
     */
    public static void generatePdf(final String templateId, final PdfFillModel model, final CalratecServiceListener<byte[]> listener) {
        getAccessToken(new CalratecServiceListener<String>() {
            @Override
            public void onSuccess(String content) {
                GeneratePdfTask task = new GeneratePdfTask(templateId, listener);
                task.run(content, model);
            }

            @Override
            public void onFailure(Exception ex) {
                listener.onFailure(ex);
            }
        });
    }


    /**
     * signTemplate, signTemplateAndSave and signTemplateAndSaveWithoutReturn all take the same
     * templateId and TemplateSignModel. They differ only in the task class they build and in the
     * listener's type parameter.
     */
    public static void signTemplate(final String templateId, final TemplateSignModel templateSignModel, final CalratecServiceListener<byte[]> listener) {
        getAccessToken(new CalratecServiceListener<String>() {
            @Override
            public void onSuccess(String content) {
                TemplateSignTask task = new TemplateSignTask(templateId, listener);
                task.run(content, templateSignModel);
            }

            @Override
            public void onFailure(Exception ex) {
                listener.onFailure(ex);
            }
        });
    }


    public static void signTemplateAndSave(final String templateId, final TemplateSignModel templateSignModel, final CalratecServiceListener<byte[]> listener) {
        getAccessToken(new CalratecServiceListener<String>() {
            @Override
            public void onSuccess(String content) {
                // TemplateSignAndSaveTask takes the same inputs and byte[] listener as
                // TemplateSignTask, so the compiler would not catch the two classes being swapped.
                TemplateSignAndSaveTask task = new TemplateSignAndSaveTask(templateId, listener);
                task.run(content, templateSignModel);
            }

            @Override
            public void onFailure(Exception ex) {
                listener.onFailure(ex);
            }
        });
    }


    /**
     * The listener is typed CalratecServiceListener<Void>, so the only success value it can
     * receive is null; no bytes are handed back to the caller.
     */
    public static void signTemplateAndSaveWithoutReturn(final String templateId, final TemplateSignModel templateSignModel, final CalratecServiceListener<Void> listener) {
        getAccessToken(new CalratecServiceListener<String>() {
            @Override
            public void onSuccess(String content) {
                TemplateSignAndSaveWithoutReturn task = new TemplateSignAndSaveWithoutReturn(templateId, listener);
                task.run(content, templateSignModel);
            }

            @Override
            public void onFailure(Exception ex) {
                listener.onFailure(ex);
            }
        });
    }


    /**
     * The whole BulkAuditModel is passed in a single run call. The AuditTask is built with only
     * the listener and reports one AuditResultModel for the batch.
     */
    public static void sendBulkAudit(final BulkAuditModel bulkAuditModel, final CalratecServiceListener<AuditResultModel> listener) {
        getAccessToken(new CalratecServiceListener<String>() {
            @Override
            public void onSuccess(String content) {
                AuditTask task = new AuditTask(listener);
                task.run(content, bulkAuditModel);
            }

            @Override
            public void onFailure(Exception ex) {
                listener.onFailure(ex);
            }
        });
    }


    /**
     * Only signerId goes to the constructor; run gets just the credential, with no request model.
     */
    public static void checkEnrollment(final String signerId, final CalratecServiceListener<SignatureEnrollmentCheckModel> listener) {
        getAccessToken(new CalratecServiceListener<String>() {
            @Override
            public void onSuccess(String content) {
                CheckEnrollmentTask task = new CheckEnrollmentTask(signerId, listener);
                task.run(content);
            }

            @Override
            public void onFailure(Exception ex) {
                listener.onFailure(ex);
            }
        });
    }


    /**
     * Same shape as sendBulkAudit: the task is built from the listener alone, and the
     * DirectSignModel travels through run with the credential.
     */
    public static void directSign(final DirectSignModel directSignModel, final CalratecServiceListener<DirectSignResultModel> listener) {
        getAccessToken(new CalratecServiceListener<String>() {
            @Override
            public void onSuccess(String content) {
                DirectSignTask task = new DirectSignTask(listener);
                task.run(content, directSignModel);
            }

            @Override
            public void onFailure(Exception ex) {
                listener.onFailure(ex);
            }
        });
    }


    /**
     * The EnrollmentModel is passed through run, and the typed result comes back as an
     * EnrollmentResultModel.
     */
    public static void enroll(final EnrollmentModel enrollmentModel, final CalratecServiceListener<EnrollmentResultModel> listener) {
        getAccessToken(new CalratecServiceListener<String>() {
            @Override
            public void onSuccess(String content) {
                EnrollTask task = new EnrollTask(listener);
                task.run(content, enrollmentModel);
            }

            @Override
            public void onFailure(Exception ex) {
                listener.onFailure(ex);
            }
        });
    }


    /**
     * No user identifier is passed here, unlike getUser, which hands a username to its task. The
     * task receives only the credential and the UpdateUserModel.
     */
    public static void updateSelf(final UpdateUserModel updateUserModel, final CalratecServiceListener<SimpleMessageModel> listener) {
        getAccessToken(new CalratecServiceListener<String>() {
            @Override
            public void onSuccess(String content) {
                UpdateSelfTask task = new UpdateSelfTask(listener);
                task.run(content, updateUserModel);
            }

            @Override
            public void onFailure(Exception ex) {
                listener.onFailure(ex);
            }
        });
    }


    /**
     * The templateId is the only input besides the credential. It goes to the constructor, and run
     * takes no model.
     */
    public static void getTemplate(final String templateId, final CalratecServiceListener<PdfTemplateModel> listener) {
        getAccessToken(new CalratecServiceListener<String>() {
            @Override
            public void onSuccess(String content) {
                GetTemplateTask task = new GetTemplateTask(templateId, listener);
                task.run(content);
            }

            @Override
            public void onFailure(Exception ex) {
                listener.onFailure(ex);
            }
        });
    }


    /**
     * getDocument and getDocumentOpen both report a DocumentShowPdfModel. This one needs a
     * credential and a docId, while the other takes a documentToken and calls getAccessToken not
     * at all.
     */
    public static void getDocument(final String docId, final CalratecServiceListener<DocumentShowPdfModel> listener) {
        getAccessToken(new CalratecServiceListener<String>() {
            @Override
            public void onSuccess(String content) {
                GetDocumentTask task = new GetDocumentTask(docId, listener);
                task.run(content);
            }

            @Override
            public void onFailure(Exception ex) {
                listener.onFailure(ex);
            }
        });
    }


    /**
     * username goes to the GetUserTask constructor, and run gets only the credential.
     */
    public static void getUser(final String username, final CalratecServiceListener<UserModel> listener) {
        getAccessToken(new CalratecServiceListener<String>() {
            @Override
            public void onSuccess(String content) {
                GetUserTask task = new GetUserTask(username, listener);
                task.run(content);
            }

            @Override
            public void onFailure(Exception ex) {
                listener.onFailure(ex);
            }
        });
    }


    /**
     * The counterpart of getUser with no identifier: GetSelfTask is built from the listener alone.
     */
    public static void getSelf(final CalratecServiceListener<UserModel> listener) {
        getAccessToken(new CalratecServiceListener<String>() {
            @Override
            public void onSuccess(String content) {
                GetSelfTask task = new GetSelfTask(listener);
                task.run(content);
            }

            @Override
            public void onFailure(Exception ex) {
                listener.onFailure(ex);
            }
        });
    }


    /**
     * The IDInformationModel goes through run, and the result is typed as a
     * MernisValidationResultModel.
     */
    public static void validateByMernis(final IDInformationModel idInformationModel, final CalratecServiceListener<MernisValidationResultModel> listener) {
        getAccessToken(new CalratecServiceListener<String>() {
            @Override
            public void onSuccess(String content) {
                ValidateByMernisTask task = new ValidateByMernisTask(listener);
                task.run(content, idInformationModel);
            }

            @Override
            public void onFailure(Exception ex) {
                listener.onFailure(ex);
            }
        });
    }


    /**
     * validateByOCR needs a credential and an OCRIDModel. onlyOcr, further down, runs its task
     * with no credential at all.
     */
    public static void validateByOCR(final OCRIDModel ocridModel, final CalratecServiceListener<OCRValidationResultModel> listener) {
        getAccessToken(new CalratecServiceListener<String>() {
            @Override
            public void onSuccess(String content) {
                OCRValidationTask task = new OCRValidationTask(listener);
                task.run(content, ocridModel);
            }

            @Override
            public void onFailure(Exception ex) {
                listener.onFailure(ex);
            }
        });
    }


    /**
     * Builds VerifyTask from the listener and passes the VerificationModel through run alongside
     * the credential.
     */
    public static void verify(final VerificationModel verificationModel, final CalratecServiceListener<VerificationResultModel> listener) {
        getAccessToken(new CalratecServiceListener<String>() {
            @Override
            public void onSuccess(String content) {
                VerifyTask task = new VerifyTask(listener);
                task.run(content, verificationModel);
            }

            @Override
            public void onFailure(Exception ex) {
                listener.onFailure(ex);
            }
        });
    }


    /**
     * The SaveSignatureModel goes through run, and the result arrives typed as a
     * SignatureMessageModel rather than the SimpleMessageModel most update calls use.
     */
    public static void saveSignature(final SaveSignatureModel saveSignatureModel, final CalratecServiceListener<SignatureMessageModel> listener) {
        getAccessToken(new CalratecServiceListener<String>() {
            @Override
            public void onSuccess(String content) {
                SaveSignatureTask task = new SaveSignatureTask(listener);
                task.run(content, saveSignatureModel);
            }

            @Override
            public void onFailure(Exception ex) {
                listener.onFailure(ex);
            }
        });
    }


    /**
     * Resolves the credential that every other authenticated method passes to its task's run. The
     * order of preference is the apiKey, then the stored access token while still inside the
     * allowed window, then a refreshed token. In the apiKey and stored-token branches,
     * listener.onSuccess is called synchronously before this method returns, so the caller's task
     * also runs on the calling thread. In the refresh branch, timing depends on when
     * Authentication.refreshToken calls back.
     */
    public static void getAccessToken(final CalratecServiceListener<String> listener) {
        // an apiKey, when set, is used instead of an access token
        if (Authentication.getApiKey() != null) {
            // The apiKey travels in the same string slot as an access token, so tasks receive
            // either kind without knowing which. validUntil is never consulted on this path, and
            // no refresh happens while an apiKey is set.
            listener.onSuccess(Authentication.getApiKey());
        } else {
            // refresh the access token once its validity is older than ACCESS_TOKEN_VALID_DELAY
            if (Authentication.getValidUntil() < new Date().getTime() - ACCESS_TOKEN_VALID_DELAY) { // NOPMD
                // A refresh runs only when the current time exceeds validUntil by more than 5000
                // ms. With validUntil 10,000 and now 16,000, the right side is 11,000 and 10,000 <
                // 11,000, so a refresh runs. With now 14,000, the right side is 9,000, which is
                // below 10,000, so the stored token is used. validUntil is compared directly with
                // Date.getTime, so it must be in epoch milliseconds for the window to be 5
                // seconds.
                Authentication.refreshToken(new CalratecServiceListener<String>() {
                    @Override
                    public void onSuccess(String accessToken) {
                        // The refreshed token is forwarded exactly as reported by refreshToken.
                        // Authentication.getAccessToken is not read again after the refresh.
                        listener.onSuccess(accessToken);
                    }

                    @Override
                    public void onFailure(Exception ex) {
                        // A refresh failure ends the chain. The wrapping method's onFailure then
                        // hands the same exception to the caller's listener, and no task is built.
                        listener.onFailure(ex);
                    }
                });
            } else {
                // The stored token is passed on without any null or empty check. Whatever
                // getAccessToken returns while inside the window becomes the credential given to
                // the task.
                listener.onSuccess(Authentication.getAccessToken());
            }
        }
    }


    /**
     * Builds its task from the listener only, and the result is a single OrganisationAppBrand.
     */
    public static void getOrganisationAppBrand(final CalratecServiceListener<OrganisationAppBrand> listener) {
        getAccessToken(new CalratecServiceListener<String>() {
            @Override
            public void onSuccess(String content) {
                GetOrganisationAppBrandTask task = new GetOrganisationAppBrandTask(listener);
                task.run(content);
            }

            @Override
            public void onFailure(Exception ex) {
                listener.onFailure(ex);
            }
        });
    }


    /**
     * Same credential-only request as getOrganisationAppBrand, but the result arrives as a raw
     * byte array.
     */
    public static void getOrganisationAppLogo(final CalratecServiceListener<byte[]> listener) {
        getAccessToken(new CalratecServiceListener<String>() {
            @Override
            public void onSuccess(String content) {
                GetOrganisationAppLogoTask task = new GetOrganisationAppLogoTask(listener);
                task.run(content);
            }

            @Override
            public void onFailure(Exception ex) {
                listener.onFailure(ex);
            }
        });
    }


    /**
     * Unlike every other method here, the listener comes before the extra argument. Inside, type
     * is passed to the task constructor ahead of the listener, so both orders must be kept when
     * calling.
     */
    public static void getRoleGrantList(final CalratecServiceListener<RoleGrantModel[]> listener, final String type) {
        getAccessToken(new CalratecServiceListener<String>() {
            @Override
            public void onSuccess(String content) {
                GetRoleGrantTask task = new GetRoleGrantTask(type, listener);
                task.run(content);
            }

            @Override
            public void onFailure(Exception ex) {
                listener.onFailure(ex);
            }
        });
    }


    /**
     * Runs at once without calling getAccessToken, so it works while Authentication holds neither
     * an apiKey nor a token. run receives only the RegistrationModel, so any listener.onFailure
     * call here can come only from the task.
     */
    public static void register(final RegistrationModel registrationModel, final CalratecServiceListener<SimpleMessageModel> listener) {
        RegistrationTask task = new RegistrationTask(listener);
        task.run(registrationModel);
    }


    /**
     * Needs a credential, unlike resetPassword, which runs its task without one. The
     * UpdatePasswordModel goes through run.
     */
    public static void updatePassword(final UpdatePasswordModel updatePasswordModel, final CalratecServiceListener<SimpleMessageModel> listener) {
        getAccessToken(new CalratecServiceListener<String>() {
            @Override
            public void onSuccess(String content) {
                UpdatePasswordTask task = new UpdatePasswordTask(listener);
                task.run(content, updatePasswordModel);
            }

            @Override
            public void onFailure(Exception ex) {
                listener.onFailure(ex);
            }
        });
    }


    /**
     * No identifier goes to the constructor; everything the task needs besides the credential is
     * carried in the SignWithTemplateModel.
     */
    public static void signWithTemplate(final SignWithTemplateModel signWithTemplateModel, final CalratecServiceListener<byte[]> listener) {
        getAccessToken(new CalratecServiceListener<String>() {
            @Override
            public void onSuccess(String content) {
                SignWithTemplateTask task = new SignWithTemplateTask(listener);
                task.run(content, signWithTemplateModel);
            }

            @Override
            public void onFailure(Exception ex) {
                listener.onFailure(ex);
            }
        });
    }


    /**
     * Of the remoteKeyPair methods, only this one takes no transactionId. The
     * RemoteKeyPairInitModel goes through run, and the result is a SimpleMessageModel.
     */
    public static void remoteKeyPairInitialize(final RemoteKeyPairInitModel remoteKeyPairInitModel, final CalratecServiceListener<SimpleMessageModel> listener) {
        getAccessToken(new CalratecServiceListener<String>() {
            @Override
            public void onSuccess(String content) {
                RemoteKeyPairInitTask task = new RemoteKeyPairInitTask(listener);
                task.run(content, remoteKeyPairInitModel);
            }

            @Override
            public void onFailure(Exception ex) {
                listener.onFailure(ex);
            }
        });
    }


    /**
     * transactionId goes to the task constructor, and the result arrives as a
     * RemoteKeyPairToBeSignedModel.
     */
    public static void remoteKeyPairGetToBeSigned(final String transactionId, final CalratecServiceListener<RemoteKeyPairToBeSignedModel> listener) {
        getAccessToken(new CalratecServiceListener<String>() {
            @Override
            public void onSuccess(String content) {
                RemoteKeyPairToBeSignedTask task = new RemoteKeyPairToBeSignedTask(transactionId, listener);
                task.run(content);
            }

            @Override
            public void onFailure(Exception ex) {
                listener.onFailure(ex);
            }
        });
    }


    /**
     * Takes the same transactionId input as remoteKeyPairGetToBeSigned but builds
     * RemoteKeyPairStatusTask and reports a RemoteKeyPairStatusModel.
     */
    public static void remoteKeyPairGetStatus(final String transactionId, final CalratecServiceListener<RemoteKeyPairStatusModel> listener) {
        getAccessToken(new CalratecServiceListener<String>() {
            @Override
            public void onSuccess(String content) {
                RemoteKeyPairStatusTask task = new RemoteKeyPairStatusTask(transactionId, listener);
                task.run(content);
            }

            @Override
            public void onFailure(Exception ex) {
                listener.onFailure(ex);
            }
        });
    }


    /**
     * The only remoteKeyPair method that sends both a transactionId, through the constructor, and
     * a body, the RemoteKeyPairSignModel through run.
     */
    public static void remoteKeyPairSign(final String transactionId, final RemoteKeyPairSignModel remoteKeyPairSignModel, final CalratecServiceListener<SimpleMessageModel> listener) {
        getAccessToken(new CalratecServiceListener<String>() {
            @Override
            public void onSuccess(String content) {
                RemoteKeyPairSignTask task = new RemoteKeyPairSignTask(transactionId, listener);
                task.run(content, remoteKeyPairSignModel);
            }

            @Override
            public void onFailure(Exception ex) {
                listener.onFailure(ex);
            }
        });
    }


    /**
     * Reports through a Void listener, so success carries no value, only the callback itself.
     */
    public static void remoteKeyPairFinalize(final String transactionId, final CalratecServiceListener<Void> listener) {
        getAccessToken(new CalratecServiceListener<String>() {
            @Override
            public void onSuccess(String content) {
                RemoteKeyPairFinalizeTask task = new RemoteKeyPairFinalizeTask(transactionId, listener);
                task.run(content);
            }

            @Override
            public void onFailure(Exception ex) {
                listener.onFailure(ex);
            }
        });
    }


    /**
     * The paging model goes through run unchanged. searchTemplateInstance takes the same
     * ListTemplateWithPagingModel type but builds a different task.
     */
    public static void getTemplatesWithPaging(final ListTemplateWithPagingModel listTemplatesModel, final CalratecServiceListener<ListTemplatesReturnModel> listener) {
        getAccessToken(new CalratecServiceListener<String>() {
            @Override
            public void onSuccess(String content) {
                GetTemplatesWithPagingTask task = new GetTemplatesWithPagingTask(listener);
                task.run(content, listTemplatesModel);
            }

            @Override
            public void onFailure(Exception ex) {
                listener.onFailure(ex);
            }
        });
    }


    /**
     * Takes a SearchTemplateModel instead of the paging model, yet reports the same
     * ListTemplatesReturnModel type as getTemplatesWithPaging.
     */
    public static void searchTemplates(final SearchTemplateModel searchTemplateModel, final CalratecServiceListener<ListTemplatesReturnModel> listener) {
        getAccessToken(new CalratecServiceListener<String>() {
            @Override
            public void onSuccess(String content) {
                SearchTemplateTask task = new SearchTemplateTask(listener);
                task.run(content, searchTemplateModel);
            }

            @Override
            public void onFailure(Exception ex) {
                listener.onFailure(ex);
            }
        });
    }


    /**
     * Builds PushServerDocumentListTask from the listener alone and reports an array of
     * PushServerDocumentModel.
     */
    public static void fetchDocuments(final CalratecServiceListener<PushServerDocumentModel[]> listener) {
        getAccessToken(new CalratecServiceListener<String>() {
            @Override
            public void onSuccess(String content) {
                PushServerDocumentListTask task = new PushServerDocumentListTask(listener);
                task.run(content);
            }

            @Override
            public void onFailure(Exception ex) {
                listener.onFailure(ex);
            }
        });
    }


    /**
     * This static method takes parameters, so it does not override Object.finalize(); it is an
     * ordinary overload the garbage collector never calls. docId goes to
     * PushServerDocumentFinalizeTask.
     */
    public static void finalize(final String docId, final CalratecServiceListener<SimpleMessageModel> listener) {
        getAccessToken(new CalratecServiceListener<String>() {
            @Override
            public void onSuccess(String content) {
                PushServerDocumentFinalizeTask task = new PushServerDocumentFinalizeTask(docId, listener);
                task.run(content);
            }

            @Override
            public void onFailure(Exception ex) {
                listener.onFailure(ex);
            }
        });
    }


    /**
     * The PushServerDocumentModel goes through run as the body. No separate identifier goes to the
     * constructor, so any document id must travel inside the model.
     */
    public static void updatePushDocument(final PushServerDocumentModel documentModel, final CalratecServiceListener<SimpleMessageModel> listener) {
        getAccessToken(new CalratecServiceListener<String>() {
            @Override
            public void onSuccess(String content) {
                PushServerDocumentUpdateTask task = new PushServerDocumentUpdateTask(listener);
                task.run(content, documentModel);
            }

            @Override
            public void onFailure(Exception ex) {
                listener.onFailure(ex);
            }
        });
    }


    /**
     * Credential-only listing request that reports an array of ToBeSignedDocumentModel.
     */
    public static void listToBeSignedDocuments(final CalratecServiceListener<ToBeSignedDocumentModel[]> listener) {
        getAccessToken(new CalratecServiceListener<String>() {
            @Override
            public void onSuccess(String content) {
                ListToBeSignedDocumetsTask task = new ListToBeSignedDocumetsTask(listener);
                task.run(content);
            }

            @Override
            public void onFailure(Exception ex) {
                listener.onFailure(ex);
            }
        });
    }


    /**
     * docId goes to the constructor, and the result is the raw bytes reported by
     * GetToBeSignedDocumentTask.
     */
    public static void getToBeSignedDocument(final String docId, final CalratecServiceListener<byte[]> listener) {
        getAccessToken(new CalratecServiceListener<String>() {
            @Override
            public void onSuccess(String content) {
                GetToBeSignedDocumentTask task = new GetToBeSignedDocumentTask(docId, listener);
                task.run(content);
            }

            @Override
            public void onFailure(Exception ex) {
                listener.onFailure(ex);
            }
        });
    }


    /**
     * Takes the same TemplateSignModel as signTemplate, but the identifier given to the task
     * constructor is a docId rather than a templateId.
     */
    public static void signToBeSignedDocumentTask(final String docId, final TemplateSignModel templateSignModel, final CalratecServiceListener<byte[]> listener) {
        getAccessToken(new CalratecServiceListener<String>() {
            @Override
            public void onSuccess(String content) {
                SignToBeSignedDocumentTask task = new SignToBeSignedDocumentTask(docId, listener);
                task.run(content, templateSignModel);
            }

            @Override
            public void onFailure(Exception ex) {
                listener.onFailure(ex);
            }
        });
    }


    /**
     * Everything besides the credential travels in the FillPdfWithTemplateModel through run, and
     * the result is a byte array.
     */
    public static void fillPdfWithTemplate(final FillPdfWithTemplateModel model, final CalratecServiceListener<byte[]> listener) {
        getAccessToken(new CalratecServiceListener<String>() {
            @Override
            public void onSuccess(String content) {
                FillPdfWithTemplateTask task = new FillPdfWithTemplateTask(listener);
                task.run(content, model);
            }

            @Override
            public void onFailure(Exception ex) {
                listener.onFailure(ex);
            }
        });
    }


    /**
     * Reports through a Void listener, so success carries no data; docId is the only input.
     */
    public static void deleteDocument(final String docId, final CalratecServiceListener<Void> listener) {
        getAccessToken(new CalratecServiceListener<String>() {
            @Override
            public void onSuccess(String content) {
                DeleteDocumentTask task = new DeleteDocumentTask(docId, listener);
                task.run(content);
            }

            @Override
            public void onFailure(Exception ex) {
                listener.onFailure(ex);
            }
        });
    }


    /**
     * The SendOTPModel goes through run, and the result is typed as a String array.
     */
    public static void sendOtp(final SendOTPModel model, final CalratecServiceListener<String[]> listener) {
        getAccessToken(new CalratecServiceListener<String>() {
            @Override
            public void onSuccess(String content) {
                SendOTPTask task = new SendOTPTask(listener);
                task.run(content, model);
            }

            @Override
            public void onFailure(Exception ex) {
                listener.onFailure(ex);
            }
        });
    }


    /**
     * Takes a GetHistoryLogInputModel through run and reports an array of
     * GetHistoryLogReturnModel. getHistoryLogWithDocId takes a docId instead and reports a
     * different element type.
     */
    public static void getHistoryLogWithDate(final GetHistoryLogInputModel model, final CalratecServiceListener<GetHistoryLogReturnModel[]> listener) {
        getAccessToken(new CalratecServiceListener<String>() {
            @Override
            public void onSuccess(String content) {
                GetDocumentHistoryLogsWithDateTask task = new GetDocumentHistoryLogsWithDateTask(listener);
                task.run(content, model);
            }

            @Override
            public void onFailure(Exception ex) {
                listener.onFailure(ex);
            }
        });
    }


    /**
     * docId goes to the constructor, and run gets only the credential.
     */
    public static void getHistoryLogWithDocId(final String docId, final CalratecServiceListener<GetHistoryLogWithDocIdReturnModel[]> listener) {
        getAccessToken(new CalratecServiceListener<String>() {
            @Override
            public void onSuccess(String content) {
                GetDocumentHistoryLogsWithDocIdTask task = new GetDocumentHistoryLogsWithDocIdTask(docId, listener);
                task.run(content);
            }

            @Override
            public void onFailure(Exception ex) {
                listener.onFailure(ex);
            }
        });
    }


    /**
     * The listener is typed for a single String, unlike updateDocument, which takes the same
     * CreateDocumentModel type but reports a SimpleMessageModel.
     */
    public static void createDocument(final CreateDocumentModel model, final CalratecServiceListener<String> listener) {
        getAccessToken(new CalratecServiceListener<String>() {
            @Override
            public void onSuccess(String content) {
                CreateDocumentTask task = new CreateDocumentTask(listener);
                task.run(content, model);
            }

            @Override
            public void onFailure(Exception ex) {
                listener.onFailure(ex);
            }
        });
    }


    /**
     * The pdf array is captured by reference and read only when run is called. Changes a caller
     * makes to the array before the credential arrives are what the task sees.
     */
    public static void createPdf(final String docId, final byte[] pdf, final CalratecServiceListener<SimpleMessageModel> listener) {
        getAccessToken(new CalratecServiceListener<String>() {
            @Override
            public void onSuccess(String content) {
                CreatePdfTask task = new CreatePdfTask(docId, listener);
                task.run(content, pdf);
            }

            @Override
            public void onFailure(Exception ex) {
                listener.onFailure(ex);
            }
        });
    }


    /**
     * Same docId and listener types as createPdf, but the body is a MultipartFormDataModel handed
     * to CreatePdfWithImageTask.
     */
    public static void createPdfMultiPart(final String docId, final MultipartFormDataModel pdf, final CalratecServiceListener<SimpleMessageModel> listener) {
        getAccessToken(new CalratecServiceListener<String>() {
            @Override
            public void onSuccess(String content) {
                CreatePdfWithImageTask task = new CreatePdfWithImageTask(docId, listener);
                task.run(content, pdf);
            }

            @Override
            public void onFailure(Exception ex) {
                listener.onFailure(ex);
            }
        });
    }


    /**
     * docId goes to the constructor and the caller's SimpleMessageModel goes through run as the
     * body. A SimpleMessageModel is also the result type.
     */
    public static void declineDocument(final String docId, final SimpleMessageModel simpleMessageModel, final CalratecServiceListener<SimpleMessageModel> listener) {
        getAccessToken(new CalratecServiceListener<String>() {
            @Override
            public void onSuccess(String content) {
                DeclineDocumentTask task = new DeclineDocumentTask(docId, listener);
                task.run(content, simpleMessageModel);
            }

            @Override
            public void onFailure(Exception ex) {
                listener.onFailure(ex);
            }
        });
    }


    /**
     * docId goes to the constructor, and the CreateDocumentModel goes through run.
     */
    public static void updateDocument(final String docId, final CreateDocumentModel model, final CalratecServiceListener<SimpleMessageModel> listener) {
        getAccessToken(new CalratecServiceListener<String>() {
            @Override
            public void onSuccess(String content) {
                UpdateDocumentTask task = new UpdateDocumentTask(docId, listener);
                task.run(content, model);
            }

            @Override
            public void onFailure(Exception ex) {
                listener.onFailure(ex);
            }
        });
    }


    /**
     * templateId is the only input. The result is typed as a single String, the same type
     * createDocument reports.
     */
    public static void copyFromTemplate(final String templateId, final CalratecServiceListener<String> listener) {
        getAccessToken(new CalratecServiceListener<String>() {
            @Override
            public void onSuccess(String content) {
                CopyFromTemplateTask task = new CopyFromTemplateTask(templateId, listener);
                task.run(content);
            }

            @Override
            public void onFailure(Exception ex) {
                listener.onFailure(ex);
            }
        });
    }


    /**
     * The ListDocumentsModel goes through run, and the result arrives as one
     * ListDocumentsReturnModel.
     */
    public static void listDocuments(final ListDocumentsModel model, final CalratecServiceListener<ListDocumentsReturnModel> listener) {
        getAccessToken(new CalratecServiceListener<String>() {
            @Override
            public void onSuccess(String content) {
                ListDocumentsTask task = new ListDocumentsTask(listener);
                task.run(content, model);
            }

            @Override
            public void onFailure(Exception ex) {
                listener.onFailure(ex);
            }
        });
    }


    /**
     * Runs immediately with no credential. run takes no argument at all, so the documentToken
     * given to the constructor is the only input.
     */
    public static void getDocumentOpen(final String documentToken, final CalratecServiceListener<DocumentShowPdfModel> listener) {
        OpenGetDocumentTask task = new OpenGetDocumentTask(documentToken, listener);
        task.run();
    }


    /**
     * Like getDocumentOpen, this uses only the documentToken and no credential, but it reports raw
     * bytes.
     */
    public static void fillDocumentPdfOpen(final String documentToken, final CalratecServiceListener<byte[]> listener) {
        OpenFillDocumentPdfTask task = new OpenFillDocumentPdfTask(documentToken, listener);
        task.run();
    }


    /**
     * The only token-based method that also sends a body: the TemplateSignModel goes through run,
     * with no credential.
     */
    public static void signDocumentOpen(final String documentToken, final TemplateSignModel model, final CalratecServiceListener<byte[]> listener) {
        OpenSignDocumentTask task = new OpenSignDocumentTask(documentToken, listener);
        task.run(model);
    }


    /**
     * Runs immediately without getAccessToken, passing the OnlyOcrInputModel straight to run.
     */
    public static void onlyOcr(final OnlyOcrInputModel model, final CalratecServiceListener<OnlyOcrReturnModel> listener) {
        OnlyOcrTask task = new OnlyOcrTask(listener);
        task.run(model);
    }


    /**
     * Takes the same ListTemplateWithPagingModel and reports the same ListTemplatesReturnModel as
     * getTemplatesWithPaging, but builds SearchTemplateInstanceTask.
     */
    public static void searchTemplateInstance(final ListTemplateWithPagingModel listTemplatesModel, final CalratecServiceListener<ListTemplatesReturnModel> listener) {
        getAccessToken(new CalratecServiceListener<String>() {
            @Override
            public void onSuccess(String content) {
                SearchTemplateInstanceTask task = new SearchTemplateInstanceTask(listener);
                task.run(content, listTemplatesModel);
            }

            @Override
            public void onFailure(Exception ex) {
                listener.onFailure(ex);
            }
        });
    }


    /**
     * Runs with no credential. The token argument goes only to the GetSignerStatusTask
     * constructor, and run takes no argument.
     */
    public static void getSignerStatus(final String token, final CalratecServiceListener<GetSignerStatusModel> listener) {
        GetSignerStatusTask task = new GetSignerStatusTask(token, listener);
        task.run();
    }


    /**
     * docId goes to OnlyFillPdfTask, and the result is raw bytes, the same shape as
     * getDocumentPdf.
     */
    public static void getOnlyFillPdf(final String docId, final CalratecServiceListener<byte[]> listener) {
        getAccessToken(new CalratecServiceListener<String>() {
            @Override
            public void onSuccess(String content) {
                OnlyFillPdfTask task = new OnlyFillPdfTask(docId, listener);
                task.run(content);
            }

            @Override
            public void onFailure(Exception ex) {
                listener.onFailure(ex);
            }
        });
    }


    /**
     * Same inputs and byte[] listener as getOnlyFillPdf, so the only difference between the two is
     * the task class built.
     */
    public static void getDocumentPdf(final String docId, final CalratecServiceListener<byte[]> listener) {
        getAccessToken(new CalratecServiceListener<String>() {
            @Override
            public void onSuccess(String content) {
                GetDocumentPdfTask task = new GetDocumentPdfTask(docId, listener);
                task.run(content);
            }

            @Override
            public void onFailure(Exception ex) {
                listener.onFailure(ex);
            }
        });
    }


    /**
     * Credential-only request whose result arrives as a single ListDocStatusCountsModel.
     */
    public static void listDocStatusCounts(final CalratecServiceListener<ListDocStatusCountsModel> listener) {
        getAccessToken(new CalratecServiceListener<String>() {
            @Override
            public void onSuccess(String content) {
                ListDocStatusCountsTask task = new ListDocStatusCountsTask(listener);
                task.run(content);
            }

            @Override
            public void onFailure(Exception ex) {
                listener.onFailure(ex);
            }
        });
    }


    /**
     * docId goes to AuditGeneratePdfTask, and the result is a byte array.
     */
    public static void auditGeneratePdf(final String docId, final CalratecServiceListener<byte[]> listener) {
        getAccessToken(new CalratecServiceListener<String>() {
            @Override
            public void onSuccess(String content) {
                AuditGeneratePdfTask task = new AuditGeneratePdfTask(docId, listener);
                task.run(content);
            }

            @Override
            public void onFailure(Exception ex) {
                listener.onFailure(ex);
            }
        });
    }
    
    /**
     * Runs immediately without getAccessToken, so it works before any credential is held. Only the
     * ResetPasswordInitRequestModel goes through run.
     */
    public static void resetPassword(final ResetPasswordInitRequestModel model, final CalratecServiceListener<SimpleMessageModel> listener) {
        ResetPasswordTask task = new ResetPasswordTask(listener);
        task.run(model);
    }
    
    public static void templateAttachFileToPdf(final TemplateAttachFileToPdfModel model, final CalratecServiceListener<AttachFileToPdfReturnModel> listener) {
        getAccessToken(new CalratecServiceListener<String>() {
            @Override
            public void onSuccess(String content) {
                // model.getTemplateId and model.getFiles are read inside the callback, not when
                // templateAttachFileToPdf is called. A null model therefore fails only after a
                // credential has been obtained, as a NullPointerException thrown from onSuccess.
                TemplateAttachFileToPdfTask task = new TemplateAttachFileToPdfTask(model.getTemplateId(), listener);
                // The files are wrapped under the fixed part name "attFile".
                // documentAttachFileToPdf uses the same name, so the two differ only in the
                // identifier and the task class.
                task.run(content, new MultipartFormDataModel("attFile", model.getFiles()));
            }

            @Override
            public void onFailure(Exception ex) {
                listener.onFailure(ex);
            }
        });    
    }
    
    public static void documentAttachFileToPdf(final DocumentAttachFileToPdfModel model, final CalratecServiceListener<AttachFileToPdfReturnModel> listener) {
        getAccessToken(new CalratecServiceListener<String>() {
            @Override
            public void onSuccess(String content) {
                // Takes the identifier from model.getDocId instead of a templateId. Like the
                // template variant, it is read only once the credential arrives.
                DocumentAttachFileToPdfTask task = new DocumentAttachFileToPdfTask(model.getDocId(), listener);
                // A new MultipartFormDataModel is built for each call from whatever model.getFiles
                // returns at that moment.
                task.run(content, new MultipartFormDataModel("attFile", model.getFiles()));
            }

            @Override
            public void onFailure(Exception ex) {
                listener.onFailure(ex);
            }
        });    
    }


}
