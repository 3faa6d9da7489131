/*
 * Checks the job model's plain value types without running a service. It covers how TransitionSpec
 * chains and splices tasks and picks the next step from a task's outcome and retry count. It also
 * covers the code lookups of JobState and JobType, TaskError's error map, and the printed forms of
 * WorkflowSpec and SnapshotCreationParam.
 */
package com.pelvemex.oms.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.Lists;
import com.pelvemex.oms.job.snapshot.SnapshotCreationParam;
import com.pelvemex.oms.job.snapshot.SnapshotProperties;

import java.util.List;

import org.junit.Test;

public class JobModelTest {

    /**
     * Minimal task with no work and no errors, so only its name and the outcome set by the test
     * drive the transitions.
     */
    private static class NamedTask extends TaskImpl {
        private final String name;

        NamedTask(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public void execute() {
        }

        @Override
        public void revert() {
        }

        @Override
        public List<TaskError> getErrors() {
            return null;
        }
    }

    @Test
    public void transitionsChainAndSplice() {
        TransitionSpec head = TransitionSpec.build(Lists.<Task>newArrayList(new NamedTask("a"), new NamedTask("b")));
        // Splicing after the head puts x and y between a and b.
        head.insertNextTransition(Lists.<Task>newArrayList(new NamedTask("x"), new NamedTask("y")));
        assertEquals("[a, x, y, b]", head.toString());
        // No tasks give no transition at all.
        assertNull(TransitionSpec.build(Lists.<Task>newArrayList()));

        WorkflowSpec spec = new WorkflowSpec(null, Lists.newArrayList(1), head, null, JobType.CLONE, "t");
        assertEquals("customDataMapKeys = [1, ], dataMap = NULL, transitionSpec = [a, x, y, b], targetTsoIds = NULL,"
                + " jobType = CLONE, tag = t", spec.toString());
    }

    @Test
    public void nextFollowsTheOutcomeAndTheRetryLimit() {
        Task task = new NamedTask("a");
        TransitionSpec head = TransitionSpec.build(Lists.<Task>newArrayList(task, new NamedTask("b")));
        // Before any outcome is set there is no next step.
        assertNull(head.next());
        task.setOutcome(TaskOutcome.FINISHED_OK);
        assertEquals("b", head.next().getTask().getName());
        task.setOutcome(TaskOutcome.CONTINUE);
        // CONTINUE stays on the same transition.
        assertSame(head, head.next());
        for (TaskOutcome ending : new TaskOutcome[] {TaskOutcome.FINISHED_FAILED, TaskOutcome.CANCELLED}) {
            task.setOutcome(ending);
            assertNull(head.next());
        }
        // With limit 2, two RETRY calls return the same transition and bring the retry count to 2;
        // the third finds the limit used up and returns null.
        task.setOutcome(TaskOutcome.RETRY);
        task.setRetryLimit(2);
        assertSame(head, head.next());
        assertSame(head, head.next());
        assertEquals(2, task.getRetryCount());
        assertNull(head.next());
    }

    @Test
    public void statesTypesAndErrors() {
        assertEquals(JobState.SUCCESS, JobState.valueOf(4));
        assertTrue(JobState.CANCELLED.isInTerminalState());
        assertFalse(JobState.CANCEL_PENDING.isInTerminalState());
        assertEquals(12, JobType.CREATE_STORAGE_OBJECT.getCode());
        TaskError error = new TaskError("snap", "E1", "summary", "detail");
        // Keys are the first constructor argument followed by ".id" or ".detail".
        assertEquals("E1", error.getErrorMap().get("snap.id"));
        assertEquals("detail", error.getErrorMap().get("snap.detail"));
        // An error built from a code carries an empty map.
        assertTrue(new TaskError(TaskErrorCode.WORKFLOW_REVERT_ERROR_CODE, "m", null).getErrorMap().isEmpty());
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownStateCodeIsRefused() {
        JobState.valueOf(9);
    }

    @Test
    public void snapshotParametersPrintAsJson() {
        SnapshotCreationParam param = new SnapshotCreationParam("tso-1", "vm-key");
        param.setSnapshotProperties(new SnapshotProperties());
        // A new SnapshotProperties prints its defaults inside the JSON.
        assertEquals("{\"tsoId\":\"tso-1\",\"vmIdLookupKey\":\"vm-key\",\"isTemplate\":false,\"snapshotProperties\":"
                + "{\"retentionMinutes\":-1,\"replicaRetentionMinutes\":-1,\"deletePolicy\":2,\"snapshotKind\":3,"
                + "\"snapshotFormat\":4}}", param.toString());
    }
}
