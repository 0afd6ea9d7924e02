/*
 * Shifts a decimal string's point left by the unit's place count, optionally rounds it, and
 * appends the unit's suffix.
 */
package kd.bos.inte.service.convert;

import java.math.BigDecimal;

import kd.bos.inte.api.RoundingInfo;
import kd.bos.inte.api.Unit;

public class UnitConvert {

    public static String unitConvert(String s,Unit convertUnit,RoundingInfo roundingInfo){
        BigDecimal originalBd = new BigDecimal(s);
        BigDecimal movedBd = originalBd.movePointLeft(convertUnit.getLeftShiftPlaces());
        BigDecimal roundedBd = null;
        if(roundingInfo == null){
            roundedBd = movedBd;
        }else{
            roundedBd = movedBd.setScale(roundingInfo.getPrecision(),roundingInfo.getRoundingMode());
        }
        // toPlainString keeps exponent notation out of the output: "1200" shifted by 0 strips to
        // 1.2E+3 but prints as "1200".
        return convertUnit.addUnitSuffix(roundedBd.stripTrailingZeros().toPlainString());
    }
}
