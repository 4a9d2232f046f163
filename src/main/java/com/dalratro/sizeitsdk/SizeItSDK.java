package com.dalratro.sizeitsdk;

/**
 * The SDK class for all user API.
 * Singleton
 */
public class SizeItSDK extends SizeItSDKBase {

    private static SizeItSDK instance;

    /**
     * Created lazily on first call without locking. This instance is separate from the one
     * returned by SizeItSDKBase.getInstance(), so the two hold independent listeners and context.
     */
    public static SizeItSDK getInstance() {
        if (instance == null) {
            instance = new SizeItSDK();
        }

        return instance;
    }

}
