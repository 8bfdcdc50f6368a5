/*
 * Stand-in for the platform's scheduled task: the scheduler calls execute; the task's progress (with
 * its data) and custom-data feedback are logged, and the last of each is kept for the scheduler.
 */
package kd.bos.schedule.executor;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;

public abstract class AbstractTask {
    private static final Logger LOG = LoggerFactory.getLogger(AbstractTask.class);
    private volatile int lastProgress = -1;
    private volatile Map<String, Object> lastProgressData;
    private volatile Map<String, Object> lastCustomData;

    public abstract void execute(RequestContext requestContext, Map<String, Object> map) throws KDException;

    public void feedbackProgress(int progress, String desc, Map<String, Object> customData) {
        LOG.info("progress {}: {} {}", progress, desc, customData);
        lastProgress = progress;
        lastProgressData = customData;
    }

    public void feedbackCustomdata(Map<String, Object> customData) {
        LOG.info("custom data: {}", customData);
        lastCustomData = customData;
    }

    public int getLastProgress() {
        return lastProgress;
    }

    public Map<String, Object> getLastProgressData() {
        return lastProgressData;
    }

    public Map<String, Object> getLastCustomData() {
        return lastCustomData;
    }
}
