/*
 * Defines three distinct int codes that name marker display states.
 */
package com.alnora.gzhgspb.map;

public class MarkerStatus {
    public static final int Normal_Status = 16;
    public static final int Select_Hide_Status = 17;
    public static final int Hide_Status = 18;
}
