// Stand-in for the Kingdee Cosmic platform: the inte service's helpers, served by the IInteService found.
package kd.bos.servicehelper.inte;

import java.util.List;

import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.api.IInteService;
import kd.bos.service.ServiceFactory;

public class InteServiceHelper {

    public static List<EnabledLang> getEnabledLang() {
        return ServiceFactory.getService(IInteService.class).getEnabledLang();
    }
}
