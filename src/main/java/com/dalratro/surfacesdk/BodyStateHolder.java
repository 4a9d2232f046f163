/*
 * Holds the current measurement state and reports every assignment to one optional listener.
 * goToNextState walks a fixed cycle and reads the SurfaceSDK singleton's measure mode to decide
 * whether a third beep is awaited.
 */
package com.dalratro.surfacesdk;

public class BodyStateHolder
{
    public enum MeasureState{
        Idle, AwaitingFirstBeep, AwaitingSecondBeep, AwaitingThirdBeep ,Calculating;
    }

    private MeasureState measureState = MeasureState.Idle;
    private StateChangedListener stateChangedListener = null;

    public BodyStateHolder() {
        measureState = MeasureState.Idle;
        stateChangedListener = null;
    }

    /**
     * The listener is called on every call, even when the new state equals the old one.
     */
    public void setMeasureState(MeasureState state) {
        measureState = state;
        if (stateChangedListener != null) {
            stateChangedListener.onMeasureStateChanged(measureState);
        }
    }

    public void setStateChangedListener(StateChangedListener stateChangedListener) {
        this.stateChangedListener = stateChangedListener;
    }

    public MeasureState getMeasureState() {
        return measureState;
    }

    /**
     * In ModeNormal or ModeHeight the cycle is Idle, AwaitingFirstBeep, AwaitingSecondBeep,
     * Calculating and back to Idle, which is four steps; ModeTwoShot inserts AwaitingThirdBeep,
     * making five. Each step goes through setMeasureState, so the listener sees it.
     */
    public void goToNextState()
    {
        if (measureState == MeasureState.Idle) {
            setMeasureState(MeasureState.AwaitingFirstBeep);
        }
        else if (measureState == MeasureState.AwaitingFirstBeep) {
            setMeasureState(MeasureState.AwaitingSecondBeep);
        }
        else if (measureState == MeasureState.AwaitingSecondBeep) {
            setMeasureState(SurfaceSDK.getInstance().getMeasureMode() == SurfaceSDK.MeasureMode.ModeTwoShot
                    ? MeasureState.AwaitingThirdBeep : MeasureState.Calculating);
        }
        else if (measureState == MeasureState.AwaitingThirdBeep) {
            setMeasureState(MeasureState.Calculating);
        }
        else if (measureState == MeasureState.Calculating) {
            setMeasureState(MeasureState.Idle);
        }
    }


    public interface StateChangedListener
    {
        void onMeasureStateChanged(MeasureState measureState);
    }
}
