package com.dalratro.sizeitsdk.services;

/**
 * Thin wrapper around {@link BaseSensorService}.
 */
@SuppressWarnings("WeakerAccess")
public class SensorService extends BaseSensorService {

}
