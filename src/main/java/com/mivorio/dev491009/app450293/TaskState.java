/*
 * Names the four states a background job can report: waiting, under way, done, or stopped early.
 */
package com.mivorio.dev491009.app450293;

/**
 * State of a background job such as PlaylistStorage or PlaylistBuilder. Another thread may set
 * CANCELLED while the job runs.
 */
public enum TaskState {
    PENDING,
    RUNNING,
    FINISHED,
    CANCELLED
}
