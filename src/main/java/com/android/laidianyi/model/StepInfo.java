/*
 * Plain holder for one route step: an instruction text and an int distance, both settable.
 */
package com.android.laidianyi.model;

/**
 * One step of a route: what to do and how far.
 */
public class StepInfo {
    private String instruction;
    /**
     * Whole units only; no unit is stored with it.
     */
    private int distance;

    public String getInstruction() {
        return instruction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }
}
