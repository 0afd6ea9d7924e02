// Stand-in for the Kingdee Cosmic platform: checks a telephone number per country with libphonenumber.
package kd.bos.i18n.api.telephone;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class TelephoneServiceImpl implements TelephoneService {

    /**
     * Answers, per given country (a region code such as "CN", or a calling code such as "86"),
     * "true" when the number is valid there, else "false".
     */
    @Override
    public Map<String, String> verifyTelephoneNumberFormat(String telephoneNumber, String[] countryNumbers) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        Map<String, String> result = new LinkedHashMap<>();
        for (String country : countryNumbers) {
            String code = country.trim();
            String region = code.toUpperCase(Locale.ROOT);
            if (region.matches("\\+?\\d{1,3}")) {
                region = util.getRegionCodeForCountryCode(Integer.parseInt(region.replace("+", "")));
            }
            boolean valid;
            try {
                PhoneNumber number = util.parse(telephoneNumber, region);
                valid = util.isValidNumberForRegion(number, region);
            } catch (NumberParseException e) {
                valid = false;
            }
            result.put(code, String.valueOf(valid));
        }
        return result;
    }
}
