/*
 * Declares the rapid test operations: downloading a location's test PDF, fetching a link for a
 * location and user code, polling the tester's status, publishing results as LiveData, and
 * recording a cancelled test.
 */
package de.obvolor.letmepass.dataservices.services.rapidTest;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;
import androidx.lifecycle.LiveData;

import de.obvolor.letmepass.model.Location;
import de.obvolor.letmepass.model.RapidTestResult;

import java.io.File;

public interface IRapidTestService
{
    void downloadPdf(Location location, @NonNull Consumer<File> successCallback,
                     @NonNull Consumer<String> failCallback);

    void getCwaUrl(Location location, String userCode, @NonNull Consumer<String> callback);

    void checkTesterStatus();

    LiveData<RapidTestResult> getTestingResults();

    void userCanceledTesting(String message);
}
