/*
 * Mutable pair of a measured value and an integer error code; the setters can replace either one
 * after construction.
 */
package com.dalratro.surfaceui.framework.models;

public class CalculationResult {

    private double result;
    private int error;

    public CalculationResult(double result, int error) {
        this.result = result;
        this.error = error;
    }

    public int getError() {
        return error;
    }

    public double getResult() {
        return result;
    }

    public void setError(int error) {
        this.error = error;
    }

    public void setResult(double result) {
        this.result = result;
    }
}
