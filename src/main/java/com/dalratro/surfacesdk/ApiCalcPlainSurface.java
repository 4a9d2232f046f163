/*
 * Packs recorded accelerometer and rotation samples, the device calibration vector, and device,
 * app and auth details into request parameters. It posts them to the calculation server and passes
 * the reply to the caller's success or failure action. Each sample list is written as raw doubles,
 * gzip-compressed and Base64-encoded before it becomes a parameter. The version request is handed
 * on to the SurfaceSDK singleton.
 */
package com.dalratro.surfacesdk;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.dalratro.sizeitsdk.abs.TAction;
import com.dalratro.sizeitsdk.managers.CalibrationDataHolder;
import com.dalratro.sizeitsdk.network.Param;
import com.dalratro.sizeitsdk.network.ServerConnector;
import com.dalratro.sizeitsdk.network.abs.BaseServerConnectorImp;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

public class ApiCalcPlainSurface
{
    public synchronized void getVer(TAction<String> actionOnSuccess, TAction<String> actionOnFailure)
    {
        SurfaceSDK.getInstance().getAlgorithmVersion(actionOnSuccess, actionOnFailure);
    }
    /**
     * Builds one parameter per sample list in a fixed order, then adds the calibration vector read
     * for this context, then the device, auth and app fields. The mode is sent as decimal text, so
     * ordinal 2 becomes "2". The request goes through a new ServerConnector, whose actions receive
     * the server's answer.
     */
    public synchronized void getCalculationForData(Context context, List<Double> arrX, List<Double> arrY, List<Double> arrZ, List<Double> arrT,
                                                   List<Double> arrXRot, List<Double> arrYRot, List<Double> arrZRot, List<Double> arrTRot,
                                                   boolean isFirstVersion, int mode, TAction<String> actionOnSuccess, TAction<String> actionOnFailure) {

        final List<Param> paramList = new ArrayList<>();
        paramList.add(new Param("arr_x", arrToBase64Str(arrX)));
        paramList.add(new Param("arr_y", arrToBase64Str(arrY)));
        paramList.add(new Param("arr_z", arrToBase64Str(arrZ)));
        paramList.add(new Param("arr_t", arrToBase64Str(arrT)));

        paramList.add(new Param("arr_x_rot", arrToBase64Str(arrXRot)));
        paramList.add(new Param("arr_y_rot", arrToBase64Str(arrYRot)));
        paramList.add(new Param("arr_z_rot", arrToBase64Str(arrZRot)));
        paramList.add(new Param("arr_t_rot", arrToBase64Str(arrTRot)));

        paramList.add(new Param("calib", arrToBase64Str(CalibrationDataHolder.getCalibrationVector(context))));
        paramList.add(new Param("device_model", getDeviceModel(isFirstVersion)));
        paramList.add(new Param("key", SurfaceSDK.getInstance().getAuthKey()));
        paramList.add(new Param("secret", SurfaceSDK.getInstance().getAuthSecret()));
        paramList.add(new Param("os_type", "1"));
        paramList.add(new Param("os_version", "" + Build.VERSION.RELEASE));
        paramList.add(new Param("app_version", "1.0.1"));
        paramList.add(new Param("app_name", "com.dalratro.surfaceautosdk"));
        paramList.add(new Param("mode", "" + mode));

        new ServerConnector().performHttpRequest(BaseServerConnectorImp.HTTPMethod.POST, paramList, actionOnSuccess, actionOnFailure);
    }

    /**
     * When isFirstVersion is true the model name is upper-cased, so "abc1" becomes "ABC1";
     * otherwise a fixed string is sent in place of the real model.
     */
    private String getDeviceModel(boolean isFirstVersion) {
        if (isFirstVersion) {
            return Build.MODEL.toUpperCase();
        } else {
            return "no_fix_device";
        }
    }

    /**
     * The gzip stream is closed before the buffer is read because closing writes the remaining
     * compressed data and the gzip trailer; reading earlier would give a truncated stream. The
     * buffer's initial size is only a capacity hint.
     */
    public static byte[] compress(byte[] data) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);
        GZIPOutputStream gzip = new GZIPOutputStream(bos);
        gzip.write(data);
        gzip.close();
        byte[] compressed = bos.toByteArray();
        bos.close();
        return compressed;
    }

    /**
     * Each value becomes 8 big-endian bytes, so three samples give 24 raw bytes before
     * compression. An empty list still yields a gzip header and trailer. If compression fails, the
     * result is a single zero byte rather than an exception.
     */
    private byte[] arrToByteArr(List<Double> arr) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        for (double element : arr) {
            try {
                dos.writeDouble(element);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        byte[] retVal;

        try {
            retVal = compress(baos.toByteArray());
        } catch (IOException e) {
            retVal = new byte[1];
        }

        return retVal;
    }

    /**
     * Base64.DEFAULT inserts line breaks into long output and ends it with a newline.
     */
    private String arrToBase64Str(List<Double> arr) {
        return Base64.encodeToString(arrToByteArr(arr), Base64.DEFAULT);
    }

}
