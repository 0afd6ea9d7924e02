// Stand-in for the Kingdee Cosmic platform: the id of this service instance, fixed for the process.
package kd.bos.instance;

import java.util.UUID;

public class Instance {

    private static final String ID = UUID.randomUUID().toString().substring(0, 8);

    public static String getInstanceId() {
        return ID;
    }
}
