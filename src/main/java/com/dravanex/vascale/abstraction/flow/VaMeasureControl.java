package com.dravanex.vascale.abstraction.flow;

/**
 * The frames the flow sends about measurements.
 */
public interface VaMeasureControl {

    /**
     * Acknowledges a final result.
     */
    void replyReceivedData();

    /**
     * Asks the scale to send the result again.
     */
    void applyRepeatMeasureData();

    /**
     * Asks for the records stored for the current user.
     */
    void readStorageData();

}
