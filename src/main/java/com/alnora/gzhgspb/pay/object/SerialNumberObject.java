/*
 * Holds one parsed serial code with its used flag, status label and expiry, and orders used codes
 * after unused ones.
 */
package com.alnora.gzhgspb.pay.object;

public class SerialNumberObject implements Comparable<SerialNumberObject> {
    public String serialNumber = "";
    public boolean isUsed = false;
    public String strStatusLabel = "";
    public String strExpDate = "";
    public long lExpDate = 0;

    // 自定义的比较方法
    @Override
    public int compareTo(SerialNumberObject serialNumberObject) {
        // Returns 1 whenever this code is used, even if the other one is used too.
        if (isUsed) {
            return 1;

        } else if (serialNumberObject.isUsed) {
            return -1;

        } else {
            return 0;
        }
    }
}
