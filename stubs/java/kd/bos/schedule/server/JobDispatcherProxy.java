// Stand-in for the Kingdee Cosmic platform: keeps scheduler jobs and plans in the entity store and runs jobs.
package kd.bos.schedule.server;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.PlanInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class JobDispatcherProxy {

    private static final Log LOGGER = LogFactory.getLog(JobDispatcherProxy.class);

    private static final String SCH_JOB = "sch_job";
    private static final String SCH_SCHEDULE = "sch_schedule";

    /** Saves the job as a "sch_job" object (keeping its id when it has one) and answers its id. */
    public String createJob(JobInfo jobInfo) {
        DynamicObject job = BusinessDataServiceHelper.newDynamicObject(SCH_JOB);
        job.set("id", toPk(jobInfo.getId()));
        job.set("number", jobInfo.getNumber());
        job.set("name", jobInfo.getName());
        job.set("appid", jobInfo.getAppId());
        job.set("jobtype", jobInfo.getJobType() == null ? null : jobInfo.getJobType().name());
        job.set("taskclassname", jobInfo.getTaskClassname());
        job.set("enable", jobInfo.isEnable());
        SaveServiceHelper.save(new DynamicObject[]{job});
        return job.getPkValue().toString();
    }

    public void deleteJob(String jobId) {
        DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType(SCH_JOB), new Object[]{jobId});
    }

    /** Saves the plan as a "sch_schedule" object; its "status" is whether it is enabled. */
    public String createPlan(PlanInfo planInfo) {
        DynamicObject plan = BusinessDataServiceHelper.newDynamicObject(SCH_SCHEDULE);
        plan.set("id", DB.genGlobalLongId());
        plan.set("number", planInfo.getNumber());
        plan.set("name", planInfo.getName());
        plan.set("job", toPk(planInfo.getJobId()));
        plan.set("starttime", planInfo.getStartTime() == null ? null : planInfo.getStartTime().getTime());
        plan.set("endtime", planInfo.getEndTime() == null ? null : planInfo.getEndTime().getTime());
        plan.set("cronexpression", planInfo.getCronExpression());
        plan.set("daysexp", planInfo.getDaysExp());
        plan.set("status", planInfo.isEnable());
        SaveServiceHelper.save(new DynamicObject[]{plan});
        return plan.getPkValue().toString();
    }

    public void deletePlan(String planId) {
        DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType(SCH_SCHEDULE), new Object[]{planId});
    }

    /**
     * Runs the job's task class at once on this thread with the current context and the job's params
     * (its "params" property, a JSON object text, if any). A failing task is logged, as a scheduler would.
     */
    public void dispatch(String jobId) {
        DynamicObject job = BusinessDataServiceHelper.loadSingle(jobId, SCH_JOB);
        if (job == null) {
            throw new IllegalArgumentException("scheduler job not found: " + jobId);
        }
        String className = job.getString("taskclassname");
        AbstractTask task;
        try {
            task = (AbstractTask) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalStateException("cannot create the task of job " + jobId + ": " + className, e);
        }
        Map<String, Object> params = new HashMap<>();
        Object text = job.get("params");
        if (text instanceof String && !((String) text).trim().isEmpty()) {
            params.putAll(JSON.parseObject((String) text));
        }
        try {
            task.execute(RequestContext.get(), params);
        } catch (RuntimeException e) {
            LOGGER.error("job " + jobId + " (" + className + ") failed", e);
        }
    }

    private static Object toPk(String id) {
        if (id == null || id.isEmpty()) {
            return DB.genGlobalLongId();
        }
        return id.matches("\\d{1,18}") ? (Object) Long.valueOf(id) : id;
    }
}
