package com.dravanex.blecenter.feature;

/**
 * A named kind of task; a unique one is meant to stand in the queue once at most.
 */
public interface TaskType {

    String getName();

    boolean unique();

}
