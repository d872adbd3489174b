/*
 * Holds the test the state screen is showing and passes the screen's requests to three services
 * taken from DataServiceProvider with the construction context: current user and valid test,
 * server time, PDF download, warning link and warned flag. setCurrentTest must run before
 * downloadPdf, which reads the stored test.
 */
package de.obvolor.letmepass.ui.rapidtest;

import android.content.Context;

import androidx.core.util.Consumer;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import de.obvolor.letmepass.dataservices.IDataServiceManager;
import de.obvolor.letmepass.dataservices.provider.DataServiceProvider;
import de.obvolor.letmepass.dataservices.services.eventEntry.IEventEntryService;
import de.obvolor.letmepass.dataservices.services.rapidTest.IRapidTestService;
import de.obvolor.letmepass.model.RapidTestData;
import de.obvolor.letmepass.model.databaseObjects.User;

import java.io.File;
import java.util.Date;

public class RapidTestStateViewModel extends ViewModel {

    /**
     * Set by the fragment on each redraw; null when no valid test exists for the date.
     */
    private RapidTestData _currentTestData;
    private IDataServiceManager _manager;
    private IEventEntryService _entryService;
    private IRapidTestService _testService;

    public RapidTestStateViewModel(Context context){
        //get dataService Manager
        _manager = DataServiceProvider.Instance().getDataServiceManager(context);
        _entryService = DataServiceProvider.Instance().getEventEntryService(context);
        _testService = DataServiceProvider.Instance().getRapidTestService(context);
    }

    public User getCurrentUser(){
        return _manager.getCurrentUserReadable();
    }

    public LiveData<Date> serverTime(){
        return _entryService.getCurrentServerDate();
    }

    public void updateTime(){
        _entryService.updateServerDate();
    }

    /**
     * A null date returns null without asking the manager.
     */
    public RapidTestData getTestForDate( Date date ){
        RapidTestData test = null;
        if( date != null ) {
            test = _manager.getValidTestResult( date );
        }
        return test;
    }

    /**
     * Case-insensitive substring match: both names must appear anywhere in the summary. Example:
     * first name Anna, last name Meyer and summary MEYER, ANNA give meyer, anna, which contains
     * both, so true. A null test, null or empty summary, missing user or missing name part gives
     * false.
     */
    public boolean equalTestName(RapidTestData testData){
        if( testData == null ){
            return false;
        }

        User user = getCurrentUser();
        String summary = testData.getSummary();

        if( summary == null || summary.isEmpty() || user == null || user.getFirstName() == null || user.getLastName() == null ){
            return false;
        }

        // move everything to lower cases
        String firstname = user.getFirstName().toLowerCase();
        String lastname = user.getLastName().toLowerCase();
        String lowerCaseSummary = summary.toLowerCase();

        return lowerCaseSummary.contains(firstname) && lowerCaseSummary.contains(lastname);
    }

    public void setCurrentTest( RapidTestData test ){
        _currentTestData = test;
    }

    public RapidTestData getCurrentTestData(){
        return _currentTestData;
    }

    public void downloadPdf( Consumer<File> success, Consumer<String> failed ){
        // Without a current test or recording location nothing is downloaded and neither consumer
        // is called.
        if( _currentTestData != null && _currentTestData.getRecordedAt() != null ){
            _testService.downloadPdf( _currentTestData.getRecordedAt(), success, failed );
        }
    }

    public void getCwaLink( RapidTestData testData, Consumer<String> success ){
        // The link is requested with the test's recording location and test value; only a success
        // consumer is passed.
        _testService.getCwaUrl(testData.getRecordedAt(), testData.getTestValue(), success );
    }

    public void setWarned( RapidTestData testData ){
        _manager.setTestResultWarned( testData );
    }
}
