// Stand-in for the Apollo plug-in base: the host activity's events that a plug-in receives.
package com.elriren.apollo;

import android.app.Activity;
import android.content.Intent;

public abstract class ApolloPlugin {
    public abstract boolean OnInitialize(Activity atv, Object appID);

    public abstract void OnResume();

    public abstract void OnPause();

    public abstract void OnDestroy(Activity atv);

    public abstract void OnActivityResult(int requestCode, int resultCode, Intent data);
}
