/*
 * Base for workflow tasks: it keeps each task's retry count, retry limit, retry delay, outcome and
 * auxiliary flag, and lets subclasses read and write shared values in the WorkflowContext.
 * Auxiliary tasks write into the context's data map and other tasks into its result map, while
 * reads look in the data map first and fall back to the result map. setWorkflowContext must be
 * called before any data method, because each of them dereferences context. Subclasses supply the
 * name, execute, revert and the error list.
 */
package com.pelvemex.oms.job;

import com.pelvemex.oms.utils.Constants;

import java.util.List;

import org.apache.commons.collections.MapUtils;

/**
 * <p>
 * Super class for all task. 
 */
public abstract class TaskImpl implements Task {

    protected int retryCount = 0;

    /**
     * Field initializers run at construction, so each task reads the limit from a system property
     * once. A missing or non-numeric value gives DEFAULT_RETRY_LIMIT.
     */
    protected int retryLimit = getDefaultRetryLimit();

    protected long retryDelay = getDefaultRetryDelay();

    protected TaskOutcome outcome = TaskOutcome.UNKNOWN;

    protected WorkflowContext context;

    /**
     * Defaults to true, so a task writes to the data map unless it is marked non-auxiliary.
     */
    protected boolean isAuxiliary = true;

    @Override
    public abstract String getName();

    @Override
    public int getRetryLimit() {
        return this.retryLimit;
    }

    @Override
    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    @Override
    public long getRetryDelay() {
        return this.retryDelay;
    }

    @Override
    public void setRetryDelay(long retryDelay) {
        this.retryDelay = retryDelay;
    }

    @Override
    public int getRetryCount() {
        return this.retryCount;
    }

    @Override
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    @Override
    public TaskOutcome getOutcome() {
        return this.outcome;
    }

    @Override
    public void setOutcome(TaskOutcome outcome) {
        this.outcome = outcome;
    }

    @Override
    public abstract void execute();

    @Override
    public abstract void revert() throws Exception;

    @Override
    public void setWorkflowContext(WorkflowContext context) {
        this.context = context;
    }
    
    @Override
    public WorkflowContext getWorkflowContext() {
        return this.context;
    }

    @Override
    public abstract List<TaskError> getErrors();

    @Override
    public boolean isAuxiliary() {
        return isAuxiliary;
    }

    @Override
    public void setAuxiliary(boolean isAuxiliary) {
        this.isAuxiliary = isAuxiliary;
    }

    @Override
    public Object getData(Integer key) {
        Object value = null;
        // MapUtils.isNotEmpty treats a null map as empty, so a null or empty map is skipped. A key
        // present in both maps resolves to the data map's value. A key stored with a null value in
        // the data map falls through to the result map.
        if (MapUtils.isNotEmpty(context.getDataMap())) {
            value = context.getDataMap().get(key);
        }

        if (value == null && MapUtils.isNotEmpty(context.getResultMap())) {
            value = context.getResultMap().get(key);
        }
        return value;
    }

    @Override
    public void setData(Integer key, Object value) {        
        // Unlike reads, writes do not check for a null map, so the chosen map must exist.
        if (isAuxiliary) {
            context.getDataMap().put(key, value);
        } else {
            context.getResultMap().put(key, value);
        }        
    }

    @Override
    public void saveToDataMap(Integer key, Object value) {    
        // Always targets the data map, whatever isAuxiliary is set to.
        context.getDataMap().put(key, value);
    }

    @Override
    public void removeData(Integer key) {   
        // Removes the key from both maps, so a value set by either kind of task is cleared; a null
        // or empty map is skipped.
        if (MapUtils.isNotEmpty(context.getDataMap()) &&  context.getDataMap().containsKey(key)) {
            context.getDataMap().remove(key);
        }

        if (MapUtils.isNotEmpty(context.getResultMap()) &&  context.getResultMap().containsKey(key)) {
            context.getResultMap().remove(key);
        }        
    } 

    private int getDefaultRetryLimit() {
        String value = System.getProperty(Constants.DEFAULT_TASK_RETRY_LIMIT_KEY);
        if (value == null) {
            return DEFAULT_RETRY_LIMIT;
        }
        try {
            // A property value of "3" gives 3, while "abc" falls back to the default; negative
            // numbers such as "-1" are returned as parsed.
            return Integer.parseInt(value);
        } catch (NumberFormatException ex) {
            return DEFAULT_RETRY_LIMIT;
        }
    }

    private long getDefaultRetryDelay() {
        String value = System.getProperty(Constants.DEFAULT_TASK_RETRY_DELAY_KEY);
        if (value == null) {
            return DEFAULT_RETRY_DELAY;
        }
        try {
            // Follows the same rules as the retry limit, but parses the value as a long.
            return Long.parseLong(value);
        } catch (NumberFormatException ex) {
            return DEFAULT_RETRY_DELAY;
        }
    }
}
