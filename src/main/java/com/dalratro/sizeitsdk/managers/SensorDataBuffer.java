/*
 * A process-wide buffer for one measurement's sensor data. It holds a separate DataModel list per
 * sensor kind, a time-limited queue of raw SensorSample objects, a state code and result strings.
 * addToPreQueue keeps the queue to the last 0.6 seconds and indexes the same samples by sensor
 * type in preQueueHash, so each type can be trimmed on its own. isShouldRecord reads the state set
 * through setCurrentState. The getters return the live collections, not copies, so callers share
 * them.
 */
package com.dalratro.sizeitsdk.managers;

import com.dalratro.sizeitsdk.models.DataModel;
import com.dalratro.sizeitsdk.models.SensorSample;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class SensorDataBuffer {
    /**
     * Nanoseconds, so 6e8 is 0.6 seconds.
     */
    private static final long EARLY_SAMPLE_WINDOW_TIME = (long)(6e8);
    public static final int STATE_BEFORE_MEASURE = 0;
    public static final int STATE_MEASURING = 1;
    public static final int STATE_SHOULD_CALCULATE = 2;
    public static final int STATE_AWAITING_SERVER = 3;

    /**
     * Public and created lazily by getInstance; SensorDataManager keeps its own separate instance.
     */
    public static SensorDataBuffer instance;

    /**
     * Ordered by sensor type; each list holds that type's samples in arrival order, the same
     * objects that sit in queue.
     */
    private SortedMap<Integer, ArrayList<SensorSample>> preQueueHash = new TreeMap<>();
    private int currentState;
    private ArrayDeque<SensorSample> queue;
    private List<DataModel> arrMagnetic;
    private List<DataModel> arrLinAcc;
    private List<DataModel> arrAcc;
    private List<DataModel> arrAtt;
    private List<DataModel> arrGrav;
    private List<DataModel> arrRot;
    private List<DataModel> arrProximity;
    private long timeFromScreenInit;

    private String result;
    private String conf;
    private String vel;

    private Long startTime;
    private boolean isFirstDataModel;
    private boolean started;
    {
        currentState = STATE_BEFORE_MEASURE;
        queue = new ArrayDeque<>();
        arrMagnetic = new ArrayList<>();
        arrLinAcc = new ArrayList<>();
        arrAcc = new ArrayList<>();
        arrAtt = new ArrayList<>();
        arrGrav = new ArrayList<>();
        arrRot = new ArrayList<>();
        arrProximity = new ArrayList<>();
        timeFromScreenInit = 0;
        result = "";
        conf = "";
        vel = "";
        // Starts at 0, not null.
        startTime = 0L;
        isFirstDataModel = true;
        started = false;
    }

    public static SensorDataBuffer getInstance() {
        if (instance == null) {
            instance = new SensorDataBuffer();
        }
        return instance;
    }

    /**
     * Empties only the per-sensor lists; the queue, preQueueHash, state and result strings stay as
     * they are.
     */
    public void clearAllSensorArrays(){
        arrAcc.clear();
        arrAtt.clear();
        arrRot.clear();
        arrGrav.clear();
        arrMagnetic.clear();
        arrLinAcc.clear();
        arrProximity.clear();
    }

    public void addToArrAcc(DataModel dm) {
        // The fields start non-null, so this branch matters only if a list were set to null; every
        // add method has the same check.
        if (arrAcc == null) {
            arrAcc = new ArrayList<>();
        }
        arrAcc.add(dm);
    }

    public void addToArrAtt(DataModel dm) {
        if (arrAtt == null) {
            arrAtt = new ArrayList<>();
        }
        arrAtt.add(dm);
    }

    public void addToArrGrav(DataModel dm) {
        if (arrGrav == null) {
            arrGrav = new ArrayList<>();
        }
        arrGrav.add(dm);
    }

    public void addToArrMagnetic(DataModel dm) {
        if (arrMagnetic == null) {
            arrMagnetic = new ArrayList<>();
        }
        arrMagnetic.add(dm);
    }

    public void addToArrProximity(DataModel dm) {
        if (arrProximity == null) {
            arrProximity = new ArrayList<>();
        }
        arrProximity.add(dm);
    }

    public void addToArrRot(DataModel dm) {
        if (arrRot == null) {
            arrRot = new ArrayList<>();
        }
        arrRot.add(dm);
    }

    /**
     * Synchronized with the two clear methods, so trimming and clearing cannot interleave.
     */
    public synchronized void addToPreQueue(SensorSample ss) {
        queue.add(ss);
        if (preQueueHash.get(ss.sensor.getType()) == null) {
            ArrayList<SensorSample> arrSs = new ArrayList<>();
            arrSs.add(ss);
            preQueueHash.put(ss.sensor.getType(), arrSs);
        } else {
            preQueueHash.get(ss.sensor.getType()).add(ss);
        }
        // Trims from the front while the oldest sample is more than 0.6 seconds older than the new
        // one. For a new timestamp of 1,000,000,000, a front sample at 300,000,000 (0.7 s older)
        // is removed, and one at 500,000,000 (0.5 s older) stops the loop.
        while (!queue.isEmpty() && ss.timestamp - queue.peekFirst().timestamp > EARLY_SAMPLE_WINDOW_TIME) {
            queue.removeFirst();
        }
        // Trims this sensor type's own list by the same rule, and also removes each dropped sample
        // from queue through a linear search by equality.
        while (!preQueueHash.get(ss.sensor.getType()).isEmpty() && ss.timestamp - preQueueHash.get(ss.sensor.getType()).get(0).timestamp > EARLY_SAMPLE_WINDOW_TIME) {
            queue.remove(preQueueHash.get(ss.sensor.getType()).get(0));
            preQueueHash.get(ss.sensor.getType()).remove(0);
        }
    }

    /**
     * Not synchronized, and unlike addToPreQueue it neither updates preQueueHash nor trims old
     * samples.
     */
    public void addToQueue(SensorSample ss) {
        queue.add(ss);
    }

    public void addToArrLinAcc(DataModel dm) {
        if (arrLinAcc == null) {
            arrLinAcc = new ArrayList<>();
        }
        arrLinAcc.add(dm);
    }

    public synchronized void clearPreQueueHash() {
        // Leaves queue alone, so its samples remain without a per-type index.
        if (preQueueHash != null) preQueueHash.clear();
    }

    public synchronized void clearQueue() {
        // Clears both together, so queue and preQueueHash stay consistent.
        queue.clear();
        preQueueHash.clear();
    }

    public List<DataModel> getArrAcc() {
        return arrAcc;
    }

    public List<DataModel> getArrAtt() {
        return arrAtt;
    }

    public List<DataModel> getArrGrav() {
        return arrGrav;
    }

    public List<DataModel> getArrLinAcc() {
        return arrLinAcc;
    }

    public List<DataModel> getArrMagnetic() {
        return arrMagnetic;
    }

    public List<DataModel> getArrProximity() {
        return arrProximity;
    }

    public List<DataModel> getArrRot() {
        return arrRot;
    }

    public String getConf() {
        return conf;
    }

    public int getCurrentState() {
        return currentState;
    }

    public SortedMap<Integer, ArrayList<SensorSample>> getPreQueueHash() {
        return preQueueHash;
    }

    public ArrayDeque<SensorSample> getQueue() {
        return queue;
    }

    public String getResult() {
        return result;
    }

    public Long getStartTime() {
        return startTime;
    }

    public long getTimeFromScreenInit() {
        return timeFromScreenInit;
    }

    public String getVel() {
        return vel;
    }

    public boolean isShouldRecord() {
        // Recording continues through STATE_SHOULD_CALCULATE as well as STATE_MEASURING; any other
        // state value stops it.
        return currentState == STATE_MEASURING || currentState == STATE_SHOULD_CALCULATE;
    }

    public boolean isStarted() {
        return started;
    }

    public void setConf(String conf) {
        this.conf = conf;
    }

    public void setCurrentState(int currentState) {
        this.currentState = currentState;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public void setTimeFromScreenInit(long timeFromScreenInit) {
        this.timeFromScreenInit = timeFromScreenInit;
    }

    public void setVel(String vel) {
        this.vel = vel;
    }
}
