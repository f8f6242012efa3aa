// Stand-in for Google Play services base (RemoteCall under its short name): a call run on a client with a task source.
package ed;

import android.os.RemoteException;

public interface q {
    void accept(Object client, Object taskSource) throws RemoteException;
}
