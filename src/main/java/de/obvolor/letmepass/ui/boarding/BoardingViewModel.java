/*
 * Forwards the user's terms-of-service acceptance to the data service manager, which it gets from
 * the provider with the given context.
 */
package de.obvolor.letmepass.ui.boarding;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import de.obvolor.letmepass.dataservices.IDataServiceManager;
import de.obvolor.letmepass.dataservices.provider.DataServiceProvider;

public class BoardingViewModel extends ViewModel {
    public static String TAG = "BoardingViewModel";

    private final IDataServiceManager _dataService;
    private Context _context;


    public BoardingViewModel(Context context){
        // The manager is fetched once here and reused for every acceptTos call.
        _dataService = DataServiceProvider.Instance().getDataServiceManager(context);
    }

    public void acceptTos(){
        _dataService.acceptTos();
    }

}
