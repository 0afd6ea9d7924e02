/*
 * Checks that unitConvert shifts a number's decimal point by the unit and appends the unit's
 * symbol, and that it rounds only when RoundingInfo is given. Both the String and the BigDecimal
 * overloads must give the same text.
 */
package kd.bos.inte.service;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.inte.api.IInteService;
import kd.bos.inte.api.RoundingInfo;
import kd.bos.inte.api.Unit;
import kd.bos.inte.example.HostExample;
import kd.bos.service.ServiceFactory;

public class InteServiceImplUnitConvertTest {

    /**
     * The asserts show this unit moves the point five places left and appends "L", so 98765.43215
     * becomes 0.9876543215.
     */
    private static final Unit LAC = new Unit(5, "L");

    @BeforeClass
    public static void seed() throws Exception {
        HostExample.seedFile("example/initdata-seed.json");
    }

    @Test
    public void movesThePointByTheUnitAndRounds() {
        RoundingInfo rounding = new RoundingInfo();
        rounding.setPrecision(2);
        rounding.setRoundingMode(RoundingMode.HALF_UP);
        IInteService service = ServiceFactory.getService(IInteService.class);
        // 0.9876543215 at precision 2 with HALF_UP becomes 0.99, because the third digit, 7,
        // rounds the second one up.
        assertEquals("0.99L", service.unitConvert("98765.43215", LAC, rounding));
        assertEquals("0.99L", service.unitConvert(new BigDecimal("98765.43215"), LAC, rounding));
    }

    @Test
    public void keepsAllDigitsWithoutRoundingInfo() {
        IInteService service = ServiceFactory.getService(IInteService.class);
        // With null rounding info, every digit of the shifted value is kept.
        assertEquals("0.9876543215L", service.unitConvert(new BigDecimal("98765.43215"), LAC, null));
    }
}
