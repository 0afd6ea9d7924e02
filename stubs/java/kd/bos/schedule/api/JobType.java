// Stand-in for the Kingdee Cosmic platform: kind of a scheduler job.
package kd.bos.schedule.api;

public enum JobType {
    BIZ
}
