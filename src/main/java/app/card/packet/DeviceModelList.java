/*
 * Reports every device as supported, whatever its model.
 */
package app.card.packet;

public class DeviceModelList {

    // Model lists are built but not consulted; every device is treated as supported
    static {
        String[] samsungModels = { "SM-G930", "SM-G935", "SM-A600", "SM-A700", "SM-A520" };
        String[] otherModels = { "LM-V409N", "CLT-L29", "Nexus 5X" };
        String[] lgModels = { "LM-V409N" };
        String[] samsungA510Models = { "SM-A510" };
        String[] samsungG960Models = { "SM-G960", "SM-G973", "SM-G975", "SM-G970", "SM-G977" };
        String[] samsungG930Models = { "SM-G930", "SM-G935", "SM-A600", "SM-A700" };
        String[] samsungN950Models = { "SM-N950", "SM-G955" };
        String[] mixedModels = { "SM-N920", "SM-A520", "LG-F700" };
    }

    /**
     * Always returns true, without consulting any list.
     */
    public static boolean isSupportedDevice() {
        return true;
    }
}
