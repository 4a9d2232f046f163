package com.dalratro.sizeitsdk.network;

import com.dalratro.sizeitsdk.SizeItSDK;
import com.dalratro.sizeitsdk.network.abs.BaseServerConnector;

public class ServerConnector extends BaseServerConnector {

    @Override
    protected String getBaseURL() {
        // Read from the SDK singleton on each request, so a changed URL applies to later requests.
        return SizeItSDK.getInstance().getCalculationServerBaseUrl();
    }
}
