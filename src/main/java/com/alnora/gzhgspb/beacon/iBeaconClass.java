package com.alnora.gzhgspb.beacon;

import android.bluetooth.BluetoothDevice;

/**
 * 蓝牙信标(iBeacon)
 */
public class iBeaconClass {

	/**
	 * 扫描到的一个信标
	 */
	public static class iBeacon {

		private String name = "";//不是信标的设备名称为空，加入列表前会被过滤
		private String bluetoothAddress = "";
		private String proximityUuid = "";
		private int major;
		private int minor;
		private int txPower;
		private int rssi;
		private iBeaconSpot ibeaconSpot;
		public long timeStamp;//最后一次扫描到的时间

		/**
		 * 解析广播包。广播包由若干段组成：[长度][类型][数据]，
		 * 信标数据在厂商数据段(类型0xFF)里：厂商编号2字节，0x02 0x15，UUID 16字节，major 2字节，minor 2字节，发射功率1字节
		 */
		public void setBeaconByData(BluetoothDevice device, int rssi, byte[] scanRecord) {
			this.rssi = rssi;
			timeStamp = System.currentTimeMillis();
			int pos = 0;
			while (pos + 1 < scanRecord.length) {
				int len = scanRecord[pos] & 0xff;
				if (len == 0)
					break;
				int type = scanRecord[pos + 1] & 0xff;
				if (type == 0xff && len >= 26 && pos + 26 < scanRecord.length
						&& (scanRecord[pos + 4] & 0xff) == 0x02 && (scanRecord[pos + 5] & 0xff) == 0x15) {
					int start = pos + 6;
					proximityUuid = toUuid(scanRecord, start);
					major = ((scanRecord[start + 16] & 0xff) << 8) | (scanRecord[start + 17] & 0xff);
					minor = ((scanRecord[start + 18] & 0xff) << 8) | (scanRecord[start + 19] & 0xff);
					txPower = scanRecord[start + 20];
					name = device.getName();
					bluetoothAddress = device.getAddress();
					return;
				}
				pos += len + 1;
			}
		}

		private static String toUuid(byte[] data, int start) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 16; i++) {
				if (i == 4 || i == 6 || i == 8 || i == 10)
					sb.append('-');
				sb.append(String.format("%02x", data[start + i] & 0xff));
			}
			return sb.toString();
		}

		/**
		 * 同一个信标再次扫描到，更新信号强度和时间
		 */
		public void setBeaconDevice(iBeacon newer) {
			rssi = newer.rssi;
			txPower = newer.txPower;
			timeStamp = newer.timeStamp;
		}

		public String getBluetoothAddress() {
			return bluetoothAddress;
		}

		public String getName() {
			return name;
		}

		public String getProximityUuid() {
			return proximityUuid;
		}

		public int getMajor() {
			return major;
		}

		public int getMinor() {
			return minor;
		}

		public int getRssi() {
			return rssi;
		}

		public iBeaconSpot getiBeaconSpot() {
			return ibeaconSpot;
		}

		public void setiBeaconSpot(iBeaconSpot ibeaconSpot) {
			this.ibeaconSpot = ibeaconSpot;
		}

		public String getPrintInfo() {
			return "name=" + name + " address=" + bluetoothAddress + " uuid=" + proximityUuid + " major=" + major
					+ " minor=" + minor + " txPower=" + txPower + " rssi=" + rssi + " timeStamp=" + timeStamp;
		}
	}
}
