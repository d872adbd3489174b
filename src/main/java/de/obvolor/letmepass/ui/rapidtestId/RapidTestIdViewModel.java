/*
 * Gives the rapid-test screen the stored user's uid, reading it from the data service manager on
 * every call rather than caching it.
 */
package de.obvolor.letmepass.ui.rapidtestId;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import de.obvolor.letmepass.dataservices.IDataServiceManager;
import de.obvolor.letmepass.dataservices.provider.DataServiceProvider;

public class RapidTestIdViewModel extends ViewModel {
    private IDataServiceManager _manager;

    public RapidTestIdViewModel(Context context){
        this._manager = DataServiceProvider.Instance().getDataServiceManager(context);
    }

    public String getUid(){
        // The result of getCurrentUserReadable is dereferenced directly, so a stored user must
        // exist whenever this runs.
        return _manager.getCurrentUserReadable().getUid();
    }

    public boolean hasUid(){
        String uid = getUid();
        // Null and empty uids both count as no uid.
        if(uid == null || uid.isEmpty()){
            return false;
        }
        return true;
    }
}
