/*
 * Maps a match state to a newly created executor; any other state, including null, yields null, so
 * callers must check the result.
 */
package kd.bos.inte.service.tc.frm.execute;

import kd.bos.inte.service.tc.frm.common.enums.MatchStateEnum;

public class ExecuteFactory {

    public static Executor createExecutor(MatchStateEnum type){
        if(type == MatchStateEnum.EXTRACT){
            return new ExtractExecutor();
        }
        if(type == MatchStateEnum.APPLY){
            return new ApplyExecutor();
        }
        if(type == MatchStateEnum.BUILD){
            return new BuildExecutor();
        }
        return null;
    }
}
