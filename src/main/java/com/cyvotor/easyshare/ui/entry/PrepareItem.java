/*
 * Describes the readiness steps shown before a transfer, each with an icon, title, explanation and
 * button text, and tests whether each step still blocks. create takes one step's text from three
 * string arrays and its icon from a fixed table, all indexed by the same step number from 0 to 4.
 * isStepUnmet maps each step number to a device check, and allStepsMet runs the five checks and
 * fails on the first unmet one.
 */
package com.cyvotor.easyshare.ui.entry;

import android.os.Build;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.util.bluetooth.BluetoothManager;
import com.cyvotor.easyshare.util.network.AirplaneModeChecker;
import com.cyvotor.easyshare.util.wifi.HotspotManager;
import com.cyvotor.framework.utils.AppContext;
import com.cyvotor.framework.utils.device.DeviceChecks;

public class PrepareItem {
    private int index;
    private int iconRes;
    private String title;
    private String explanation;
    private String openText;
    /**
     * Five icons indexed by step number, in the same order as the string arrays; an index outside
     * 0 to 4 throws.
     */
    private static int[] iconResources = {
            R.drawable.ic_wlan,
            R.drawable.ic_lanya,
            R.drawable.ic_redian,
            R.drawable.ic_vpn,
            R.drawable.icon_gps,
    };

    public PrepareItem(int index, int iconRes, String title, String explanation, String openText) {
        this.index = index;
        this.iconRes = iconRes;
        this.title = title;
        this.explanation = explanation;
        this.openText = openText;
    }

    public int getIndex() {
        return index;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }

    public String getExplanation() {
        return explanation;
    }

    public String getOpenText() {
        return openText;
    }

    /**
     * Reads all three arrays on every call; an index past any array's length throws
     * ArrayIndexOutOfBoundsException.
     */
    public static PrepareItem create(int index) {
        String[] titles = AppContext.getContext().getResources().getStringArray(R.array.array_trans_prepare);
        String[] explanations = AppContext.getContext().getResources().getStringArray(R.array.array_trans_prepare_explane);
        String[] openTexts = AppContext.getContext().getResources().getStringArray(R.array.array_trans_prepare_open_text);
        return new PrepareItem(index, iconResources[index], titles[index], explanations[index], openTexts[index]);
    }

    /**
     * True means the step still needs action. Step 0 counts only when type is non-zero and the
     * airplane-mode check returns false. Step 1 counts when Bluetooth is not enabled, step 2 when
     * the hotspot is on, and step 3 when the VPN check reports blocking. Any other step number is
     * never unmet.
     */
    public static boolean isStepUnmet(int step, int type) {
        switch (step) {
            case 0:
                return type != 0 && !AirplaneModeChecker.getInstance().isAirplaneModeOn();
            case 1:
                return !BluetoothManager.getInstance().isEnabled();
            case 2:
                return HotspotManager.getInstance().isHotspotEnabled();
            case 3:
                return AirplaneModeChecker.getInstance().isVpnBlocking();
            case 4:
                // Below API 26 step 4 never blocks; from there on it blocks when
                // DeviceChecks.isRestricted returns false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    return !DeviceChecks.isRestricted();
                }
                return false;
        }
        return false;
    }

    /**
     * Checks steps in the order 0, 3, 2, 1, 4 and returns false at the first unmet one, so the
     * later checks are skipped.
     */
    public static boolean allStepsMet(int type) {
        if (isStepUnmet(0, type)) {
            return false;
        }
        if (isStepUnmet(3, type)) {
            return false;
        }
        if (isStepUnmet(2, type)) {
            return false;
        }
        if (isStepUnmet(1, type)) {
            return false;
        }
        if (isStepUnmet(4, type)) {
            return false;
        }
        return true;
    }

}
