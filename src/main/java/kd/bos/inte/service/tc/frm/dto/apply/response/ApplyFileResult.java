/*
 * Apply-step file result that adds no fields to ExecuteFileResult.
 */
package kd.bos.inte.service.tc.frm.dto.apply.response;

import java.io.Serializable;

import kd.bos.inte.service.tc.frm.dto.ExecuteFileResult;

public class ApplyFileResult extends ExecuteFileResult implements Serializable {
}
