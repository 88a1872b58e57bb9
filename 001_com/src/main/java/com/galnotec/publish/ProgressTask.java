package com.galnotec.publish;

/**
 * Represents a task that may take a long time, and report its progress prior to finishing.
 */
public interface ProgressTask {
    /**
     * Begin execution of this task.
     */
    public void start();

    /**
     * Return the maximum value the progress can reach.
     */
    public int getMax();

    /**
     * Get the current progress value
     */
    public int getProgress();

    /**
     * Cancel execution of this task.
     */
    public void cancel();

    /**
     * True when the task has finished.
     */
    public boolean isDone();

    /**
     * Get a text status message which will be displayed to indicate progress to the user.
     */
    public String getStatusText();
}
