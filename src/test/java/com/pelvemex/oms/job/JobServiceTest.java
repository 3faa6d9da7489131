/*
 * Drives JobService with scripted tasks to pin down how workflows run: data passing between tasks,
 * retries and their limit, revert order on failure, and cancellation. It also covers timeouts, a
 * full queue, shutdown and refused specs. ScriptedTask logs each run and revert into the shared
 * log and plays back a fixed list of outcomes. Blocking tasks wait on the release latch, which the
 * @After method opens before shutting the service down.
 */
package com.pelvemex.oms.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.pelvemex.oms.exception.InvalidWorkflowSpecException;
import com.pelvemex.oms.exception.JobServiceBusyException;
import com.pelvemex.oms.exception.NotReadyException;
import com.pelvemex.oms.exception.WorkflowInterruptedException;
import com.pelvemex.oms.exception.WorkflowRuntimeException;
import com.pelvemex.oms.exception.WorkflowTimeoutException;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Test;

public class JobServiceTest {

    private final List<String> log = Collections.synchronizedList(Lists.<String>newArrayList());
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Built with 1 and 1; the busy test expects one running and one queued workflow to leave no
     * room for a third.
     */
    private JobService jobService = new JobService(1, 1);

    @After
    public void shutdown() {
        // Opening the latch first lets any task still blocked on it return.
        release.countDown();
        jobService.shutdown();
    }

    /**
     * Sets the next of its outcomes on each run (the last one repeats), after its action.
     */
    private class ScriptedTask extends TaskImpl {
        private final String name;
        private final TaskOutcome[] outcomes;
        private Consumer<Task> action = task -> { };
        /**
         * When set, revert throws after logging, so tests can check how revert failures are
         * recorded.
         */
        private boolean revertFails;
        private int runs;

        ScriptedTask(String name, TaskOutcome... outcomes) {
            this.name = name;
            this.outcomes = outcomes;
            setRetryDelay(1);
        }

        ScriptedTask does(Consumer<Task> action) {
            this.action = action;
            return this;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public void execute() {
            log.add("run " + name);
            action.accept(this);
            // Example with RETRY, FINISHED_OK: run 0 sets RETRY, and run 1 and every later run set
            // FINISHED_OK.
            setOutcome(outcomes[Math.min(runs++, outcomes.length - 1)]);
        }

        @Override
        public void revert() {
            log.add("revert " + name);
            if (revertFails) {
                throw new IllegalStateException("cannot revert " + name);
            }
        }

        @Override
        public List<TaskError> getErrors() {
            return null;
        }
    }

    private ScriptedTask blocking(String name) {
        return new ScriptedTask(name, TaskOutcome.FINISHED_OK).does(task -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                // An interrupt while waiting becomes an unchecked exception, since a Consumer
                // cannot throw checked ones.
                throw new IllegalStateException(e);
            }
        });
    }

    private static WorkflowSpec spec(WorkflowPostExecution post, Task... tasks) {
        // Every spec starts with "start" under key 0, targets tso-1, and is a SNAPSHOT tagged
        // "nightly", which the listing tests filter on.
        return new WorkflowSpec(Maps.<Integer, Object>newHashMap(ImmutableMap.of(0, "start")), null,
                TransitionSpec.build(Lists.newArrayList(tasks)), Lists.newArrayList("tso-1"), JobType.SNAPSHOT,
                "nightly", post);
    }

    private static WorkflowSpec spec(Task... tasks) {
        return spec(null, tasks);
    }

    private static void awaitState(WorkflowStatus status, JobState state) throws InterruptedException {
        // Waits up to about five seconds and then asserts, so a workflow stuck in another state
        // fails the test.
        for (int i = 0; i < 500 && status.getState() != state; i++) {
            Thread.sleep(10);
        }
        assertEquals(state, status.getState());
    }

    @Test
    public void tasksShareDataAndTheWorkflowSucceeds() throws Exception {
        ScriptedTask first = new ScriptedTask("first", TaskOutcome.FINISHED_OK).does(task -> {
            // first writes "start-a" under key 1 and "b" under key 2. second joins them into
            // "start-ab" under key 3, removes key 2 and copies key 3 to key 4.
            task.setData(1, task.getData(0) + "-a");
            task.setAuxiliary(false);
            task.setData(2, "b");
        });
        ScriptedTask second = new ScriptedTask("second", TaskOutcome.FINISHED_OK).does(task -> {
            task.saveToDataMap(3, "" + task.getData(1) + task.getData(2));
            task.removeData(2);
            task.setAuxiliary(false);
            task.setData(4, task.getData(3));
        });
        WorkflowSpec spec = spec(first, second);

        WorkflowStatus status = jobService.submitAsync(spec);
        awaitState(status, JobState.SUCCESS);
        // Only key 4 appears in the results, so the test expects neither the saved key 3 nor key 1
        // there.
        assertEquals(ImmutableMap.of(4, "start-ab"), status.getResults());
        assertEquals(100f, status.getProgressPercent(), 0);
        assertEquals("second", status.getCurrentTaskName());
        assertEquals(JobType.SNAPSHOT, status.getType());
        // The spec's own map still holds just its start entry after the run.
        assertEquals(ImmutableMap.of(0, "start"), spec.getDataMap());
        assertEquals(status, jobService.getStatus(status.getWorkflowId()));
        assertNull(jobService.getStatus("WF-unknown"));
    }

    @Test
    public void retriedTaskRunsAgainAndPostExecutionRuns() throws Exception {
        ScriptedTask flaky = new ScriptedTask("flaky", TaskOutcome.RETRY, TaskOutcome.FINISHED_OK);
        WorkflowPostExecution post = new WorkflowPostExecution() {
            public String getDescription() {
                return "post";
            }

            public void postExecute() {
                log.add("post");
            }
        };
        // With timeout 0 the test expects submit to return only after the workflow ended.
        WorkflowStatus status = jobService.submit(spec(post, flaky), 0);
        assertEquals(JobState.SUCCESS, status.getState());
        // One RETRY before FINISHED_OK counts one retry, and post-execution runs once after the
        // task.
        assertEquals(1, status.getCurrentRetryCount());
        assertEquals(Lists.newArrayList("run flaky", "run flaky", "post"), log);
    }

    @Test
    public void usedUpRetriesFailAndRevertNewestFirst() throws Exception {
        // RETRY every time with limit 2 gives one run plus two retries. Then the workflow fails,
        // reverts the newest task first, and submit throws WorkflowInterruptedException.
        ScriptedTask retrying = new ScriptedTask("retrying", TaskOutcome.RETRY);
        retrying.setRetryLimit(2);
        try {
            jobService.submit(spec(new ScriptedTask("first", TaskOutcome.FINISHED_OK), retrying), 0);
            fail();
        } catch (WorkflowInterruptedException expected) {
        }
        assertEquals(Lists.newArrayList("run first", "run retrying", "run retrying", "run retrying",
                "revert retrying", "revert first"), log);
        WorkflowStatus status = jobService.getWorkflows(JobType.SNAPSHOT, "nightly").get(0);
        assertEquals(JobState.FAILED, status.getState());
        assertEquals(2, status.getCurrentRetryCount());
    }

    @Test
    public void exceptionsFromExecuteAndRevertAreRecorded() throws Exception {
        ScriptedTask first = new ScriptedTask("first", TaskOutcome.FINISHED_OK);
        first.revertFails = true;
        // broken throws from execute, so the third task never runs. broken and first are reverted,
        // newest first, and first's revert throws.
        ScriptedTask broken = new ScriptedTask("broken", TaskOutcome.FINISHED_OK).does(task -> {
            throw new IllegalArgumentException("bad input");
        });
        WorkflowStatus status = jobService.submit(spec(first, broken, new ScriptedTask("never")), 0);

        assertEquals(JobState.FAILED, status.getState());
        assertEquals(Lists.newArrayList("run first", "run broken", "revert broken", "revert first"), log);
        // Two errors are recorded: the execute exception by class name, then a revert error.
        assertEquals(2, status.getErrors().size());
        assertEquals(IllegalArgumentException.class.getName(), status.getErrors().get(0).getLastKnownException());
        assertEquals(TaskErrorCode.WORKFLOW_REVERT_ERROR_CODE, status.getErrors().get(1).getErrorCode());
        // One of three tasks completed, so progress is 100 / 3, about 33.3 percent.
        assertEquals(100f / 3, status.getProgressPercent(), 0.01);
    }

    @Test
    public void cancelStopsBeforeTheNextTaskAndRevertsAndAQueuedOneNeverStarts() throws Exception {
        WorkflowStatus running = jobService.submitAsync(spec(blocking("blocking"), new ScriptedTask("never")));
        WorkflowStatus queued = jobService.submitAsync(spec(new ScriptedTask("queued")));
        awaitState(running, JobState.RUNNING);

        // A running workflow only turns CANCEL_PENDING while its task is blocked, whereas a queued
        // one is cancelled at once and never runs.
        jobService.cancel(running.getWorkflowId());
        assertEquals(JobState.CANCEL_PENDING, running.getState());
        jobService.cancel(queued.getWorkflowId());
        assertEquals(JobState.CANCELLED, queued.getState());
        release.countDown();
        // After release the blocking task finishes, its successor never runs, and blocking is
        // reverted.
        awaitState(running, JobState.CANCELLED);
        assertEquals(Lists.newArrayList("run blocking", "revert blocking"), log);
        try {
            // Cancelling a workflow that already ended is refused.
            jobService.cancel(running.getWorkflowId());
            fail();
        } catch (WorkflowRuntimeException expected) {
        }
        assertEquals(2, jobService.getWorkflows(JobType.SNAPSHOT, null).size());
        assertEquals(0, jobService.getWorkflows(JobType.CLONE, "nightly").size());
        // Filtering by target ids matches both workflows, as each targets tso-1.
        assertEquals(2, jobService.getWorkflows(null, Lists.newArrayList("tso-1", "tso-2")).size());
    }

    @Test(expected = WorkflowTimeoutException.class)
    public void synchronousSubmitTimesOut() throws Exception {
        // The task blocks past the 50 timeout, so submit throws WorkflowTimeoutException.
        jobService.submit(spec(blocking("blocking")), 50);
    }

    @Test
    public void fullQueueIsBusyAndShutDownServiceIsNotReady() throws Exception {
        WorkflowStatus running = jobService.submitAsync(spec(blocking("blocking")));
        WorkflowStatus queued = jobService.submitAsync(spec(new ScriptedTask("queued")));
        try {
            // One running and one queued workflow leave no room, so a third is refused as busy.
            jobService.submitAsync(spec(new ScriptedTask("third")));
            fail();
        } catch (JobServiceBusyException expected) {
        }
        // Shutdown fails both the running and the queued workflow, and later submits get
        // NotReadyException.
        jobService.shutdown();
        awaitState(running, JobState.FAILED);
        assertEquals(JobState.FAILED, queued.getState());
        try {
            jobService.submitAsync(spec(new ScriptedTask("late")));
            fail();
        } catch (NotReadyException expected) {
            assertTrue(expected.getMessage().startsWith("JobService NotReady"));
        }
    }

    @Test
    public void specsThatCannotRunAreRefused() throws Exception {
        // Refused: a null spec, a spec with no tasks (build gives null), and one with null target
        // ids and a null job type.
        List<WorkflowSpec> invalid = Lists.newArrayList(null, spec(),
                new WorkflowSpec(null, null, TransitionSpec.build(Lists.<Task>newArrayList(new ScriptedTask("a"))),
                        null, null, "t"));
        for (WorkflowSpec spec : invalid) {
            try {
                jobService.submitAsync(spec);
                fail();
            } catch (InvalidWorkflowSpecException expected) {
            }
        }
    }
}
