// Stand-in for the native game's network listener: a Robolectric shadow of
// NetworkStateChangedListener's native method that records and prints each call (see NativeGame).
package standin;

import com.soldelin.foeandroid.receiver.NetworkStateChangedListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NetworkStateChangedListener.class)
public class ShadowNetworkStateChangedListener {

    @Implementation
    protected void onChangeNetworkState(int networkState) {
        NativeGame.record("onChangeNetworkState", networkState);
    }
}
