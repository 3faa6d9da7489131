/*
 * Lists the lifecycle states of a job, each tied to a fixed integer code. valueOf(int) maps a code
 * back to its state and rejects unknown codes with IllegalArgumentException.
 */
package com.pelvemex.oms.job;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("JobState")
public enum JobState {
    QUEUED(1),
    RUNNING(2),
    CANCEL_PENDING(3),
    SUCCESS(4),
    FAILED(5),
    CANCELLED(6);

    private int code;

    private JobState(int c) {
        this.code = c;
    }

    /**
     * Searches the six states in order; for example, valueOf(5) returns FAILED, while 0 or 7
     * throws.
     */
    public static JobState valueOf(int c) {
        for (JobState state : JobState.values()) {
            if (state.code == c) {
                return state;
            }
        }
        throw new IllegalArgumentException("unknown code");
    }

    @Override
    public String toString() {
        for (JobState state : JobState.values()) {
            if (state.code == this.code) {
                return state.name();
            }
        }
        throw new IllegalArgumentException("unknown code");
    }

    public boolean isInTerminalState() {
        boolean result = false;

        // SUCCESS, FAILED and CANCELLED count as terminal; QUEUED, RUNNING and CANCEL_PENDING do
        // not.
        if (this.equals(CANCELLED) || this.equals(FAILED) || this.equals(SUCCESS)) {
            result = true;
        }

        return result;
    }

}
