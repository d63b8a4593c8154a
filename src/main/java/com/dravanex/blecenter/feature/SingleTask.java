package com.dravanex.blecenter.feature;

/**
 * One step of a device conversation. The executor starts it, hands it the replies that arrive while
 * it runs, and goes on with its queue once the task accepts a response.
 */
public abstract class SingleTask {

    /**
     * Told once, when the task ends.
     */
    public interface OnTaskEndListener {
        void onTaskEnd(SingleTask task, TaskResponseCode code);
    }

    private OnTaskEndListener mEndListener;

    public void start(OnTaskEndListener endListener) {
        mEndListener = endListener;
        execute();
    }

    protected abstract void execute();

    /**
     * The write this task made has gone out.
     */
    public void onWritten() {
    }

    /**
     * A notification of the given characteristic type arrived while this task runs.
     */
    public void onResponse(byte[] receiveData, String notifyType) {
    }

    /**
     * Ends the task with this code (null: it ended without an answer). Later calls do nothing.
     */
    public void acceptResponse(TaskResponseCode code) {
        OnTaskEndListener endListener = mEndListener;
        mEndListener = null;
        if (null != endListener) {
            endListener.onTaskEnd(this, code);
        }
    }

}
