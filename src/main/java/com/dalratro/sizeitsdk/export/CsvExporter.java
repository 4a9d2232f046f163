/*
 * Builds one CSV text from the sensor lists held by SensorDataManager and the stored gain and
 * offset values. After the header comes a summary row that leaves the twenty sensor columns empty
 * and carries the vel, conf and result strings plus three gains and three offsets. Then one row is
 * written per index, up to the longer of the accelerometer and rotation lists. Each row joins the
 * acceleration, rotation, gravity, linear-acceleration and proximity values with their timestamps.
 */
package com.dalratro.sizeitsdk.export;

import android.content.Context;

import com.dalratro.sizeitsdk.managers.CalibrationDataHolder;
import com.dalratro.sizeitsdk.managers.SensorDataManager;
import com.dalratro.sizeitsdk.models.DataModel;

import java.math.BigDecimal;
import java.util.List;

public class CsvExporter {

    /**
     * A fresh holder is filled by loadFromPrefs before its getters are read; a null Float is
     * appended as the text null.
     */
    public static String buildCsv(Context context) {
        StringBuilder csv = new StringBuilder();
        //append gain and offset factors to the csv at the end
        CalibrationDataHolder calibrationDataHolder = new CalibrationDataHolder(context);
        calibrationDataHolder.loadFromPrefs(context);

        Float xGain = calibrationDataHolder.getXGain();
        Float yGain = calibrationDataHolder.getYGain();
        Float zGain = calibrationDataHolder.getZGain();
        Float xOffset = calibrationDataHolder.getXOff();
        Float yOffset = calibrationDataHolder.getYOff();
        Float zOffset = calibrationDataHolder.getZOff();



        String vel = SensorDataManager.getInstance().getVel();
        String conf = SensorDataManager.getInstance().getConf();
        String result = SensorDataManager.getInstance().getResult();


        String header = "xAcc,yAcc,zAcc,accTS,xRot,yRot,zRot,rotTS,xGrav,yGrav,zGrav,GravTS,xLinAcc,yLinAcc,zLinAcc,LinAccTS,xProx,yProx,zProx,proxTS,slow_flag,conf_flag,result,xGain,yGain,zGain,xOff,yOff,zOff\n";
        csv.append(header);
        // Twenty commas leave the first twenty header columns empty, so vel falls under slow_flag,
        // conf under conf_flag and result under result.
        csv
                .append(",")
                .append(",")
                .append(",")
                .append(",")
                .append(",")
                .append(",")
                .append(",")
                .append(",")
                .append(",")
                .append(",")
                .append(",")
                .append(",")
                .append(",")
                .append(",")
                .append(",")
                .append(",")
                .append(",")
                .append(",")
                .append(",")
                .append(",")
                .append(vel)
                .append(",")
                .append(conf)
                .append(",")
                .append(result)
                .append(",")
                .append(xGain)
                .append(",")
                .append(yGain)
                .append(",")
                .append(zGain)
                .append(",")
                .append(xOffset)
                .append(",")
                .append(yOffset)
                .append(",")
                .append(zOffset)
                .append("\n");

        // Starting values for each sensor: if a list is empty, its fresh DataModel is written on
        // every row.
        DataModel acc = new DataModel();
        DataModel rot = new DataModel();
        DataModel linAcc = new DataModel();
        DataModel grav = new DataModel();
        DataModel prox = new DataModel();

        List<DataModel> arrAcc = SensorDataManager.getInstance().getArrAcc();
        List<DataModel> arrRot = SensorDataManager.getInstance().getArrRot();
        List<DataModel> arrGrav = SensorDataManager.getInstance().getArrGrav();
        List<DataModel> arrLinAcc = SensorDataManager.getInstance().getArrLinAcc();
        List<DataModel> arrProximity = SensorDataManager.getInstance().getArrProximity();

        // The row count follows only the accelerometer and rotation lists; gravity,
        // linear-acceleration and proximity entries past that count are not written.
        int count = Math.max(arrAcc.size(), arrRot.size());
        for (int i = 0; i < count; i++) {

            // A list shorter than count leaves its last element in the variable, so that element
            // repeats on the remaining rows. For example, 3 acc and 5 rot samples put acc[2] on
            // rows 3 and 4 (counting from 0).
            if (arrAcc.size() > i) {
                acc = arrAcc.get(i);
            }
            if (arrGrav.size() > i) {
                grav = arrGrav.get(i);
            }
            if (arrRot.size() > i) {
                rot = arrRot.get(i);
            }
            if (arrProximity.size() > i) {
                prox = arrProximity.get(i);
            }
            if (arrLinAcc.size() > i) {
                linAcc = arrLinAcc.get(i);
            }

            // Timestamps are cut to whole numbers through longValue and printed as plain digits.
            String accTs = new BigDecimal(acc.getTimestamp().longValue()).toPlainString();
            String rotTs = new BigDecimal(rot.getTimestamp().longValue()).toPlainString();
            String gravTs = new BigDecimal(grav.getTimestamp().longValue()).toPlainString();
            String linAccTs = new BigDecimal(linAcc.getTimestamp().longValue()).toPlainString();

            // Proximity is the only sensor whose null timestamp and null x are handled; they are
            // written as 0 and 0.0.
            String proxTs = prox.getTimestamp() == null
                    ? "0"
                    : new BigDecimal(prox.getTimestamp().longValue()).toPlainString();

            double proximity = prox.x == null
                    ? 0d
                    : prox.x.doubleValue();
            // Both flags are fixed at 0 on every data row.
            int slowFlag = 0;
            int confFlag = 0;

            // Each row has 20 fields, matching the first 20 header columns. The proximity x value,
            // the two flags and the proximity timestamp fill the xProx to proxTS columns, and the
            // nine columns after them stay empty.
            String line = acc.getX() +
                    "," +
                    acc.getY() +
                    "," +
                    acc.getZ() +
                    "," +
                    accTs +
                    "," +
                    rot.getX() +
                    "," +
                    rot.getY() +
                    "," +
                    rot.getZ() +
                    "," +
                    rotTs +
                    "," +
                    grav.getX().doubleValue() +
                    "," +
                    grav.getY() +
                    "," +
                    grav.getZ() +
                    "," +
                    gravTs +
                    "," +
                    linAcc.getX() +
                    "," +
                    linAcc.getY() +
                    "," +
                    linAcc.getZ() +
                    "," +
                    linAccTs +
                    "," +
                    proximity +
                    "," +
                    slowFlag +
                    "," +
                    confFlag +
                    "," +
                    proxTs +
                    "\n";

            csv
                    .append(line);

        }

        return csv.toString();
    }
}
