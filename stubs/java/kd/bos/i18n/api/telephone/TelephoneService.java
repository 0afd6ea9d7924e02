// Stand-in for the Kingdee Cosmic platform: telephone number checks (found through ServiceLoader).
package kd.bos.i18n.api.telephone;

import java.util.Map;

public interface TelephoneService {

    Map<String, String> verifyTelephoneNumberFormat(String telephoneNumber, String[] countryNumbers);
}
