package com.dalratro.sizeitsdk.managers;

import com.dalratro.sizeitsdk.models.DataModel;
import com.dalratro.sizeitsdk.models.SensorSample;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Keeps per-sensor sample lists, a rolling time window of recent samples, the measurement state
 * and result strings.
 */
public class SensorDataBuffer {
    /**
     * 6e8 nanoseconds, so the rolling window holds samples from the last 0.6 seconds.
     */
    private static final long EARLY_SAMPLE_WINDOW_TIME = (long)(6e8);
    public static final int STATE_BEFORE_MEASURE = 0;
    public static final int STATE_MEASURING = 1;
    public static final int STATE_SHOULD_CALCULATE = 2;
    public static final int STATE_AWAITING_SERVER = 3;

    public static SensorDataBuffer instance;

    private SortedMap<Integer, ArrayList<SensorSample>> preQueueHash = new TreeMap<>();
    private int currentState;
    private ArrayDeque<SensorSample> queue;
    private List<DataModel> _arrMagnetic;
    private List<DataModel> _arrLinAcc;
    private List<DataModel> _arrAcc;
    private List<DataModel> _arrAtt;
    private List<DataModel> _arrGrav;
    private List<DataModel> _arrRot;
    private List<DataModel> _arrProximity;
    private long timeFromScreenInit;

    private String _result;
    private String _conf;
    private String _vel;

    private Long startTime;
    private boolean isFirstDataModel;
    private boolean started;
    {
        currentState = STATE_BEFORE_MEASURE;
        queue = new ArrayDeque<>();
        _arrMagnetic = new ArrayList<>();
        _arrLinAcc = new ArrayList<>();
        _arrAcc = new ArrayList<>();
        _arrAtt = new ArrayList<>();
        _arrGrav = new ArrayList<>();
        _arrRot = new ArrayList<>();
        _arrProximity = new ArrayList<>();
        timeFromScreenInit = 0;
        _result = "";
        _conf = "";
        _vel = "";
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

    public void ClearAllSensorArray(){
        _arrAcc.clear();
        _arrAtt.clear();
        _arrRot.clear();
        _arrGrav.clear();
        _arrMagnetic.clear();
        _arrLinAcc.clear();
        _arrProximity.clear();
    }

    public void addToArrAcc(DataModel dm) {
        if (_arrAcc == null) {
            _arrAcc = new ArrayList<>();
        }
        _arrAcc.add(dm);
    }

    public void addToArrAtt(DataModel dm) {
        if (_arrAtt == null) {
            _arrAtt = new ArrayList<>();
        }
        _arrAtt.add(dm);
    }

    public void addToArrGrav(DataModel dm) {
        if (_arrGrav == null) {
            _arrGrav = new ArrayList<>();
        }
        _arrGrav.add(dm);
    }

    public void addToArrMagnetic(DataModel dm) {
        if (_arrMagnetic == null) {
            _arrMagnetic = new ArrayList<>();
        }
        _arrMagnetic.add(dm);
    }

    public void addToArrProximity(DataModel dm) {
        if (_arrProximity == null) {
            _arrProximity = new ArrayList<>();
        }
        _arrProximity.add(dm);
    }

    public void addToArrRot(DataModel dm) {
        if (_arrRot == null) {
            _arrRot = new ArrayList<>();
        }
        _arrRot.add(dm);
    }

    /**
     * Adds the sample to the shared queue and to its sensor-type list, then removes anything older
     * than the window relative to this sample.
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
        // Assumes timestamps arrive in order. The queue is trimmed from the front against the
        // newest sample's time.
        while (!queue.isEmpty() && ss.timestamp - queue.peekFirst().timestamp > EARLY_SAMPLE_WINDOW_TIME) {
            queue.removeFirst();
        }
        while (!preQueueHash.get(ss.sensor.getType()).isEmpty() && ss.timestamp - preQueueHash.get(ss.sensor.getType()).get(0).timestamp > EARLY_SAMPLE_WINDOW_TIME) {
            // Old samples for this sensor type are removed from the queue too, in case the front
            // trim stopped before reaching them.
            queue.remove(preQueueHash.get(ss.sensor.getType()).get(0));
            preQueueHash.get(ss.sensor.getType()).remove(0);
        }
    }

    /**
     * Not synchronized and adds nothing to preQueueHash or the time trim.
     */
    public void addToQueue(SensorSample ss) {
        queue.add(ss);
    }

    public void addTo_arrLinAcc(DataModel dm) {
        if (_arrLinAcc == null) {
            _arrLinAcc = new ArrayList<>();
        }
        _arrLinAcc.add(dm);
    }

    public synchronized void clearPreQueueHash() {
        if (preQueueHash != null) preQueueHash.clear();
    }

    public synchronized void clearQueue() {
        queue.clear();
        preQueueHash.clear();
    }

    public List<DataModel> getArrAcc() {
        return _arrAcc;
    }

    public List<DataModel> getArrAtt() {
        return _arrAtt;
    }

    public List<DataModel> getArrGrav() {
        return _arrGrav;
    }

    public List<DataModel> getArrLinAcc() {
        return _arrLinAcc;
    }

    public List<DataModel> getArrMagnetic() {
        return _arrMagnetic;
    }

    public List<DataModel> getArrProximity() {
        return _arrProximity;
    }

    public List<DataModel> getArrRot() {
        return _arrRot;
    }

    public String getConf() {
        return _conf;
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
        return _result;
    }

    public Long getStartTime() {
        return startTime;
    }

    public long getTimeFromScreenInit() {
        return timeFromScreenInit;
    }

    public String getVel() {
        return _vel;
    }

    /**
     * Recording happens while measuring and in the should-calculate state, not before measuring or
     * while awaiting the server.
     */
    public boolean isShouldRecord() {
        return currentState == STATE_MEASURING || currentState == STATE_SHOULD_CALCULATE;
    }

    public boolean isStarted() {
        return started;
    }

    public void setConf(String conf) {
        this._conf = conf;
    }

    public void setCurrentState(int currentState) {
        this.currentState = currentState;
    }

    public void setResult(String result) {
        this._result = result;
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
        this._vel = vel;
    }
}
