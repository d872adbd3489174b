/*
 * Talks to the rapid test web service for the user's visit at a location and keeps the latest test
 * state in one LiveData that the UI observes. The constructor seeds that state from the stored
 * user and subscribes to the manager's testing flag, so external changes, results from
 * checkTesterStatus and cancellations all post into the same stream. checkTesterStatus sends a
 * request only while the stored status is TESTING, and a busy flag keeps overlapping calls to one
 * request at a time; on success it saves the result through the manager. downloadPdf writes the
 * response to a fixed file on a background task, and getCwaUrl hands a link back to its caller.
 */
package de.obvolor.letmepass.dataservices.services.rapidTest;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;


import de.obvolor.letmepass.R;
import de.obvolor.letmepass.common.utils.DateFormatter;
import de.obvolor.letmepass.common.utils.enums.ERapidTestState;
import de.obvolor.letmepass.common.utils.enums.ERequestedFieldId;
import de.obvolor.letmepass.common.utils.enums.EResponseStatusCode;
import de.obvolor.letmepass.dataservices.IDataServiceManager;
import de.obvolor.letmepass.dataservices.webservices.ErrorObject;
import de.obvolor.letmepass.dataservices.webservices.IRapidTestWebService;
import de.obvolor.letmepass.dataservices.webservices.dtos.TestingCheckDto;
import de.obvolor.letmepass.dataservices.webservices.responses.CwaLinkResponse;
import de.obvolor.letmepass.dataservices.webservices.responses.TestingCheckResponse;
import de.obvolor.letmepass.model.Location;
import de.obvolor.letmepass.model.RapidTestResult;
import de.obvolor.letmepass.model.databaseObjects.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RapidTestService implements IRapidTestService
{
    private static String TAG = RapidTestService.class.getSimpleName();

    private final IRapidTestWebService _webService;
    private final IDataServiceManager _manager;
    /**
     * Computed once per instance, so every download from this service overwrites the same file.
     */
    private final String _tempFilePath;
    /**
     * Set before a status request is sent and cleared in every callback branch; while true,
     * checkTesterStatus returns without sending another request.
     */
    private boolean _busyCheckingTest = false;
    private MutableLiveData<RapidTestResult> _testingStatus;

    public RapidTestService(Context context, IDataServiceManager manager, IRapidTestWebService webService){
        _manager = manager;
        _webService = webService;
        // Uses the first external files directory, or the internal one, plus a name built from the
        // construction time: rapidtest_, the formatted date, then .pdf.
        _tempFilePath = _getExternalFilesDir(context).getAbsolutePath() + File.separator + "rapidtest_" + DateFormatter.formatDateToFile(new Date()) + ".pdf";

        _testingStatus = new MutableLiveData<>();
        User currentUser = _manager.getCurrentUserReadable();
        if (currentUser != null) {
            // postValue delivers on the main thread later, so observers see this seed after the
            // constructor returns; with no stored user the stream stays empty until a later post.
            _testingStatus.postValue(new RapidTestResult("",
                    ERapidTestState.fromInteger(currentUser.getTestingStatus())));
        }
        // Registered without a lifecycle owner, so every change of the manager's testing flag
        // overwrites the published state independent of any screen's lifecycle.
        _manager.isRapidTesting().observeForever(this::_onRapidTestStateUpdatedExternally);
    }

    @Override
    public void downloadPdf(Location location, Consumer<File> successCallback, Consumer<String> failCallback)
    {
        String userCode = _manager.getCurrentUserReadable().getUid();
        String visitId = location.getVisitId();
        // The stored user's uid fills the user-code slot and the field slot is left null for the
        // download.
        TestingCheckDto testingCheckDto = new TestingCheckDto(visitId, null, userCode);

        _manager.notifyLoadingStarted();
        _webService.getPdf(testingCheckDto).enqueue(new Callback<ResponseBody>()
        {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
            {
                // Loading stops as soon as any response arrives, before the file is written.
                _manager.notifyLoadingStopped();
                if(response.isSuccessful()){
                    // The body is written to disk off the main thread, and successCallback is then
                    // called from that background thread.
                    new FinishDownloadTask(_tempFilePath, response, successCallback).execute();
                }
                else {
                    // A failed response without an error body calls neither callback.
                    if (response.errorBody() != null) {
                        ErrorObject errorObject = ErrorObject.fromBody(response.errorBody());
                        // Only a wrong-credentials error reaches failCallback. Other error codes,
                        // and a body that is empty or no JSON object, call neither callback.
                        if(errorObject != null && EResponseStatusCode.SERVICE_WRONG_CREDENTIALS.equals(EResponseStatusCode.fromInteger(errorObject.getErrorCode())))
                        {
                            failCallback.accept(errorObject.getErrorMessage());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t)
            {
                _manager.notifyLoadingStopped();
                _handleSpecialError();
            }
        });
    }

    @Override
    public void getCwaUrl(Location location, String userCode, @NonNull Consumer<String> callback)
    {
        String visitId = location.getVisitId();
        // Unlike downloadPdf, the user code comes from the caller instead of the stored user.
        TestingCheckDto testingCheckDto = new TestingCheckDto(visitId, null, userCode);
        _manager.notifyLoadingStarted();

        _webService.getCwaLink(testingCheckDto).enqueue(new Callback<CwaLinkResponse>()
        {
            @Override
            public void onResponse(Call<CwaLinkResponse> call, Response<CwaLinkResponse> response)
            {
                _manager.notifyLoadingStopped();
                // A 2xx response with a body passes the link on exactly as the server returned it.
                if(response.isSuccessful() && response.body() != null) {
                    callback.accept(response.body().getLink());
                }
                else {
                    // A failed response with no error body ends without any callback or error,
                    // with loading already stopped.
                    if (response.errorBody() != null) {
                        ErrorObject errorObject = ErrorObject.fromBody(response.errorBody());
                        // A body that is empty or no JSON object shows the no-connection text.
                        if (errorObject == null) {
                            _handleSpecialError();
                            return;
                        }
                        _manager.handleError(errorObject.getErrorCode(), errorObject.getErrorMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<CwaLinkResponse> call, Throwable t)
            {
                _manager.notifyLoadingStopped();
                _handleSpecialError();
            }
        });
    }

    @Override
    public void checkTesterStatus()
    {
        Location lastLocation = _manager.getCurrentUserReadable().getLastLocation();
        // The stored status, not the published LiveData, decides whether a status request is
        // needed.
        boolean isCurrentlyTesting = _manager.getCurrentUserReadable().getTestingStatus() == ERapidTestState.TESTING.getRawValue();

        if(_busyCheckingTest || lastLocation == null || !isCurrentlyTesting)
        {
            // either we are currently checking a test, the user has not yet been at a location or the user is not currently testing, therefor we return early
            return;
        }
        // Must be set before enqueue; each callback branch resets it, so a branch that ended
        // without resetting it would block every later check.
        _busyCheckingTest = true;

        String visitId = lastLocation.getVisitId();
        String field = ERequestedFieldId.AG_TEST.getValue();
        // Kept final so the callback saves the result under the same tester id that was sent in
        // the request.
        final String testerId = _manager.getCurrentUserReadable().getTesterId();

        TestingCheckDto checkDto = new TestingCheckDto(visitId, field, testerId);
        _webService.checkStatus(checkDto).enqueue(new Callback<TestingCheckResponse>() {
            @Override
            public void onResponse(Call<TestingCheckResponse> call, Response<TestingCheckResponse> response)
            {
                if (response.isSuccessful()) {
                    if(response.body() != null){
                        TestingCheckResponse body = response.body();
                        // Codes other than these two cases leave both the published state and the
                        // stored result unchanged.
                        switch (EResponseStatusCode.fromInteger(body.getErrorCode())){
                            case SERVICE_ENTRY_DENIED:
                                // Entry denied is treated as a test still running: TESTING is
                                // published but nothing is saved.
                                _testingStatus.postValue(new RapidTestResult("", ERapidTestState.TESTING));
                                break;
                            case SERVICE_NO_ERROR:
                                // The state mapped from the body's status is both saved and
                                // published below.
                                ERapidTestState state = ERapidTestState.fromResponse(body.getStatus());

                                // defaults to the current date if neither the response nor the header provide one
                                Date testDate = new Date();
                                String testDatetime = body.getTestDatetime();
                                if(testDatetime != null && !testDatetime.isEmpty()){
                                    // Date order: the body's test time first, then the HTTP Date
                                    // header, then the current time set above; for example an
                                    // empty testDatetime with a Date header present takes the
                                    // header's time.
                                    testDate = DateFormatter.formatStringToDate(testDatetime);
                                }
                                else{
                                    String rawDate = response.headers().get("Date");
                                    if (rawDate != null) testDate = DateFormatter.formatDateHeader(rawDate);
                                }

                                String expireStr = body.getExpire();
                                Date expireDate = DateFormatter.formatStringToDate(expireStr);

                                String testingSummary = body.getSummary();
                                _manager.saveTestResultInDatabase(testerId, testDate, expireDate,
                                        state.getRawValue(), testingSummary);

                                // Records the state through the manager with a null first
                                // argument, after the full result has been saved.
                                _manager.setTestResultStatus(null, state);

                                RapidTestResult result = new RapidTestResult(body.getMessage(), state);
                                _testingStatus.postValue(result);
                                break;
                        }
                    }
                    // Reset whether or not the code was handled, and also when the body is
                    // missing.
                    _busyCheckingTest = false;
                }
                else
                {
                    // Any non-2xx response publishes ERROR, with the error body's message, and also
                    // stores ERROR via the manager.
                    ErrorObject error = ErrorObject.fromBody(response.errorBody());
                    String message = error != null ? error.getErrorMessage() : "";
                    _testingStatus.postValue(new RapidTestResult(message, ERapidTestState.ERROR));
                    _manager.setTestResultStatus(null, ERapidTestState.ERROR);
                    _busyCheckingTest = false;
                }
            }

            @Override
            public void onFailure(Call<TestingCheckResponse> call, Throwable t) {
                // A transport failure publishes no new state, so the last posted one stays, and
                // the no-connection text is reported.
                _handleSpecialError();
                _busyCheckingTest = false;
            }
        });
    }

    @Override
    public LiveData<RapidTestResult> getTestingResults() {
        return _testingStatus;
    }

    @Override
    public void userCanceledTesting(String message)
    {
        // A cancellation is stored as ERROR both in the stream and through the manager, carrying
        // the caller's message.
        RapidTestResult result = new RapidTestResult(message, ERapidTestState.ERROR);
        _testingStatus.postValue(result);
        _manager.setTestResultStatus(null, ERapidTestState.ERROR);
    }

    private void _handleSpecialError()
    {
        _manager.handleError(-1, R.string.no_connection);
        _manager.notifyLoadingStopped();
    }

    private void _onRapidTestStateUpdatedExternally(Boolean isTesting)
    {
        // A null value from the manager's flag leaves the published state untouched.
        if (isTesting == null) {
            return;
        }
        _testingStatus.postValue(new RapidTestResult("", isTesting ?
                ERapidTestState.TESTING : ERapidTestState.NOT_TESTING));
    }

    private File _getExternalFilesDir(Context context) {
        // Falls back to internal app storage when the list of external files directories is empty.
        File[] externalFilesDirs = ContextCompat.getExternalFilesDirs(context, null);
        if (externalFilesDirs.length > 0) {
            return externalFilesDirs[0];
        }
        return context.getFilesDir();
    }

    /**
     * Static, so it holds no implicit reference to the service and works only with the path,
     * response and callback it is given.
     */
    private static class FinishDownloadTask extends AsyncTask<Void, Void, Void> {
        private final String path;
        private Response<ResponseBody> response;
        private Consumer<File> finishedCallback;

        FinishDownloadTask(String path, Response<ResponseBody> response,
                           Consumer<File> finishedCallback) {
            this.path = path;
            this.response = response;
            this.finishedCallback = finishedCallback;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            File f = writeTempFile(response.body());
            // The callback receives null when writing failed, so callers have to handle a null
            // file.
            finishedCallback.accept(f);
            return null;
        }

        private File writeTempFile(ResponseBody body) {
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                File file = new File(path);
                byte[] bytes = new byte[4096];
                inputStream = body.byteStream();
                outputStream = new FileOutputStream(file);

                // Copies in chunks of up to 4096 bytes until read returns -1 at the end of the
                // body.
                for (int count = inputStream.read(bytes); count != -1; count = inputStream.read(bytes)) {
                    outputStream.write(bytes, 0, count);
                }

                outputStream.flush();
                return file;
            } catch (IOException e) {}
            finally {
                // Both streams are closed on every path, and errors while closing are ignored.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {}
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {}
                }
            }
            // Reached only after an IOException, so a partly written file is never returned.
            return null;
        }
    }
}
