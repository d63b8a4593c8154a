package com.dravanex.blecenter.feature;

import java.util.ArrayList;
import java.util.List;

/**
 * Tasks that run in order as one queue entry; an answer other than SUCCESS ends the rest.
 */
public class ComposeTask {

    private final List<SingleTask> mTasks;

    public ComposeTask(List<SingleTask> tasks) {
        mTasks = new ArrayList<>(tasks);
    }

    public List<SingleTask> getTasks() {
        return mTasks;
    }

}
